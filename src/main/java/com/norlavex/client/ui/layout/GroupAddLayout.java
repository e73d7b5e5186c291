/*
 * Runs the screen that searches work circles by keyword and lets the user ask to join one. Typing
 * switches the action button between search and cancel. Search from the button or the keyboard
 * goes through startMySearch, which clears the results, stores the key and requests page 0.
 * Scrolling to the bottom requests the next page through the same loadSearchTeams path. A response
 * is dropped when the search box no longer holds the key it was requested for. Tapping a result
 * opens GroupVerifyActivity, and its return closes this screen. initLayout must run before any
 * other method, because it creates every view and list these methods use.
 */
package com.norlavex.client.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.domain.GroupInfo;
import com.norlavex.client.domain.RegisterFlow;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.ui.activity.GroupVerifyActivity;
import com.norlavex.client.ui.adapter.GroupSearchAdapter;
import com.norlavex.client.ui.layoutframe.BaseLayout;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.VerifyTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索并加入工作圈
 */
public class GroupAddLayout extends BaseLayout {
	private final String tag = "GroupAddLayout";
	private EditText editSearch;
	private Button btnSeacrhOrClear;

	private ListView lvSearchGroup;
	 // 添加FootView
	private LoadingFooter mLoadingFooter;
	private GroupSearchAdapter groupSearchAdapter;
	/**
	 * The same list instance is handed to the adapter in initLayout. It is only cleared or
	 * appended in place, so notifyDataSetChanged is enough to refresh the ListView.
	 */
	private List<GroupInfo> listGroups;
	
	/**
	 * Set by initDatas and passed on unchanged to GroupVerifyActivity under "FromType".
	 */
	private int fromType;
	
	//当前的关键字
	private String mKey = null;
	
	/**
	 * Used both as the requested page size and as the end-of-results test: a page with fewer than
	 * 20 items turns paging off.
	 */
	private final int PAGE_SIZE = 20;
	/**
	 * Zero-based index of the next page to request. It is reset to 0 for a new search and
	 * increased only after a non-empty page has been appended, so an empty or failed page does not
	 * move it.
	 */
	private int currentPage = 0;
	
	//是否能加载更多 
	private boolean isCanLoadMore = true;

	public GroupAddLayout(Context context) {
		super(context);
	}

	public GroupAddLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setLayoutRid() {
		LayoutInflater.from(context).inflate(R.layout.group_add, this);		
	}
	
	@Override
	public void clickListener(int id){
		switch (id) {
	       case R.id.searchBtn:
	    	DebugTool.info(tag, "清空搜索框内容");
	    		startMySearch();
	    		break;
	       default:
	    	   break;
			}
	}
	
	/**
	 * 开始搜索
	 */
    private void startMySearch() 
    {
    	// A blank or whitespace-only box does nothing: no keyboard change, no toast and no
    	// request.
    	if(!VerifyTools.isEmpty(editSearch.getText().toString().trim()))
    	{
			DeviceTool.hideSoftKeyboardFromView(context, editSearch);
			if (!RuntimeConfig.isNetworkAvailable()) {
				ToastUtils.show_net_prompt((Activity) context,
						context.getString(R.string.no_connection));
				return;
			}
			//先check一下搜索框的文字和按钮的是不是“搜索”，防止重复搜索
			
			if(btnSeacrhOrClear.getText().toString().equals(context.getString(R.string.btn_search)))
	    	{
				// The old results are cleared before the new key is stored, so pages from two
				// different keys are never shown together.
				clearList();
				//1.先获取最新的关键字
				mKey = editSearch.getText().toString().trim();
				
				// Moving the footer out of TheEnd (set in initLayout) or a leftover Loading lets
				// onScroll page again once the first results arrive.
				hideLoadingFooter();
				//开启正在搜索的加载框
				LoadingDialog.getInstance().showLoading(context, "请稍候", true, false);
				
				//2.调用搜索接口，加载第一页
				loadSearchTeamsFirstPage(mKey);
	    	}
	    	else//“取消”按钮
	    	{
	    		// When the button shows cancel instead of search, the press closes the screen
	    		// rather than searching.
	    		finish();
	    	}	
		}
    }
    
    private void clearList()
    {
    	listGroups.clear();
		groupSearchAdapter.notifyDataSetChanged();
    }
    
	public void initDatas(int fromType)
	{
		this.fromType = fromType;
	}
    
    @Override
	public void initTopView(TitleBar topView) {
		super.initTopView(topView);
		topView.setTopTitle(R.string.title_group_add);
	}

	@Override
	public void initLayout() {
		super.initLayout();
		editSearch = (EditText)findViewById(R.id.txtSearchedit);
		editSearch.setHint(context.getString(R.string.group_search_hint));
		btnSeacrhOrClear = (Button) findViewById(R.id.searchBtn);
		btnSeacrhOrClear.setText(R.string.btn_cancel);
		btnSeacrhOrClear.setOnClickListener(onClick);
		
		lvSearchGroup = (ListView) findViewById(R.id.lv_search);
		mLoadingFooter = new LoadingFooter(context);
		// The footer is added as not selectable, but it is still counted in the totalItemCount
		// that onScroll receives.
		lvSearchGroup.addFooterView(mLoadingFooter.getView(),null,false);
		listGroups = new ArrayList<GroupInfo>();
		groupSearchAdapter = new GroupSearchAdapter(context, listGroups);
		lvSearchGroup.setAdapter(groupSearchAdapter);
		initListeners();
		// TheEnd makes onScroll return at once, so no paging happens before the first search.
		mLoadingFooter.setState(LoadingFooter.State.TheEnd);
	}
	
	private void initListeners()
	{
		lvSearchGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DeviceTool.hideSoftKeyboardFromView(context, editSearch);
				GroupInfo item = listGroups.get(position);
				DebugTool.info(tag, "isAllowInto == " + item.isAllowInto());
				DebugTool.info(tag, "subtype == "+item.getSubType());
				// The checks run in order, each ending with its own toast: first whether the
				// circle can be joined at all, then whether the user is already a member. Only a
				// circle that passes both opens the verify screen.
				if(!item.checkIfCanJoin())
				{
					ToastUtils.showMessage(context, R.string.toast_register_group_add_company_unable);
					return ;
				}
				if(item.ifHasAddedInto())//判断是否已经在团队中
				{
					ToastUtils.showMessage(context, R.string.toast_register_group_add_existed);
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("GroupInfo", item);
				bundle.putInt("FromType",fromType);
				bundle.putInt("Join_cancel", 0);//进入的是此界面
				// The result comes back to onMyActivityResult under
				// MyGroupLayout.REQUEST_CODE_ADDED.
				ActivityIntentTools.gotoActivityForResultWithBundle((Activity) context, GroupVerifyActivity.class, bundle, MyGroupLayout.REQUEST_CODE_ADDED);
			}
		});
		
		//监听搜索
		editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
	              // IME_NULL covers the Enter key as well as the search action. Returning true
	              // consumes every editor action, including ones that are ignored.
	              switch (actionId)
	              {
	                  case EditorInfo.IME_NULL :
	                	  startMySearch();
	                	  break;
	                  case EditorInfo.IME_ACTION_SEARCH :
	                	  startMySearch();
	                	  break;
	                  default :
	                      break;
	              }
	            return true;
			}
        });
		
		editSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// The raw text is checked here, not the trimmed text, so a box holding only spaces
				// still shows the search button. startMySearch then ignores that input.
				if(!VerifyTools.isEmpty(editSearch.getText().toString()))
				{//不为空时，改成“搜索”
					btnSeacrhOrClear.setText(R.string.btn_search);
					btnSeacrhOrClear.setVisibility(View.VISIBLE);
					
				}
				else
				{
					//清空上一次的搜索列表
					clearList();
					// An empty box hides the button and clears the old results.
					btnSeacrhOrClear.setText(R.string.btn_cancel);
					btnSeacrhOrClear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		//滑动监听
		lvSearchGroup.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
	
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (RuntimeConfig.isNetworkAvailable()) {
					
					//最后的1条完全显示出来的时候,且未开启加载更多动画
					//若加载正在进行、加载结束、关键字为空、不需要加载更多，则返回
					if((mLoadingFooter.getState() == LoadingFooter.State.Loading) 
							|| (mLoadingFooter.getState() == LoadingFooter.State.TheEnd) 
							|| VerifyTools.isEmpty(mKey))
						return;

					// Example: 20 rows plus the footer give totalItemCount 21. With
					// firstVisibleItem 12 and visibleItemCount 9, 12+9 >= 21 triggers a load. The
					// check against header plus footer counts (0+1=1) keeps a footer-only list
					// from triggering.
					if(firstVisibleItem+visibleItemCount>=totalItemCount     //滑动到底部动作
		            		&& totalItemCount!=0                                       //存在Item
		            		&& totalItemCount!=lvSearchGroup.getHeaderViewsCount()   //存在子元素
					                            + lvSearchGroup.getFooterViewsCount()                             //存在子元素
					                            && groupSearchAdapter.getCount()>0    //Adapter存在数据
					                           )
		            {//请求下一页
						// isCanLoadMore is false after a short, empty or failed page, or a changed
						// key. It becomes true again only when a full page arrives.
						if(isCanLoadMore)
		            	loadSearchTeamsNextPage(mKey);
		            }
				}					
			}
		});
		
		
	}

	@Override
	public void onMyActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onMyActivityResult(requestCode, resultCode, data);
		// Every result code is handled the same way. The returned data is forwarded to this
		// activity's caller as RESULT_OK, and the screen closes.
		if(requestCode == MyGroupLayout.REQUEST_CODE_ADDED)
		{//现在略无差别
			DebugTool.info(tag, "申请加入团队成功返回");
			((Activity) context).setResult(Activity.RESULT_OK,data);
			DeviceTool.hideSoftKeyboardFromView(context,editSearch);
			finish();
		}
		
	}
	
	/**
	 * Shared end for empty, unparseable or failed pages. Only button-started searches show the
	 * toast, so failures while scrolling stay silent. Paging stops and the footer goes idle.
	 */
	private void returnSearchFailed(String msg,String searchKey,boolean isBtnSearch)
	{
		LoadingDialog.getInstance().dismissLoading();
		if(isBtnSearch)
		ToastUtils.showMessage(context, msg);
		//此时加载更多就不再请求了
		isCanLoadMore = false;
		//加载更多界面去掉
		hideLoadingFooter();
	}
	
	/**
	 * 加载搜索结果第一页
	 */
	private void loadSearchTeamsFirstPage(String key)
	{
		// A new search always restarts from page 0.
		currentPage = 0;
		loadSearchTeams(key, currentPage,true);
	}

	/**
	 * 加载搜索结果下一页
	 */
	private void loadSearchTeamsNextPage(String key)
	{		
		loadSearchTeams(key, currentPage,false);
	}
	
	/**
	 * 加载某一页的搜索结果
	 * @param key 搜索关键字
	 * @param page 页码
	 * @param isBtnSearch true表示点击的搜索按钮进入，否则是滑动加载更多
	 */
	private void loadSearchTeams(String key,int page,final boolean isBtnSearch)
	{
		// An empty key sends no request and leaves the loading dialog and footer as they are.
		if(VerifyTools.isEmpty(key))
		{
			DebugTool.info(tag, "关键字是空的");
			return ;
		}
		// Only scroll loads show the footer spinner, and its Loading state stops onScroll from
		// sending a second request. Button searches use the dialog opened in startMySearch.
		if(!isBtnSearch)
		{
			//开启加载圈
			mLoadingFooter.setState(LoadingFooter.State.Loading);
		}
		
		DebugTool.info(tag, "loadSearchTeams == key == "+key+" --page = "+page+" --count = "+PAGE_SIZE);
		HttpClientKDJsonPostPacket p = AccountBusinessPacket.getSearchTeamsList(key, page, PAGE_SIZE);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, context, new GJHttpCallBack<HttpClientKDJsonPostPacket>(){

			@Override
			public void onSuccess(int Id,
					HttpClientKDJsonPostPacket packet) {
				// The dialog is dismissed first, so it closes even when the response is dropped as
				// stale.
				LoadingDialog.getInstance().dismissLoading();
				//如果关键获改了，就不执行下面的异常处理流程了
				if(ifIgonrePreSearch(key))
					return;
				JSONObject json = packet.mJsonObject;
				DebugTool.info(tag, "getSearchTeams == "+json.toString());
				// RegisterFlow wraps the response JSON. Its success flag and data decide whether
				// results are parsed or the search is treated as having failed.
				RegisterFlow registerFlow = new RegisterFlow(json);
				if(registerFlow.success)
				{
					if(registerFlow.data != null)
					{
						try {
							final ArrayList<GroupInfo> tmpList = GroupInfo.getGroupInfoList(registerFlow.data);
							//如果关键获改了，就不执行下面的异常处理流程了
							if(ifIgonrePreSearch(key))
								return;
							// A null or empty parsed list is handled like a failed search.
							if(null != tmpList && tmpList.size() > 0)
							{
								//将加载完的数据追加到总列表后面
								
								
								if(tmpList.size() < PAGE_SIZE)
								{
									// Example: a page of 7 items (fewer than 20) marks the last
									// page. A page of exactly 20 keeps paging on, even if the next
									// page turns out empty.
									isCanLoadMore = false;
								}
								else
								{
									isCanLoadMore = true;
								}
								
								//数据请求成功了之后，再加到列表，防止前面为空时，后面追加时的空指针问题
								currentPage++;
								// New items are added at the end, so earlier pages keep their
								// positions.
								listGroups.addAll(tmpList);
								groupSearchAdapter.notifyDataSetChanged();
								hideLoadingFooter();
							}
							else
							{
								returnSearchFailed(context.getString(R.string.toast_group_search_null), key, isBtnSearch);
							}
						} catch (WeiboException e) {
							// A parse failure of the data gets the same "no results" handling as
							// an empty page.
							returnSearchFailed(context.getString(R.string.toast_group_search_null), key, isBtnSearch);
						}
					}
					else
					{
						returnSearchFailed(context.getString(R.string.toast_group_search_null), key, isBtnSearch);
					}
					
				}
				else
				{//失败的话，加载更多正常结束恢复成之前的
					DebugTool.info(tag, "无相关结果");
					
					returnSearchFailed(context.getString(R.string.toast_group_search_null), key, isBtnSearch);
				}
			}

			@Override
			public void onFail(int Id,
					HttpClientKDJsonPostPacket packet,
					AbsException exception) {
				// Network or server failure. The fixed message is shown only if the request came
				// from a button search.
				DebugTool.info(tag, "getSearchTeams =onFail= "+exception.msg);
				DebugTool.info(tag, "搜索出现异常");
				//失败的话，加载更多正常结束恢复成之前的
				returnSearchFailed("搜索出现异常", key, isBtnSearch);
			}
			
		});
	}
	
	/**
	 * 如果关键获改了，就不执行下面的异常处理流程了
	 * @param searchKey 异步请求的搜索关键字
	 * @return 关键字已更改时返回true
	 */
	private boolean ifIgonrePreSearch(String searchKey)
	{
		// The trimmed current text is compared with the key the request was sent for. On a
		// mismatch the response is stale: paging is turned off and the footer is idled before the
		// caller returns.
		if(!editSearch.getText().toString().trim().equals(searchKey))
		{
			DebugTool.info(tag, "关键字已更改");
			//此时加载更多就不再请求了
			isCanLoadMore = false;
			//加载更多界面去掉
			hideLoadingFooter();
			//不执行下面的方法
			return true;
		}
		return false;
	}
	
	/**
	 *隐藏FootView
	 */
	private void hideLoadingFooter() {
		// Idle is the resting state that lets onScroll start the next page. Loading and TheEnd
		// both block it.
		mLoadingFooter.setState(LoadingFooter.State.Idle);
	}
	

}

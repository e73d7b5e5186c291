/*
 * Lets the user search circles by keyword, page through the results and open a chosen circle's
 * detail screen. The keyboard's search action stores searchKey and calls loadFirstPage, which
 * resets paging and runs queryServer with isRefresh true; scrolling to the end of the list calls
 * loadNextPage, which appends to the same list. The fields currentPage, sumCount and sumPage carry
 * paging state between these calls, and the loading footer's state decides whether onScroll may
 * fetch again. Tapping a result fetches the full circle by id before CircleDetailActivity starts,
 * and a CloseActivityEvent posted on the event bus finishes the screen.
 */
package com.norlavex.client.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.event.CloseActivityEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpClientJsonGetPacket;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.ui.KDBaseActivity;
import com.norlavex.client.ui.adapter.CircleSearchInputAdapter;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CircleSearchInputActivity extends KDBaseActivity implements View.OnClickListener{

    protected ListView lvSearch;
    protected TextView tvEmpty, tvEmptytips;
    private EditText etSearch;
    private TextView tvCancel;
    private ImageView ivDelete;
    private CircleSearchInputAdapter circleSearchInputAdapter;
    private List<NetworkCircle> networks;
    private LoadingFooter loadingFooter;
    /**
     * currentPage counts from 1; sumCount and sumPage hold -1 while the totals are unknown, so the
     * first successful response of each search fills them in.
     */
    private int currentPage = 1, sumCount = -1, sumPage = -1;
    /**
     * Page size sent to the server; onScroll also uses half of it (10) as the minimum adapter size
     * before paging.
     */
    private int pageCount = 20;
    private String searchKey;
    /**
     * Id of the pending detail request from getCircleAndClick, kept so cancelling its progress
     * dialog can cancel that request.
     */
    private int httpId;
    /**
     * Read from the launching intent and passed on unchanged to CircleDetailActivity.
     */
    private boolean isInRegister = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_search_input);
        // Subscribes to CloseActivityEvent; onDestroy unregisters only if the helper still reports
        // this activity as registered.
        EventBusHelper.register(this);
        initViewsValues();
        // Must run before initViewsEvent, which uses lvSearch, networks and the adapter created
        // here.
        initView();
        initViewsEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(EventBusHelper.isRegister(this)){
            EventBusHelper.unregister(this);
        }
    }

    /**
     * Ends this screen whenever a CloseActivityEvent reaches the bus.
     */
    public void onEvent(CloseActivityEvent event){
        finish();
    }

    private void initView() {
        lvSearch = (ListView)findViewById(R.id.lv_circle_search_input);
        tvEmpty = (TextView)findViewById(R.id.tv_search_input_empty);
        tvEmptytips = (TextView)findViewById(R.id.tv_search_input_empty_tips);
        etSearch = (EditText)findViewById(R.id.et_circle_search_header_input);
        tvCancel = (TextView)findViewById(R.id.tv_circle_search_header_cancel);
        ivDelete = (ImageView)findViewById(R.id.iv_circle_search_header_delete);
        etSearch.setOnEditorActionListener(onEditorActionListener);
        etSearch.addTextChangedListener(textWatcher);
        tvEmptytips.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        // The footer is added before setAdapter and counts in getFooterViewsCount, which onScroll
        // uses to tell an empty list from one with results.
        loadingFooter = new LoadingFooter(this);
        lvSearch.addFooterView(loadingFooter.getView());
        // The adapter is built on this list; queryServer changes it in place and then passes it
        // back through setList.
        networks = new ArrayList<NetworkCircle>();
        circleSearchInputAdapter = new CircleSearchInputAdapter(this, networks);
        lvSearch.setAdapter(circleSearchInputAdapter);
    }

    private void initViewsValues() {
        isInRegister = getIntent().getBooleanExtra("intent_is_in_register", false);
    }

    private void initViewsEvent() {
        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are subtracted so the position maps into networks; the footer row
                // and header rows fall outside 0..size-1 and are ignored.
                int index = position - lvSearch.getHeaderViewsCount();
                if (index < 0 || index >= networks.size()) {
                    return;
                }
                String circleId = networks.get(index).getId();
                getCircleAndClick(circleId);
            }
        });
        lvSearch.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page once the list is scrolled to its end
                if (RuntimeConfig.isNetworkAvailable()
                        && loadingFooter.getState() != LoadingFooter.State.Loading 
                        && loadingFooter.getState() != LoadingFooter.State.TheEnd
                        && firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount != 0
                        && totalItemCount != lvSearch.getHeaderViewsCount() + lvSearch.getFooterViewsCount() 
                            && circleSearchInputAdapter.getCount() >= pageCount/2) {
                    // Reached only when no load is running or finished, the last row is visible,
                    // the list holds more than its header and footer views, and the adapter has at
                    // least 10 items, so a short first page never starts paging.
                    loadNextPage();
                }
            }});
    }

    private void getCircleAndClick(String circleId){
        // The dialog can be cancelled with back but not by touching outside; cancelling stops the
        // request through the stored httpId.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.common_is_doing_request));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                HttpManager.getInstance().getConcurrentEngineManager().cancelById(httpId, true);
            }
        });
        dialog.show();
        HttpClientKDJsonGetPacket packet = AccountBusinessPacket.getNetworkById(circleId);
        // The id returned here is the one the cancel listener above passes to cancelById.
        httpId = HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
            @Override
            public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
                try {
                    TrackUtil.traceEvent(CircleSearchInputActivity.this, TrackUtil.NETWORKMODULE_SEARCH_SEARCH_ITEMCLICK);
                    // If parsing throws, navigation is skipped, but the dialog is still dismissed
                    // below.
                    NetworkCircle mCircle = new NetworkCircle(packet.mJsonObject);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("intent_circle_detail", mCircle);
                    bundle.putBoolean("intent_is_in_register", isInRegister);
                    bundle.putBoolean("intent_is_from_contact_result", false);
                    ActivityIntentTools.gotoActivityNotFinishWithBundle(CircleSearchInputActivity.this, CircleDetailActivity.class, bundle);
                } catch (WeiboException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
            
            @Override
            public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException exception) {
                // A failed lookup only closes the dialog; no message is shown.
                dialog.dismiss();
            }
        });
    }
    
    /**
     * Only afterTextChanged does work: it shows the clear button while the field holds text and
     * hides it otherwise.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            if (VerifyTools.isEmpty(s.toString())) {
                ivDelete.setVisibility(View.INVISIBLE);
            } else {
                ivDelete.setVisibility(View.VISIBLE);
            }
        }
    };
    
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the search action is handled; returning false leaves the event to the editor's
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!VerifyTools.isEmpty(etSearch.getText().toString())) {
                    // The trimmed key is kept for later pages and given to the adapter through
                    // setKey.
                    searchKey = etSearch.getText().toString().trim();
                    circleSearchInputAdapter.setKey(searchKey);
                    loadFirstPage();
                } else {
                    ToastUtils.showMessage(CircleSearchInputActivity.this, "还没有输入关键字");
                }
            }
            return false;
        }
    };
    
    /**
     * Swaps between the result list and the empty message, which fills the key into the
     * circle_search_input_empty format string; the tips view is the link that onClick handles.
     */
    private void setEmpty(boolean isEmpty, String key){
        if(isEmpty){
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmptytips.setVisibility(View.VISIBLE);
            String strFormat = getResources().getString(R.string.circle_search_input_empty);
            tvEmpty.setText(String.format(strFormat, key));
            lvSearch.setVisibility(View.INVISIBLE);
        }else{
            tvEmpty.setVisibility(View.INVISIBLE);
            tvEmptytips.setVisibility(View.INVISIBLE);
            lvSearch.setVisibility(View.VISIBLE);
        }
    }
    
    private void loadFirstPage() {
        // The totals are reset to -1 so the first response of this search recomputes them.
        currentPage = 1;
        sumCount = -1;
        sumPage = -1;
        queryServer(searchKey, currentPage, pageCount, true);
    }
    
    private void loadNextPage() {
        // The page number is raised before the request and not lowered on failure; onFail sets the
        // footer to TheEnd, so onScroll stops paging until the next search resets it.
        currentPage += 1;
        queryServer(searchKey, currentPage, pageCount, false);
    }
    
    private void queryServer(final String key, final int page, final int count, final boolean isRefresh) {
        // A new search shows the shared blocking loading dialog, while a next page only marks the
        // footer as Loading, which also keeps onScroll from firing again.
        if(isRefresh){
            LoadingDialog.getInstance().showLoading(this, R.string.common_is_doing_request, false, true);
        }else{
            loadingFooter.setState(LoadingFooter.State.Loading);
        }
        
        HttpClientJsonGetPacket packet;
        packet = AccountBusinessPacket.searchNetworksByKey(key, page, count);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
            @Override
            public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
                LoadingDialog.getInstance().dismissLoading();
                List<NetworkCircle> tempNetworks = null;
                try {
                    if (packet.mJsonObject != null) {
                        // The totals are computed once per search. Example: numFound 45 with count
                        // 20 gives sumPage 45/20+1 = 3; numFound 40 also gives 3, so a third
                        // request is made and its empty result sets the footer to TheEnd.
                        if (-1 == sumCount) {
                            sumCount = packet.mJsonObject.optInt("numFound");
                            sumPage = sumCount / count + 1;
                        }
                        JSONArray jsonArray = packet.mJsonObject.optJSONArray("result");
                        if (jsonArray != null) {
                            tempNetworks = NetworkCircle.constructNetworks(jsonArray);
                        }
                    }
                } catch (WeiboException e) {
                    // A parse failure is then handled like an empty result below.
                    tempNetworks = null;
                    e.printStackTrace();
                }
                // A null result leaves the list untouched; otherwise a refresh replaces the old
                // results and a next page appends to them.
                if (tempNetworks != null) {
                    if(isRefresh){
                        networks.clear();
                    }
                    networks.addAll(tempNetworks);
                    circleSearchInputAdapter.setList(networks);
                    circleSearchInputAdapter.notifyDataSetChanged();
                }
                if(tempNetworks != null && tempNetworks.size() > 0){
                    setEmpty(false, key);
                    // The footer stays Idle while pages remain, so onScroll may load more; TheEnd
                    // blocks further paging.
                    if(page < sumPage){
                        loadingFooter.setState(LoadingFooter.State.Idle);
                    }else{
                        loadingFooter.setState(LoadingFooter.State.TheEnd);
                    }
                }else{
                    // An empty later page only ends paging; the empty message appears only when
                    // the first page is empty.
                    if(isRefresh) setEmpty(true, key);
                    loadingFooter.setState(LoadingFooter.State.TheEnd);
                }
                // The keyboard is hidden after every successful response, empty or not.
                DeviceTool.hideInputManager(CircleSearchInputActivity.this);
            }
            
            @Override
            public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException exception) {
                ToastUtils.showMessage(CircleSearchInputActivity.this, "搜索失败");
                LoadingDialog.getInstance().dismissLoading();
                loadingFooter.setState(LoadingFooter.State.TheEnd);
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.tv_search_input_empty_tips://没有搜到网络，跳转到创建网络界面
                TrackUtil.traceEvent(CircleSearchInputActivity.this, TrackUtil.NETWORKMODULE_SEARCH_SEARCH_CREATE);
                Intent intent = new Intent(this, CircleCreateNewActivity.class);
                // Sends the current trimmed field text, which can differ from searchKey if it was
                // edited after the search.
                intent.putExtra("intent_create_from_search", etSearch.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.iv_circle_search_header_delete:
                // Clearing the field makes textWatcher hide this button.
                etSearch.setText("");
                break;
            case R.id.tv_circle_search_header_cancel:
                TrackUtil.traceEvent(CircleSearchInputActivity.this, TrackUtil.NETWORKMODULE_SEARCH_SEARCH_CANCEL);
                finish();
                break;
            default:
                break;
        }
    }
}

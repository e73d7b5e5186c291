/*
 * Shows the members of one direct-message thread in a four-column grid and lets the user rename
 * the thread, pin or unpin it, add members through a contact picker, remove members or leave the
 * thread. The thread id and title come from the launching intent, and the member list is fetched
 * from the server. A successful load fills `datas`, builds the adapter in `initUser` and only then
 * wires the listeners in `initEvent`. Successful add, rename, remove and leave actions call
 * `returnValue`, which refreshes the activity result so the caller sees the changes when this
 * screen finishes. Each request reuses the single `mProgressDialog` field.
 */
package com.norlavex.client.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.DirectMessageLionHelper;
import com.norlavex.client.domain.DataHolder;
import com.norlavex.client.domain.DirectMessageLion;
import com.norlavex.client.domain.User;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.dm.MessageBusinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.activity.GetContactListActivity;
import com.norlavex.client.ui.adapter.MessageDetailImageAdapter;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.AndroidUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;

import java.util.ArrayList;
import java.util.List;

public class SessionDetailFragment extends SwipeBackFragmentActivity  
{
	private GridView gridview;
	/**
	 * Number of grid columns; `initGridViewHeight` also divides by it to count rows.
	 */
	private static final int ITEMCOUNT = 4;
	/**
	 * Backing list shared with the adapter. Member entries (type 0) come first, then one add entry
	 * (type 1), and then an optional delete entry (type 2). Picked members are inserted at index
	 * 0, so the two control entries stay at the end.
	 */
	private ArrayList<DataHolder> datas = new ArrayList<DataHolder>();
	private RelativeLayout title_layout;
	private TextView logout_thread;
	private String title = "";
	private int size = 0;
	/**
	 * Set to true only after a successful leave request, and sent back as `is_quit`.
	 */
	private boolean isQuit = false;
	/**
	 * Static, so the pin state is shared by every instance and outlives this screen. A successful
	 * pin or unpin request flips it, and moving to a new thread by adding people clears it.
	 */
	public static boolean isTop = false;
	/**
	 * Comes from the `tid` extra. It is replaced when the contact picker returns a different
	 * thread id.
	 */
	private String thread_id = "";
	
	public static final int PICK_PERSON_REQUEST = 14;
	public static final int EXECUTORRESULT = 24;
	
	private TextView mTextView;
	private Dialog mAlertDialog;
	private EditText mEditText;
	/**
	 * Parsed from the member-list response. `mNewDirectMessageLion` holds the object returned by
	 * the picker, and `returnValue` prefers it when it is set.
	 */
	private DirectMessageLion mOrgDirectMessageLion;
	private DirectMessageLion mNewDirectMessageLion;
	private ProgressDialog mProgressDialog;
	/**
	 * Avatar URLs of up to four members, rebuilt by `updateImageUrl` after each load.
	 */
	private ArrayList<String> userSelectedUrl;
	/**
	 * Stays empty until a rename succeeds; `returnValue` checks it to decide whether to send a new
	 * title.
	 */
	private String mNewTitle;
	private MessageDetailImageAdapter iAdapter;
	private ImageView iv_thread_top;
	
	public SessionDetailFragment()
	{

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		initFindViews();
		initViewValue();
	}

	
	@Override
	protected int getLayoutId()
	{
		return R.layout.session_detail;
	}
	
	@Override
	protected void initTitleBar() { 
		super.initTitleBar();
		mTitleBar.setTopTitle("短邮信息");
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		mTitleBar.setTopLeftClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				SessionDetailFragment.this.finish();
			}
		});
	}
	
	private void initFindViews()
	{
		title_layout = (RelativeLayout) findViewById( R.id.title_layout );
		mTextView = (TextView) findViewById( R.id.title );
		logout_thread = (TextView) findViewById( R.id.logout_thread );
		iv_thread_top = (ImageView) findViewById(R.id.iv_thread_top);
		// Built in code rather than found in the layout, and reused by the rename dialog every
		// time it opens.
		mEditText = new EditText(this);
	}
	
	
	private void initViewValue()
	{
		// The intent title is replaced from the local cached record when one exists.
		// Default-subject threads get a fixed label, and multi-person threads get their stored
		// subject. Any other thread keeps the intent title.
		title = getIntent().getStringExtra( "tne");
		thread_id = getIntent().getStringExtra( "tid");
		DirectMessageLionHelper directMessageLionHelper = new DirectMessageLionHelper(getApplicationContext());
		DirectMessageLion directMessageLion = directMessageLionHelper.queryService(thread_id);
		if(null!=directMessageLion){
			if(directMessageLion.isDefaultSub()){
				title = "多人短邮";
			}else{
				if(directMessageLion.isMulti()){
					title = directMessageLion.subject;
				}
			}
			
		}
		// The icon reflects the static `isTop` as last changed in this process; it is not fetched
		// from the server.
		setIsTop();
		mTextView.setText(title);
		loadDatas();
	}
	
	private void setIsTop() {
		if(isTop){
			iv_thread_top.setImageResource(R.drawable.sign_switch_on_normal);
		}else{
			iv_thread_top.setImageResource(R.drawable.sign_switch_off_normal);
		}
	}

	/**
	 * Called from `initUser` after a successful load, because `gridview` and `iAdapter` are null
	 * before that.
	 */
	private void initEvent()
	{
		gridview.setOnTouchListener( new View.OnTouchListener()
		{

			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				// A touch down anywhere on the grid leaves delete mode. The event is still passed
				// to the view's own handler so scrolling and item clicks keep working.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					iAdapter.setDel(false);
					iAdapter.notifyDataSetChanged();
				}
				return v.onTouchEvent( event );
			}
		} );
		title_layout.setOnClickListener( new View.OnClickListener()
		{
			
			@Override
			public void onClick( View v )
			{
				showUpdateTitleDialog();
			}
		} );
		
		logout_thread.setOnClickListener( new View.OnClickListener()
		{
			
			@Override
			public void onClick( View v )
			{
				logoutDialog();
			}
		} );
		
		findViewById( R.id.rl_thread_top ).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mProgressDialog = new ProgressDialog(SessionDetailFragment.this);
				mProgressDialog.show();
				HttpClientKDJsonPostPacket packet = null;
				// The request is chosen from the current state. On success the flag flips and a
				// broadcast carrying the thread id tells other screens that the pin changed.
				if(isTop){
					packet = MessageBusinessPacket.CancelTopDirectMessagesLionByThreadId( thread_id , RuntimeConfig.getUser().getId());
				}else{
					packet = MessageBusinessPacket.TopDirectMessagesLionByThreadId( thread_id , RuntimeConfig.getUser().getId());
				}
				HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, SessionDetailFragment.this, new GJHttpCallBack<HttpClientKDJsonPostPacket>(){

					@Override
					public void onSuccess(int Id,
							HttpClientKDJsonPostPacket packet) {
						isTop = !isTop;
						setIsTop();
						Intent intent = new Intent();
				        intent.setAction("com.melvenix.thread.topresult");
				        intent.putExtra("tid", thread_id);
				        sendBroadcast(intent);
						mProgressDialog.cancel();
					}

					@Override
					public void onFail(int Id, HttpClientKDJsonPostPacket packet,
							AbsException exception) {
						ToastUtils.showMessage(SessionDetailFragment.this,"操作失败");
						mProgressDialog.cancel();
					}} );
			}
		});
	}
	
	/**
	 * Counts only entries that have a user, so the add and delete entries are ignored. For
	 * example, 3 members plus add and delete entries give 5 entries and a count of 3.
	 */
	private int threadCount()
	{
		int count=0;
		if(datas!=null&&datas.size() >0){
			int size = datas.size();
			for(int i=0;i<size;i++){
				DataHolder data = datas.get(i);
				if(data.user != null)
					count++;
			}
		}
		return count;
	}
	
	View.OnClickListener mClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick( View v )
		{
			// The tag is the adapter's view holder, whose `position` indexes `datas`.
			MessageDetailImageAdapter.Private_Detail_UserViewHolder holder = (MessageDetailImageAdapter.Private_Detail_UserViewHolder) v.getTag();
			DataHolder data = datas.get( holder.position );
			if(data != null)
			{
				if(data.type == 1)
				{
					pickPerson();
				}
				else if(data.type == 2)
				{
					iAdapter.setDel(true);
					iAdapter.notifyDataSetChanged();
				}
				else
				{
					if(iAdapter.isDel())
					{
						// Removal is refused once two or fewer members remain, so a thread keeps
						// at least two. Removal is also refused for the current user or when
						// either id is empty.
						if(threadCount() <=2)
						{
							ToastUtils.showMessage( getApplicationContext(), "不能再删除成员了", Toast.LENGTH_SHORT );
						}
						else
						{
							String user_id = data.user.id;
							if(!Utils.isEmptyString(user_id)&&!Utils.isEmptyString(RuntimeConfig.getUser().id)&&!user_id.equals(RuntimeConfig.getUser().id))
								kickParticipant(user_id,holder.position);
							else
								ToastUtils.showMessage( getApplicationContext(), "不能删除该成员", Toast.LENGTH_SHORT );	
						}
					}
					else
					{
						Intent intent = new Intent();
				        intent.setClass(SessionDetailFragment.this, PersonInfoFragmentActivity.class);
				        ActivityIntentTools.gotoUserInfoActivity( SessionDetailFragment.this, data.user );
					}
				}
			}
			
		}
		
	};
	
	private void pickPerson()
	{
		
        Intent intent = new Intent( this, GetContactListActivity.class );
        intent.putExtra( "thread_id", thread_id );
        // The current list is passed so the picker knows who is already a member.
        intent.putExtra( "dm_selected", datas );
        intent.putExtra( "type", "private" );
        startActivityForResult( intent, PICK_PERSON_REQUEST );
	}
	
	private void loadDatas()
	{
		// Each load shows a blocking progress dialog that a touch outside cannot dismiss. Both
		// callbacks dismiss it first.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在获取短邮成员，请稍候...");
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		HttpClientKDJsonGetPacket packet = MessageBusinessPacket.getDirectMessagesLionByThreadId(thread_id);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet ,this, new GJHttpCallBack<HttpClientKDJsonGetPacket>(){
			@Override
			public void onSuccess( int Id, HttpClientKDJsonGetPacket packet )
			{
				if(mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				try {
					mOrgDirectMessageLion = new DirectMessageLion(packet.mJsonObject);
					if(mOrgDirectMessageLion!=null){
						// The list is cleared before rebuilding so that a repeated load does not
						// duplicate entries.
						datas.clear();
						for(User u : mOrgDirectMessageLion.userMemberList){
							DataHolder data = new  DataHolder();
							data.type = 0;
							data.user = u;
							datas.add(data);
						}
						DataHolder data = new DataHolder();
						data.type = 1;
						data.user = null;
						datas.add(data);
						// The delete entry is added only for multi-person threads that the current
						// user owns.
						if(mOrgDirectMessageLion.isMyThread && mOrgDirectMessageLion.isMulti()){
							DataHolder deleteData = new DataHolder();
							deleteData.type = 2;
							deleteData.user = null;
							datas.add(deleteData);
						}
						// The entry count includes the control entries.
						size = datas.size();
						// Each successful load creates a fresh adapter and sets up the listeners
						// again.
						initUser();
						updateImageUrl();
						
					}
				} catch (WeiboException e) {
					// A parse failure leaves the previous list and grid unchanged.
					ToastUtils.showMessage(getApplicationContext(), "获取短邮成员失败", Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFail( int Id, HttpClientKDJsonGetPacket packet,
					AbsException exception )
			{
				if(mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				ToastUtils.showMessage(getApplicationContext(), "获取短邮成员失败", Toast.LENGTH_SHORT);
			}
			
		});
	}
	
	private void initUser()
	{
		gridview = (GridView) findViewById( R.id.gridview );
		iAdapter = new MessageDetailImageAdapter(this, datas);
		iAdapter.setOnListener( mClickListener );
		gridview.setAdapter(iAdapter);
		gridview.setVerticalSpacing( 10 );
		gridview.setNumColumns( ITEMCOUNT );
		
		// Renaming and leaving are offered only for multi-person threads.
		if(mOrgDirectMessageLion != null){
			if( mOrgDirectMessageLion.isMulti() ){
				title_layout.setVisibility( View.VISIBLE );
                logout_thread.setVisibility( View.VISIBLE );
			}else{
				title_layout.setVisibility( View.GONE );
				logout_thread.setVisibility( View.GONE );
			}
		}else{
			title_layout.setVisibility( View.GONE );
			logout_thread.setVisibility( View.GONE );
		}
		
		initGridViewHeight();
		initEvent();
		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        if ( requestCode == PICK_PERSON_REQUEST && resultCode == Activity.RESULT_OK && data != null )
        {
            String newThreadId = data.getStringExtra( "result_thread_id" );
            mNewDirectMessageLion = (DirectMessageLion) data.getSerializableExtra( "obj" );
            // An empty returned id keeps the current thread. A different id means the picker moved
            // the members to another thread.
            if ( !Utils.isEmptyString( newThreadId ) )
            {
            	if ( !newThreadId.equals( thread_id ) )
            	{
            		// the new thread is not pinned
            		isTop = false;
            		setIsTop();
            	}
            	thread_id = newThreadId;
            }
            // Picked users who are already members are dropped from the list in place, and `i`
            // steps back so the same index is checked again. With picks [A, B, C] and A already a
            // member: A is removed, the list becomes [B, C], `i` goes to -1 and then back to 0, so
            // B is checked next. Each new user is inserted at index 0, so B and C end up as C, B
            // ahead of the old members.
            List<User> userSelected = (List<User>) data.getSerializableExtra( "result" );
            for(int i=0;i<userSelected.size();i++){
            	boolean exists = false;
            	for(DataHolder eData : datas ){
            		if(eData.user != null ){
            			if(userSelected.get(i).id.equals(eData.user.id)){
            				userSelected.remove(i);
            				exists = true;
            				break;
            			}
            		}
            		
            	}
            	// already a member: it was dropped from the list, so re-check the same index
            	if(exists){
            		i--;
            		continue;
            	}
            	DataHolder tData = new DataHolder();
            	tData.type = 0;
            	tData.user = userSelected.get(i);
            	datas.add(0,tData);
            }
           
            // If the load never succeeded, there is no adapter and the grid is not refreshed here.
            if(iAdapter!=null){
            	DataHolder deleteData = new DataHolder();
            	deleteData.type = 2;
            	deleteData.user = null;
            	if(mOrgDirectMessageLion.isMyThread&&mOrgDirectMessageLion.isMulti()&&!datas.contains(deleteData)){
            		datas.add(deleteData);
            	}
            	iAdapter.notifyDataSetChanged();
            	initGridViewHeight();
            }
            // The result is refreshed at once so the caller gets the new thread even if the user
            // simply backs out.
            returnValue();
        }
        super.onActivityResult( requestCode, resultCode, data );
    }
	
	/**
	 * Row count is the ceiling of entries divided by `ITEMCOUNT`. Each row takes 89dp, plus 6dp in
	 * total. For example, 6 entries give 6/4 = 1 with a remainder, so 2 rows, which is 184dp
	 * converted to pixels. The grid is given this fixed height so every row fits.
	 */
	private void initGridViewHeight()
	{
		int count = 0;
		if(datas != null)
		{
			if((datas.size()%ITEMCOUNT) == 0)
			{
				count = datas.size()/ITEMCOUNT;
			}
			else
			{
				count = (datas.size()/ITEMCOUNT) + 1;
			}
		}
		int height = AndroidUtils.Screen.dp2pix( 89.0F ) * count;
		height += AndroidUtils.Screen.dp2pix( 6.0F );
		gridview.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, height));
	}
	
	/**
	 * The dialog is built once and reused, and the edit text is refilled with the current title
	 * each time it opens.
	 */
	private void showUpdateTitleDialog(){
		mEditText.setText(title);
		if(mAlertDialog == null){
			mAlertDialog = new AlertDialog.Builder(this).setTitle("请输入短邮标题").setView(mEditText)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							updateThreadTitle();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
		}
		mAlertDialog.show();
	}
	
	private void updateThreadTitle(){
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在修改短邮标题,请稍等...");
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		// The text is read only when the user confirms. The local title changes only after the
		// server accepts the new one.
		final String newTitle = mEditText.getText().toString();
		HttpClientKDJsonPostPacket packet = MessageBusinessPacket.updateDirectMessageSubject(thread_id,newTitle);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDJsonPostPacket>(){

			@Override
			public void onSuccess(int Id,
					HttpClientKDJsonPostPacket packet) {
				if(mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				
				title = newTitle;
				mTextView.setText(title);
				mNewTitle = title;
				returnValue();
			}

			@Override
			public void onFail(int Id, HttpClientKDJsonPostPacket packet,
					AbsException exception) {
				if(mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				exception.printStackTrace();
				ToastUtils.showMessage(getApplicationContext(), "修改短邮标题失败", Toast.LENGTH_SHORT);
			}});
	}
	
	/**
	 * Only sets the result and never finishes the activity. Each call replaces the previous
	 * result, so the latest call wins. When the picker has returned no object, the original object
	 * is sent with `is_old`, carrying any new subject.
	 */
	private void returnValue(){
		Intent intent = new Intent();
		intent.putExtra("is_quit", isQuit);
		intent.putExtra("tid",thread_id);
		// `tne` is included only after a successful rename.
		if(!Utils.isEmptyString(mNewTitle)){
			intent.putExtra("tne",title);
		}
		if(userSelectedUrl!=null&&userSelectedUrl.size()>0){
			intent.putExtra("hds", userSelectedUrl);
		}
		if(mNewDirectMessageLion!=null){
			intent.putExtra("obj",mNewDirectMessageLion);
		}else{
			intent.putExtra("is_old", true);
			if(!VerifyTools.isEmpty(mNewTitle)){
				mOrgDirectMessageLion.subject = mNewTitle;
			}
			intent.putExtra("obj", mOrgDirectMessageLion);
		}
		setResult(Activity.RESULT_OK, intent);
	}
	
	@Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // Back just finishes. The result is whatever `returnValue` last set, or the default if it
        // was never called.
        switch ( keyCode )
        {
            case KeyEvent.KEYCODE_BACK:
            {
                finish();
                return true;
            }
               
        }
        return super.onKeyDown( keyCode, event );
    }

	
	/**
	 * Takes the first four members in list order and skips the control entries.
	 */
	private void updateImageUrl(){
		userSelectedUrl = new ArrayList<String>();
		 for(int i =0;i<datas.size();i++){
			User user = datas.get(i).user;
        	if(user!=null){
        		userSelectedUrl.add(user.profileImageUrl);
        		if(userSelectedUrl.size()>=4) 
					break;
        	}
        }
	}
	private void logoutDialog(){
		// Open dialogs are closed before the leave confirmation is shown.
		if(mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		if(mAlertDialog != null && mAlertDialog.isShowing())
			mAlertDialog.dismiss();
		Dialog leaveDialog = new AlertDialog.Builder(this).setMessage("退出后，将不再接受此群聊信息")
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
				     if(mAlertDialog != null && mAlertDialog.isShowing())
				         mAlertDialog.dismiss();
				}
			}).setPositiveButton("退出", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(mAlertDialog != null && mAlertDialog.isShowing())
						 mAlertDialog.dismiss();
					logoutThread();
				}
			}).create();
		leaveDialog.show();
	}
	
	
	/**
	 * On success this marks the user as having quit, records the result and closes the screen.
	 */
	private void logoutThread(){
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在退出该短邮，请稍候...");
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		HttpClientKDJsonPostPacket packet = MessageBusinessPacket.logoutThread(thread_id);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDJsonPostPacket>(){

			@Override
			public void onSuccess(int Id,
					HttpClientKDJsonPostPacket packet) {
				if(mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				ToastUtils.showMessage(SessionDetailFragment.this, "退出该短邮成功", Toast.LENGTH_SHORT);
				isQuit = true;
				returnValue();
				SessionDetailFragment.this.finish();
			}

			@Override
			public void onFail(int Id, HttpClientKDJsonPostPacket packet,
					AbsException exception) {
				if(mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				// `MessageErrorCatch` returns whether it handled the error itself; the generic
				// toast appears only when it did not.
				if(!MessageFragment.MessageErrorCatch(SessionDetailFragment.this, (WeiboException)exception))
				ToastUtils.showMessage(getApplicationContext(), "退出该短邮失败", Toast.LENGTH_SHORT);
			}});
	}
	
	
	/**
	 * `position` is the entry index captured at tap time, and it is removed only after the server
	 * confirms.
	 */
	private void kickParticipant(String user_id,final int position){
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在删除短邮成员，请稍候...");
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		HttpClientKDJsonPostPacket packet = MessageBusinessPacket.kickParticipant(thread_id, user_id);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDJsonPostPacket>(){

			@Override
			public void onSuccess(int Id,
					HttpClientKDJsonPostPacket packet) {
				if(mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				ToastUtils.showMessage(SessionDetailFragment.this, "删除短邮成员成功", Toast.LENGTH_SHORT);
				datas.remove(position);
				// When exactly two members remain, the trailing delete entry is removed and delete
				// mode ends, since further removal is refused anyway. For example, 3 members plus
				// add and delete entries, minus one member, leaves 2, so the delete entry goes.
				if(threadCount() == 2){
					DataHolder  data = datas.get(datas.size()-1);
					if(data.type==2){
						datas.remove(datas.size()-1);
						iAdapter.setDel(false);
					}
				}
				iAdapter.notifyDataSetChanged();
				// The participant count is decremented on whichever object `returnValue` is about
				// to send.
				if(mNewDirectMessageLion!=null){
					int count = mNewDirectMessageLion.getParticipantCount();
					mNewDirectMessageLion.setParticipantCount(count-1);
				}else{
					int count = mOrgDirectMessageLion.getParticipantCount();
					mOrgDirectMessageLion.setParticipantCount(count-1);
				}
				returnValue();
			}

			@Override
			public void onFail(int Id, HttpClientKDJsonPostPacket packet,
					AbsException exception) {
				if(mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				if(!MessageFragment.MessageErrorCatch(SessionDetailFragment.this, (WeiboException)exception))
				ToastUtils.showMessage(getApplicationContext(), "删除短邮成员失败", Toast.LENGTH_SHORT);
			}
			
		});
	}
}

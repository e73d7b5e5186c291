/*
 * Runs the login flow after credentials are entered, and the logout flow. verifyCredentialsPacket
 * sends a credentials check. Its success callback writes the company network to UserPrefs and
 * RuntimeConfig, then hands the response JSON to parseUser. parseUser builds the User in a task
 * and then picks the next screen: the circle list, the invited-team or network-tree fetches, or
 * home. The singleton keeps the latest RegisterFlowListener in mListener for later callbacks, and
 * the static loginAccount must be set before parseUser runs because parseUser consumes it. Logout
 * first checks whether a password is set, which may send the user to password setup, and otherwise
 * clears the user and opens the login screen.
 */
package com.norlavex.client.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.config.UserManager;
import com.norlavex.client.dao.LoginUserDaoHelper;
import com.norlavex.client.dao.NetworkCircleDaoHelper;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.GroupInfo;
import com.norlavex.client.domain.LoginPersonTemp;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.domain.RegisterFlow;
import com.norlavex.client.domain.User;
import com.norlavex.client.event.CloseActivityEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.localTask.GJBaseTaskPacket;
import com.norlavex.client.media.UnreadRefreshUtil;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpClientPacket;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.HttpClientVerifyCredentialsPacket;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.packet.common.CommonBusinessPacket;
import com.norlavex.client.push.SharedPushManager;
import com.norlavex.client.ui.activity.CircleDetailActivity;
import com.norlavex.client.ui.activity.CircleJoinRoadActivity;
import com.norlavex.client.ui.activity.CircleSearchHomeActivity;
import com.norlavex.client.ui.activity.CircleSearchInputActivity;
import com.norlavex.client.ui.activity.ContactsActivity;
import com.norlavex.client.ui.activity.FunctionWizardActivity;
import com.norlavex.client.ui.activity.MyCircleListActivity;
import com.norlavex.client.ui.activity.MyGroupActivity;
import com.norlavex.client.ui.activity.PasswordActivity;
import com.norlavex.client.ui.activity.XauthLoginActivity;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterFlowUtil {
	private static final String tag = "RegisterFlowUtil";
	/**
	 * Created on the first getInstance call without any locking.
	 */
	private static RegisterFlowUtil instance = null;
	/**
	 * Account typed at login. parseUser's task copies it into the user's email and UserPrefs, then
	 * resets it to null, so each value serves one parse only.
	 */
	public static String loginAccount = null;
	/**
	 * Set by verifyCredentialsPacket and read by its fail callback and by parseUser's callbacks. A
	 * later verify call replaces it, so callbacks still pending report to the newer listener.
	 */
	private RegisterFlowListener mListener = null;
	private LoginUserDaoHelper mLoginUserDaoHelper;
	
	private RegisterFlowUtil(){}
	
	public static RegisterFlowUtil getInstance(){
		if(instance == null){
			instance = new RegisterFlowUtil();
		}
		return instance;
	}

	/**
	 * Returns the id the HTTP engine gives the queued request. When isShowLoading is true, the
	 * dialog shown here is dismissed later by onFail or by parseUser's callbacks. type is passed
	 * on unchanged to parseUser, where it chooses the route after login.
	 */
	public int verifyCredentialsPacket(final Context ctx, RegisterFlowListener listener,boolean isShowLoading,final LoginType type){
		if(isShowLoading){
			DebugTool.info(tag,"verifyCredentialsPacket == 正在验证登录" );
			LoadingDialog.getInstance().showLoading(ctx, "正在验证登录");
		}
		mListener = listener;
		HttpClientPacket packet = new HttpClientVerifyCredentialsPacket(HttpManager.getInstance().getAuthConsumer());
		int res = HttpManager.getInstance().getConcurrentEngineManager()
		.putHttpEngine(packet,ctx,
								new GJHttpCallBack<HttpClientVerifyCredentialsPacket>() {
							@Override
							public void onSuccess(int Id,
									HttpClientVerifyCredentialsPacket packet) {
								UnreadRefreshUtil.startFirstUnread(true);
								JSONObject json = packet.mJSONObject;
								DebugTool.info(tag,"verifyCredentialsPacket == "+json.toString());
								// The company id and name go to both persistent UserPrefs and
								// in-memory RuntimeConfig, so the user's own company becomes the
								// current network before the user is parsed.
								UserPrefs.setNetwork(packet.mDomain);
								UserPrefs.setMyCompanyId(packet.mCompanyID);

								UserPrefs.setCurrentNetworkId(packet.mCompanyID);
								UserPrefs.setCurrentNetworkName(packet.mCompanyName);

								RuntimeConfig.setCurrentNetworkId(packet.mCompanyID);
								RuntimeConfig.setCurrentNetworkName(packet.mCompanyName);

								createNetwork(packet);// 同时存入当前用户
														// MyCompany
														// networkCircle

								DebugTool
										.info("VERIFY",
												"verify_RuntimeConfig.getCurrentNetworkId()："
														+ RuntimeConfig
																.getCurrentNetworkId());
								// parseUser only queues a task; the dialog is dismissed and
								// navigation happens in that task's callbacks, not here.
								parseUser(ctx, json, type);

							}

							@Override
							public void onFail(int Id,
									HttpClientVerifyCredentialsPacket packet,
									AbsException exception) {
								// The HTTP packet is passed to the listener as is; parseUser's
								// failure path passes null instead.
								LoadingDialog.getInstance().dismissLoading();
								if(mListener != null){
									mListener.onFailed(packet, exception);
								}
							}
						});
		return res;
	}
	
	

	/**
	 * Builds a NetworkCircle from the credentials response and stores it as JSON in UserPrefs.
	 * Admins get invite permission and the ADMIN user type; for non-admins the user type is left
	 * at whatever NetworkCircle starts with.
	 */
	private void createNetwork(HttpClientVerifyCredentialsPacket packet) {
		NetworkCircle network = new NetworkCircle();
		network.setId(packet.mCompanyID);
		network.setName(packet.mCompanyName);
		network.setType(packet.mNetworkType);
		network.setInvitePermission(packet.isAdmin);
		network.setSub_domain_name(packet.mDomain);
		if(packet.isAdmin){
			network.setUserType(NetworkCircle.CircleUserType.ADMIN.name());
		}
		UserPrefs.setNetworkJson(network.toJson());
	}
	
	/**
	 * Defaults to showing the loading dialog and a NORMAL login.
	 */
	public int verifyCredentialsPacket(final Context ctx, RegisterFlowListener listener) {
		return verifyCredentialsPacket(ctx, listener, true, LoginType.NORMAL);
	}

	/**
	 * True only for exactly "VIRTUAL"; null, lower case or any other value gives false. parseUser
	 * treats true as a user with no real network.
	 */
	public boolean ifNotInNetwork(String type) {
		if("VIRTUAL".equals(type)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * doTask builds and stores the User; onSuccess then picks the next screen. HolderUser carries
	 * the JSON in and the built User out between the two.
	 */
	public void parseUser(final Context ctx,final JSONObject json,final LoginType type){
		class HolderUser{
			JSONObject json;
			User user;
		}
		HolderUser mHolderUser = new HolderUser();
		mHolderUser.json = json;
		GJBaseTaskPacket<HolderUser> task = new GJBaseTaskPacket<HolderUser>(mHolderUser){
			@Override
			public void onSuccess(int Id, HolderUser data) {
				try {
					LoadingDialog.getInstance().dismissLoading();
				} catch (IllegalArgumentException e) {
					Log.e(RegisterFlowUtil.this.getClass().toString(),e.getMessage());
				}finally{
					// Navigation sits in finally, so it runs after the dismiss attempt whether or
					// not that threw IllegalArgumentException.
					DebugTool.info(tag,"HolderUser == "+data.user.toString());
					// Routing example: INVITE opens MyCircleListActivity with an empty bundle.
					// NORMAL with default type "VIRTUAL" loads the invited list. WECHAT with
					// "VIRTUAL" loads the network tree. Any other case goes home.
					if(LoginType.INVITE == type){
						//加入后进入列表
						Bundle bundle = new Bundle();
						ActivityIntentTools.gotoActivityWithBundle(ctx, MyCircleListActivity.class, bundle);
					}else{
						if(RegisterFlowUtil.getInstance().ifNotInNetwork(data.user.getDefaultNetworkType())){
							if(LoginType.NORMAL == type){
								RegisterFlowUtil.getInstance().loadInvitedList(ctx,type);
							}else{
								//微信登录逻辑
								RegisterFlowUtil.getInstance().loadMyNetworkCircles(ctx, type);
							}
						}else{
							//进入正常流程
							((Activity)ctx).setResult(Activity.RESULT_OK);
							
							//判断是否是新安装或者大版本升级
							ActivityUtils.is_new_or_big_update();
							// Fixed at false here, so the branch below opens HomeFragmentActivity.
							boolean is_big_update = false;
							
							// With no listener, or when the listener reports a third-party login
							// front screen, nothing is opened here, though the listener is still
							// told below.
							if(mListener != null && !mListener.isKdDoThirdLogin()){//不是第三方登录的前置界面，需要去引导页面
								if(is_big_update){
									//进入功能引导页
									ActivityIntentTools.gotoActivity(ctx, FunctionWizardActivity.class);
									
								}else{
									ActivityIntentTools.gotoActivity(ctx, HomeFragmentActivity.class);
								}
							}
						}
					}
					// Give listener result
					if (mListener != null){
						// Reached on every route, including INVITE and the "VIRTUAL" routes whose
						// network requests may still be pending.
						mListener.onSuccess(data.user);
					}
				}
			}
			
			@Override
			public void onFail(int Id, HolderUser data, AbsException exception) {
				LoadingDialog.getInstance().dismissLoading();
				if (mListener != null){
					// packet is null because this failure comes from the local task, not from an
					// HTTP response.
					mListener.onFailed(null, exception);
				}
			}
			
			@Override
			public void doTask(HolderUser data, Context context) throws AbsException {
				// Uses the json captured by parseUser, the same object as data.json.
				data.user = new User(json);
				data.user.email = loginAccount;
				UserPrefs.setUserAccount(loginAccount);
				// Cleared so a later parse with no new login account gets a null email and skips
				// saveLoginUser.
				loginAccount = null;

				UserPrefs.setUser(data.user);
				UserPrefs.setMyCurrentNetworkStatus(data.user.statusesCount);

				RuntimeConfig.init();
				RuntimeConfig.setUser(data.user);

				//保存本次登录上来的用户
				if(!VerifyTools.isEmpty(data.user.email)){
					DebugTool.info(tag, "saveLoginUser data.user.email == "+data.user.email);
					saveLoginUser(data.user);
				}else{
					DebugTool.info(tag, "data.user.email == null");
				}
				
			}
		};
		KdTaskManager.getInstance().getConcurrentEngineManager()
		.putHttpEngine(task, ctx);
	}
	
	/**
	 * Requests go through the application context, but navigation uses the passed context. If the
	 * response can't be parsed, nothing is opened; if the request fails, CircleJoinRoadActivity
	 * opens.
	 */
	private void loadMyNetworkCircles(final Context context,final LoginType type){
		HttpClientKDJsonGetPacket p = CommonBusinessPacket.getNetworkTreeList();
		HttpManager.getInstance().getConcurrentEngineManager()
		.putHttpEngine(p, MelvenixApplication.getContext(),
					new GJHttpCallBack<HttpClientKDJsonGetPacket>(){

			@Override
			public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
				JSONArray jArray = packet.mJsonArray;
				List<NetworkCircle> allNetworks;
				try {
					allNetworks = NetworkCircle.constructNetworks(jArray);
					saveNetworks(context, allNetworks, type);
				} catch (WeiboException e) {
					e.printStackTrace();
				}
			}

			 @Override
			 public void onFail(int Id, HttpClientKDJsonGetPacket packet,AbsException exception) {
			 	ActivityIntentTools.gotoActivity(context,CircleJoinRoadActivity.class);
			 }
		});
	}
	
	/**
	 * Replaces the stored circles with items, then routes. A non-empty list opens
	 * MyCircleListActivity flagged "intent_is_in_register". An empty or null list opens
	 * CircleJoinRoadActivity only for NORMAL logins; other types stay on the current screen.
	 */
	private void saveNetworks(final Context mContext, final List<NetworkCircle> items,final LoginType type){
		KdTaskManager.runInConcurrentTaskManager(null,new TaskManager.TaskRunnable<Object>(){

			@Override
			public void success(Object data) {
				((Activity) mContext).setResult(Activity.RESULT_OK);
				if(items != null && items.size() > 0){
					Bundle bundle = new Bundle();
					bundle.putBoolean("intent_is_in_register", true);
					ActivityIntentTools.gotoActivityWithBundle(mContext, MyCircleListActivity.class, bundle);
				}else{
					if(type == LoginType.NORMAL){
						ActivityIntentTools.gotoActivity(mContext,CircleJoinRoadActivity.class);
					}
				}
			}

			@Override
			public void run(Object data) throws AbsException {
				// Deleting before inserting leaves the local table holding exactly the server
				// list, with no stale circles.
				NetworkCircleDaoHelper helper = new NetworkCircleDaoHelper("");
				helper.deleteAll();
				helper.bulkInsert(items);
			}

			@Override
			public void fail(Object data, AbsException exception) {
			}});
	}
	
	/**
	 * Saves the account to the saved-login table under a display name. Any row with the same id
	 * and name is removed first, so repeat logins don't create duplicates.
	 */
	public void saveLoginUser(User user){
		LoginPersonTemp login = new LoginPersonTemp();
		login.id = user.id;
		
		login.profile = user.profileImageUrl;
		// Accounts that are not an email are split as phone numbers, 3-4-rest: "12345678901"
		// becomes "123-4567-8901".
		if(!VerifyTools.isEmail(user.email)){
			//手机
			login.name = user.email.substring(0, 3)
					+ "-"
					+ user.email.substring(3, 7)
					+ "-"
					+ user.email.substring(7);
		}else{
			//邮箱
			login.name = user.email;
		}
		
		// If the display name has no text, nothing is stored.
		if(StringUtils.hasText(login.name)){
			mLoginUserDaoHelper = new LoginUserDaoHelper();  
			
			//如果本地已经有的话，先删除存在的那个，再插入当前的
			if(mLoginUserDaoHelper.queryByIdAndName(login.id, login.name) != null){
				mLoginUserDaoHelper.deleteLogin(login.id, login.name);
				DebugTool.info(tag, "已经存在，删除 "+login.name);
			}else{
				DebugTool.info(tag, "不存在，直接insert "+login.name);
			}
			
			//插入当前用户
			mLoginUserDaoHelper.bulkInsert(login);
		}
	}

	
	/**
	 * Fetches teams the user is invited to. A successful reply with empty data falls through to
	 * the network tree. Non-empty data opens MyGroupActivity in invite layout (LayoutViewType 2,
	 * FromType 4) without finishing the current screen. An unsuccessful reply does nothing.
	 * mInvitedListListener is only told of request failures.
	 */
	public void loadInvitedList(final Context ctx,final LoginType type,final InvitedListListener mInvitedListListener) {
		HttpClientKDJsonGetPacket p = AccountBusinessPacket.getInvitedTeamsList();
		HttpManager.getInstance().getConcurrentEngineManager()
		.putHttpEngine(p, ctx,
					new GJHttpCallBack<HttpClientKDJsonGetPacket>(){

						@Override
						public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
							JSONObject json = packet.mJsonObject;
							DebugTool.info(tag,"loadInvitedList == "+json.toString());
							
							RegisterFlow registerFlow = new RegisterFlow(json);
							if(registerFlow.success){
								// Checks whether the data string is an empty JSON array.
								if(VerifyTools.isJsonArrayStrNull(registerFlow.data)){
									loadMyNetworkCircles(ctx,type);
								}else{
									//直接跳出我的邀请列表
									//FromType 4
									Bundle bundle = new Bundle();
									bundle.putInt("LayoutViewType", 2);
									bundle.putInt("FromType", 4);
									ActivityIntentTools.gotoActivityNotFinishWithBundle( ctx, MyGroupActivity.class, bundle);
								}
							}
						}

						 @Override
						 public void onFail(int Id, HttpClientKDJsonGetPacket packet,AbsException exception) {
							 DebugTool.info(tag,"loadInvitedList =onFail= " + exception.toString());
							 if(null != mInvitedListListener){
								mInvitedListListener.onFailed();
							 }
						 }
					}
				);
	}
	
	
	/**
	 * Same flow with no failure listener, so a failed request only logs.
	 */
	public void loadInvitedList(final Context ctx,final LoginType type) {
		loadInvitedList(ctx,type,null);
	}
	
	/**
	 * NORMAL is password login, WECHAT the WeChat login, INVITE a login that joined through an
	 * invitation; each chooses a different route in parseUser.
	 */
	public static enum LoginType{
		NORMAL,WECHAT,INVITE
	}
	
	/**
	 * Receives the outcome of verifyCredentialsPacket and parseUser. isKdDoThirdLogin returning
	 * true stops parseUser from opening the home screen.
	 */
	public interface RegisterFlowListener{
		boolean isKdDoThirdLogin();
		void onSuccess(User user);
		void onFailed(HttpClientVerifyCredentialsPacket packet, AbsException exception);
	}
	

	
	/**
	 * Fetches pending join applications. An empty list, an unsuccessful reply, data that can't be
	 * parsed or a failed request all lead to gotoGroupOperator. Otherwise MyGroupActivity opens
	 * with LayoutViewType 1 and the parsed groups under "ListGroups".
	 */
	private void loadApplyList(final Context ctx) {
		HttpClientKDJsonGetPacket p = AccountBusinessPacket.applyingJoinTeams();
		HttpManager.getInstance().getConcurrentEngineManager()
		.putHttpEngine(p, ctx,
				new GJHttpCallBack<HttpClientKDJsonGetPacket>(){

					@Override
					public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
						JSONObject json = packet.mJsonObject;
						DebugTool.info(tag,"loadApplyList == "+json.toString());
						
						RegisterFlow registerFlow = new RegisterFlow(json);
						if(registerFlow.success){
							if(VerifyTools.isJsonArrayStrNull(registerFlow.data)){
									gotoGroupOperator(ctx);
							}else{
								//申请信息跳转
								((Activity)ctx).setResult(Activity.RESULT_OK);
								Bundle bundle = new Bundle();
								bundle.putInt("LayoutViewType", 1);
								
								//parse datas
								ArrayList<GroupInfo> listGroups = null;
								try{
									listGroups = GroupInfo.getGroupInfoList(registerFlow.data);
								}catch (WeiboException e) {
									e.printStackTrace();
								}
								if (listGroups == null) {
									RegisterFlowUtil.getInstance().gotoGroupOperator(ctx);
								} else {
									bundle.putSerializable("ListGroups", listGroups);
									ActivityIntentTools.gotoActivityWithBundle(ctx,MyGroupActivity.class,bundle);
								}
								
							}
						}else{
							gotoGroupOperator(ctx);
						}
					}
					
					 @Override
					 public void onFail(int Id, HttpClientKDJsonGetPacket packet,AbsException exception) {
						 DebugTool.info(tag,"loadApplyList =onFail= " + exception.toString());
						 RegisterFlowUtil.getInstance().gotoGroupOperator(ctx);
					 }
				});
	}
	
	/**
	 * Refreshes the stored network list without navigating. On a parse or request failure it only
	 * logs.
	 */
	public void getNetworkTreeList(){
		HttpClientKDJsonGetPacket p = CommonBusinessPacket.getNetworkTreeList();
		HttpManager.getInstance().getConcurrentEngineManager()
		.putHttpEngine(p, MelvenixApplication.getContext(),
					new GJHttpCallBack<HttpClientKDJsonGetPacket>(){

						@Override
						public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
							JSONArray jArray = packet.mJsonArray;
							List<NetworkCircle> allNetworks;
							try {
								allNetworks = NetworkCircle.constructNetworks(jArray);
								saveNetworks(allNetworks);
							} catch (WeiboException e) {
								DebugTool.debug("返回数据无法解析。"+jArray.toString());
								e.printStackTrace();
							}
						}

						 @Override
						public void onFail(int Id, HttpClientKDJsonGetPacket packet,AbsException exception) {
							 DebugTool.debug("获取公司失败");
						}});
	}
	
	
	/**
	 * Like the routing overload, it first replaces the stored circles; it then only updates
	 * screens and never navigates.
	 */
	private void saveNetworks(final List<NetworkCircle> items){
		KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>(){

			@Override
			public void success(Object data) {
				String currentNetworkId = RuntimeConfig.getCurrentNetworkId();
				for (NetworkCircle circle : items) {
					// The circle whose id equals RuntimeConfig's current network id is pushed to
					// the home and contacts screens, but only while a home activity instance
					// exists.
					if(circle != null && circle.getId() != null && circle.getId().equals(currentNetworkId)){
						if(HomeFragmentActivity.mHomeFragmentActivity != null){
							HomeFragmentActivity.mHomeFragmentActivity.setCurrentNetWork(circle);
							ContactsActivity.network = circle;
						}
						
					}
				}
			}

			@Override
			public void run(Object data) throws AbsException {
				
				NetworkCircleDaoHelper mHelper = new NetworkCircleDaoHelper("");
				mHelper.deleteAll();
				mHelper.bulkInsert(items);
			}

			@Override
			public void fail(Object data, AbsException exception) {
				
			}
			
		});

	}

	/**
	 * context must be an Activity, since it is cast to set the result before
	 * CircleJoinRoadActivity opens.
	 */
	public void gotoGroupOperator(Context context){
	        ((Activity) context).setResult(Activity.RESULT_OK);
			ActivityIntentTools.gotoActivity(context, CircleJoinRoadActivity.class);
	}
	
	public interface InvitedListListener{
		 void onSuccess(ArrayList<GroupInfo> listGroups);
		 void onFailed();
	}
	
	/**
	 * 进入设置密码界面
	 */
	public void gotoSetPwd(Context context){
		// FromType 0 opens the password screen in set-password mode, and the current screen stays
		// open underneath.
		Bundle socialBundle = new Bundle();
        socialBundle.putInt("FromType", 0);
	    ActivityIntentTools.gotoActivityNotFinishWithBundle(context, PasswordActivity.class, socialBundle);
	}
	
	/**
	 * 退出登录
	 */
	public void userLogout(final Activity act){
		KdTaskManager.getInstance().
		runInConcurrentTaskManager(null,
							new TaskManager.TaskRunnable<Object>(){

								@Override
								public void success(Object data) {
									SharedPushManager.sharedPushStop(act);//停止推送
									LoadingDialog.getInstance().dismissLoading();
									HomeFragmentActivity.finishSelf();
									MyGroupActivity.finishSelf();
									if(act instanceof MyCircleListActivity){
										EventBusHelper.postOnlyTo(new CloseActivityEvent(), CircleDetailActivity.class,
												CircleSearchHomeActivity.class,CircleJoinRoadActivity.class,
												CircleSearchInputActivity.class);
									}
									ActivityIntentTools.gotoActivity( act, XauthLoginActivity.class);
								}

								@Override
								public void run(Object data) throws AbsException {
									UserManager.logoutUser(act);
								}

								@Override
								public void fail(Object data,AbsException exception) {
									LoadingDialog.getInstance().dismissLoading();
									HomeFragmentActivity.finishSelf();
									MyGroupActivity.finishSelf();
									if(act instanceof MyCircleListActivity){
										EventBusHelper.postOnlyTo(new CloseActivityEvent(), CircleDetailActivity.class,
												CircleSearchHomeActivity.class,CircleJoinRoadActivity.class,
												CircleSearchInputActivity.class);
									}
									ActivityIntentTools.gotoActivity( act, XauthLoginActivity.class);
								}
							});
	}

	/**退出登录，传递登录模式
	 * @param act
	 */
	public void userLogout(final Activity act, final Bundle bundle) {
		KdTaskManager.getInstance().
		runInConcurrentTaskManager(null,
							new TaskManager.TaskRunnable<Object>(){

								@Override
								public void success(Object data) {
									LoadingDialog.getInstance().dismissLoading();
									HomeFragmentActivity.finishSelf();
									MyGroupActivity.finishSelf();
									ActivityIntentTools.gotoActivityWithBundle( act, XauthLoginActivity.class,bundle);
								}

								@Override
								public void run(Object data) throws AbsException {
									UserManager.logoutUser(act);
								}

								@Override
								public void fail(Object data,AbsException exception) {
									LoadingDialog.getInstance().dismissLoading();
									HomeFragmentActivity.finishSelf();
									MyGroupActivity.finishSelf();
									ActivityIntentTools.gotoActivity( act, XauthLoginActivity.class);
								}
							});
	}
	
	/**
	 * Uses false for isRegiseter.
	 */
	public void checkIfHasPwd(final Activity act){
		checkIfHasPwd(act,false);
	}
	
	/**
	 * 退出时判断是否有设置锁，没有则进入锁设置页，然后退出
	 */
	public void checkIfHasPwd(final Activity act,boolean isRegiseter){
		
		LoadingDialog.getInstance().showLoading(act, "正在退出，请稍候...");
		
		if(UserPrefs.getIfHasSetPwd()){
			DebugTool.info(tag,"已经设置了密码，注销" );
			userLogout(act);
		}else{
			DebugTool.info(tag,"没有设置密码，进行密码检测" );
			HttpClientKDJsonGetPacket p = AccountBusinessPacket.checkIfHasPwd();
			HttpManager.getInstance().getConcurrentEngineManager()
			.putHttpEngine(p, act,
					new GJHttpCallBack<HttpClientKDJsonGetPacket>(){

						@Override
						public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
							JSONObject json = packet.mJsonObject;
							if(json != null){
								DebugTool.info(tag,"checkIfHasPwd == "+json.toString());
								// optBoolean returns false when the key is missing, so a reply
								// without it goes to password setup. Caching true lets the next
								// logout skip this request.
								boolean hasRestPassword = json.optBoolean("hasRestPassword");
								UserPrefs.setIfHasSetPwd(hasRestPassword);
								
								if(hasRestPassword){//有密码直接退出
									RegisterFlowUtil.getInstance().userLogout(act);
								}else{
									//没有设置密码去跳转设置密码
									LoadingDialog.getInstance().dismissLoading();
									RegisterFlowUtil.getInstance().gotoSetPwd(act);
								}
							}else{
								DebugTool.info(tag,"checkIfHasPwd == null" );
								// A null body or a failed request logs out rather than blocking
								// logout on an unknown password state.
								RegisterFlowUtil.getInstance().userLogout(act);
							}
						}

						 @Override
						 public void onFail(int Id, HttpClientKDJsonGetPacket packet,AbsException exception) {
							 DebugTool.info(tag,"checkIfHasPwd =onFail= " + exception.toString());
							 RegisterFlowUtil.getInstance().userLogout(act);
						 }
					});
		}
	}
	
	/**
	 * Shared failure path for setPwd: it dismisses the dialog and shows a retry toast, and the
	 * user stays logged in.
	 */
	public void returnSetPwdFailed(Activity act){
		LoadingDialog.getInstance().dismissLoading();
		ToastUtils.showMessage(act, "操作失败，请重试");
	}
	
	/**
	 * Posts the new password. A reply reporting success leads to logout. A null body, an
	 * unsuccessful reply or a failed request calls returnSetPwdFailed.
	 */
	public void setPwd(final Activity act,String pwd){
		LoadingDialog.getInstance().showLoading(act, "正在提交密码...");
		HttpClientKDJsonPostPacket p = AccountBusinessPacket.setPwd(pwd);
		HttpManager.getInstance().getConcurrentEngineManager()
		.putHttpEngine(p, act,
				new GJHttpCallBack<HttpClientKDJsonPostPacket>(){

					@Override
					public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {
						JSONObject json = packet.mJsonObject;
						
						if(json != null){
							DebugTool.info(tag,"setPwd == "+json.toString());
							
							RegisterFlow registerFlow = new RegisterFlow(json);
							if(registerFlow.success){
								// The flag is set only once the server reports success.
								UserPrefs.setIfHasSetPwd(true);
								ToastUtils.showMessage(act, R.string.toast_set_pwd_success);
								// Shown again because the success toast path then logs out, and
								// userLogout's callbacks dismiss this dialog.
								LoadingDialog.getInstance().showLoading(act, "正在退出，请稍候...");
								RegisterFlowUtil.getInstance().userLogout(act);
							}else{
								returnSetPwdFailed(act);
							}
						}else{
							DebugTool.info(tag,"setPwd == null" );
							returnSetPwdFailed(act);
						}
					}

					 @Override
					 public void onFail(int Id, HttpClientKDJsonPostPacket packet,AbsException exception) {
						 DebugTool.info(tag,"setPwd =onFail= " + exception.msg);
						 returnSetPwdFailed(act);
					 }
				});
	}
	
}

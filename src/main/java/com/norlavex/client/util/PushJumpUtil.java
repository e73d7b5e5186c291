/*
 * Routes a tapped push notification to the matching screen of the home activity. jump reads the
 * target type from the intent extras and branches three ways. Mobile sign-in pushes open the
 * check-in screen in the default network, or otherwise ask the user to switch there. Team invites
 * open the team list. All other types open only when the notification's domain equals the current
 * one, with the company extra used as the current domain when none is set. switchNetwork sets the
 * default-network flag, clears the current circle, starts the network switch and finishes the
 * caller a second later.
 */
package com.norlavex.client.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.NetworkCircleDaoHelper;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.domain.User;
import com.norlavex.client.ui.activity.MobileCheckInActivity;
import com.norlavex.client.ui.activity.MyGroupActivity;
import com.norlavex.client.ui.activity.SwitchNetworkActivity;
import com.norlavex.client.ui.fragment.DiscussTaskFragment;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.ui.fragment.SessionFragmentActivity;
import com.norlavex.client.ui.fragment.TimeLineBodyFragmentActivity;
import com.norlavex.client.ui.fragment.WorkFragmentActivity;

public class PushJumpUtil
{
   
	//领域对应字段常量
	public static final String NOTIFICATION_ID                 = "NOTIFICATION_ID";
	public static final String NOTIFICATION_API_KEY  					= "NOTIFICATION_API_KEY";
	public static final String NOTIFICATION_TITLE 						= "NOTIFICATION_TITLE";
	public static final String NOTIFICATION_MESSAGE 					= "NOTIFICATION_MESSAGE";
	public static final String NOTIFICATION_URI 							= "NOTIFICATION_URI";
	public static final String NOTIFICATION_TARGET_TYPE 			= "NOTIFICATION_TARGET_TYPE";
	public static final String NOTIFICATION_TARGET_ID 				= "NOTIFICATION_TARGET_ID";
	public static final String NOTIFICATION_DOMAIN_NAME  			= "NOTIFICATION_DOMAIN_NAME";
	public static final String NOTIFICATION_COMPANY       		= "NOTIFICATION_COMPANY";
	
	public static final String NOTIFICATION_NETWORK       = "NOTIFICATION_NETWORK";
	
	
	
	//推送消息类型
	public static final String MOBILE_SIGN 		=  "MS"; //移动签到 
	
    
    public static void jump(HomeFragmentActivity aty,Intent intent){
    	
        // A null intent, or a missing or empty target type, leads to no navigation at all.
        if(intent!=null){
          String target_type=intent.getStringExtra(NOTIFICATION_TARGET_TYPE);
          if(!TextUtils.isEmpty(target_type)){
        	  if(target_type.equals(MOBILE_SIGN)){//移动签到
        		  // isDefaultNetwork is shared static state. When it is set, the check-in screen
        		  // opens directly; otherwise a dialog offers to switch to the user's company
        		  // network first.
        		  if(MelvenixApplication.isDefaultNetwork){
        			  gotoMobileSign(aty);
        		  }
        		  else{
        			  showGoCompanyMobileSign(aty);
        		  }
        		  
        	  }
        	  else{//非移动签到
        	  	  intent.getStringExtra(NOTIFICATION_ID);
        	  	  intent.getStringExtra(NOTIFICATION_API_KEY);
        		  intent.getStringExtra(NOTIFICATION_TITLE);
        		  intent.getStringExtra(NOTIFICATION_MESSAGE);
        		  intent.getStringExtra(NOTIFICATION_URI);
        		  String target_id  =intent.getStringExtra(NOTIFICATION_TARGET_ID);
        	  	  String domain_name = intent.getStringExtra(NOTIFICATION_DOMAIN_NAME);
        		  String company = intent.getStringExtra(NOTIFICATION_COMPANY);
        		  //跳转到相应的界面
        		  String currentDomain = RuntimeConfig.getNetwork();
        		  
        		  //========团队邀请=========
        		  if("ti".equals(target_type)){//只能跳转到“我管理的”里，无领域
        			  // Team invites skip the domain comparison entirely and always open the team
        			  // management list.
        			  gotoTeamInvite(aty,target_id);
        		  }
        		  else{
        			  // Example: with no current network and company "c1", a push whose
        			  // domain_name is "c1" passes the check below. One with domain_name "c2" is
        			  // dropped without feedback.
        			  if(Utils.isEmptyString(currentDomain) && StringUtils.hasText(company))
	        			   currentDomain = company;
	        		  // A domain mismatch, or a target type other than the six listed here, opens
	        		  // nothing.
	        		  if(StringUtils.hasText(currentDomain) && StringUtils.hasText(domain_name) && domain_name.equals(currentDomain)){
	            		  //私信会话
	            		  if("dm".equals(target_type)){
	            			  gotoDM(aty,target_id);
	            		  }
	            		  //@消息
	            		  else if("mentions".equals(target_type)){
	            			  gotoMentions(aty,target_id); 
	            		  }
	            		  //通知
	            		  else if("no".equals(target_type)){
	            			  gotoNO(aty,target_id); 
	            		  }
	            		  //评论  
	            		  else if("comments".equals(target_type)){  
	            			  gotoComment(aty,target_id);
	            		  }
	            		  else if("todo".equals(target_type)){
	            			  gotoTodo(aty,target_id);
	            		  } 
	            		  //讨论组---当前
        				 else if("tc".equals(target_type)){
        					 gotoTask(aty,target_id);
        				}
	            		  
	            	  }
        		  }
        	  }
          }
        }
        
    }
    
   /**私信会话*/
   public static void gotoDM(HomeFragmentActivity aty,String id)
   {
       // The target id is passed as "tid" and a fixed session title as "tne".
       Intent intent = new Intent(aty, SessionFragmentActivity.class);
       Bundle bundle = new Bundle();
		 bundle.putString("tid", id);
		 bundle.putString("tne", "短邮会话");
   	   intent.putExtras(bundle);
   	   aty.startActivity(intent);
   }
   
   
   /**@消息*/
   public static void gotoMentions(HomeFragmentActivity aty,String id)
   {
	  // Mentions, notices and comments build identical intents. The one id fills both the status
	  // id and the inbox id, and the from-type is -1.
	  Intent intent = new Intent(aty, TimeLineBodyFragmentActivity.class);
	  intent.putExtra("TimelineStatusId", id);
	  intent.putExtra("InboxId", id);
	  intent.putExtra("TimelineFromType", - 1);
	  aty.startActivity(intent); 
   }

   
   /**通知*/
   public static void gotoNO(HomeFragmentActivity aty,String id)
   {
	      Intent intent = new Intent(aty, TimeLineBodyFragmentActivity.class);
		  intent.putExtra("TimelineStatusId", id);
		  intent.putExtra("InboxId", id);
		  intent.putExtra("TimelineFromType", - 1);
		  aty.startActivity(intent); 
   }

  /**评论*/
   public static void gotoComment(HomeFragmentActivity aty,String id)
   {
	      Intent intent = new Intent(aty, TimeLineBodyFragmentActivity.class);
		  intent.putExtra("TimelineStatusId", id);
		  intent.putExtra("InboxId", id);
		  intent.putExtra("TimelineFromType", - 1);
		  aty.startActivity(intent); 
   }
   
   /**待办*/
   public static void gotoTodo(HomeFragmentActivity aty,String id)
   {
	   //跳转到"我的功能"界面
	   aty.changeMenuPosition(3);
	   // The home menu is switched to position 3 before WorkFragmentActivity is started through
	   // ActivityIntentTools.
	   ActivityIntentTools.gotoActivityNotFinish(aty,WorkFragmentActivity.class); 
   }
   
   /**讨论组  --- 当前*/
   public static void gotoTask(HomeFragmentActivity aty,String id)
   {
	   // DiscussTaskFragment is named as the intent's target class, and the discussion id goes in
	   // as "task_id".
	   Intent intent = new Intent(aty,DiscussTaskFragment.class);
	   intent.putExtra("task_id", id);
	   aty.startActivity(intent);
   }
   
   
   /**团队邀请*/
   public static void gotoTeamInvite(HomeFragmentActivity aty,String id){
	   Intent intent=new Intent(aty,MyGroupActivity.class);
	   // Both extras are fixed at 2 whatever the push carried.
	   intent.putExtra("LayoutViewType", 2);//团队管理的组头
	   intent.putExtra("FromType", 2);	   
	   aty.startActivity(intent);
   }
   
   
   /**移动签到*/
   public static void gotoMobileSign(HomeFragmentActivity aty)
   {
	      Intent intent = new Intent(aty, MobileCheckInActivity.class);
		  aty.startActivity(intent); 
   }
   
   /**弹出 “前进到签到界面”*/
	private static void showGoCompanyMobileSign(final Activity act) {
		// Without a stored user, no dialog appears and the push has no effect. The message uses
		// the user's companyName: for example, "c1" gives "去 c1 签到", and the title is the app name
		// followed by 签到.
		final User user = UserPrefs.getUser();
		if (user != null) {
			StringBuffer sb = new StringBuffer();
			sb.append("去 ").append(user.companyName).append(" 签到");
			final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(act);
			// The negative button, labelled 前进, starts the switch to the user's domain and default
			// network type. The positive button, labelled 忽略, only dismisses.
			AlertDialog alertDialogBack = dialogBuilder.setTitle(act.getText(R.string.app_name) + "签到").setMessage(sb.toString()).setNegativeButton("前进", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The dialog is dismissed before switching, because switchNetwork later
					// finishes this activity and a still-showing dialog would leak its window.
					switchNetwork(act, user.userDomain, user.getDefaultNetworkType());
				}
			}).setPositiveButton("忽略", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
			alertDialogBack.show();
		}
	}

	/**
	 * 切换到企业领域
	 * @param domain_name   域名
	 * @param type   企业领域（企业e，上下游）
	 */
	private static void switchNetwork(final Activity activity, String domain_name, String type) {
		Bundle extra = new Bundle();
		// The stored circle of the domain, network type and a mobile-sign flag are passed to
		// SwitchNetworkActivity as serializable extras.
		for (NetworkCircle circle : new NetworkCircleDaoHelper("").queryAll()) {
			// Every stored circle is scanned. If several share the sub-domain the last one wins,
			// and if none matches, NETWORK is left out of the extras. A null userDomain throws a
			// NullPointerException here.
			if (domain_name.equals(circle.getSub_domain_name())) {
				extra.putSerializable("NETWORK", circle);
			}
		}
		extra.putSerializable("NETWORK_TYPE", type);
		extra.putSerializable("IS_MOBILE_SIGN", true);
        // The global state is changed before SwitchNetworkActivity starts: the default-network
        // flag is set and the current circle is cleared.
        MelvenixApplication.isDefaultNetwork=true;
        RuntimeConfig.setNwCircle(null);
		Intent intent = new Intent(activity, SwitchNetworkActivity.class);
		intent.putExtras(extra);
		activity.startActivity(intent);
		 // The caller is finished one second later on this thread's looper rather than at once, so
		 // it stays alive while SwitchNetworkActivity is being started.
		 new Handler().postDelayed(new Runnable() {
		 @Override
		 public void run() {
		 activity.finish();
		 }
		 }, 1000);
	}
}

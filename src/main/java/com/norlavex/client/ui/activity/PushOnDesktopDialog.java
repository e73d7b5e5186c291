/*
 * Shows incoming push messages in a dialog-styled activity that pages through every message
 * received while it is open. The launching intent supplies the first message, and later ones
 * arrive as broadcasts to ServiceReceiver. Both paths go through getIntentValueAndChangeDisplay,
 * which appends to messageList and originList in step and jumps to the newest entry. The left and
 * right arrows move currentIndex, and the enter button opens HomeFragmentActivity with the current
 * message's extras. onDestroy unregisters the receiver and clears the shared notification count.
 */
package com.norlavex.client.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.PushMessage;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.NotificationUtils;
import com.norlavex.client.util.Utils;

import java.util.ArrayList;
import java.util.Date;

public class PushOnDesktopDialog extends Activity {
	private RelativeLayout dialog_content;
	private LinearLayout btn_close_layout;
	private LinearLayout turn_left;
	private LinearLayout turn_right;
	private Button btn_exit;
	private Button btn_enter;
	private TextView dialog_title;
	private TextView dialog_msg;
	private TextView dialog_date;
	private GestureDetector gestureDetector;
	private View.OnTouchListener gestureListener;
	private PushOnDesktopDialog.ServiceReceiver serviceReceiver;
	/**
	 * Holds messages in arrival order; index i here matches index i in originList, and
	 * currentIndex points into both once the launch intent has been read.
	 */
	private ArrayList<PushMessage> messageList = new ArrayList();
	private int currentIndex = 0;
	private String network = "";
	private String company = "";
	/**
	 * Each entry is a two-element array of the network and company extras, kept per message
	 * because the network and company fields only hold the latest values.
	 */
	private ArrayList<String[]> originList = new ArrayList();
	private final static String PARAM_STATUS_ID = "ID";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views are looked up before events and values are set, because both later steps
		// dereference the view fields; the receiver is registered last, so the launch intent's
		// message is entry 0.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_push_popup);
		initFindViews();
		initViewsEvent();
		initViewsValue();
		registerListener();
	}

	private void registerListener() {
		this.serviceReceiver = new PushOnDesktopDialog.ServiceReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.melvenix.clientv3.androidpn.client.ACT_PushOnDesktopDialog");
		this.registerReceiver(this.serviceReceiver, intentFilter);
	}

	private void initViewsValue() {
		// Clearing both lists keeps them the same length before the launch intent adds the first
		// message.
		if(messageList.size() > 0)
			messageList.clear();
		originList.clear();
		this.getIntentValueAndChangeDisplay(this.getIntent());
	}

	private void initViewsEvent() {
		btn_close_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		turn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPageChange(false);
			}
		});
		
		turn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPageChange(true);
			}
		});
		
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFrameOther();
			}
		});
		
		// Touches on the content area feed this detector; its onFling only logs a direction, so
		// swiping does not change pages.
		gestureDetector = new GestureDetector(new PushOnDesktopDialog.MyGestureDetector());
		this.gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return PushOnDesktopDialog.this.gestureDetector.onTouchEvent(event);
			}
		};
		dialog_content.setOnTouchListener(gestureListener);
	}

	protected void gotoFrameOther() {
		Intent jumpIntent = new Intent(this, HomeFragmentActivity.class);
		// Both lists share currentIndex, so the message extras and its network and company come
		// from the same position.
		PushMessage pushMessge = messageList.get(currentIndex);
		jumpIntent.putExtra("NOTIFICATION_API_KEY", pushMessge.getApiKey());
		jumpIntent.putExtra("NOTIFICATION_TITLE", pushMessge.getTitle());
		jumpIntent.putExtra("NOTIFICATION_MESSAGE", pushMessge.getMessage());
		jumpIntent.putExtra("NOTIFICATION_URI", pushMessge.getUri());
		jumpIntent.putExtra("NOTIFICATION_TARGET_ID", pushMessge.getTarget_id());
		jumpIntent.putExtra("NOTIFICATION_TARGET_TYPE", pushMessge.getTarget_type());
		jumpIntent.putExtra("NOTIFICATION_DOMAIN_NAME", pushMessge.getDomain_name());
		jumpIntent.putExtra("NOTIFICATION_NETWORK", originList.get(currentIndex)[0]);
		jumpIntent.putExtra("NOTIFICATION_COMPANY", originList.get(currentIndex)[1]);
		startActivity(jumpIntent);
		// Finishing here leads to onDestroy, which cancels the push notification after the home
		// screen has been started.
		finish();
	}

	private void initFindViews() {
		btn_close_layout = (LinearLayout)findViewById(R.id.close_layout);
		
		dialog_title = (TextView)findViewById(R.id.dialog_title);
		dialog_msg = (TextView)findViewById(R.id.dialog_msg);
		dialog_date = (TextView)findViewById(R.id.dialog_date);
		dialog_content = (RelativeLayout)findViewById(R.id.dialog_content);
		
		turn_left = (LinearLayout)findViewById(R.id.turn_left);
		turn_right = (LinearLayout)findViewById(R.id.turn_right);
		
		btn_exit = (Button)findViewById(R.id.btn_exit);
		btn_enter = (Button)findViewById(R.id.btn_enter);
	}

	protected void onDestroy() {
		// This unregisters the receiver registered in onCreate; the null check and reset make a
		// second pass do nothing.
		if(this.serviceReceiver != null) {
			this.unregisterReceiver(this.serviceReceiver);
			this.serviceReceiver = null;
		}
		this.cancelNotification();
		super.onDestroy();
	}

	private PushMessage getIntentValueAndChangeDisplay(Intent intent) {
		// getStringExtra yields null for any missing extra, so such fields are set to null rather
		// than failing; the date is the time of receipt, not a value from the intent.
		PushMessage pushMessage = new PushMessage();
		pushMessage.setApiKey(intent.getStringExtra("NOTIFICATION_API_KEY"));
		pushMessage.setTitle(intent.getStringExtra("NOTIFICATION_TITLE"));
		pushMessage.setId(intent.getStringExtra("NOTIFICATION_ID"));
		pushMessage.setMessage(intent.getStringExtra("NOTIFICATION_MESSAGE"));
		pushMessage.setUri(intent.getStringExtra("NOTIFICATION_URI"));
		pushMessage.setTarget_id(intent.getStringExtra("NOTIFICATION_TARGET_ID"));
		pushMessage.setTarget_type(intent.getStringExtra("NOTIFICATION_TARGET_TYPE"));
		pushMessage.setDomain_name(intent.getStringExtra("NOTIFICATION_DOMAIN_NAME"));
		pushMessage.setDate(new Date());
		network = intent.getStringExtra("NOTIFICATION_NETWORK");
		company = intent.getStringExtra("NOTIFICATION_COMPANY");
		messageList.add(pushMessage);
		originList.add(new String[] { network, company });
		// The display jumps to the newest message, so a broadcast arriving while entry 1 of 2 is
		// shown moves the view to entry 3 of 3.
		currentIndex = messageList.size() - 1;
		// The shared count follows the list size until cancelNotification resets it to zero.
		NotificationUtils.cacheNotiCount = messageList.size();
		dialog_title.setText("来自"+getString(R.string.app_name)+"推送");
		dialog_msg.setText(pushMessage.getMessage());
		// The date line shows the relative time, then the one-based position and the total; index
		// 1 of 3 messages renders as position 2 of 3.
		dialog_date.setText(Utils.getRelativeDate(pushMessage.getDate()) + "    第"+(currentIndex + 1)+"条/共"+messageList.size()+"条");
		setButtonStatus();
		return pushMessage;
	}

	private void doPageChange(boolean isToNext) {
		if(isToNext) {
			// Paging stops at either end without wrapping; with three messages at index 2, a
			// request for the next one returns and leaves the display unchanged.
			if(currentIndex >= messageList.size() - 1)
				return;
			currentIndex++;
		} else {
			if(currentIndex <= 0)
				return;
			currentIndex--;
		}
		PushMessage pushMessage = messageList.get(currentIndex);
		dialog_title.setText("来自"+getString(R.string.app_name)+"推送");
		dialog_msg.setText(pushMessage.getMessage());
		dialog_date.setText(Utils.getRelativeDate(pushMessage.getDate()) + "    第"+(currentIndex + 1)+"条/共"+messageList.size()+"条");
		setButtonStatus();
	}

	private void setButtonStatus() {
		// At the ends the arrows are hidden with GONE, so with a single message neither arrow
		// shows.
		if(currentIndex < messageList.size() - 1)
			turn_right.setVisibility(View.VISIBLE);
		else
			turn_right.setVisibility(View.GONE);
		if(currentIndex > 0)
			turn_left.setVisibility(View.VISIBLE);
		else
			turn_left.setVisibility(View.GONE);
	}

	private void cancelNotification() {
		NotificationUtils.cacheNotiCount = 0;
		NotificationUtils.cancelNotification(this, NotificationUtils.notification4push_id);
	}

	/**
	 * A fling counts as horizontal only when vertical drift stays within 250 pixels and the
	 * horizontal distance exceeds 120 at a speed above 200; for example, moving from x=400 to
	 * x=200 at 500 pixels per second logs "left".
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;
		MyGestureDetector() {}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				if(Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					return false;
				}
				// right to left swipe
				if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					DebugTool.debug("left");
				} else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					DebugTool.debug("right");
				}
			} catch(Exception e) {
				;
			}
			// Returning false in every case leaves the touch event unconsumed.
			return false;
		}
	}

	/**
	 * Each broadcast with the registered action is handled like a new launch intent and appended
	 * to the list.
	 */
	public class ServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			getIntentValueAndChangeDisplay(intent);
		}

	}
}

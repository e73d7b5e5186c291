/*
 * Hosts a PasswordLayout. onCreate reads the mobile number, serial, token and from-type extras
 * from the launching intent, passes them to the layout, wires the layout into the top view and
 * adds it to the content area.
 */
package com.norlavex.client.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.norlavex.client.ui.layout.PasswordLayout;

/**
 * 设置密码
 *
 */
public class PasswordActivity extends FrameActivity 
{
	private int fromType;

	//手机号
	private String mobileNo;

	//流水号
	private String serial ;
	
	private  String token ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		contentLayout = new PasswordLayout(this) ;
		// Must run before the layout's initDatas so the fields hold the intent values. FromType
		// defaults to 0 when absent.
		initDatas(getIntent());
		((PasswordLayout)contentLayout).initDatas(mobileNo,serial,token,fromType);
		contentLayout.initTopView(topView);
		layoutContent.addView(contentLayout);
	}
	
	private void initDatas(Intent intent){
		
		if(intent == null){
			finish();
		}else{
			mobileNo = intent.getStringExtra("MobileNo");
			serial = intent.getStringExtra("Serial");
			token =intent.getStringExtra("Token");
			fromType = intent.getIntExtra("FromType", 0);
		}
	}
}

/*
 * Works out the SIM's carrier from its subscriber id and opens the system SMS composer with a
 * prefilled body and recipients. detectMobileOperator stores its result in mobileOperator, which
 * sendSmsByBuildIn checks, so detection must run first. Until then the operator is NONE, and
 * sending returns false without opening anything.
 */
package com.norlavex.client.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

public class TextMessageController {
	public enum MobileOperator {
		CHINA_TELEPHONE,
		CHINA_MOBILE,
		CHINA_UNICORN,
		NONE
	}

	private MobileOperator mobileOperator = MobileOperator.NONE;
	private Context context;
	private TelephonyManager manager;

	private static final String MCC_CHINA = "460";
	private static final String MNC_CHINA_MOBILE = "02";
	private static final String MNC_CHINA_MOBILE_TD = "00";
	private static final String MNC_CHINA_UNICORN = "01";
	private static final String MNC_CHINA_TELEPHONE = "03";


	public TextMessageController(Context context) {
		this.context = context;
		manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public MobileOperator detectMobileOperator() {
		String imsi = manager.getSubscriberId();
		if (imsi != null) {
			// The subscriber id starts with a three-digit country code and a two-digit network
			// code. "46001…" gives country "460" and network "01", which maps to CHINA_UNICORN.
			if (imsi.substring(0, 3).equals(MCC_CHINA)) {
				// Both "00" and "02" count as CHINA_MOBILE; any other network code gives NONE.
				switch (imsi.substring(3, 5)) {
					case MNC_CHINA_MOBILE:
					case MNC_CHINA_MOBILE_TD:
						mobileOperator = MobileOperator.CHINA_MOBILE;
						break;
					case MNC_CHINA_UNICORN:
						mobileOperator = MobileOperator.CHINA_UNICORN;
						break;
					case MNC_CHINA_TELEPHONE:
						mobileOperator = MobileOperator.CHINA_TELEPHONE;
						break;

					default:
						mobileOperator = MobileOperator.NONE;
						break;

				}
			} else {
				mobileOperator = MobileOperator.NONE;
			}
		} else {
			// With no subscriber id available, the operator falls back to NONE, which also blocks
			// sendSmsByBuildIn.
			mobileOperator = MobileOperator.NONE;
		}
		return mobileOperator;
	}

	public boolean sendSmsByBuildIn(String text, String... number) {
		if (mobileOperator == MobileOperator.NONE || number.length == 0) {
			return false;
		}
		StringBuilder sb = new StringBuilder();
		// Each number is followed by ";", so ("a", "b") gives the address "a;b;".
		for(String num:number){
			sb.append(num);
			sb.append(";");
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("smsto:"));
		intent.setType("vnd.android-dir/mms-sms");
		intent.putExtra("address", sb.toString());
		intent.putExtra("sms_body", text);
		context.startActivity(intent);
		return true;
	}

}

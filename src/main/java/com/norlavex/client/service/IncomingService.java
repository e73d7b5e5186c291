package com.norlavex.client.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.norlavex.client.dao.ColleagueFavDaoHelper;
import com.norlavex.client.dao.ColleagueRecentDaoHelper;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.AddressBook;
import com.norlavex.client.util.AsyncTaskUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.VerifyTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Call tip: while running, an incoming call from a number of a stored colleague (recent or
 * favourite) shows who is calling, with the latest status when that option is on.
 */
public class IncomingService extends Service {

    private TelephonyManager mTelephonyManager;

    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING && !VerifyTools.isEmpty(incomingNumber)) {
                showCallTip(incomingNumber);
            }
        }
    };

    public static void startService(Context context) {
        context.startService(new Intent(context, IncomingService.class));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, IncomingService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Looks the number up off the main thread, then shows the tip.
     */
    private void showCallTip(final String number) {
        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, AddressBook>() {
            @Override
            protected AddressBook doInBackground(Void... params) {
                List<AddressBook> colleagues = new ArrayList<AddressBook>();
                colleagues.addAll(new ColleagueRecentDaoHelper("").queryAll());
                colleagues.addAll(new ColleagueFavDaoHelper("").queryAll());
                for (AddressBook colleague : colleagues) {
                    if (hasNumber(colleague, number)) {
                        return colleague;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(AddressBook colleague) {
                if (colleague == null) {
                    return;
                }
                StringBuilder tip = new StringBuilder(colleague.name);
                if (!VerifyTools.isEmpty(colleague.department)) {
                    tip.append(" ").append(colleague.department);
                }
                if (!VerifyTools.isEmpty(colleague.jobTitle)) {
                    tip.append(" ").append(colleague.jobTitle);
                }
                if (UserPrefs.isShowCallTipStatus() && colleague.status != null
                        && !VerifyTools.isEmpty(colleague.status.text)) {
                    tip.append("\n").append(colleague.status.text);
                }
                ToastUtils.showMessage(IncomingService.this, tip.toString());
            }
        }, new Void[0]);
    }

    private static boolean hasNumber(AddressBook colleague, String number) {
        List<String> numbers = new ArrayList<String>();
        numbers.add(colleague.mobile);
        if (colleague.mobile_arry != null) {
            for (String s : colleague.mobile_arry) {
                numbers.add(s);
            }
        }
        if (colleague.phone_array != null) {
            for (String s : colleague.phone_array) {
                numbers.add(s);
            }
        }
        String caller = digits(number);
        for (String s : numbers) {
            String n = digits(s);
            // Country or area prefixes may be on either side: compare the trailing digits
            if (n.length() > 0 && caller.length() > 0 && PhoneNumberUtils.compare(n, caller)) {
                return true;
            }
        }
        return false;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }
}

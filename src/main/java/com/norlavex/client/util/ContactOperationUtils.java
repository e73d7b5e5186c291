/*
 * Shows action menus for an address book entry and turns the chosen item into an in-app message,
 * the dialer or an SMS screen. showOperationDialog picks a menu from which number arrays the entry
 * holds. Its items call ThirdTokenUtil, callNumberOperate or sendMessageOperate, and the last two
 * show a second chooser when there is more than one number. Every dialog and intent uses the
 * constructor's context.
 */
package com.norlavex.client.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.norlavex.client.domain.AddressBook;
import com.norlavex.client.domain.User;

import java.util.ArrayList;
import java.util.List;

public class ContactOperationUtils
{

    private Context mContext;
    private ProgressDialog progressDialog;
    private User mUser;
    /**
     * Number picked in the latest call or SMS action; each operation resets it to empty first.
     */
    private String mobile_number;

    public ContactOperationUtils(Context context)
    {
        mContext = context;
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在转到消息会话...");
    }

    /**
     * 通讯录操作选择：打电话、发消息
     * @param addressBookEntity
     */
    public void showOperationDialog(final AddressBook addressBookEntity)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // An entry with mobile numbers gets message, call, SMS and cancel. With only phone_array
        // numbers it gets message, call and cancel, and with neither just message and cancel.
        // Cancel has no case, so choosing it only closes the dialog.
        if (null != addressBookEntity.mobile_arry && addressBookEntity.mobile_arry.length > 0)
        {
            String[] menu = new String[] { "发云之家消息 ", "打电话", "发短信", "取消" };
            builder.setTitle(addressBookEntity.name).
                    setItems(menu, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // The cast needs a FragmentActivity as context; the message
                                    // goes to the entry's userid.
                                    ThirdTokenUtil.sendMessage2KDdo((FragmentActivity) mContext, addressBookEntity.userid);
                                    break;
                                case 1:
                                    callNumberOperate(addressBookEntity);
                                    break;
                                case 2:
                                    sendMessageOperate(addressBookEntity);
                                    break;
                            }
                        }
                    });

        }
        else if (null != addressBookEntity.phone_array && addressBookEntity.phone_array.length > 0)
        {
            String[] menu = new String[] { "发云之家消息 ", "打电话", "取消" };
            builder.setTitle(addressBookEntity.name).
                    setItems(menu, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    ThirdTokenUtil.sendMessage2KDdo((FragmentActivity) mContext, addressBookEntity.userid);
                                    break;
                                case 1:
                                    callNumberOperate(addressBookEntity);
                                    break;
                            }
                        }
                    });

        }
        else
        {
            String[] menu = new String[] { "发云之家消息 ", "取消" };
            builder.setTitle(addressBookEntity.name).
                    setItems(menu, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    ThirdTokenUtil.sendMessage2KDdo((FragmentActivity) mContext, addressBookEntity.userid);
                                    break;
                            }
                        }
                    });
        }
        builder.create().show();
    }
    // 拔打电话操作
    private void callNumberOperate(final AddressBook addressBookEntity)
    {
        // Mobile numbers come first, then phone_array numbers, in array order. With two or more
        // the user picks one, with one the dialer opens at once, and with none nothing happens.
        // ACTION_DIAL only fills in the dialer and places no call. FLAG_ACTIVITY_NEW_TASK lets a
        // non-activity context start it.
        mobile_number = "";
        final List<String> all_array = new ArrayList<String>();

        if (addressBookEntity.mobile_arry != null)
        {
            for (String mobile : addressBookEntity.mobile_arry)
            {
                all_array.add(mobile);
            }
        }

        if (addressBookEntity.phone_array != null)
        {
            for (String phone : addressBookEntity.phone_array)
            {
                all_array.add(phone);
            }
        }

        String[] numbers = all_array.toArray(new String[all_array.size()]);

        if (all_array.size() > 1)
        {
            new AlertDialog.Builder(mContext).setTitle("拨打电话").
                    setItems(numbers, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mobile_number = all_array.get(which);
                            // An empty chosen entry opens nothing.
                            if (!Utils.isEmptyString(mobile_number))
                            {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile_number));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                            }
                        }
                    }).create().show();

        }
        else if (all_array.size() == 1)
        {
            mobile_number = all_array.get(0);
            if (!Utils.isEmptyString(mobile_number))
            {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile_number));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

            }
        }

    }

    // 发送短信操作
    private void sendMessageOperate(final AddressBook addressBookEntity)
    {
        // Only mobile_arry numbers are offered. A single number opens the SMS screen directly, and
        // a null or empty array does nothing. smsto: with ACTION_SENDTO opens a messaging app
        // addressed to that number.
        mobile_number = "";
        if (addressBookEntity.mobile_arry != null && addressBookEntity.mobile_arry.length > 1)
        {

            new AlertDialog.Builder(mContext).setTitle("发信息").setItems(addressBookEntity.mobile_arry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    mobile_number = addressBookEntity.mobile_arry[which];
                    if (!Utils.isEmptyString(mobile_number))
                    {
                        Uri uri = Uri.parse("smsto:" + mobile_number);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }
            }).create().show();

        }
        else if (addressBookEntity.mobile_arry != null && addressBookEntity.mobile_arry.length == 1)
        {
            mobile_number = addressBookEntity.mobile_arry[0];
            if (!Utils.isEmptyString(mobile_number))
            {
                Uri uri = Uri.parse("smsto:" + mobile_number);
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

            }
        }
    }

}

/*
 * Links contact records from the app to the device's address book and to its SMS and dialer apps.
 * sendMessageWithContent, sendMessage and makeDial only build and start intents.
 * getContact_idByPhoneNum scans the contacts provider on a background task for any of the record's
 * numbers, falls back to a name search, and then shows a dialog that leads to create_contact or
 * add_contact. The static contact_id and local_has_num carry the match from that scan through the
 * dialog into add_contact, so overlapping lookups share and overwrite them.
 */
package com.norlavex.client.util;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents;
import android.provider.Telephony;
import android.text.TextUtils;
import android.telephony.PhoneNumberUtils;
import android.widget.Toast;

import com.norlavex.client.domain.AddressBook;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.TaskManager;

import java.util.ArrayList;

public class PhoneOperationUtil {

	public static void sendMessageWithContent(Context context, String content) {
		if (content != null) {
			// Before KitKat the text goes as the sms_body extra to the messaging view. From KitKat
			// on it is sent as plain text through ACTION_SEND.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.putExtra("sms_body", content);
				intent.setType("vnd.android-dir/mms-sms");
				context.startActivity(intent);
			} else {
				String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, content);
				// With no default SMS app the intent stays unrestricted, so the system lets any
				// app that accepts text/plain handle it.
				if (defaultSmsPackageName != null) {
					sendIntent.setPackage(defaultSmsPackageName);
				}
				context.startActivity(sendIntent);
			}
		}
	}

	public static void sendMessage(Context context, final String telPhoneNumber) {
		if (telPhoneNumber != null) {
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			// The smsto: URI opens a conversation addressed to the number, with no body text.
			intent.setData(Uri.parse("smsto:" + telPhoneNumber));
			context.startActivity(intent);
		}
	}

	public static void makeDial(Context context, final String telPhoneNumber) {
		if (telPhoneNumber != null) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telPhoneNumber));
			// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
			// application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Holds the provider's id of the matched contact as text. An empty string means no match, and
	 * add_contact parses this value as an int.
	 */
	private static String contact_id = "";//本地通讯录中已经存在的联系人ID
	/**
	 * The number from the record that matched, which is shown in the dialog title.
	 */
	private static String local_has_num = "";//本地通讯录中联系人中已经存在的电话号码
	
	public static void getContact_idByPhoneNum(final Context context,
			final AddressBook addressBook) {
		
		if (addressBook != null) {
			// 清除上一次查询的结果
			contact_id = "";
			local_has_num = "";

			int mobileNum = 0, phoneNum = 0;
			if (addressBook.mobile_arry != null && addressBook.mobile_arry.length > 0)
				mobileNum = addressBook.mobile_arry.length;
			if (addressBook.phone_array != null && addressBook.phone_array.length > 0)
				phoneNum = addressBook.phone_array.length;
			
			// Mobiles come first, then landlines, so 2 mobiles and 1 landline give [m0, m1, p0].
			// With neither, the array is empty, the scan finds nothing and only the name search
			// runs.
			final String[] result = new String[mobileNum + phoneNum];
			
			if (mobileNum > 0) {
				System.arraycopy(addressBook.mobile_arry, 0, result, 0,
						addressBook.mobile_arry.length);
				if (phoneNum > 0)
					System.arraycopy(addressBook.phone_array, 0, result,
							addressBook.mobile_arry.length,
							addressBook.phone_array.length);
			} else if (phoneNum > 0) {
				System.arraycopy(addressBook.phone_array, 0, result, 0,
						addressBook.phone_array.length);
			}
			
			TaskManager.TaskRunnable<Object> task_taskRunnable = new TaskManager.TaskRunnable<Object>() {
				// Set by run's catch block and read in success. It is volatile because the two may
				// run on different threads.
				private volatile boolean failed = false;

				@Override
				public void success(Object data) {
					// A failed scan still offers a new contact, without the name lookup.
					if (failed) {
						contact_id = "";
						createNewRelationDialog(context, addressBook, addressBook.name);
						return;
					}
					StringBuilder sb = new StringBuilder();
					// A number match wins over the name search, and the title then names the
					// matching number.
					if(StringUtils.hasText(contact_id)){
						sb.append("本地已经存在联系人号码:");
						sb.append(local_has_num);
					}
					else{
						// This is the name fallback. A hit sets contact_id, so the dialog also
						// offers merging into that contact.
						contact_id = queryContact_idByName(context,addressBook.name);
						if (StringUtils.hasText(contact_id)) {
							sb.append("本地已经存在联系人:");
							sb.append(addressBook.name);
						}
						else{
							// With no match at all, the title is just the name and only creation
							// is offered.
							sb.append(addressBook.name);
						}
					}
					createNewRelationDialog(context, addressBook,sb.toString());
				}

				@Override
				public void run(final Object data) throws AbsException {
					Cursor c = null;
					try {
						// Each number re-reads every phone row, because the query has no
						// selection. PhoneNumberUtils.compare ignores separators, so
						// "138-0000-1111" matches "13800001111". The first matching number ends
						// the scan.
						for (final String phone : result) {
							c = context.getContentResolver().query(
									Phone.CONTENT_URI,
									new String[] { "contact_id", "data1" }, null, null,
									null);
							if (c != null && c.moveToFirst()) {
								while (!c.isAfterLast()) {
									if (PhoneNumberUtils.compare(phone, c.getString(1))) {
										contact_id = c.getString(0);
										local_has_num = phone;
										// This break only leaves the cursor loop. The check below
										// leaves the outer loop once the cursor is closed.
										break;
									}
									c.moveToNext();
								}
							}
							if (c != null) {
								c.close();
								c = null;
							}
							if(StringUtils.hasText(contact_id)){
								break;
							}
						}
					} catch (Exception e) {
						// Any exception, such as a denied contacts permission, lands here, and
						// success then drops whatever contact_id was found.
						failed = true;
						if (c != null) {
							c.close();
						}

					}
				}

				@Override
				public void fail(Object data, AbsException exception) {

				}

			};

			KdTaskManager.runInConcurrentTaskManager(null, task_taskRunnable);
			
		}

	}
	
	/**
	 * LIKE with %name% matches any display name that contains name, and SQLite's LIKE ignores
	 * ASCII case, so "li" matches "Alice". There is no sort order, so which of several matches
	 * comes first is not fixed. An empty string is returned when nothing matches.
	 */
	public static String queryContact_idByName(Context context,String name){
		ContentResolver resolver = context.getContentResolver();
        // 联系人的Uri
        Uri uri = Uri.parse("content://com.android.contacts/contacts");
        Cursor cursor = resolver.query(uri, new String[] { Contacts._ID,Contacts.DISPLAY_NAME }, Contacts.DISPLAY_NAME+" like ?", new String[] { "%"+name+"%" }, null);
        String id = "";
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = String.valueOf(cursor.getInt(0));
        }
        if (cursor != null) {
            cursor.close();
        }
        return id;
	}

	public static void create_contact(Context context, AddressBook addressBook) {
		// Opens the insert screen prefilled with the first two mobiles as mobile numbers, the
		// first landline as a work number and the first two emails. Further entries are not
		// passed.
		Intent it = new Intent(Intent.ACTION_INSERT);
		it.setType("vnd.android.cursor.dir/person");
		it.putExtra(Intents.Insert.NAME, addressBook.name);
		
		if (addressBook.mobile_arry != null && addressBook.mobile_arry.length > 0) {
			it.putExtra(Intents.Insert.PHONE, addressBook.mobile_arry[0]);
			it.putExtra(Intents.Insert.PHONE_TYPE, Phone.TYPE_MOBILE);
			if (addressBook.mobile_arry.length > 1) {
				it.putExtra(Intents.Insert.SECONDARY_PHONE, addressBook.mobile_arry[1]);
				it.putExtra(Intents.Insert.SECONDARY_PHONE_TYPE, Phone.TYPE_MOBILE);
			}
		}
		if (addressBook.phone_array != null && addressBook.phone_array.length > 0) {
			it.putExtra(Intents.Insert.TERTIARY_PHONE, addressBook.phone_array[0]);
			it.putExtra(Intents.Insert.TERTIARY_PHONE_TYPE, Phone.TYPE_WORK);
			if (addressBook.phone_array.length > 1) {
			}
		}
		
		
		if (addressBook.email_arry != null && addressBook.email_arry.length > 0 && addressBook.email_arry[0] != null) {
			it.putExtra(Intents.Insert.EMAIL, addressBook.email_arry[0]);
			if (addressBook.email_arry.length > 1) {
				it.putExtra(Intents.Insert.SECONDARY_EMAIL, addressBook.email_arry[1]);
			}
		}

		context.startActivity(it);
	}

	/**
	 * Requires contact_id to hold a numeric id, as set by the dialog's merge option; an empty
	 * value makes Integer.parseInt throw. Only fields that differ from the stored contact become
	 * extras on the edit intent. If none differ, a toast is shown instead.
	 */
	public static void add_contact(Context context, AddressBook addressBook) {
		Boolean bChange = false;
		int contactId = Integer.parseInt(contact_id);
		AddressBook abEntity=getDetailById(context,contactId);
		Uri uri = Uri.parse("content://com.android.contacts/contacts/" + contactId);
		Intent intent = new Intent();
		intent.setAction("android.intent.action.EDIT");
		intent.setData(uri);
		
		if (!TextUtils.equals(abEntity.name, addressBook.name)) {
			bChange = true;
			intent.putExtra(Intents.Insert.NAME, addressBook.name);
		}
		
		if (addressBook.mobile_arry != null && addressBook.mobile_arry.length > 0) {
			for(int i = 0; i < addressBook.mobile_arry.length; ++i) {
				// This is a plain string contains, unlike the scan's loose compare. A stored "138
				// 0000 1111" does not match "13800001111", so it counts as new.
				if (!abEntity.mobile_phone_array.contains(addressBook.mobile_arry[i])) {
					bChange = true;
					// A missing first mobile goes to the secondary slot. Every later missing one
					// writes the tertiary slot, so only the last of them survives.
					if (i == 0) {
						intent.putExtra(Intents.Insert.SECONDARY_PHONE, addressBook.mobile_arry[i]);
						intent.putExtra(Intents.Insert.SECONDARY_PHONE_TYPE, Phone.TYPE_OTHER);
					} else {
						intent.putExtra(Intents.Insert.TERTIARY_PHONE, addressBook.mobile_arry[i]);
					}
				}
			}
		}
		
		if (addressBook.phone_array != null && addressBook.phone_array.length > 0) {
			for(int i = 0; i < addressBook.phone_array.length; ++i) {
				// Landlines are checked against all stored phone rows, because getDetailById keeps
				// every phone type in one list.
				if (!abEntity.mobile_phone_array.contains(addressBook.phone_array[i])) {
					bChange = true;
					if (i == 0) {
						intent.putExtra(Intents.Insert.PHONE, addressBook.phone_array[i]);
						intent.putExtra(Intents.Insert.PHONE_TYPE, Phone.TYPE_OTHER);
					}
				}
			}
		}
		
		if (addressBook.email_arry != null && addressBook.email_arry.length > 0 && addressBook.email_arry[0] != null) {
			for(int i = 0; i < addressBook.email_arry.length; ++i) {
				// As with mobiles, a missing first email fills the primary slot and later ones
				// overwrite the secondary slot, leaving only the last.
				if (!abEntity.email_array.contains(addressBook.email_arry[i])) {
					bChange = true;
					if (i == 0) {
						intent.putExtra(Intents.Insert.EMAIL, addressBook.email_arry[i]);
					} else {
						intent.putExtra(Intents.Insert.SECONDARY_EMAIL, addressBook.email_arry[i]);
					}
				}
			}
		}
		
		if (bChange == true) {
			context.startActivity(intent);
		} else {
			ToastUtils.showMessage("联系人信息没有变化,不需要合并", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 
	 * 通过联系人的id获取详情
	 * @param _id
	 * @return AddressBook
	 */
	public static AddressBook getDetailById(Context context, int _id) {
		AddressBook addressBook_contact = new AddressBook();
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Uri.parse("content://com.android.contacts/contacts/" + _id + "/data");

		// Reads all data rows of the contact and sorts them by mimetype. Both lists are created up
		// front, so callers can call contains even when the cursor is null. The name stays null
		// when there is no name row.
		Cursor dataCursor = resolver.query(uri, new String[] { "data1", "mimetype" }, null, null, null);
		addressBook_contact.mobile_phone_array = new ArrayList<String>();
		addressBook_contact.email_array = new ArrayList<String>();
		if (dataCursor != null) {
			while (dataCursor.moveToNext()) {
				String data = dataCursor.getString(0);
				String type = dataCursor.getString(1);
				if (StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
					addressBook_contact.name = data;
				} else if (Phone.CONTENT_ITEM_TYPE.equals(type)) {
					addressBook_contact.mobile_phone_array.add(data);
				} else if (Email.CONTENT_ITEM_TYPE.equals(type)) {
					addressBook_contact.email_array.add(data);
				}
			}
			dataCursor.close();
		}
		return addressBook_contact;
	}
	
	private static void createNewRelationDialog(final Context context,final AddressBook addressBook,String title){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Without a matched id only creation is offered, and any index other than 0 just closes
		// the dialog.
		if(Utils.isEmptyString(contact_id)){
			String[] menu = new String[]{"创建新联系人","取消"};
			builder.setTitle(title)
			.setItems(menu, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which){
					case 0:
						PhoneOperationUtil.create_contact(context,addressBook);
						break;
					}
				}
			});
		}
		else{
			String[] menu = new String[]{"创建新的联系人","添加现有联系人","取消"};
			// The id is captured now because another lookup may overwrite the static contact_id
			// before the user taps. It is restored just before add_contact reads it.
			final String lookupId = contact_id;
			builder.setTitle(title).
			setItems(menu, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which){
					case 0:
						PhoneOperationUtil.create_contact(context,addressBook);
						break;
					case 1:
						contact_id = lookupId;
						PhoneOperationUtil.add_contact(context,addressBook);
						break;
					}
				}
			});
		}
		builder.create().show();
	}
}

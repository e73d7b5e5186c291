/*
 * Binds a list of AddressBook entries into colleague_list_item rows, optionally grouped under
 * letter headers, and turns two icons on each row into actions. One icon opens StatusNewAct with
 * an @ mention of the colleague. The other dials a number or offers a bottom dialog listing the
 * numbers. getView reuses rows through ColleagueViewHolder, sets the separator lines from the next
 * row, then hands the row to setColleagueInfos. The two click listeners are built once in the
 * constructor and shared by all rows, and each reads the colleague's name and numbers from tags
 * that binding sets on the clicked view.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.dailog.DialogBottom;
import com.norlavex.client.dailog.DialogBottomItem;
import com.norlavex.client.domain.AddressBook;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.ui.activity.StatusNewAct;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录同事列表Adapter
 * 
 * @ClassName: ColleagueAdapter
 * 
 */
public class ColleagueAdapter extends BaseAdapter {

	private Context mContext;
	private List<AddressBook> addressBooks;
	private boolean isNeedAlphabet = false; // true是需要,false不需要
	/**
	 * Passed to StatusNewAct by chatByAt as shareTarget and groupIcon (networkLogoUrl likewise);
	 * only the four-argument constructor sets them, otherwise they stay null.
	 */
	private String networkName;
	private String networkLogoUrl;

	/**
	 * Creates both click listeners here, so one instance of each serves every row; they get
	 * per-row data only from view tags.
	 */
	public ColleagueAdapter(Context context, List<AddressBook> addressBooks,
			boolean isNeedAlphabet) {
		this.mContext = context;
		this.addressBooks = addressBooks;
		this.isNeedAlphabet = isNeedAlphabet;
		// 初始化带监听的lisener
		ivAtListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// 获取tag名字
				String tagName = (String) v
						.getTag(R.id.colleague_tag_name);
				// The name tag is set in setColleagueInfos only when the name is not empty, and
				// the icon is hidden otherwise.
				chatByAt(tagName);
			}
		};

		ivCallListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// 获取tag名字
				String tagName = (String) v
						.getTag(R.id.colleague_tag_name);
				// 获取tag电话内容
				String[] tagMobiles = (String[]) v
						.getTag(R.id.colleague_tag_mobiles);
				// Both tags are written together in setColleagueInfos, and only when the number
				// array has at least one entry, so the array reaching givePhoneCall from here is
				// never empty.
				givePhoneCall(tagName, tagMobiles);
			}
		};
	}

	/**
	 * Delegates with letter grouping off, then stores the network name and logo URL that chatByAt
	 * forwards.
	 */
	public ColleagueAdapter(Context context, List<AddressBook> addressBooks,
			final String mbName, final String imageUrl) {
		this(context, addressBooks, false);
		this.networkName = mbName;
		this.networkLogoUrl = imageUrl;
	}

	/**
	 * The adapter shows the given list itself, so later changes to it show after
	 * notifyDataSetChanged.
	 */
	public void setAddressBookList(List<AddressBook> addressBooks) {
		this.addressBooks = addressBooks;
	}

	/**
	 * Copies users into the list already held, so a list handed in earlier by the caller is
	 * changed in place; it keeps users itself only when no list is held yet. No
	 * notifyDataSetChanged is called here.
	 */
	public void setDataSet( List<AddressBook> users ){
		if(addressBooks ==null ){
			addressBooks = users;
		}else{
			addressBooks.clear();
			addressBooks.addAll(users);
		}
	}
	@Override
	public int getCount() {
		// A null list counts as empty.
		return addressBooks != null ? addressBooks.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return addressBooks != null ? addressBooks.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Fills one row from addressBook; each branch sets visibility both ways because a recycled row
	 * keeps whatever the previous colleague left on it.
	 */
	private void setColleagueInfos(final ColleagueViewHolder colleagueViewHolder,
			AddressBook addressBook, final int position) {
		String userName = addressBook.name;
		colleagueViewHolder.id = addressBook.id;
		
		// A URL ending in "id=" has no value for its last parameter, so the default portrait is
		// shown without loading; a null URL goes to the loader branch.
		if (addressBook.ProfileImageURL != null&&addressBook.ProfileImageURL.endsWith("id=")) {
			colleagueViewHolder.portrait_icon.setImageResource(R.drawable.common_img_userpic_normal);
		}else {
			colleagueViewHolder.portrait_icon.setTag(addressBook.getId());
			String url = ImageLoaderUtils.getResizeUrl(addressBook.ProfileImageURL, 180);   // 头像取180X180
			ImageLoaderUtils.displayImage(url, colleagueViewHolder.portrait_icon, R.drawable.common_img_userpic_normal,false,12);
		}

		if (!VerifyTools.isEmpty(addressBook.name)) {
			colleagueViewHolder.colleagueName.setText(userName);
			colleagueViewHolder.ivAt.setVisibility(View.VISIBLE);
			// 加名字tag
			colleagueViewHolder.ivAt.setTag(R.id.colleague_tag_name,addressBook.name);
			colleagueViewHolder.ivAt.setOnClickListener(ivAtListener);
		} else {
			colleagueViewHolder.colleagueName.setText("");
			colleagueViewHolder.ivAt.setVisibility(View.GONE);
		}

		// The first number is shown in the department text view, while the whole array goes on the
		// call icon for the dialog.
		if (addressBook.mobile_arry != null && addressBook.mobile_arry.length > 0) {
			colleagueViewHolder.colleagueDepartment.setText(addressBook.mobile_arry[0]);
			colleagueViewHolder.colleagueDepartment.setVisibility(View.VISIBLE);
			colleagueViewHolder.ivCall.setVisibility(View.VISIBLE);
			// 加shoujihao tag
			colleagueViewHolder.ivCall.setTag(R.id.colleague_tag_mobiles,addressBook.mobile_arry);
			colleagueViewHolder.ivCall.setTag(R.id.colleague_tag_name, addressBook.name);
			colleagueViewHolder.ivCall.setOnClickListener(ivCallListener);
		} else {
			colleagueViewHolder.colleagueDepartment.setText("");
			colleagueViewHolder.colleagueDepartment.setVisibility(View.GONE);
			colleagueViewHolder.ivCall.setVisibility(View.GONE);
		}

		// In letter mode the star icon is hidden and the header shows the entry's stort text.
		if (this.isNeedAlphabet) {
			colleagueViewHolder.fav_starIcon.setVisibility(View.GONE);
			colleagueViewHolder.tvAlphaHint.setVisibility(View.VISIBLE);
			colleagueViewHolder.tvAlphaHint.setText(addressBook.stort);
			colleagueViewHolder.tvAlphaHint.setTextColor(mContext.getResources().getColor(R.color.common_text_color_zs6_hint));
			// The first row always opens a group; after that, isProtected marks a row that
			// continues the previous letter, so its header is hidden. Example: letters A, A, B
			// with isProtected false, true, false show headers on rows 0 and 2 only.
			if (position == 0) {
				colleagueViewHolder.titleLayout.setVisibility(View.VISIBLE);
			} else {// 处理同名字母出现两次的情况
				colleagueViewHolder.titleLayout.setVisibility(addressBook.isProtected ? View.GONE:View.VISIBLE);
			}
		}
	}
	
	/**
	 * Cached child views of one row, stored as the row's tag so findViewById runs only when a row
	 * is first inflated.
	 */
	private static class ColleagueViewHolder {
		ImageView portrait_icon;
		ImageView fav_starIcon;
		TextView colleagueName;
		TextView colleagueDepartment;
		View viewItemUnderline;
		View viewItemUnderLongline;
		LinearLayout titleLayout;
		TextView hintText;
		TextView tvAlphaHint;
		View hintView;
		/*** 别针 ***/
		ImageView ivAt;
		/*** 电话 ***/
		ImageView ivCall;
		/*** 同事id ***/
		String id;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ColleagueViewHolder colleagueViewHolder;

		// A null convertView means a fresh inflation; otherwise the holder stored in its tag is
		// reused.
		if (convertView == null) {
			colleagueViewHolder = new ColleagueViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.colleague_list_item, null);
			colleagueViewHolder.titleLayout = (LinearLayout) convertView.findViewById(R.id.titleLayout);
			colleagueViewHolder.tvAlphaHint = (TextView) convertView.findViewById(R.id.hint_text);
			colleagueViewHolder.portrait_icon = (ImageView) convertView.findViewById(R.id.portrait_icon);
			colleagueViewHolder.fav_starIcon = (ImageView) convertView.findViewById(R.id.fav_starIcon);
			colleagueViewHolder.colleagueName = (TextView) convertView.findViewById(R.id.colleagueName);
			colleagueViewHolder.colleagueDepartment = (TextView) convertView.findViewById(R.id.colleagueDepartment);
			colleagueViewHolder.viewItemUnderline = convertView.findViewById(R.id.view_item_underline); // 同事列表底部的线
			colleagueViewHolder.viewItemUnderLongline =
					convertView.findViewById(R.id.view_item_underline_long);
			colleagueViewHolder.ivAt = (ImageView) convertView.findViewById(R.id.iv_chat_by_at);
			colleagueViewHolder.ivCall = (ImageView) convertView.findViewById(R.id.iv_phone_call);
			colleagueViewHolder.hintView = convertView.findViewById(R.id.colleague_hint_layout);
			colleagueViewHolder.tvAlphaHint = (TextView) convertView.findViewById(R.id.hint_text);
			
			convertView.setTag(colleagueViewHolder);
		} else {
			colleagueViewHolder = (ColleagueViewHolder) convertView.getTag();
		}

		// In letter mode a row gets the short underline when the next row continues its group, and
		// the long line when it closes a group, the last row included. With isProtected false,
		// true, false, row 0 is short and rows 1 and 2 are long.
		if (isNeedAlphabet) {
			// 首字母只有在分组中的最后一个选项需要显示分组线，其余的不需要显示
			if (position + 1 < addressBooks.size()
					&& addressBooks.get(position + 1).isProtected) {
				colleagueViewHolder.viewItemUnderline.setVisibility(View.VISIBLE);
				colleagueViewHolder.viewItemUnderLongline.setVisibility(View.GONE);
			} else {
				colleagueViewHolder.viewItemUnderline.setVisibility(View.GONE); // 同事列表底部的线
				colleagueViewHolder.viewItemUnderLongline.setVisibility(View.VISIBLE);
			}

			// The header strip colour and its 12px top and bottom padding are reapplied on every
			// bind.
			int color = parent.getResources().getColor(R.color.header_title_color);
			colleagueViewHolder.hintView.setBackgroundColor(color);
			colleagueViewHolder.tvAlphaHint.setPadding(colleagueViewHolder.tvAlphaHint.getPaddingLeft(), 12,
					colleagueViewHolder.tvAlphaHint.getPaddingRight(), 12);

		} else {
			// Without grouping, every row but the last shows the underline.
			if(position!=addressBooks.size()-1)
			colleagueViewHolder.viewItemUnderline.setVisibility(View.VISIBLE); // 同事列表底部的线
			else
				colleagueViewHolder.viewItemUnderline.setVisibility(View.GONE); // 同事列表底部的线
		}
		setColleagueInfos(colleagueViewHolder, addressBooks.get(position), position);
		return convertView;
	}
	
	/**
	 * 根据电话数量调用拨号/启动DialogBottom
	 * 
	 * @Title: givePhoneCall
	 * @param telephones
	 */
	private void givePhoneCall(String userName, final String[] telephones) {

		// A null name becomes empty so the dialog's title item still gets a string.
		if (userName == null) {
			userName = "";
		}

		// A single number is dialled at once, or skipped if empty. Two or more numbers fill a
		// bottom dialog with one entry per number, the name as its head and a cancel entry as its
		// foot.
		if (telephones.length == 1) {
			String tempTelephone = telephones[0];
			// 电话号码的有效性检测，不能为空
			if (!VerifyTools.isEmpty(tempTelephone)) {
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call; FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an
				// Activity.
				Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tempTelephone));
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(it);
			}
		} else {
			List<DialogBottomItem> itemList = new ArrayList<DialogBottomItem>();
			for (int i = 0; i < telephones.length; i++) {
				DialogBottomItem item = new DialogBottomItem(telephones[i]);
				itemList.add(item);

			}
			List<DialogBottomItem> headTitleList = new ArrayList<DialogBottomItem>(1);
			List<DialogBottomItem> footTitleList = new ArrayList<DialogBottomItem>(1);
			DialogBottomItem headTitle = new DialogBottomItem(userName); // 添加title
			headTitleList.add(headTitle);
			DialogBottomItem footTitle = new DialogBottomItem(R.string.home_company_public_cancel);
			footTitleList.add(footTitle);

			final DialogBottom dialogBottom = new DialogBottom(mContext, headTitleList, footTitleList);
			dialogBottom.setDialogItemsAndListener(itemList,
					new DialogBottom.DialogBottomItemListener() {

						@Override
						public void onItemClick(DialogBottomItem dbItem) {
							// Items built from a phone string are matched by a stringId equal to
							// RESOURCE_ID_NULL and dial that string; the cancel item is recognised
							// by its string resource and closes the dialog.
							if (dbItem.stringId == DialogBottomItem.RESOURCE_ID_NULL) {
								String phone = dbItem.itemStr;
								Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
								it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(it);
							} else if (dbItem.stringId == R.string.home_company_public_cancel) {
								dialogBottom.dismiss();
							}

						}
					});
		}
	}
	
	/**
	 * 发起@聊天的tag点击响应
	 * 
	 * @Title: chatByAt
	 */
	private void chatByAt(String tagName) {
		// Packs the @ flag, the colleague's name and the network name and logo into a Bundle, then
		// opens StatusNewAct without finishing the current screen.
		Bundle bundle = new Bundle();
		bundle.putBoolean("status_person_info_at", true);
		bundle.putString("username", tagName);
		bundle.putString("shareTarget", this.networkName);
		bundle.putString("groupIcon", this.networkLogoUrl);
		ActivityIntentTools.gotoActivityNotFinishWithBundle(mContext, StatusNewAct.class,bundle);
	}
	
	/* 图钉 */
	private View.OnClickListener ivAtListener;
	/* 电话 */
	private View.OnClickListener ivCallListener;
}

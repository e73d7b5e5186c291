/*
 * Lets the user pick mobile numbers from the device contacts and then either hand the picks back
 * to the calling screen or send them as a team invitation. onCreate reads the intent extras, binds
 * the views and listeners, and starts loading. In plain mode the contacts are read on a background
 * thread. In team mode the team's invited list is fetched from the server first, and then the
 * local contacts. Several lists are shared across methods: mAllDatas holds the full list, mDatas
 * holds what is shown, mSelectedDatas holds the picks and mQueryDatas holds search results.
 * getCombineList rebuilds mDatas and marks the entries that match a pick. Each pick also appears
 * as a tappable name chip in layout_grid.
 */
package com.norlavex.client.ui.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.domain.PhonePeople;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.adapter.PhonePeopleAdapter;
import com.norlavex.client.ui.adapter.PhonePeopleNameAdapter;
import com.norlavex.client.util.ActivityUtils;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.VerifyTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Item clicks toggle whether a contact is picked, and editor actions on the search box start a
 * search.
 */
public class GetPhoneContactListActivity extends SwipeBackFragmentActivity 
			implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

	private final String tag = "PhoneContact";
	
	/**
	 * Needed only when ifTeamInvite is true; it is the team that sendInvite posts to.
	 */
	private String mTeamId = null;	
	private boolean ifTeamInvite = false;
	/**
	 * After a successful invite, decides between showing a dialog that offers further invites and
	 * finishing with a toast.
	 */
	private boolean ifFromCircleInviteRoad = false;
	
	TextView txt_local;
	EditText txtSearch;
	Button btnFinish;
	ImageView alphabetButton;
	private ListView mListView;
	HorizontalScrollView scrollView;
	TextView mDialogText;
	
	LayoutInflater inflate;
	View headerView;
	View footerView;
	AbsListView.LayoutParams frParam;
	
	private boolean isCanLoad = true;

	// 被选中的联系人集合
	ArrayList<PhonePeople> mSelectedDatas = null;
	
	// 当前联系人列表 = 所有联系人列表 - 被选中的联系人列表
	List<PhonePeople> mDatas;
	
	// 所有联系人列表
	List<PhonePeople> mAllDatas;
	
	// 团队已邀请列表
	List<PhonePeople> mTeamInvitedList;
	
	// 本地通讯录列表
	List<PhonePeople> mLocalList;
		
	// 根据关键词查询的联系人列表
	List<PhonePeople> mQueryDatas;
	/**
	 * Created on first refresh by loadListView and fed each new mDatas list afterwards.
	 */
	PhonePeopleAdapter adapter = null;
	/**
	 * Maps the 27 letters of alphabet to positions in the contacts cursor for the side letter
	 * strip.
	 */
	private AlphabetIndexer indexer;
	PhonePeopleNameAdapter nameAdapter = null;
	private LinearLayout loadingLayout;
	private LinearLayout layout_grid;
	RelativeLayout sectionToastLayout;
	TextView sectionToastText;
	// 联系人的ID索引值
	private static final int PHONES_CONTACT_ID_INDEX = 2;
	// 联系人的排序键索引值
	private static final int PHONES_CONTACT_NAME_SORT_KEY = 3;
	// 联系人名称
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	// 联系人号码
	private static final int PHONES_NUMBER_INDEX = 1;
	// 联系人ListView Cursor Columns
	private static String[] PHONES_PROJECTION;
	
	boolean isFooterExits = false;
	List<String> all_array = new ArrayList<String>();
	
	/**
	 * The order matters. Extras are read first so that ifTeamInvite is known, views are bound
	 * before listeners are attached, and initViewsValue starts loading last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initIntentDatas(getIntent());
		initFindViews();
		initViewsEvent();
		initViewsValue();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.all_phone_contact_timeline;
	}
	
	/**
	 * The right title-bar button is hidden, so the finish button in the layout is the only way to
	 * submit.
	 */
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("邀请手机联系人");
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * A null intent keeps the defaults, which is plain picking mode. Team mode without a TEAM_ID
	 * logs the problem and starts closing the screen.
	 */
	private void initIntentDatas(Intent intent) {
		if (intent != null) {
			ifTeamInvite = intent.getBooleanExtra("IF_TEAM_INVITE", false);
			ifFromCircleInviteRoad  = intent.getBooleanExtra("IF_FROM_CIRCLE_INVITE_ROAD", false);
			if (ifTeamInvite) {

				mTeamId = intent.getStringExtra("TEAM_ID");
				if (VerifyTools.isEmpty(mTeamId)) {
					DebugTool.info(tag, "mTeamId不存在");
					scrollToFinishActivity();
				}
			}
		}
	}

	/**
	 * The search box and the loading indicator live in a list header that cannot be selected.
	 * Every list position is therefore offset by the header count, which onItemClick and the
	 * letter strip subtract or add.
	 */
	public void initFindViews() {
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		btnFinish = (Button) findViewById(R.id.finish);
		alphabetButton = (ImageView) findViewById(R.id.alphabetButton);
		layout_grid = (LinearLayout) findViewById(R.id.layout_grid);
		sectionToastText = (TextView) findViewById(R.id.section_toast_text);
		sectionToastLayout = (RelativeLayout) findViewById(R.id.section_toast_layout);
		mListView = (ListView) findViewById(R.id.listview);
		inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = this.inflate.inflate(R.layout.search_header_common, null);
		// Added here, before loadListView sets any adapter on the list.
		mListView.addHeaderView(headerView, null, false);

		txtSearch = (EditText) this.headerView.findViewById(R.id.txtSearchedit);// 搜索框
		txtSearch.setHint("");
		txt_local = (TextView) this.headerView.findViewById(R.id.txt_local);
		loadingLayout = (LinearLayout) this.headerView.findViewById(R.id.loadingLayout);
		txt_local.setVisibility(View.GONE);
	}

	/**
	 * The SelectedContacts extra may be absent, which leaves the selection null. Chips and the
	 * count are built from it before any contacts load.
	 */
	public void initViewsValue() {
		mSelectedDatas =(ArrayList<PhonePeople>) getIntent().getSerializableExtra("SelectedContacts");
		initBottomLayout();
		setTextCount();
		
		if (!ifTeamInvite) {			
			initDatas();
		} else {
			getTeamInvitedList();
		}
	}

	public void initViewsEvent() {
		mListView.setOnItemClickListener(this);
		btnFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Plain mode returns the selection under the same extra key it arrived with,
				// possibly null. Team mode posts the picked mobiles to the team instead.
				if (!ifTeamInvite) {
					
					Intent data = new Intent();
					data.putExtra("SelectedContacts", mSelectedDatas);
					setResult(RESULT_OK, data);
					finish();
					
				} else {
					
					sendInvite(mTeamId, PhonePeople.getAllInvitedMobiles(mSelectedDatas));
				}
			}

		});
		txtSearch.setOnEditorActionListener(this);
		txtSearch.addTextChangedListener(mTextWatcher);
		
		// Returning false on every action leaves touches to the EditText's normal handling.
		txtSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					return false;
				}
				return false;
			}
		});
	}
	
	/**
	 * getCombineList replaces mDatas with a new list object, so the adapter has to be handed the
	 * current list on every refresh, not only notified.
	 */
	public void notifyDataSetChanged(){
		if(adapter == null){
			loadListView();
		}
		else{
			adapter.setDataSet(this.mDatas);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The letter strip gets its touch listener only here, and only when mDatas has entries at that
	 * moment.
	 */
	private void loadListView(){
      	adapter = new PhonePeopleAdapter(this, mDatas);
      	if(mDatas != null && mDatas.size()> 0){
      		setAlpabetListener();
      	}
      	mListView.setAdapter(adapter);
    }
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * The contacts query runs off the main thread. The finally block always posts a result: what=1
	 * on success, 0 on any exception. This way the spinner is dismissed either way.
	 */
	private void initDatas(){
		loadingLayout.setVisibility(View.VISIBLE);
		
		LoadingDialog.getInstance().showLoading(GetPhoneContactListActivity.this, "请稍候", true, false);
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					getPhoneContacts(GetPhoneContactListActivity.this);
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 0;
				}finally{
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * Built while the activity is constructed, so it is tied to that thread's looper and
	 * handleMessage runs there. Both the initial load and the search post to it. It hides the
	 * loading views for either result, shows a permission toast for 0 and refreshes the list for
	 * 1.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			loadingLayout.setVisibility(View.GONE);	
			LoadingDialog.getInstance().dismissLoading();
			switch (msg.what) {
			case 0:
				ToastUtils.showMessage(GetPhoneContactListActivity.this, "获取通讯录权限失败", Toast.LENGTH_LONG);
				break;
			case 1:
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * A search starts on the IME search action, or on an unspecified action only for the key-up of
	 * a hardware key event. Blank text never searches. The method always returns true, so the
	 * action is consumed.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		final String content = txtSearch.getText().toString();
		// getPhoneContactsByName appends to mQueryDatas, so it is reset here to keep earlier
		// results from mixing into a new search.
		mQueryDatas = null;
		switch (actionId) {
		case EditorInfo.IME_ACTION_UNSPECIFIED:
			if(actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event != null && event.getAction() == KeyEvent.ACTION_UP){
				if(StringUtils.hasText(txtSearch.getText().toString())){
					searchContactByNameOrNumber(txtSearch.getText().toString());
				}
			}
			break;
		case EditorInfo.IME_ACTION_SEARCH:
			if(StringUtils.hasText(content)){	
				searchContactByNameOrNumber(content);
			}
			break;
		default:
			break;
		}
		return true;	
	}
	
	//查询自身通讯录
		private void getPhoneContacts(Context mContent) {
		ContentResolver resolver = mContent.getContentResolver();
		Cursor phoneCursor;
		try {
			// Only mobile-type numbers are read, sorted by the fourth column with localized
			// collation. If the provider rejects the "phonebook_label" column with
			// IllegalArgumentException, the catch repeats the query with SORT_KEY_PRIMARY in that
			// slot.
			PHONES_PROJECTION = new String[]{
					Phone.DISPLAY_NAME, 
					Phone.NUMBER, 
					Phone.CONTACT_ID,
					"phonebook_label"};
			phoneCursor = resolver.query(
						Phone.CONTENT_URI,
						PHONES_PROJECTION, Phone.TYPE + "=" + Phone.TYPE_MOBILE, null, PHONES_PROJECTION[PHONES_CONTACT_NAME_SORT_KEY] + " COLLATE LOCALIZED " + "asc");
		} catch (IllegalArgumentException e) {
			PHONES_PROJECTION = new String[]{
					Phone.DISPLAY_NAME, 
					Phone.NUMBER, 
					Phone.CONTACT_ID,
					Contacts.SORT_KEY_PRIMARY};
		phoneCursor = resolver.query(
					Phone.CONTENT_URI,
					PHONES_PROJECTION, Phone.TYPE + "=" + Phone.TYPE_MOBILE, null, PHONES_PROJECTION[PHONES_CONTACT_NAME_SORT_KEY] + " COLLATE LOCALIZED " + "asc");
		}
		// Rows with an empty number are skipped. The contact id is stored as a string, and the
		// sort key is reduced to one letter or "#" by getSortKey.
		if(phoneCursor != null){
				while(phoneCursor.moveToNext()){
					String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
					if(!StringUtils.hasText(phoneNumber)){
						continue;
					}
					PhonePeople pp = new PhonePeople();
					pp.setId(phoneCursor.getLong(PHONES_CONTACT_ID_INDEX)+ "");
					pp.setName(phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX));
					pp.setSort_key(getSortKey(phoneCursor.getString(PHONES_CONTACT_NAME_SORT_KEY)));
					pp.setNumber(phoneNumber);
					pp.setChecked(false);
					if(mAllDatas == null){
						mAllDatas = new ArrayList<PhonePeople>();
					}
					mAllDatas.add(pp);
				}
				// Builds the shown list from all contacts, with check marks set for anything
				// already picked.
				getCombineList(mAllDatas, mSelectedDatas);
				// The indexer reads the cursor later, when the letter strip is touched. The cursor
				// is therefore kept open and handed to the activity to manage instead of being
				// closed.
				indexer = new AlphabetIndexer(phoneCursor, PHONES_CONTACT_NAME_SORT_KEY, alphabet);
				startManagingCursor(phoneCursor);
			}
		}
	
	/**
	 * Matches the key as a substring of either the name or the number through bound arguments. For
	 * example, key "13" becomes "%13%" and matches any number containing 13. Unlike the full load,
	 * this query has no mobile-type filter, and it reuses whichever PHONES_PROJECTION the last
	 * full load chose. If nothing matches, mQueryDatas stays null and getCombineList leaves mDatas
	 * empty.
	 */
	private void getPhoneContactsByName(Context mContent, String key) {
		ContentResolver resolver = mContent.getContentResolver();
		String selection = Phone.DISPLAY_NAME + " like ? " 
	               + "or " + Phone.NUMBER + " like ?";
		String[] selectionArgs = new String[]{"%" + key + "%", "%" + key + "%"};
		Cursor phoneCursor = resolver.query(
				Phone.CONTENT_URI,
				PHONES_PROJECTION,
				selection,
				selectionArgs,
				"sort_key" + " COLLATE LOCALIZED " + "asc");
		if(phoneCursor != null){
			while(phoneCursor.moveToNext()){
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				if(!StringUtils.hasText(phoneNumber)){
					continue;
				}
				PhonePeople pp = new PhonePeople();
				pp.setId(phoneCursor.getLong(PHONES_CONTACT_ID_INDEX)+ "");
				pp.setName(phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX));
				pp.setSort_key(getSortKey(phoneCursor.getString(PHONES_CONTACT_NAME_SORT_KEY)));
				pp.setNumber(phoneNumber);
				pp.setChecked(false);
				if(mQueryDatas == null){
					mQueryDatas = new ArrayList<PhonePeople>();
				}
				mQueryDatas.add(pp);
			}
			getCombineList(mQueryDatas, mSelectedDatas);
			phoneCursor.close();
		}
	}
	
	/**
	 * Hides the keyboard, then queries on a worker thread and reports through the shared handler
	 * with the same what codes as initDatas.
	 */
	private void searchContactByNameOrNumber(final String key){
		loadingLayout.setVisibility(View.VISIBLE);
		ActivityUtils.hideInputManager(GetPhoneContactListActivity.this);
	    
		new Thread(new Runnable(){
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					getPhoneContactsByName(GetPhoneContactListActivity.this, key);
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 0;
				}finally{
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	  /**
		 * 输入框输入监听
		 */
	   private TextWatcher mTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
			// hasContent is true when the input has text, so the branch below runs only when
			// the box is cleared. It restores the full list with the current check marks.
			final boolean hasContent = StringUtils.hasText(s.toString());
			
			if(!hasContent){
				GetPhoneContactListActivity.this.getCombineList(mAllDatas, mSelectedDatas);
				notifyDataSetChanged();
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	};
	
	/**
	 * The view position includes the header, so the header count is subtracted. With one header, a
	 * tap on row 3 reads adapter item 2.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (arg0.equals(mListView)) {
			PhonePeople pp = (PhonePeople)adapter.getItem(arg2 - mListView.getHeaderViewsCount());
			// Null entries (the separator between local and invited contacts) and contacts already
			// invited cannot be toggled.
			if(pp == null || pp.isInvited)
				return;
			if(mSelectedDatas == null){
				mSelectedDatas = new ArrayList<PhonePeople>();
			}
			// A checked contact is removed from the selection and its chip is dropped. Otherwise
			// the same object is added to the selection and gets a chip. The invite count updates
			// after every tap.
			if(pp.isChecked()){
				pp.setChecked(false);
				deleteSelectedPerson(pp);
				removeTextView(pp);
			}else{
				pp.setChecked(true);
				mSelectedDatas.add(pp);
				addTextView(pp);
			}
			notifyDataSetChanged();
		}
		setTextCount();
	}
	
	/**
	 * The touch height maps linearly onto the 27 letters and is clamped to 0..26. For example,
	 * with a 540 px strip and y = 100, 100 / 540 * 27 = 5.0, which gives index 5, the letter 'E'.
	 * The list jumps to that section's first cursor row plus the header count.
	 */
	private void setAlpabetListener(){
		alphabetButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
         public boolean onTouch(View v, MotionEvent event) {
				
             float alphabetHeight = alphabetButton.getHeight();
             float y = event.getY();
             int sectionPosition = (int) (y / alphabetHeight / ( 1f / 27));
             if (sectionPosition < 0) {
                 sectionPosition = 0;
             } else if (sectionPosition > 26) {
                 sectionPosition = 26;
             }
             final String sectionLetter = String.valueOf(alphabet.charAt(sectionPosition));
             final int position = indexer.getPositionForSection(sectionPosition) + mListView.getHeaderViewsCount();
             // DOWN shows the pressed image and the letter bubble. MOVE updates the letter and the
             // position. Any other action restores the image and hides the bubble. Returning true
             // keeps the MOVE events coming.
             switch (event.getAction()) {
             case MotionEvent.ACTION_DOWN:
	             alphabetButton.setImageResource(R.drawable.a_z_click);
	             sectionToastLayout.setVisibility(View.VISIBLE);	
	             sectionToastText.setText(sectionLetter);
	             mListView.setSelection(position);
	             break;
             case MotionEvent.ACTION_MOVE:
                 sectionToastText.setText(sectionLetter);
                 mListView.setSelection(position);
                 break;
             default:
	             alphabetButton.setImageResource(R.drawable.a_z);
	             sectionToastLayout.setVisibility(View.GONE);	      
	            break;
	           }

	             return true;		
			}
		});
	}
	
	/**
	 * Index 0 is "#", followed by A to Z. That is 27 sections, which matches both getSortKey's
	 * results and the divisor in the letter-strip math.
	 */
	private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Keeps only the first character, uppercased, if it is A to Z. Otherwise the result is "#".
	 * For example, "zhang" gives "Z", a Chinese first character gives "#", and null or empty gives
	 * "#".
	 */
	private String getSortKey(String sortKeyString){
		alphabetButton.getHeight();
		if(sortKeyString != null && sortKeyString.length() >= 1){
			String s = sortKeyString.substring(0, 1).toUpperCase();

			if (s.matches("[A-Z]"))
				return s;			
		}
		return "#";
	}	
	
	/**
	 * Each contact's check mark is cleared before being set again, so contacts dropped from the
	 * selection show as unchecked. A contact counts as picked when both its id and its number
	 * equal those of a selection entry. Every contact is compared with every pick.
	 */
	private void getCombineList(List<PhonePeople> contacts, List<PhonePeople> selected){
		// mDatas is always replaced with a new list. Null entries in contacts are kept in their
		// place.
		mDatas = new ArrayList<PhonePeople>();
		if(contacts != null){
			for(PhonePeople pp: contacts){
				if(pp != null){
					pp.setChecked(false);
					if(selected != null){
						for(PhonePeople selectedPerson: selected){
							if(pp.getId().equals(selectedPerson.getId()) && pp.getNumber().equals(selectedPerson.getNumber())){
								pp.setChecked(true);
							}
						}
					}
				}					
				mDatas.add(pp);
			}
		}
	}
	
	/**
	 * Objects passed in through the intent are not the ones loaded from the provider. So when
	 * contains fails, the first entry with the same id and number is removed instead. Only one
	 * entry is removed per call.
	 */
	private void deleteSelectedPerson(PhonePeople pp){
		if(mSelectedDatas != null){
			if(pp == null){
				return;
			}
			if(!mSelectedDatas.contains(pp)){
				for(int i=0; i<mSelectedDatas.size(); i++){
					if(pp.getId().equals(mSelectedDatas.get(i).getId()) && pp.getNumber().equals(mSelectedDatas.get(i).getNumber())){
						mSelectedDatas.remove(i);
						break;
					}
				}
			}else{
				mSelectedDatas.remove(pp);
			}
		}
	}
	
	/**
	 * Draws chips for contacts picked before this screen opened.
	 */
	private void initBottomLayout(){
		if(mSelectedDatas == null || mSelectedDatas.size() == 0){
			return;
		}
		for(PhonePeople pp:mSelectedDatas){
			addTextView(pp);
		}
	}
	
	/**
	 * Keyed by id plus number. A second chip with the same key replaces the earlier entry in the
	 * map.
	 */
	private HashMap<String, TextView> views = new HashMap<String, TextView>();
	TextView tvTemp = null;
	private void addTextView(final PhonePeople pp){
		String key = pp.getId()+ pp.getNumber();
		View tv = this.inflate.inflate(R.layout.phone_contact_choose_item, null);
		TextView name = (TextView) tv.findViewById(R.id.screen_name);
		name.setText(pp.getName()); 
		name.setTag(pp.getId()+ pp.getNumber());
		// Tapping a chip un-picks that contact. It drops the chip, then rebuilds mDatas from the
		// list currently shown so that the contact's check mark clears, and updates the count.
		name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetPhoneContactListActivity.this.deleteSelectedPerson(pp);
				layout_grid.removeView(v);
				getCombineList(mDatas, mSelectedDatas);
				notifyDataSetChanged();
				setTextCount();
			}
		});
		views.put(key, name);
		layout_grid.addView(name);
		// setMargins takes pixels, so the 10 here is raw pixels between chips.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) name.getLayoutParams();
        params.setMargins(10, 0, 0, 0); //left,top,right,bottom
        name.setLayoutParams(params);
        
	    // Posted 50 ms later so the scroll happens after the new chip has had a chance to be laid
	    // out, keeping the newest chip in view.
	    new Handler().postDelayed(new Runnable() 
	    {  
	         @Override  
	         public void run()   
	         {  
	        	// 滚动到最右边
	        	scrollView.arrowScroll(View.FOCUS_RIGHT);   
	         }  
	    }, 50);     
	}
	
	/**
	 * Does nothing if no chip was recorded under this contact's id plus number.
	 */
	private void removeTextView(PhonePeople pp){
		String key = pp.getId() + pp.getNumber();
		TextView tv = views.get(key);
		if(tv != null){
			layout_grid.removeView(tv);
		}
	}
	
	/**
	 * Shows the pick count on the button; it reads 邀请(0) when the selection is null or empty.
	 */
	private void setTextCount(){

		int size = 0;
		if(mSelectedDatas != null && mSelectedDatas.size() > 0){
			size = mSelectedDatas.size();
		}
		btnFinish.setText("邀请(" + size + ")");
	}
	
	/**
	 * Each local contact's normalized number is compared with every invited entry. On a match, the
	 * invited entry takes the local name and the local contact is marked for removal. The matched
	 * contacts are then removed from mLocalList and that field is returned. If either list is
	 * null, the input is returned unchanged.
	 */
	private List<PhonePeople> handleInvitedList(List<PhonePeople> tmpLocalData) {
		
		List<PhonePeople> tmpSameList;
		PhonePeople pp;
		PhonePeople invited;
		int invitedSize;
		
		if (tmpLocalData != null && mTeamInvitedList != null) {
			invitedSize = mTeamInvitedList.size();
			tmpSameList = new ArrayList<PhonePeople>();
			
			for (int m = 0; m < tmpLocalData.size(); m++) {
				
				pp = tmpLocalData.get(m);
				if (pp == null) 
					continue;
				
				for (int i = 0; i < invitedSize; ++i) {
					
					invited = mTeamInvitedList.get(i);
					if (PhonePeople.ifSameNumber(pp.getNumberFixed(), invited.getNumberFixed())) {
						invited.setName(pp.getName());
						mTeamInvitedList.set(i, invited);
						tmpSameList.add(pp);
					}
				}
			}
			
			if (tmpSameList.size() > 0) {				
				mLocalList.removeAll(tmpSameList);
			}
						
			return mLocalList;
			
		} else {
			
			return tmpLocalData;
		}
	}
	
	// 查询自身通讯录
	private List<PhonePeople> getLocalPhoneContacts(Context mContent) {

		// The query and the column fallback are the same as in getPhoneContacts. The difference is
		// that the rows go into a fresh list, which stays null when no row has a number.
		List<PhonePeople> mLocalContacts = null;

		ContentResolver resolver = mContent.getContentResolver();
		Cursor phoneCursor;
		try {
			PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME,
					Phone.NUMBER, Phone.CONTACT_ID,
					"phonebook_label" };
			phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION,
					Phone.TYPE + "=" + Phone.TYPE_MOBILE, null,
					PHONES_PROJECTION[PHONES_CONTACT_NAME_SORT_KEY]
							+ " COLLATE LOCALIZED " + "asc");
		} catch (IllegalArgumentException e) {
			PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME,
					Phone.NUMBER, Phone.CONTACT_ID, Contacts.SORT_KEY_PRIMARY };
			phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION,
					Phone.TYPE + "=" + Phone.TYPE_MOBILE, null,
					PHONES_PROJECTION[PHONES_CONTACT_NAME_SORT_KEY]
							+ " COLLATE LOCALIZED " + "asc");
		}

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				if (!StringUtils.hasText(phoneNumber)) {
					continue;
				}

				PhonePeople pp = new PhonePeople();
				pp.setId(phoneCursor.getLong(PHONES_CONTACT_ID_INDEX) + "");
				pp.setName(phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX));
				pp.setSort_key(getSortKey(phoneCursor.getString(PHONES_CONTACT_NAME_SORT_KEY)));
				pp.setNumber(phoneNumber);
				pp.setChecked(false);

				if (mLocalContacts == null) {
					mLocalContacts = new ArrayList<PhonePeople>();
				}
				mLocalContacts.add(pp);
			}
		}

		// Rebuilt from this cursor for the same reason as in getPhoneContacts: the letter strip
		// reads it later.
		indexer = new AlphabetIndexer(phoneCursor, PHONES_CONTACT_NAME_SORT_KEY, alphabet);
		startManagingCursor(phoneCursor);

		return mLocalContacts;
	}
	
	/**
	 * run loads mLocalList on a worker. success then rebuilds mDatas. When the invited list
	 * arrived, it holds the local contacts not yet invited, then a null separator, then the
	 * invited entries. Otherwise it holds all local contacts.
	 */
	private void startGetLocalContacts(final boolean isGetTeamInvitedListOK){
		
		KdTaskManager.getInstance();
		KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

			@Override
			public void success(Object data) {
				
				if (mDatas == null) 
					mDatas = new ArrayList<PhonePeople>();
				else 
					mDatas.clear();
				
				if (isGetTeamInvitedListOK) {
						
					List<PhonePeople> tmpList = handleInvitedList(mLocalList);
					if (tmpList != null && tmpList.size() > 0) {
						mDatas.addAll(tmpList);
					}
					if (mTeamInvitedList != null && mTeamInvitedList.size() > 0) {
						// This null entry separates the two groups. onItemClick ignores taps on
						// it, and getCombineList keeps it in place.
						mDatas.add(null);
						mDatas.addAll(mTeamInvitedList);	
					}
				} else {
					
					if (mLocalList != null && mLocalList.size() > 0) {
						mDatas.addAll(mLocalList);
					}
				}
				// A copy taken so that clearing the search box restores this same layout,
				// separator included.
				mAllDatas = new ArrayList<PhonePeople>(mDatas);
				
				notifyDataSetChanged();							
				LoadingDialog.getInstance().dismissLoading();
			}

			@Override
			public void run(Object data) throws AbsException {

				mLocalList = getLocalPhoneContacts(GetPhoneContactListActivity.this);
			}

			@Override
			public void fail(Object data, AbsException exception) {

				LoadingDialog.getInstance().dismissLoading();
				ToastUtils.showMessage(GetPhoneContactListActivity.this, "获取通讯录权限失败", Toast.LENGTH_LONG);
			}
		});
	}
	
	/**
	 * The local contacts load whether the request succeeds or fails. Only the flag passed to
	 * startGetLocalContacts differs. A parse error leaves mTeamInvitedList as it was, which is
	 * null on first load. The loading dialog stays up until startGetLocalContacts finishes.
	 */
	private void getTeamInvitedList(){
		
		LoadingDialog.getInstance().showLoading(GetPhoneContactListActivity.this, "请稍候", true, false);
		
		isCanLoad = false;
		HttpClientKDJsonGetPacket p = AccountBusinessPacket.getTeamInvitedList();
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, this, new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

			@Override
			public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
					
				isCanLoad = false;
				
				JSONObject json = packet.mJsonObject;
				DebugTool.info(tag, "getTeamInvitedList onSuccess == " + (json != null ? json.toString() : "json == null"));
				
				JSONArray ja = packet.mJsonArray;
				DebugTool.info(tag, "getTeamInvitedList onSuccess == " + (ja != null ? ja.toString() : "ja == null"));
				
				if (ja != null) {
					
					try {
						mTeamInvitedList = PhonePeople.listPhonePeoples(ja);
					} catch (WeiboException e) {
						e.printStackTrace();
					}
				}
				
				startGetLocalContacts(true);
			}

			@Override
			public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException exception) {
								
				isCanLoad = true;
				
				DebugTool.info(tag, "getTeamInvitedList onFail == " + exception.msg);
				ToastUtils.showMessage(GetPhoneContactListActivity.this, R.string.toast_invited_list_failed);
				
				startGetLocalContacts(false);
			}
		});
	}
	
	// 显示邀请成功后对话框提示
	private void showInviteSuccessDialog() {
		// "Over" closes the screen with RESULT_OK. "Continue" only dismisses the dialog so more
		// contacts can be invited.
		View view = LayoutInflater.from(this).inflate(R.layout.view_dialog_contact_invite_success, null);
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setView(view)
				.setPositiveButton(R.string.circle_invite_over,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								setResult(RESULT_OK);
								finish();
							}
						})
				.setNegativeButton(R.string.circle_invite_continue,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).create();
		alertDialog.show();
	}

	/**
	 * 邀请受邀人
	 * 
	 * @param teamId
	 * @param invites
	 */
	private void sendInvite(String teamId, String invites) {
		
		// With nothing to invite, a toast is shown and no request is sent.
		if (VerifyTools.isEmpty(invites)) {
			ToastUtils.showMessage(GetPhoneContactListActivity.this, getString(R.string.toast_invited_null));
			return;
		}

		DebugTool.info(tag, "受邀请人: " + invites);
		LoadingDialog.getInstance().showLoading(GetPhoneContactListActivity.this, "正在处理中...", true, false);
		
		// Disabled so that repeat taps cannot send the invite twice. Both callbacks enable it
		// again.
		btnFinish.setEnabled(false);
		
		HttpClientKDJsonPostPacket p = AccountBusinessPacket.sendInvite(teamId, invites);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, this, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

			@Override
			public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {
				
				 btnFinish.setEnabled(true);
				 
				 LoadingDialog.getInstance().dismissLoading();
				 
				 JSONObject json = packet.mJsonObject;
				 DebugTool.info(tag, "sendInvite onSuccess == " + (json != null ? json.toString() : "json == null"));
				 
				 // The response's "data" array lists the invitees who have already joined. A
				 // missing array or a parse error leaves it null, which is treated as nobody
				 // having joined.
				 List<PhonePeople> tmpHasJoinList = null;
				 if (json != null) {					
					 JSONArray ja = json.optJSONArray("data");
					 if (ja != null) {
						 try {
							tmpHasJoinList = PhonePeople.listPhonePeoples(ja);
						} catch (WeiboException e) {
							e.printStackTrace();
						}
					 }
				 }
				 
				 TrackUtil.traceEvent(GetPhoneContactListActivity.this, TrackUtil.NETWORKMODULE_INVITE_CONTACT_OK);
				 
				 TrackUtil.traceEvent(GetPhoneContactListActivity.this, TrackUtil.INVITEMODULE_INVITE, 
						 TrackUtil.KD_EVENT_LABEL_INVITE_OK);
				 TrackUtil.traceEvent(GetPhoneContactListActivity.this, TrackUtil.INVITEMODULE_INVITE, 
						 TrackUtil.KD_EVENT_LABEL_CONTACT_INVITE_OK);
				 
				 final List<PhonePeople> hasJoinList = tmpHasJoinList;
				 
				 KdTaskManager.getInstance();
				 // run updates the lists on a worker. success then clears every chip, updates the
				 // count (the selection is already empty by then) and refreshes the list before
				 // showing the dialog or finishing.
				 KdTaskManager.runInConcurrentTaskManager(hasJoinList, new TaskManager.TaskRunnable<List<PhonePeople>>() {

						@Override
						public void success(List<PhonePeople> data) {
														
							layout_grid.removeAllViews();

							setTextCount();

							// 更新
							notifyDataSetChanged();

							if (ifFromCircleInviteRoad) {
								
								showInviteSuccessDialog();
								
							} else {								
									
								ToastUtils.showMessage(GetPhoneContactListActivity.this, R.string.toast_invited_success);
								
								finish();
							}
						}

						@Override
						public void run(List<PhonePeople> tmpHasJoinList) throws AbsException {

							// 去掉邀请列表存在于当前列表的数据项
							if (mSelectedDatas != null && mSelectedDatas.size() > 0) {
								// The copy keeps the adapter's current list untouched while it is
								// edited here. Picks are removed by equals, and an empty selection
								// leaves everything as it was.
								mDatas = new ArrayList<PhonePeople>(mDatas);
								mDatas.removeAll(mSelectedDatas);
							} else {
								
								return;
							}
													
							// Invited entries are taken out so they can be re-added at the end
							// together with the new ones. When no invited list exists yet, one is
							// started and a null separator is appended, so the order stays local
							// contacts, separator, then invited entries.
							if (mTeamInvitedList != null && mTeamInvitedList.size() > 0) {
								mDatas.removeAll(mTeamInvitedList);
							} else {
								
								mTeamInvitedList = new ArrayList<PhonePeople>();
								mDatas.add(null);
							}
							
							PhonePeople pp;						
							PhonePeople joined;
							
							// 没有已加入的人，全部标记为未激活
							if (tmpHasJoinList == null || tmpHasJoinList.size() <= 0) {
								
								// Without a joined list, every pick becomes an invited entry with
								// status UN_ACTIVED.
								for (PhonePeople local : mSelectedDatas) {
									
									local.isInvited = true;
									local.activedStatus = "UN_ACTIVED";
									mTeamInvitedList.add(local);
								}
								mDatas.addAll(mTeamInvitedList);
								mSelectedDatas.clear();
								
								return;
							}
							
							// 标记已加入的受邀人
							int hasJoinSize = tmpHasJoinList.size();
							
							// Each pick is flagged invited and UN_ACTIVED. If its normalized
							// number matches any joined entry, its status becomes HAS_JOINED.
							for (int j = 0; j < mSelectedDatas.size(); j++) {
								
								pp = mSelectedDatas.get(j);
								if (pp == null)
									continue;
								
								pp.isInvited = true;
								pp.activedStatus = "UN_ACTIVED";
								
								for (int i = 0; i < hasJoinSize; ++i) {
									
									joined = tmpHasJoinList.get(i);
									if (PhonePeople.ifSameNumber(pp.getNumberFixed(), joined.getNumberFixed())) {
										pp.activedStatus = "HAS_JOINED";										
									}
								}
								mTeamInvitedList.add(pp);
							}
							mDatas.addAll(mTeamInvitedList);
							// The selection is cleared so the count drops to zero and these
							// contacts cannot be submitted again.
							mSelectedDatas.clear();
						}

						@Override
						public void fail(List<PhonePeople> data, AbsException exception) {

						}

					});
			}

			@Override
			public void onFail(int Id, HttpClientKDJsonPostPacket packet, AbsException exception) {
				 
				btnFinish.setEnabled(true);
				 
				LoadingDialog.getInstance().dismissLoading();
				 
				ToastUtils.showMessage(GetPhoneContactListActivity.this, R.string.toast_invited_failed);
				 
				DebugTool.info(tag, "sendInvite onFail == " + exception.msg); 
			}
		});
	}
	
}

/*
 * Shows one person's profile: a header with portrait, name, department or job title and focus and
 * mention buttons, four tabs (contact details, statuses, people they focus on, followers), and a
 * ListView whose rows belong to the selected tab. onCreate finds the views, then initViewsValue
 * works out the user id and network mode from intent extras, a passed AddressBook or the launch
 * URI, loads any cached user in the background, and asks the server for the user and then for the
 * friendship state. The field position holds the selected tab and indexes userRelationLayout,
 * whose order must match the OPERATION_POSITION constants; onClick, the scroll listener and
 * onRefresh all branch on it. Status and user lists are paged through PersonInfoController, which
 * supplies the current lists and fills the adapters. Contact details are fetched into addressBook
 * and shown in a list header and a bottom action bar.
 */
package com.norlavex.client.ui.fragment;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.StatusDataHelper;
import com.norlavex.client.dao.UserInfoDaoHelper;
import com.norlavex.client.data.StatusCategory;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.db.base.AbstractDataHelper;
import com.norlavex.client.domain.AddressBook;
import com.norlavex.client.domain.Picture;
import com.norlavex.client.domain.Status;
import com.norlavex.client.domain.User;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.image.ImageUtils;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.packet.address.AddressbookBusinessPacket;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.activity.MultiImagesFrameActivity;
import com.norlavex.client.ui.activity.StatusNewAct;
import com.norlavex.client.ui.adapter.UserListAdapter;
import com.norlavex.client.ui.adapter.UserTimelineAdapter;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.util.ActionBarPullToRefreshUtil;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.AsyncTaskUtils;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.FileUtils;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.PersonInfoController;
import com.norlavex.client.util.PhoneOperationUtil;
import com.norlavex.client.util.Properties;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ThirdTokenUtil;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Every clickable view on the screen, tabs included, is routed to the single onClick below, and
 * pull-to-refresh gestures arrive at onRefresh.
 */
public class PersonInfoFragmentActivity extends SwipeBackFragmentActivity
		implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Used only as the log tag in updateUserDetails.
	 */
	private final String TAG = "PersonInfoFragmentActivity";
	private PullToRefreshLayout mPullToRefreshLayout;
	private LoadingFooter mLoadingFooter;
	private ListView mListView;
	private ImageView wg_author_icon, ivAtTa, ivFocusPerson, ivMyselfTopBg;
	private TextView wg_screen_name, wg_showDept, wg_showRank;
	private ImageView imgAddV;
	private TextView txtfollowers_count, txtfriends_count, txtstatuses_count, ivBackFinish;
	private HttpManager mHttpManager;
	/**
	 * mUserid can be overwritten several times during start-up: by the userID extra, by a passed
	 * AddressBook, by the URI query, by the decoded last path segment, and finally by the id the
	 * server returns in getCurrentUser.
	 */
	private String mUserid, userName, userPortaitUrl;
	/**
	 * Kept in a field only so onDestroy can detach it from the header image view.
	 */
	private Drawable surfaceBackBg;
	private View personContactsHeader, headNullView, contactOperationView,
			vContactLine;
	/**
	 * The four tab layouts, added in initListViewHeader in the order contact, statuses, friend,
	 * followers, so index i is the tab for OPERATION_POSITION value i; setLayoutColor and
	 * onClick(userRelationLayout.get(position)) rely on that order.
	 */
	private ArrayList<LinearLayout> userRelationLayout;
	// 联系人
	private LinearLayout root_content_layout, ll_mobile_one, ll_mobile_two,
			llSendCloudMessage, contactLoadingLayout;
	private TextView tv_mobile_one, tv_mobile_two, tv_phone_one, tv_phone_two,
			tv_mail_one, tv_mail_two;
	private ImageView iv_message_one, iv_call_one, iv_message_two, iv_call_two;
	private RelativeLayout report_Layout, save_local_layout, fav_layout;
	private TextView fav_operation;
	private LinearLayout bottom_operation_layout;
	/**
	 * Shared by the address-book, showUser and friendship requests; each new request replaces the
	 * previous reference.
	 */
	private HttpClientKDJsonGetPacket recentPacket;
	/**
	 * Filled either from the local database in getLocalUserData or from the server in
	 * getCurrentUser; null until one of them succeeds, and every header method checks for that.
	 */
	User mData;
	/**
	 * Index of the selected tab, 0 to 3; it starts at 0 (contact) and changes only through
	 * initViewsValue and setLayoutColor.
	 */
	private int position;
	private final int OPERATION_POSITION_CONTACT = 0;
	private final int OPERATION_POSITION_STATUS = 1;
	private final int OPERATION_POSITION_FOCUS = 2;
	private final int OPERATION_POSITION_FOLLOWS = 3;
	/**
	 * These two fields are replaced by the controller's current lists whenever the controller has
	 * them, so after a fetch they usually refer to the controller's lists.
	 */
	private List<User> focusList;
	private List<User> followsList;
	private String groupName = null;
	/**
	 * Set only when the user id comes from the URI path; while it is non-empty, getCurrentUser
	 * looks the user up by this name instead of by id.
	 */
	private String screenName;
	private List<Status> statusList;
	private UserTimelineAdapter userTimelineAdapter;
	/**
	 * Whether the logged-in user already focuses on this person; set by getFriendship and
	 * changeFriendshipState, and used to pick the focus icon and the action of the focus button.
	 */
	private boolean hasFriendship = false;
	/**
	 * Contact details. Null means none are known yet; it comes either from the intent extra or
	 * from getEntityFromServer.
	 */
	private AddressBook addressBook = null;
	UserInfoDaoHelper userInfoDaoHelper;
	private AbstractDataHelper<Status> mDataHelper = null;
	/**
	 * An always-empty list and its adapter, set on the ListView for the contact tab so that only
	 * the header views show.
	 */
	List<User> empty = null;
	UserListAdapter emptyAdapter = null;
	private UserListAdapter userListAdapter;
	private String weChatName, weChatDomainName, weChatNetworkId;
	/**
	 * True when the HttpManager's network differs from RuntimeConfig's network, or when the URI
	 * path carries the group marker; it selects other request packets and hides cloud messaging.
	 */
	private boolean isWeChat = false;
	/**
	 * Stays 0 in this class; it is passed to the controller's first-page requests.
	 */
	private int focusCurrentCount = 0;
	/**
	 * Current favourite state of the contact; setFavStatus uses it to choose between saving and
	 * cancelling.
	 */
	private boolean bFav_status;
	/**
	 * Copy of the "step" intent extra, defaulting to COMMON; the value "fav" forces the favourite
	 * state on in loadAddressBookDetail.
	 */
	private String come_from_step = COMMON;
	/**
	 * Token from the launch URI; while it is non-empty, both back actions show the leave-app
	 * dialog instead of closing the screen.
	 */
	private String kdDoToken = null;
	private static final String COMMON = "common";
	/**
	 * Only computed outside isWeChat mode, from the home activity's isNetworkAdmin, and false when
	 * that activity is absent.
	 */
	private boolean isMeAdmin = false;
	/**
	 * Turns true after the first successful contact fetch so later taps on the contact tab do not
	 * fetch again; after a failure it stays false, so the next tap retries.
	 */
	private boolean isAddressBookRefreshed = false;
	/**
	 * Makes loadUserInformations load the portrait only once, although it runs several times per
	 * screen.
	 */
	private boolean isUserLogoRefreshed = false;

	/**
	 * The order matters: initFindViews must create the views, tab list and data helper before
	 * initViewsValue uses them, and initContactsEvents needs the views found by initContacts
	 * inside initFindViews.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHttpManager = HttpManager.getInstance();
		// Must exist before initViewsValue, which queries it through getLocalUserData.
		userInfoDaoHelper = new UserInfoDaoHelper("");
		initFindViews();
		initViewsValue();
		initViewsEvent();
		initContactsEvents();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_person_info;
	}

	/**
	 * Clearing the drawable's callback leaves it with no reference to the header image view, and
	 * PersonInfoController.clear is given this activity, which the many getInstance calls also
	 * pass.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (surfaceBackBg != null) {
			surfaceBackBg.setCallback(null);
			surfaceBackBg = null;
		}
		PersonInfoController.clear(PersonInfoFragmentActivity.this);
	}

	/**
	 * Same rule as the back text view in the header: with a URI token the leave-app dialog is
	 * shown, otherwise the normal back handling runs.
	 */
	@Override
	public void onBackPressed() {
		if (!VerifyTools.isEmpty(kdDoToken)) {
			ThirdTokenUtil.showLeaveAppDialog(PersonInfoFragmentActivity.this,
					null, kdDoToken);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
	}

	/**
	 * initListViewHeader must run after mListView is found, because it adds the headers and footer
	 * to it.
	 */
	private void initFindViews() {
		mListView = (ListView) findViewById(R.id.lv_person_info);
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.person_info_refresh_layout);
		ActionBarPullToRefreshUtil.setupPullToRefreshLayout(
				PersonInfoFragmentActivity.this,
				PersonInfoFragmentActivity.this, mPullToRefreshLayout, false);
		initListViewHeader();
	}

	public boolean isMeAdmin() {
		return isMeAdmin;
	}

	/**
	 * Builds the list headers in this order: profile header, tab bar, divider, contact header,
	 * then the loading footer. getHeaderViewsCount therefore returns 4, which the item-click and
	 * scroll code subtract or compare against. initContacts must run first because
	 * personContactsHeader is added here.
	 */
	private void initListViewHeader() {
		initContacts();
		View personInfoHeader = LayoutInflater.from(
				PersonInfoFragmentActivity.this).inflate(
				R.layout.view_include_myself_top_header, null);
		View personOperationHeader = LayoutInflater.from(
				PersonInfoFragmentActivity.this).inflate(
				R.layout.activity_personal_operation_header, null);
		View divideNullView = LayoutInflater.from(
				PersonInfoFragmentActivity.this).inflate(
				R.layout.fag_timeline_item_null_header, null);
		headNullView = divideNullView
				.findViewById(R.id.timeline_item_null_header_ll);
		// The divider is shown for the contact, friend and followers tabs and hidden only for the
		// statuses tab.
		headNullView.setVisibility(View.VISIBLE);
		contactOperationView = personOperationHeader
				.findViewById(R.id.layout_contact);
		vContactLine = personOperationHeader.findViewById(R.id.v_contact_line);
		ivMyselfTopBg = (ImageView) personInfoHeader
				.findViewById(R.id.iv_myself_top_bg);
		surfaceBackBg = ContextCompat.getDrawable(
				PersonInfoFragmentActivity.this,
				R.drawable.app_pic_background_normal);
		// setBackground exists from API 16 on; older devices need the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ivMyselfTopBg.setBackground(surfaceBackBg);
		} else {
			ivMyselfTopBg.setBackgroundDrawable(surfaceBackBg);
		}
		ivBackFinish = (TextView) personInfoHeader
				.findViewById(R.id.tv_back_finish);
		wg_author_icon = (ImageView) personInfoHeader
				.findViewById(R.id.iv_myself_portrait);
		imgAddV = (ImageView) personInfoHeader.findViewById(R.id.imgAddV);
		ivFocusPerson = (ImageView) personInfoHeader
				.findViewById(R.id.iv_focus_people);
		ivAtTa = (ImageView) personInfoHeader.findViewById(R.id.iv_at_ta);
		wg_screen_name = (TextView) personInfoHeader
				.findViewById(R.id.tv_myself_name);
		wg_showDept = (TextView) personInfoHeader
				.findViewById(R.id.tv_myself_department);
		wg_showRank = (TextView) personInfoHeader
				.findViewById(R.id.tv_myself_jobTitle);
		// The settings icon belongs to the own-profile header and is hidden on this screen.
		personInfoHeader.findViewById(R.id.iv_myself_setting).setVisibility(
				View.GONE);
		ivAtTa.setEnabled(true);
		ivAtTa.setVisibility(View.VISIBLE);
		ivFocusPerson.setVisibility(View.VISIBLE);
		// Stays disabled until getFriendship succeeds for someone other than the logged-in user.
		ivFocusPerson.setEnabled(false);
		ivBackFinish.setVisibility(View.VISIBLE);
		txtfriends_count = (TextView) personOperationHeader
				.findViewById(R.id.txtfriends_count);
		txtfollowers_count = (TextView) personOperationHeader
				.findViewById(R.id.txtfollowers_count);
		txtstatuses_count = (TextView) personOperationHeader
				.findViewById(R.id.txtstatuses_count);
		// The add order below defines the tab indexes 0 to 3 and must match the OPERATION_POSITION
		// constants.
		if (userRelationLayout == null) {
			userRelationLayout = new ArrayList<LinearLayout>();
		}
		userRelationLayout.add((LinearLayout) personOperationHeader
				.findViewById(R.id.layout_contact));
		userRelationLayout.add((LinearLayout) personOperationHeader
				.findViewById(R.id.layout_statuses));
		userRelationLayout.add((LinearLayout) personOperationHeader
				.findViewById(R.id.layout_friend));
		userRelationLayout.add((LinearLayout) personOperationHeader
				.findViewById(R.id.layout_followers));
		// Tabs stay disabled until setLayoutColor runs for the first time and enables all of them.
		for (int i = 0; i < userRelationLayout.size(); i++) {
			userRelationLayout.get(i).setEnabled(false);
		}
		mLoadingFooter = new LoadingFooter(this);
		mListView.addHeaderView(personInfoHeader);
		mListView.addHeaderView(personOperationHeader);
		// Added with isSelectable false, so the divider row cannot be clicked.
		mListView.addHeaderView(divideNullView, null, false);
		mListView.addHeaderView(personContactsHeader);
		mListView.addFooterView(mLoadingFooter.getView(), null, false);
		// Status helper for the public timeline category, shared by the timeline adapter and the
		// status detail screen opened from a row.
		mDataHelper = new StatusDataHelper(MelvenixApplication.getContext(),
				StatusCategory.publicTimeline);
	}

	/**
	 * Besides the contact header, it looks up the bottom action bar (favourite, save, share) in
	 * the activity layout and hides it until contact data is shown.
	 */
	private void initContacts() {
		personContactsHeader = LayoutInflater.from(
				PersonInfoFragmentActivity.this).inflate(
				R.layout.view_include_person_contact_header, null);
		root_content_layout = (LinearLayout) personContactsHeader
				.findViewById(R.id.root_content_layout);
		contactLoadingLayout = (LinearLayout) personContactsHeader
				.findViewById(R.id.loadingLayout);
		tv_mobile_one = (TextView) personContactsHeader
				.findViewById(R.id.tv_mobile_one);
		tv_mobile_two = (TextView) personContactsHeader
				.findViewById(R.id.tv_mobile_two);
		tv_phone_one = (TextView) personContactsHeader
				.findViewById(R.id.tv_phone_one);
		tv_phone_two = (TextView) personContactsHeader
				.findViewById(R.id.tv_phone_two);
		tv_mail_one = (TextView) personContactsHeader
				.findViewById(R.id.tv_mail_one);
		tv_mail_two = (TextView) personContactsHeader
				.findViewById(R.id.tv_mail_two);
		ll_mobile_one = (LinearLayout) personContactsHeader
				.findViewById(R.id.ll_mobile_one);
		ll_mobile_two = (LinearLayout) personContactsHeader
				.findViewById(R.id.ll_mobile_two);
		llSendCloudMessage = (LinearLayout) personContactsHeader
				.findViewById(R.id.rl_send_cloud_message);
		iv_message_one = (ImageView) personContactsHeader
				.findViewById(R.id.iv_message_one);
		iv_message_two = (ImageView) personContactsHeader
				.findViewById(R.id.iv_message_two);
		iv_call_one = (ImageView) personContactsHeader
				.findViewById(R.id.iv_call_one);
		iv_call_two = (ImageView) personContactsHeader
				.findViewById(R.id.iv_call_two);

		bottom_operation_layout = (LinearLayout) findViewById(R.id.bottom_operation_layout);
		bottom_operation_layout.setVisibility(View.GONE);
		fav_layout = (RelativeLayout) findViewById(R.id.fav_layout);
		save_local_layout = (RelativeLayout) findViewById(R.id.save_local_layout);
		report_Layout = (RelativeLayout) findViewById(R.id.report_Layout);
		fav_operation = (TextView) findViewById(R.id.fav_operation);
	}

	/**
	 * Called from initViewsValue after addressBook may have been read from the intent. A contact
	 * passed in is shown at once, with no network request. come_from_step is read first because
	 * loadAddressBookDetail checks it.
	 */
	private void initContactsValue() {
		if (isWeChat) {
			llSendCloudMessage.setVisibility(View.GONE);
		}
		come_from_step = getIntent().getStringExtra("step");
		if (come_from_step == null) {
			come_from_step = COMMON;
		}
		if (addressBook != null) {
			loadAddressBookDetail();
			showContactHeaderOrNot(View.VISIBLE);
			contactLoadingLayout.setVisibility(View.GONE);
			bottom_operation_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only the second office phone text and the action icons are wired; the mobile number texts
	 * have no click handler.
	 */
	private void initContactsEvents() {
		fav_layout.setOnClickListener(PersonInfoFragmentActivity.this);
		save_local_layout.setOnClickListener(PersonInfoFragmentActivity.this);
		report_Layout.setOnClickListener(PersonInfoFragmentActivity.this);
		tv_phone_one.setOnClickListener(PersonInfoFragmentActivity.this);
		tv_phone_two.setOnClickListener(PersonInfoFragmentActivity.this);
		iv_message_one.setOnClickListener(PersonInfoFragmentActivity.this);
		iv_message_two.setOnClickListener(PersonInfoFragmentActivity.this);
		iv_call_one.setOnClickListener(PersonInfoFragmentActivity.this);
		iv_call_two.setOnClickListener(PersonInfoFragmentActivity.this);
		llSendCloudMessage.setOnClickListener(PersonInfoFragmentActivity.this);
	}

	/**
	 * Team users and an offline device skip the request and just hide the loading row and the
	 * bottom bar. isWeChat picks which address-book packet is built. The callback updates the
	 * contact UI only when position is still the contact tab, since the user may have switched
	 * tabs while the request ran.
	 */
	private void getEntityFromServer(final String userId) {
		boolean isTeamUser = false;
		contactLoadingLayout.setVisibility(View.VISIBLE);
		if (null != mData && mData.getTeamUser()) {
			isTeamUser = true;
		}
		if (NetworkUtils.isNetConnect(PersonInfoFragmentActivity.this)
				&& !isTeamUser) {
			if (isWeChat) {
				recentPacket = AddressbookBusinessPacket
						.getWeixinAddressBookEntityById(userId);
			} else {
				recentPacket = AddressbookBusinessPacket
						.getAddressBookEntityById(userId);
			}
			// A final copy is needed because the anonymous callback cannot read the non-final
			// local isTeamUser.
			final boolean teamUser = isTeamUser;
			mHttpManager.getConcurrentEngineManager().putHttpEngine(
					recentPacket, MelvenixApplication.getContext(),
					new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

						@Override
						public void onFail(int Id,
								HttpClientKDJsonGetPacket mPacket,
								AbsException e) {
							contactLoadingLayout.setVisibility(View.GONE);
							// The failure toast is skipped when contact data is already on screen,
							// for example from the intent extra.
							if (addressBook == null) {
								ToastUtils.showMessage("获取联系方式失败", Toast.LENGTH_SHORT);
							}
						}

						@Override
						public void onSuccess(int Id,
								HttpClientKDJsonGetPacket mPacket) {
							contactLoadingLayout.setVisibility(View.GONE);
							isAddressBookRefreshed = true;
							try {
								JSONObject json = mPacket.mJsonObject;
								// The response is turned into a string through
								// NBSJSONObjectInstrumentation.toString and parsed by AddressBook;
								// a WeiboException from that parse is reported as an unknown user.
								addressBook = AddressBook
										.constructAddressBook(!(json instanceof JSONObject)
												? json.toString()
												: NBSJSONObjectInstrumentation.toString(json));
								loadAddressBookDetail();
								if (position == OPERATION_POSITION_CONTACT) {
									setLayoutColor(OPERATION_POSITION_CONTACT);
									mPullToRefreshLayout.setEnabled(false);
									bottom_operation_layout
											.setVisibility(View.VISIBLE);
									showContactHeaderOrNot(View.VISIBLE);
								}
							} catch (WeiboException e) {
								ToastUtils.showMessage("该用户不存在", Toast.LENGTH_SHORT);
								e.printStackTrace();
							}
							if (teamUser) {
								hideContacts();
							}
						}
					});
		} else {
			hideContacts();
		}
	}

	/**
	 * Only the loading row and the bottom bar are hidden; root_content_layout keeps its
	 * visibility.
	 */
	private void hideContacts() {
		contactLoadingLayout.setVisibility(View.GONE);
		bottom_operation_layout.setVisibility(View.GONE);
	}

	/**
	 * Requires a non-null addressBook. At most two entries per field are shown: with three mobile
	 * numbers, the first goes to ll_mobile_one, the second to ll_mobile_two, and the third is
	 * ignored. Second rows are made visible when present but never hidden again, and the first
	 * phone and email rows only get text.
	 */
	private void loadAddressBookDetail() {
		if (addressBook.mobile_arry != null && addressBook.mobile_arry.length > 0) {
			ll_mobile_one.setVisibility(View.VISIBLE);
			tv_mobile_one.setText(addressBook.mobile_arry[0]);
			if (addressBook.mobile_arry.length > 1) {
				ll_mobile_two.setVisibility(View.VISIBLE);
				tv_mobile_two.setText(addressBook.mobile_arry[1]);
			}
		}

		if (addressBook.phone_array != null && addressBook.phone_array.length > 0) {
			tv_phone_one.setText(addressBook.phone_array[0]);
			if (addressBook.phone_array.length > 1) {
				tv_phone_two.setVisibility(View.VISIBLE);
				tv_phone_two.setText(addressBook.phone_array[1]);
			}
		}

		if (addressBook.email_arry != null && addressBook.email_arry.length > 0) {
			tv_mail_one.setText(addressBook.email_arry[0]);
			if (addressBook.email_arry.length > 1) {
				tv_mail_two.setVisibility(View.VISIBLE);
				tv_mail_two.setText(addressBook.email_arry[1]);
			}
		}
		// A screen opened from the favourites list ("step" extra "fav") treats the contact as already
		// collected, whatever the server's collect flag says.
		if ("fav".equals(come_from_step)) {
			bFav_status = true;
		} else {
			bFav_status = addressBook.collect;
		}
		// Called last so the favourite icon matches the state just chosen.
		setFavBtnStatus();
	}

	/**
	 * Resolves who is shown, in order: intent extras, then a passed AddressBook (which overrides
	 * id, name and portrait), then the network mode, then the launch URI query (which overrides
	 * mUserid and position). A blank id after all that falls through to parsing the URI path.
	 */
	private void initViewsValue() {
		empty = new ArrayList<User>();
		focusList = new ArrayList<User>();
		followsList = new ArrayList<User>();
		statusList = new ArrayList<Status>();
		mUserid = getIntent().getStringExtra(Properties.userID);
		userName = getIntent().getStringExtra("userName");
		userPortaitUrl = getIntent().getStringExtra("profileImageURL");
		groupName = getIntent().getStringExtra(Properties.groupName);
		addressBook = (AddressBook) getIntent().getSerializableExtra(
				Properties.userStatus);
		if (addressBook != null) {
			mUserid = addressBook.userid;
			userName = addressBook.name;
			userPortaitUrl = addressBook.ProfileImageURL;
		}
		// isWeChat is true when HttpManager's network does not equal RuntimeConfig's network; the
		// adapters and packet choices below depend on it.
		isWeChat = !HttpManager.getInstance().getNetwork()
				.equals(RuntimeConfig.getNetwork());
		weChatDomainName = getIntent().getStringExtra("weChatDomainName");
		weChatNetworkId = getIntent().getStringExtra("weChatNetworkId");
		weChatName = getIntent().getStringExtra("weChatName");

		if (!isWeChat) {
			isMeAdmin = HomeFragmentActivity.mHomeFragmentActivity != null ? HomeFragmentActivity.mHomeFragmentActivity
					.isNetworkAdmin() : false;
		}
		// Must run after addressBook is read from the intent.
		initContactsValue();

		Uri uri = getIntent().getData();
		// A launch URI replaces mUserid even with null, so a URI without a userId parameter sends
		// control to the path-segment branch below.
		if (uri != null) {
			kdDoToken = uri.getQueryParameter("token");
			mUserid = uri.getQueryParameter("userId");
			String type = uri.getQueryParameter("type");
			// Only type "status" opens the statuses tab; any other value, or none, opens the
			// contact tab.
			position = "status".equals(type) ? OPERATION_POSITION_STATUS
					: OPERATION_POSITION_CONTACT;
			// Missing parameters are only traced as SSO errors; start-up continues.
			if (VerifyTools.isEmpty(mUserid)) {
				TrackUtil.traceEvent(PersonInfoFragmentActivity.this,
						TrackUtil.SSO_ERROR,
						TrackUtil.KD_EVENT_SSO_ERROR_LABEL_USER_ID_EMPTY_PROFILE);
			}
			if (VerifyTools.isEmpty(type)) {
				TrackUtil.traceEvent(PersonInfoFragmentActivity.this,
						TrackUtil.SSO_ERROR,
						TrackUtil.KD_EVENT_SSO_ERROR_LABEL_TYPE_EMPTY_ROFILE);
			}
		}

		// All three adapters take the isWeChat value known now; the path-segment branch updates
		// them if it switches the mode.
		emptyAdapter = new UserListAdapter(PersonInfoFragmentActivity.this,
				mListView, empty, isWeChat);
		userListAdapter = new UserListAdapter(PersonInfoFragmentActivity.this,
				mListView, focusList, isWeChat);
		userTimelineAdapter = new UserTimelineAdapter(
				PersonInfoFragmentActivity.this, statusList, mDataHelper, null);
		userTimelineAdapter.setWeChatParams(isWeChat, weChatName,
				weChatNetworkId, weChatDomainName);

		// Example: opened with only a userID extra, addressBook is null and screenName is still
		// null at this point, so the statuses tab is chosen. With an AddressBook extra, position
		// stays at the contact tab unless the URI set it.
		if (mUserid != null && mUserid.trim().length() > 0) {
			mListView.setAdapter(emptyAdapter);
			getLocalUserData(mUserid);
			if (addressBook == null && screenName == null) {
				position = OPERATION_POSITION_STATUS;
			}
			// Calling onClick directly selects the tab and starts its first load, even though the
			// tab listeners are registered later in initViewsEvent.
			onClick(userRelationLayout.get(position));
		} else {
			// An UnsupportedEncodingException leaves param as the empty string.
			String param = "";
			try {
				param = URLDecoder.decode(getIntent().getData()
						.getLastPathSegment(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}

			// The group marker must appear after the first character. The split must give exactly
			// 4 parts: user id, WeChat name, network id and domain. Any other count leaves mUserid
			// null and closes the screen.
			if (param.indexOf(Properties.isGroupId) > 0) {
				// String.split treats the marker as a regular expression.
				String[] params = param.split(Properties.isGroupId);
				if (params.length == 4) {
					mUserid = params[0];
					weChatName = params[1];
					weChatNetworkId = params[2];
					weChatDomainName = params[3];
					isWeChat = true;
					// Switches the shared HttpManager network to the parsed domain, which affects
					// the requests made from here on.
					HttpManager.getInstance().setNetWork(weChatDomainName);
					emptyAdapter.setIsWeChat(isWeChat);
					userListAdapter.setIsWeChat(isWeChat);
					userTimelineAdapter.setWeChatParams(isWeChat, weChatName,
							weChatNetworkId, weChatDomainName);
				}
			} else {
				// Without the marker, the whole decoded segment is used as the id, and the admin
				// flag is computed as in the extras path.
				mUserid = param;
				isMeAdmin = HomeFragmentActivity.mHomeFragmentActivity != null ? HomeFragmentActivity.mHomeFragmentActivity
						.isNetworkAdmin() : false;
			}

			if (mUserid == null) {
				ToastUtils.showMessage("该用户不存在", Toast.LENGTH_SHORT);
				finish();
				return;
			}
			mListView.setAdapter(emptyAdapter);
			// The raw id is shown as a placeholder name and kept in screenName, so getCurrentUser
			// looks the user up by name. getCurrentUser(true) then selects the contact tab once
			// the server returns the real id.
			wg_screen_name.setText(mUserid);
			screenName = mUserid;
			position = OPERATION_POSITION_CONTACT;
			getCurrentUser(true);
		}
	}

	/**
	 * The run callback performs the database lookup and success then updates the views: a cached
	 * record with an id fills the whole header, otherwise the name and portrait from the intent
	 * are shown. The server is queried afterwards in both cases. fail does nothing, so a failing
	 * lookup also skips the server refresh.
	 */
	private void getLocalUserData(final String userId) {
		KdTaskManager.runInConcurrentTaskManager(null,
				new TaskManager.TaskRunnable<Object>() {

					@Override
					public void success(Object agrs) {
						if (mData != null
								&& !Utils.isEmptyString(mData.getId())) {
							loadUserInformations();
						} else {
							loadTitleDetail();
						}
						getCurrentUser(false);
					}

					@Override
					public void run(Object agrs) throws AbsException {
						mData = userInfoDaoHelper.query(userId);
					}

					@Override
					public void fail(Object agrs, AbsException e) {
					}
				});
	}

	/**
	 * The argument is the current state, not the target: false sends saveAddressbookFav and true
	 * sends cancelAddressbookFav. Example: with bFav_status false, a successful save flips it to
	 * true, shows the saved toast and swaps the icon. The field changes only on success. The
	 * caller must ensure addressBook is non-null, and the progress dialog is dismissed on both
	 * outcomes.
	 */
	private void setFavStatus(final boolean b_FavStatus) {
		final ProgressDialog progressDialog = new ProgressDialog(
				PersonInfoFragmentActivity.this);
		progressDialog.setMessage("正在操作...");
		progressDialog.show();
		HttpClientKDJsonPostPacket favPacket = null;
		if (!b_FavStatus) {
			favPacket = AddressbookBusinessPacket.saveAddressbookFav(addressBook
					.getId());
		} else {
			favPacket = AddressbookBusinessPacket
					.cancelAddressbookFav(addressBook.getId());
		}
		mHttpManager.getConcurrentEngineManager().putHttpEngine(
				favPacket,
				MelvenixApplication.getContext(),
				new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

					@Override
					public void onFail(int Id, HttpClientKDJsonPostPacket mPacket,
							AbsException e) {
						progressDialog.dismiss();
						ToastUtils.show_net_prompt(PersonInfoFragmentActivity.this,
								getString(R.string.conn_timeout));
					}

					@Override
					public void onSuccess(int Id, HttpClientKDJsonPostPacket mPacket) {
						bFav_status = !bFav_status;
						progressDialog.dismiss();
						if (bFav_status) {
							ToastUtils.showMessage("收藏成功", Toast.LENGTH_SHORT);
						} else {
							ToastUtils.showMessage("取消收藏成功", Toast.LENGTH_SHORT);
						}
						setFavBtnStatus();
					}
				});

	}

	/**
	 * setCompoundDrawables draws a drawable at its own bounds, so the bounds are set to the
	 * minimum size first; without them the icon would have empty bounds.
	 */
	private void setFavBtnStatus() {
		int currentResId = R.drawable.person_btn_collect_down;
		if (!bFav_status) {
			currentResId = R.drawable.person_btn_collect_normal;
		}
		Drawable d = getResources().getDrawable(currentResId);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());// 调整图标位置
		fav_operation.setCompoundDrawables(d, null, null, null);
	}

	@SuppressWarnings("deprecation")
	private void initViewsEvent() {
		wg_author_icon.setOnClickListener(PersonInfoFragmentActivity.this);
		ivFocusPerson.setOnClickListener(PersonInfoFragmentActivity.this);
		ivAtTa.setOnClickListener(PersonInfoFragmentActivity.this);
		for (int i = 0; i < userRelationLayout.size(); i++) {
			userRelationLayout.get(i).setOnClickListener(
					PersonInfoFragmentActivity.this);
		}
		/**
		 * 返回
		 */
		ivBackFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if (!VerifyTools.isEmpty(kdDoToken)) {
					ThirdTokenUtil.showLeaveAppDialog(
							PersonInfoFragmentActivity.this, null, kdDoToken);
				} else {
					finish();
				}
			}
		});
		// Acts only on the statuses tab. The list position includes the four header views, so it
		// is shifted by getHeaderViewsCount: row 6 becomes status index 2, and taps on headers
		// give negative indexes and are ignored. The parameter shadows the field, hence the
		// qualified field access.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (PersonInfoFragmentActivity.this.position == OPERATION_POSITION_STATUS
						&& position - mListView.getHeaderViewsCount() >= 0) {
					Status status = (Status) userTimelineAdapter
							.getItem(position - mListView.getHeaderViewsCount());
					ActivityIntentTools.gotoTimelineBodyActivity(
							PersonInfoFragmentActivity.this, status,
							TimeLineBodyFragmentActivity.FROM_TYPE_TIMELINE_ITEM,
							mDataHelper, isWeChat, weChatNetworkId,
							weChatName);
				}
			}
		});

		// Runs on every scroll event and serves as both the pull-to-refresh gate and the paging
		// trigger.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// On the contact tab, any running refresh indicator is ended and pull-to-refresh
				// stays off.
				if (position == OPERATION_POSITION_CONTACT) {
					mPullToRefreshLayout.setRefreshComplete();
					mPullToRefreshLayout.setEnabled(false);
				} else {
					ActionBarPullToRefreshUtil
							.setPullToRefreshStateOnScroll(
									PersonInfoFragmentActivity.this, view,
									firstVisibleItem, mPullToRefreshLayout);
				}
				// No new page is requested while one is loading or after the footer reports the
				// end.
				if (mLoadingFooter.getState() == LoadingFooter.State.Loading
						|| mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
					return;
				}
				// 判断是否滚动到底部
				/*
				 * 0 第一个列表位置 ， visibleItemCount 前面可以看见的个数 , totalItemCount 列表总个数
				 */
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount != 0
						&& totalItemCount != mListView.getHeaderViewsCount()
								+ mListView.getFooterViewsCount()) {
					// Reached when the last row is visible and the list holds more than the 4
					// headers plus the footer. Example: first visible 10, visible 6, total 16
					// gives 16 >= 16 and 16 != 5, so the next page of the current tab is
					// requested.
					if (userListAdapter.getCount() > 0
							|| userTimelineAdapter.getCount() > 0) {
						// The next page of 20 focused users starts at the number already loaded,
						// so with 40 loaded the request starts at offset 40.
						if (PersonInfoFragmentActivity.this.position == OPERATION_POSITION_FOCUS) { // 好友
							focusList = PersonInfoController.getInstance(
									PersonInfoFragmentActivity.this)
									.getCurrentUserFocus();
							if (focusList != null) {
								PersonInfoController.getInstance(
										PersonInfoFragmentActivity.this)
										.getRemoteFocus(
												mUserid,
												20,
												focusList.size(),
												1,
												focusList,
												userListAdapter,
												mLoadingFooter,
												mPullToRefreshLayout);
							}
						} else if (PersonInfoFragmentActivity.this.position == OPERATION_POSITION_FOLLOWS) { // 粉丝
							// The follower offset is likewise the number of followers already
							// loaded.
							followsList = PersonInfoController.getInstance(
									PersonInfoFragmentActivity.this)
									.getCurrentUserFollows();
							if (followsList != null) {
								PersonInfoController.getInstance(
										PersonInfoFragmentActivity.this)
										.getRemoteFollows(
												mUserid,
												followsList.size(),
												1,
												followsList,
												userListAdapter,
												mLoadingFooter,
												mPullToRefreshLayout);
							}
						} else if (PersonInfoFragmentActivity.this.position == OPERATION_POSITION_STATUS) { // 微博
							// The page number is the loaded count divided by 20, plus 1, in
							// integer arithmetic: 40 statuses give page 3, and 45 statuses also
							// give page 3.
							statusList = PersonInfoController.getInstance(
									PersonInfoFragmentActivity.this)
									.getCurrentStatusList();
							if (statusList != null) {
								PersonInfoController.getInstance(
										PersonInfoFragmentActivity.this)
										.getRemoteStatus(
												mUserid,
												statusList.size()
														/ 20 + 1,
												statusList, 1,
												userTimelineAdapter,
												mLoadingFooter,
												mPullToRefreshLayout);
							}
						}
					}

				}
			}
		});
	}

	/**
	 * Header fields from a known contact are shown at once. Offline, only a toast is shown and
	 * nothing is requested. Otherwise the user is looked up by id, or by screenName when that is
	 * set. On success the header is rebuilt, the user is saved, and the friendship check follows;
	 * an unknown user closes the screen 300 ms later instead of at once.
	 */
	private void getCurrentUser(final boolean isFromAtPerson) {
		if (addressBook != null) {
			wg_screen_name.setText(addressBook.name);
			wg_showRank.setText(addressBook.jobTitle);
			wg_showDept.setText(addressBook.department);
		} 
		if (!NetworkUtils.isNetConnect(PersonInfoFragmentActivity.this)) {
			ToastUtils.showMessage(PersonInfoFragmentActivity.this,
					R.string.no_connection);
		} else {
			if (isFromAtPerson) {
				contactLoadingLayout.setVisibility(View.VISIBLE);
			}
			mPullToRefreshLayout.setRefresh(true);
			// mUserid must be non-null here; both branches of initViewsValue ensure that before
			// calling.
			mUserid = mUserid.trim();
			if (VerifyTools.isEmpty(screenName)) {
				recentPacket = AccountBusinessPacket.showUser(mUserid);
			} else {
				recentPacket = AccountBusinessPacket.showUser("", screenName);
			}
			mHttpManager.getConcurrentEngineManager().putHttpEngine(
					recentPacket,
					MelvenixApplication.getContext(),
					new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

						@Override
						public void onFail(int Id, HttpClientKDJsonGetPacket mPacket,
								AbsException e) {
							mPullToRefreshLayout.setRefreshComplete();
							if (isFromAtPerson) {
								contactLoadingLayout.setVisibility(View.GONE);
							}
							// The failure is cast to WeiboException; only error code 40008 closes
							// the screen, and other failures just end the refresh indicator.
							if (e != null
									&& ((WeiboException) e).code == 40008) {
								ToastUtils.showMessage("该用户不存在", Toast.LENGTH_LONG);
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										finish();
									}
								}, 300);
							}
						}

						@Override
						public void onSuccess(int Id, HttpClientKDJsonGetPacket mPacket) {
							try {
								mData = new User(mPacket.mJsonObject);
								// In the path-segment case mUserid held the raw path text;
								// replacing it with the server id makes the tab loads and the
								// friendship check use the real id.
								mUserid = mData.getId();
								loadUserInformations();
								if (isFromAtPerson) {
									// Only the path-segment start passes true; its tab load waits
									// until the real id is known.
									onClick(userRelationLayout
											.get(PersonInfoFragmentActivity.this.position));
								}

								// Runs after the header is filled; updateUserDetails stores mData
								// and then reloads the header once more.
								updateUserDetails();
								if (mData.getTeamUser()) {
									hideContacts();
								}
								getFriendship();
							} catch (WeiboException e) {
								ToastUtils.showMessage("该用户不存在", Toast.LENGTH_SHORT);
								if (isFromAtPerson) {
									contactLoadingLayout.setVisibility(View.GONE);
								}
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										finish();
									}
								}, 300);
							}
						}
					});
		}

	}

	/**
	 * Asks whether the logged-in user focuses on mUserid. The response text is searched for the
	 * substring "true" anywhere in it. This callback also ends the refresh indicator started in
	 * getCurrentUser. On the own profile the focus and mention buttons are hidden instead of
	 * enabled.
	 */
	private void getFriendship() {
		mUserid = mUserid.trim();
		String user_uid = UserPrefs.getUser().getId();
		recentPacket = AccountBusinessPacket.existsFriendship(user_uid, mUserid);
		mHttpManager.getConcurrentEngineManager().putHttpEngine(
				recentPacket,
				MelvenixApplication.getContext(),
				new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

					@Override
					public void onFail(int Id, HttpClientKDJsonGetPacket mPacket,
							AbsException e) {
						mPullToRefreshLayout.setRefreshComplete();
					}

					@Override
					public void onSuccess(int Id, HttpClientKDJsonGetPacket mPacket) {
						mPullToRefreshLayout.setRefreshComplete();
						JSONObject json = mPacket.mJsonObject;
						String jsonString = !(json instanceof JSONObject) ? json.toString()
								: NBSJSONObjectInstrumentation.toString(json);
						hasFriendship = -1 != jsonString.indexOf("true");
						if (!mUserid.equals(UserPrefs.getUser().getId())) {
							ivFocusPerson.setEnabled(true);
							ivAtTa.setEnabled(true);
							ivFocusPerson
									.setImageResource(hasFriendship ? R.drawable.person_btn_cancel_focus_normal
											: R.drawable.person_btn_focus_normal);
						} else {
							ivFocusPerson.setVisibility(View.GONE);
							ivAtTa.setVisibility(View.GONE);
						}
					}
				});

	}

	/**
	 * shouldFocus true creates the friendship and false destroys it; onClick passes the negation
	 * of hasFriendship. The state and icon change only on success, so after a failure the button
	 * still shows the old state.
	 */
	private void changeFriendshipState(final boolean shouldFocus,
			final String userId) {
		HttpClientKDJsonPostPacket postPacket = shouldFocus ? AccountBusinessPacket
				.createFriendship(userId)
				: AccountBusinessPacket.destroyFriendship(userId);

		mHttpManager.getConcurrentEngineManager().putHttpEngine(
				postPacket,
				MelvenixApplication.getContext(),
				new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

					@Override
					public void onFail(int Id, HttpClientKDJsonPostPacket mPacket,
							AbsException e) {
						ToastUtils.showMessage(shouldFocus ? R.string.user_friendship_fail
								: R.string.user_cancel_friendship_fail, Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(int Id, HttpClientKDJsonPostPacket mPacket) {
						setFriendshipState(shouldFocus);
						ivFocusPerson
								.setImageResource(shouldFocus ? R.drawable.person_btn_cancel_focus_normal
										: R.drawable.person_btn_focus_normal);
						ToastUtils.showMessage(shouldFocus ? R.string.user_friendship_success
								: R.string.user_cancel_friendship_success, Toast.LENGTH_SHORT);
					}
				});

	}

	/**
	 * Public setter; the success callback of changeFriendshipState goes through it.
	 */
	public void setFriendshipState(boolean state) {
		hasFriendship = state;
	}

	/**
	 * Stores the user just read by getCurrentUser (mData) in the background, then reloads the
	 * header.
	 */
	private void updateUserDetails() {
		// doInBackground runs off the UI thread and returns the same mData object it saved, so
		// onPostExecute reloads the header only when mData was non-null.
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Integer, User>() {

			@Override
			protected User doInBackground(Void... params) {
				userInfoDaoHelper.updateUserDetail(mData);
				DebugTool.info(TAG, "Updated the info for user=" + mUserid);
				return mData;
			}

			@Override
			protected void onPostExecute(User result) {
				if (result != null) {
					loadUserInformations();
				}
			}

		}, new Void[0]);
	}

	/**
	 * Does nothing while mData is null. It can run up to three times per screen (cached record,
	 * server response, after saving), but the portrait is requested only on the first run; it is
	 * resized to 180 before loading.
	 */
	private void loadUserInformations() {
		if (mData != null) {
			wg_screen_name.setText(mData.getScreenName());
			wg_author_icon.setTag(mUserid);
			if (!isUserLogoRefreshed) {
				userPortaitUrl = mData.profileImageUrl;
				String userLogoUrl = ImageLoaderUtils.getResizeUrl(mData.profileImageUrl, 180);
				ImageLoaderUtils.displayImage(userLogoUrl, wg_author_icon,
						R.drawable.common_img_userpic_normal, false,
						12);
				isUserLogoRefreshed = true;
			}
			wg_showDept.setVisibility(View.VISIBLE);
			// On the default network, the job title and department are shown; otherwise the job
			// row is hidden and the company name takes the department's place.
			if (MelvenixApplication.isDefaultNetwork) {
				wg_showRank.setVisibility(View.VISIBLE);
				wg_showRank.setText(Utils.isEmptyString(mData.getJob_title()) ? ""
						: mData.getJob_title().trim());
				if (isWeChat) {
					wg_showDept
							.setText(Utils.isEmptyString(mData.getDepartment()) ? ""
									: mData.getDepartment().trim());
				} else {
					wg_showDept.setText(Utils.isEmptyString(mData.getDepartment()) ? ""
							: mData.getDepartment().trim());
				}
			} else {
				wg_showRank.setVisibility(View.GONE);
				wg_showDept
						.setText(Utils.isEmptyString(mData.getCompanyName()) ? ""
								: mData.getCompanyName().trim());
			}
			// Focus and mention buttons are shown only for other users; the icon follows
			// hasFriendship, which may still be false before getFriendship returns.
			if (!mUserid.equals(UserPrefs.getUser().getId())) {
				ivFocusPerson.setVisibility(View.VISIBLE);
				ivAtTa.setVisibility(View.VISIBLE);
				ivFocusPerson
						.setImageResource(hasFriendship ? R.drawable.person_btn_cancel_focus_normal
								: R.drawable.person_btn_focus_normal);
			} else {
				ivFocusPerson.setVisibility(View.GONE);
				ivAtTa.setVisibility(View.GONE);
			}
			User userVO = mData;
			imgAddV.setVisibility(View.GONE);
			// A team user on the default network gets the blue badge, has the department replaced
			// by the team label, loses the contact tab, and is switched to the statuses tab. This
			// happens on every call, but the statuses case fetches only while its list is empty.
			if (MelvenixApplication.isDefaultNetwork && userVO.getTeamUser()) {// 团队用户，显示团队认证
				imgAddV.setBackgroundResource(R.drawable.icon_v_blue);
				imgAddV.setVisibility(View.VISIBLE);
				wg_showDept.setText(R.string.user_team_user_style);
				contactOperationView.setVisibility(View.GONE);
				vContactLine.setVisibility(View.GONE);
				onClick(userRelationLayout.get(OPERATION_POSITION_STATUS));
			}
			// The yellow community badge needs the user's community flag, plus either isWeChat
			// mode or a current home network whose type is COMMUNITY, compared case-insensitively.
			if (isWeChat) {
				if (userVO.isCommunityUser()) {
					imgAddV.setVisibility(View.VISIBLE);
					imgAddV.setBackgroundResource(R.drawable.icon_v_yellow);
				}
			} else {
				if (HomeFragmentActivity.mHomeFragmentActivity != null
						&& HomeFragmentActivity.mHomeFragmentActivity
								.getCurrentNetWork() != null
						&& "COMMUNITY"
								.equalsIgnoreCase(HomeFragmentActivity.mHomeFragmentActivity
										.getCurrentNetWork().getType())) {
					if (userVO.isCommunityUser()) {
						imgAddV.setVisibility(View.VISIBLE);
						imgAddV.setBackgroundResource(R.drawable.icon_v_yellow);
					}
				}
			}

			txtfriends_count.setText(String.valueOf(mData.getFriendsCount()));
			txtfollowers_count.setText(String.valueOf(mData.getFollowersCount()));
			txtstatuses_count.setText(String.valueOf(mData.getStatusesCount()));
			// Cloud messaging is hidden in isWeChat mode or when the logged-in id ends with this
			// user's id; because the test is a suffix match, logged-in "ab12" and shown "12" also
			// hide it.
			if (isWeChat || UserPrefs.getUser().getId().endsWith(mData.getId())) {
				llSendCloudMessage.setVisibility(View.GONE);
			} else {
				llSendCloudMessage.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Fallback header when no cached user exists: the name and portrait URL come from the intent
	 * extras, and an empty name leaves the current text unchanged.
	 */
	private void loadTitleDetail() {
		wg_author_icon.setTag(mUserid);
		if (StringUtils.hasText(userName)) {
			wg_screen_name.setText(userName);
		}
		String userLogoUrl = ImageLoaderUtils.getResizeUrl(userPortaitUrl, 180);
		ImageLoaderUtils.displayImage(userLogoUrl, wg_author_icon,
				R.drawable.common_img_userpic_normal, false,
				12);
	}

	/**
	 * Records the tab and recolours all four. The contact tab's first child is an ImageView icon
	 * and the other tabs' first child is a TextView count; every tab's second child is a TextView
	 * label, and the casts depend on that layout. Every call enables all tabs.
	 */
	private void setLayoutColor(int position) {
		this.position = position;
		for (int i = 0; i < userRelationLayout.size(); i++) {

			if (i == position) {
				if(position == OPERATION_POSITION_CONTACT){
					((ImageView) userRelationLayout.get(i).getChildAt(0))
							.setImageResource(R.drawable.person_btn_phone_down);
				}else{
					((TextView) userRelationLayout.get(i).getChildAt(0))
							.setTextColor(getResources().getColor(
									R.color.common_text_color_zs5_click));
				}
				((TextView) userRelationLayout.get(i).getChildAt(1))
						.setTextColor(getResources().getColor(
								R.color.common_text_color_zs5_click));
			} else {
				if (i == OPERATION_POSITION_CONTACT) {
					((ImageView) userRelationLayout.get(i).getChildAt(0))
							.setImageResource(R.drawable.selector_person_btn_phone);
				}else{
					((TextView) userRelationLayout.get(i).getChildAt(0))
							.setTextColor(getResources().getColor(
									R.color.person_main_text_color));
				}
				
				((TextView) userRelationLayout.get(i).getChildAt(1))
						.setTextColor(getResources().getColor(
								R.color.common_text_color_zs2_secondary));
			}
			userRelationLayout.get(i).setEnabled(true);
		}
	}

	/**
	 * Toggles only root_content_layout; the contact header row stays in the list.
	 */
	private void showContactHeaderOrNot(int visible) {
		root_content_layout.setVisibility(visible);
	}

	/**
	 * Besides real clicks, it is called directly with tab views by initViewsValue, getCurrentUser
	 * and loadUserInformations to switch tabs from code.
	 */
	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.fav_layout:
			// Passes the current state; setFavStatus turns it into a save or a cancel.
			if (addressBook != null) {
				setFavStatus(bFav_status);
			}
			break;
		case R.id.save_local_layout:
			PhoneOperationUtil
					.getContact_idByPhoneNum(PersonInfoFragmentActivity.this, addressBook);
			break;
		// Builds a share text with CRLF line breaks: the name, up to two mobile numbers, the first
		// office phone and the first email. Example: a name and one mobile number give two lines;
		// absent fields are left out.
		case R.id.report_Layout:
			if (addressBook != null) {
				StringBuilder sb = new StringBuilder();
				sb.append(addressBook.name + ":").append("\r\n");
				if (addressBook.mobile_arry != null
						&& addressBook.mobile_arry.length > 0) {
					sb.append("移动电话:" + addressBook.mobile_arry[0]).append(
							"\r\n");
					if (addressBook.mobile_arry.length > 1) {
						sb.append("移动电话:" + addressBook.mobile_arry[1]).append(
								"\r\n");
					}
				}

				if (addressBook.phone_array != null
						&& addressBook.phone_array.length > 0) {
					sb.append("办公电话:" + addressBook.phone_array[0]).append(
							"\r\n");
				}

				if (addressBook.email_arry != null
						&& addressBook.email_arry.length > 0) {
					sb.append("邮箱:" + addressBook.email_arry[0]);
				}
				PhoneOperationUtil.sendMessageWithContent(
						PersonInfoFragmentActivity.this, sb.toString());
			}
			break;
		// The contact is fetched only until one fetch succeeds. The empty adapter leaves just the
		// headers, with the contact header visible, and pull-to-refresh is turned off.
		case R.id.layout_contact:
			headNullView.setVisibility(View.VISIBLE);
			if (!isAddressBookRefreshed) {
				getEntityFromServer(mUserid);
			}
			setLayoutColor(OPERATION_POSITION_CONTACT);
			mPullToRefreshLayout.setEnabled(false);
			bottom_operation_layout.setVisibility(View.VISIBLE);
			showContactHeaderOrNot(View.VISIBLE);
			mListView.setAdapter(emptyAdapter);
			break;
		case R.id.layout_statuses:
			headNullView.setVisibility(View.GONE);
			mPullToRefreshLayout.setEnabled(true);
			bottom_operation_layout.setVisibility(View.GONE);
			showContactHeaderOrNot(View.GONE);
			// The controller's list wins when it has one, otherwise the field's own list is kept.
			statusList = PersonInfoController
					.getInstance(PersonInfoFragmentActivity.this)
					.getCurrentStatusList() == null ? statusList
					: PersonInfoController
							.getInstance(PersonInfoFragmentActivity.this)
							.getCurrentStatusList();
			PersonInfoController.getInstance(PersonInfoFragmentActivity.this)
					.changeToTimeline(PersonInfoFragmentActivity.this,
							mListView, userTimelineAdapter, statusList);
			// setIsPullRefresh reads position before setLayoutColor changes it, so it is true only
			// when the statuses tab was already selected, as when initViewsValue set position to
			// statuses before its direct click.
			if (statusList == null || statusList.size() == 0) {
				PersonInfoController.getInstance(PersonInfoFragmentActivity.this)
						.setIsPullRefresh(position == OPERATION_POSITION_STATUS);
				PersonInfoController.getInstance(PersonInfoFragmentActivity.this)
						.getRemoteStatus(mUserid, 1, statusList, 0,
								userTimelineAdapter, mLoadingFooter,
								mPullToRefreshLayout);
			}
			setLayoutColor(OPERATION_POSITION_STATUS);
			break;
		case R.id.layout_friend:
			headNullView.setVisibility(View.VISIBLE);
			// Unlike the statuses case, the tab is marked before its list is loaded.
			setLayoutColor(OPERATION_POSITION_FOCUS);
			mPullToRefreshLayout.setEnabled(true);
			bottom_operation_layout.setVisibility(View.GONE);
			showContactHeaderOrNot(View.GONE);
			focusList = PersonInfoController
					.getInstance(PersonInfoFragmentActivity.this)
					.getCurrentUserFocus() == null ? focusList
					: PersonInfoController
							.getInstance(PersonInfoFragmentActivity.this)
							.getCurrentUserFocus();
			PersonInfoController.getInstance(PersonInfoFragmentActivity.this)
					.changeToUser(PersonInfoFragmentActivity.this, mListView,
							userListAdapter, focusList);
			// An empty list triggers the first page: 20 users from offset 0.
			if (focusList == null || focusList.size() == 0) {
				PersonInfoController.getInstance(PersonInfoFragmentActivity.this)
						.getRemoteFocus(mUserid, 20, 0,
								focusCurrentCount, focusList, userListAdapter,
								mLoadingFooter, mPullToRefreshLayout);
			}
			break;
		case R.id.layout_followers:
			headNullView.setVisibility(View.VISIBLE);
			setLayoutColor(OPERATION_POSITION_FOLLOWS);
			mPullToRefreshLayout.setEnabled(true);
			bottom_operation_layout.setVisibility(View.GONE);
			showContactHeaderOrNot(View.GONE);
			followsList = PersonInfoController
					.getInstance(PersonInfoFragmentActivity.this)
					.getCurrentUserFollows() == null ? followsList
					: PersonInfoController
							.getInstance(PersonInfoFragmentActivity.this)
							.getCurrentUserFollows();
			PersonInfoController.getInstance(PersonInfoFragmentActivity.this)
					.changeToUser(PersonInfoFragmentActivity.this, mListView,
							userListAdapter, followsList);
			// An empty list triggers the first page from offset 0.
			if (followsList == null || followsList.size() == 0) {
				PersonInfoController.getInstance(PersonInfoFragmentActivity.this)
						.getRemoteFollows(mUserid, 0, focusCurrentCount,
								followsList, userListAdapter, mLoadingFooter,
								mPullToRefreshLayout);
			}
			break;
		// Opens the image viewer with one picture: the cached file path under FileUtils.IMAGE_PATH
		// as thumbnail and the 180-resized URL as original. Nothing happens until a user with a
		// portrait URL is known.
		case R.id.iv_myself_portrait:
			if (mData != null
					&& StringUtils
							.hasText(mData.profileImageUrl)) {
				String path = FileUtils.IMAGE_PATH
						+ ImageUtils
								.getFileNameFromUrl(mData.profileImageUrl);

				List<Picture> picList = new ArrayList<Picture>();
				Picture picture = new Picture();
				picture.thumbnail_pic = path;
				picture.original_pic = ImageLoaderUtils.getResizeUrl(mData.profileImageUrl,
						180);
				picture.contentType = "image/*";
				picList.add(picture);
				MultiImagesFrameActivity.launchActivity(
						PersonInfoFragmentActivity.this, picList, 0);
			}
			break;
		case R.id.iv_at_ta:
			// This local name shadows the field, so the fallback reads the field explicitly. The
			// name prefers the server's screen name, then the intent name, then the empty string.
			String userName = "";
			if (mData != null) {
				userName = mData.getScreenName();
			} else {
				userName = PersonInfoFragmentActivity.this.userName;
			}
			userName = userName == null ? "" : userName;
			Bundle bundle = new Bundle();
			if (isWeChat) {
				bundle.putString("shareTarget", weChatName);
			}
			bundle.putBoolean("status_person_info_at",
					true);
			bundle.putString("username", userName);
			ActivityIntentTools.gotoActivityNotFinishWithBundle(
					PersonInfoFragmentActivity.this, StatusNewAct.class, bundle);
			break;
		case R.id.iv_focus_people:
			// Passes the opposite of the current state, so the same button both focuses and
			// unfocuses.
			changeFriendshipState(!hasFriendship, mUserid);
			break;
		case R.id.rl_send_cloud_message:
			ThirdTokenUtil.sendMessage2KDdo(PersonInfoFragmentActivity.this, mUserid);
			break;
		// Each contact action checks the array length before indexing; the second-entry actions
		// need at least two entries, and a missing entry makes the tap do nothing.
		case R.id.iv_message_one:
			if (addressBook != null && addressBook.mobile_arry != null
					&& addressBook.mobile_arry.length > 0) {
				PhoneOperationUtil.sendMessage(
						PersonInfoFragmentActivity.this,
						addressBook.mobile_arry[0]);
			}
			break;
		case R.id.iv_call_one:
			if (addressBook != null && addressBook.mobile_arry != null
					&& addressBook.mobile_arry.length > 0) {
				PhoneOperationUtil.makeDial(PersonInfoFragmentActivity.this,
						addressBook.mobile_arry[0]);
			}
			break;
		case R.id.iv_message_two:
			if (addressBook != null && addressBook.mobile_arry != null
					&& addressBook.mobile_arry.length > 1) {
				PhoneOperationUtil.sendMessage(
						PersonInfoFragmentActivity.this,
						addressBook.mobile_arry[1]);
			}
			break;
		case R.id.iv_call_two:
			if (addressBook != null && addressBook.mobile_arry != null
					&& addressBook.mobile_arry.length > 1) {
				PhoneOperationUtil.makeDial(PersonInfoFragmentActivity.this,
						addressBook.mobile_arry[1]);
			}
			break;
		case R.id.tv_phone_one:
			if (addressBook != null && addressBook.phone_array != null
					&& addressBook.phone_array.length > 0) {
				PhoneOperationUtil.makeDial(PersonInfoFragmentActivity.this,
						addressBook.phone_array[0]);
			}
			break;
		case R.id.tv_phone_two:
			if (addressBook != null && addressBook.phone_array != null
					&& addressBook.phone_array.length > 1) {
				PhoneOperationUtil.makeDial(PersonInfoFragmentActivity.this,
						addressBook.phone_array[1]);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads the first page of the selected list with pull-refresh mode on: offset 0 for users,
	 * page 1 for statuses. The contact tab has no branch because pull-to-refresh is disabled
	 * there.
	 */
	@Override
	public void onRefresh() {
		if (position == OPERATION_POSITION_FOCUS) { // 好友
			PersonInfoController.getInstance(PersonInfoFragmentActivity.this)
					.setIsPullRefresh(true);
			PersonInfoController.getInstance(PersonInfoFragmentActivity.this)
					.getRemoteFocus(mUserid, 20, 0,
							focusCurrentCount, focusList, userListAdapter,
							mLoadingFooter, mPullToRefreshLayout);
		} else if (position == OPERATION_POSITION_FOLLOWS) { // 粉丝
			PersonInfoController.getInstance(PersonInfoFragmentActivity.this)
					.setIsPullRefresh(true);
			PersonInfoController.getInstance(PersonInfoFragmentActivity.this)
					.getRemoteFollows(mUserid, 0, focusCurrentCount,
							followsList, userListAdapter, mLoadingFooter,
							mPullToRefreshLayout);
		} else if (position == OPERATION_POSITION_STATUS) { // 微博
			PersonInfoController.getInstance(PersonInfoFragmentActivity.this)
					.setIsPullRefresh(true);
			PersonInfoController.getInstance(PersonInfoFragmentActivity.this)
					.getRemoteStatus(mUserid, 1, statusList, 0,
							userTimelineAdapter, mLoadingFooter,
							mPullToRefreshLayout);
		}
	}

}

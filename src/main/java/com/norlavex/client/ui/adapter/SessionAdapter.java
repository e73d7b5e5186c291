/*
 * Feeds a chat list view from a TreeMap of timestamp keys to message lists, flattening it into one
 * list where each key's messages follow a synthetic TIME entry whose text is that key formatted as
 * a date. setSessionMessage must be called before any other use, since it creates the flat list
 * and the TIME-entry pool that getCount, getItem and the lookup helpers read; both notify methods
 * rebuild the flat list from the same map. getView inflates one of four row layouts by message
 * type, tags the row's child views with the message, and hands the content and addition holders to
 * SessionMsgBodyViewBuilder. Those tags let the shared click listeners pass the right message to
 * the registered OnSessionEventListener, and let the find methods map views back to positions.
 */
package com.norlavex.client.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.CommonSession;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.ui.view.SessionMsgBodyViewBuilder;
import com.norlavex.client.util.Utils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.TreeMap;

public class SessionAdapter extends BaseAdapter {
	/**
	 * View-type ids returned by getItemViewType; they run from 0 to 3, staying below the 4 that
	 * getViewTypeCount reports, as the list view requires.
	 */
	private final int TYPE_ME = 0;
	private final int TYPE_OTHER = TYPE_ME + 1;
	private final int TYPE_SYSTEM = TYPE_OTHER + 1;
	private final int TYPE_TIME = TYPE_SYSTEM + 1;

	/**
	 * Flat list built by createKeys: for each map key in ascending order, one TIME entry and then
	 * that key's messages; list-view positions index into it.
	 */
	private ArrayList<CommonSession> mAllSessionMessages;

	/**
	 * Holds the TIME entries created during the previous rebuild; the next rebuild takes entries
	 * from here before creating new ones.
	 */
	private LinkedList<CommonSession> mCacheCommonSessions;

	private Context mContext;

	/**
	 * Map supplied by the caller; TreeMap keeps its keys ascending, so the flat list comes out in
	 * time order, and createKeys locks on it while reading.
	 */
	private TreeMap<Long, ArrayList<CommonSession>> mSessionMessagesTreeMap;
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Receives every row event; each listener below checks it for null, so events are dropped
	 * until one is set.
	 */
	private OnSessionEventListener mSessionEventListener;

	public interface OnSessionEventListener {
		void onMainContentFileClickListener(View v, CommonSession element);

		void onMainContentVideoClickListener(View v, CommonSession element);

		void onMainContentPhotoClickListener(View v, CommonSession element);

		void onMainContentClickListener(View v, CommonSession element);

		void onAdditionContentClickListener(View v, CommonSession element);

		void onHeadClickListener(View v, CommonSession element);

		boolean onMainContentLongClickListener(View v, CommonSession element);
	}

	public void setOnSessionEventListener(OnSessionEventListener listener) {
		mSessionEventListener = listener;
	}

	public SessionAdapter(Context context) {
		mContext = context;
		mOptions = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Photo, file and video clicks read the message from the keyed tag session_message_tag_key,
	 * while the other listeners read the plain tag that getView sets.
	 */
	private View.OnClickListener mPhotoClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			NBSEventTrace.onClickEvent(v);
			if (null != mSessionEventListener) {
				mSessionEventListener.onMainContentPhotoClickListener(v,
						(CommonSession) v.getTag(R.id.session_message_tag_key));
			}
		}
	};

	private View.OnClickListener mFileClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			NBSEventTrace.onClickEvent(v);
			if (null != mSessionEventListener) {
				mSessionEventListener.onMainContentFileClickListener(v,
						(CommonSession) v.getTag(R.id.session_message_tag_key));
			}
		}
	};

	private View.OnClickListener mVideoClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			NBSEventTrace.onClickEvent(v);
			if (null != mSessionEventListener) {
				mSessionEventListener.onMainContentVideoClickListener(v,
						(CommonSession) v.getTag(R.id.session_message_tag_key));
			}
		}
	};

	/**
	 * The head photo's plain tag holds the row's message, which getView resets on every bind.
	 */
	private View.OnClickListener mHeadClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			NBSEventTrace.onClickEvent(v);
			if (null != mSessionEventListener) {
				mSessionEventListener
						.onHeadClickListener(v, (CommonSession) v.getTag());
			}
		}
	};

	private View.OnClickListener mAdditionContentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTrace.onClickEvent(v);
			if (null != mSessionEventListener) {
				// Forwards only when the holder has child views, so an empty addition area raises
				// no event.
				if (((ViewGroup) v).getChildCount() > 0) {
					mSessionEventListener.onAdditionContentClickListener(v,
							(CommonSession) v.getTag());
				}
			}
		}
	};

	/**
	 * Returns the listener's answer, so the listener decides whether the long click is consumed;
	 * it returns false when there is no listener or the holder is empty.
	 */
	private View.OnLongClickListener mMainContentLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (null != mSessionEventListener) {
				ViewGroup viewGroup = (ViewGroup) v;
				if (viewGroup.getChildCount() > 0) {
					return mSessionEventListener
							.onMainContentLongClickListener(v,
									(CommonSession) v.getTag());
				}
			}
			return false;
		}
	};

	private View.OnClickListener mMainContentClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			NBSEventTrace.onClickEvent(v);
			if (null != mSessionEventListener) {
				if (((ViewGroup) v).getChildCount() > 0) {
					mSessionEventListener.onMainContentClickListener(v,
							(CommonSession) v.getTag());
				}
			}
		}
	};

	public void setSessionMessage(
			TreeMap<Long, ArrayList<CommonSession>> sessionMessagesTreeMap) {
		// The pool is replaced with an empty list, so every TIME entry built by this first rebuild
		// is newly created.
		mSessionMessagesTreeMap = sessionMessagesTreeMap;
		mAllSessionMessages = new ArrayList<CommonSession>();
		mCacheCommonSessions = new LinkedList<CommonSession>();
		createKeys();
	}

	/**
	 * Compares by identity, not equals, so only the exact instance held in the flat list matches;
	 * returns -1 when it is absent.
	 */
	public int getPosition(CommonSession session) {
		synchronized (mAllSessionMessages) {
			for (int i = 0; i < mAllSessionMessages.size(); i++) {
				if (mAllSessionMessages.get(i) == session) {
					return i;
				}
			}
			return -1;
		}
	}

	public CommonSession getCommonSession(int idx) {
		// Returns null when idx is at or past the end, e.g. idx 5 when there are 5 entries.
		if (idx < getCount()) {
			return (CommonSession) getItem(idx);
		} else {
			return null;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private int createKeys() {
		synchronized (mSessionMessagesTreeMap) {
			Long[] keys = new Long[mSessionMessagesTreeMap.size()];
			// Calling toArray on the TreeMap's key set yields the keys in ascending order.
			mSessionMessagesTreeMap.keySet().toArray(keys);
			// Size before clearing, kept so the growth count can be returned at the end.
			final int orgNum = mAllSessionMessages.size();
			mAllSessionMessages.clear();
			LinkedList<CommonSession> tempCacheCommonSessions = new LinkedList<CommonSession>();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
			Calendar calendar = Calendar.getInstance();
			// Today's start and the year's start are computed once per rebuild from the current
			// time and reused for every key.
			long todaybegin = Utils.getTodayBegin(calendar);
			long yearbegin = Utils.getYearBegin(calendar);
			Date date = new Date();

			for (int i = 0; i < keys.length; i++) {
				// Uses a pooled TIME entry when one remains; only newly created entries are
				// recorded for the next pool.
				CommonSession tempSession = mCacheCommonSessions.poll();
				if (tempSession == null) {
					tempSession = new CommonSession();
					tempSession.mType = CommonSession.MessageType.TIME;
					tempCacheCommonSessions.add(tempSession);
				}
				date.setTime(keys[i]);
				// The date pattern depends on where the key falls relative to today and this year,
				// and on the current hour and weekday.
				String strPattern = Utils.getDatePattern2(yearbegin,
						todaybegin, keys[i], calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.DAY_OF_WEEK));
				simpleDateFormat.applyPattern(strPattern);// 设置日期格式
				tempSession.mText = simpleDateFormat.format(date);
				// The key's text is stored in mId, which findPositionByView compares when an entry
				// has no service id.
				tempSession.mId = String.valueOf(keys[i]);
				mAllSessionMessages.add(tempSession);
				// The key's messages are appended in their list order, directly after its TIME
				// entry.
				mAllSessionMessages.addAll(mSessionMessagesTreeMap.get(keys[i]));
			}
			// The pool now holds only the entries created in this pass.
			mCacheCommonSessions.clear();
			mCacheCommonSessions.addAll(tempCacheCommonSessions);
			return mAllSessionMessages.size() - orgNum;
		}
	}

	/**
	 * Does the same as notifyDataSetChanged but also returns createKeys' growth count.
	 */
	public int notifyDataChanged() {
		int num = createKeys();
		super.notifyDataSetChanged();
		return num;
	}

	/**
	 * Overridden so that any refresh rebuilds the flat list from the map before the list view
	 * reads it again.
	 */
	@Override
	public void notifyDataSetChanged() {
		createKeys();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mAllSessionMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return mAllSessionMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever a rebuild shifts entries.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		CommonSession.MessageType type = mAllSessionMessages.get(position).getType();
		// ME and OTHER map to their own types and TIME to TYPE_TIME; every other message type
		// becomes TYPE_SYSTEM.
		return type == CommonSession.MessageType.ME ? TYPE_ME
				: type == CommonSession.MessageType.OTHER ? TYPE_OTHER
						: type == CommonSession.MessageType.TIME ? TYPE_TIME : TYPE_SYSTEM;
	}

	/**
	 * Checks only the rows currently attached to the list view and returns null when none matches;
	 * message rows are matched through their content holder's tag, and other rows through the
	 * row's own tag.
	 */
	public View findViewByCommonSession(AbsListView listView,
			CommonSession session) {
		View targetView = null;
		View contentView = null;
		for (int i = 0; i < listView.getChildCount(); i++) {
			View view = listView.getChildAt(i);
			if (view.getId() == R.id.session_message_me_item_root) {
				contentView = view
						.findViewById(R.id.session_message_me_contentHolder);
			} else if (view.getId() == R.id.session_message_other_item_root) {
				contentView = view
						.findViewById(R.id.session_message_other_contentHolder);
			} else {
				contentView = view;
			}

			if (contentView.getTag() == session) {
				targetView = listView.getChildAt(i);
				break;
			}
		}
		return targetView;
	}

	/**
	 * True only for ME and OTHER rows, judged by the root view's id.
	 */
	public boolean isMessageView(View view) {
		boolean isMessage = false;
		switch (view.getId()) {
		case R.id.session_message_me_item_root:
		case R.id.session_message_other_item_root:
			isMessage = true;
			break;
		}
		return isMessage;
	}

	/**
	 * Reads the message tagged on a known child of the row, then scans the flat list; it returns 0
	 * both for an unrecognised view and when no entry matches.
	 */
	public int findPositionByView(View view) {
		CommonSession session = null;
		switch (view.getId()) {
		case R.id.session_message_me_item_root: {
			session = (CommonSession) view
					.findViewById(R.id.session_message_me_photo).getTag();
		}
			break;
		case R.id.session_message_other_item_root: {
			session = (CommonSession) view
					.findViewById(R.id.session_message_other_photo).getTag();
		}
			break;
		case R.id.session_message_system_item_root: {
			session = (CommonSession) view.findViewById(
					R.id.session_message_system_textview).getTag();
		}
			break;
		case R.id.session_message_time_item_root: {
			session = (CommonSession) view.findViewById(
					R.id.session_message_time_textview).getTag();
		}
			break;
		default:
			return 0;
		}

		int findPosition = 0;

		for (int i = 0; i < mAllSessionMessages.size(); i++) {
			CommonSession tempSession = mAllSessionMessages.get(i);
			// Entries with a service id match on service id alone; entries without one match on
			// mId, so a TIME entry matches by its key text.
			if (!Utils.isEmptyString(tempSession.mServiceID)) {
				if (tempSession.mServiceID.equals(session.mServiceID)) {
					findPosition = i;
					break;
				}
			} else if (tempSession.mId.equals(session.mId)) {
				findPosition = i;
				break;
			}
		}
		return findPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonSession sessionMessage = mAllSessionMessages.get(position);
		View view = null;
		// Only message items have content holders; time and system items leave them null
		ViewGroup mContentHolder = null;
		ViewGroup mAddtionHolder = null;
		switch (getItemViewType(position)) {
		case TYPE_TIME:
			// convertView is reused only when it is the same kind of row, checked by its root id;
			// otherwise a fresh layout is inflated.
			if (convertView == null
					|| convertView.getId() != R.id.session_message_time_item_root) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.session_message_time_item, null);
			} else {
				view = convertView;
			}
			TextView time = (TextView) view
					.findViewById(R.id.session_message_time_textview);
			time.setText(sessionMessage.mText);// 赋值
			// Tagging the text view lets findPositionByView read the entry back from the row.
			time.setTag(sessionMessage);
			break;
		case TYPE_SYSTEM: {
			if (convertView == null
					|| convertView.getId() != R.id.session_message_system_item_root) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.session_message_system_item, null);
			} else {
				view = convertView;
			}
			TextView system = (TextView) view
					.findViewById(R.id.session_message_system_textview);
			// A system row shows the sender's screen name, a space, and then the message text.
			system.setText(sessionMessage.mUser.screenName + " "
					+ sessionMessage.getText());// 赋值
			system.setTag(sessionMessage);
		}
			break;
		case TYPE_ME: {
			if (convertView == null
					|| convertView.getId() != R.id.session_message_me_item_root) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.session_message_me_item, null);
				// Listeners are attached only when a row is inflated; reused rows keep them, and
				// each listener reads the current message from the tags reset below.
				view.findViewById(R.id.session_message_me_contentHolder)
						.setOnClickListener(mMainContentClickListener);
				view.findViewById(R.id.session_message_me_contentHolder)
						.setOnLongClickListener(mMainContentLongClickListener);
				view.findViewById(R.id.session_message_me_additionHolder)
						.setOnClickListener(mAdditionContentClickListener);
				view.findViewById(R.id.session_message_me_photo)
						.setOnClickListener(mHeadClickListener);
			} else {
				view = convertView;
			}
			mContentHolder = (ViewGroup) view
					.findViewById(R.id.session_message_me_contentHolder);
			mAddtionHolder = (ViewGroup) view
					.findViewById(R.id.session_message_me_additionHolder);
			ImageView mHeadImageView = (ImageView) view
					.findViewById(R.id.session_message_me_photo);// 赋值

			// Tags are reset on every bind so that a reused row reports the message it now shows.
			mHeadImageView.setTag(sessionMessage);
			mAddtionHolder.setTag(sessionMessage);
			mContentHolder.setTag(sessionMessage);

			ImageLoaderUtils.displayImage(
					ImageLoaderUtils
							.getResizeUrl(sessionMessage.mUser.profileImageUrl),
					mHeadImageView, R.drawable.portrait, false, 12);
		}
			break;
		// OTHER and any unmatched view type use the other-user layout, which also shows the
		// sender's name.
		case TYPE_OTHER:
		default: {
			if (convertView == null
					|| convertView.getId() != R.id.session_message_other_item_root) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.session_message_other_item, null);
				view.findViewById(R.id.session_message_other_contentHolder)
						.setOnClickListener(mMainContentClickListener);
				view.findViewById(R.id.session_message_other_contentHolder)
						.setOnLongClickListener(mMainContentLongClickListener);
				view.findViewById(R.id.session_message_other_additionHolder)
						.setOnClickListener(mAdditionContentClickListener);
				view.findViewById(R.id.session_message_other_photo)
						.setOnClickListener(mHeadClickListener);
			} else {
				view = convertView;
			}

			((TextView) view.findViewById(R.id.session_message_other_name))
					.setText(sessionMessage.mUser.screenName);

			mContentHolder = (ViewGroup) view
					.findViewById(R.id.session_message_other_contentHolder);
			mAddtionHolder = (ViewGroup) view
					.findViewById(R.id.session_message_other_additionHolder);
			ImageView mHeadImageView = (ImageView) view
					.findViewById(R.id.session_message_other_photo);// 赋值

			mHeadImageView.setTag(sessionMessage);
			mAddtionHolder.setTag(sessionMessage);
			mContentHolder.setTag(sessionMessage);

			ImageLoaderUtils.displayImage(
					ImageLoaderUtils
							.getResizeUrl(sessionMessage.mUser.profileImageUrl),
					mHeadImageView, R.drawable.portrait, false, 12);
		}
		}
		// Builds the message body inside the holders and passes in the photo, video and file
		// listeners, so clicks on body views reach mSessionEventListener.
		SessionMsgBodyViewBuilder.getBuilder().BuildMessageContentView(
				mContext, mContentHolder, mAddtionHolder, sessionMessage,
				mImageLoader, mOptions, mPhotoClickListener,
				mVideoClickListener, mFileClickListener);
		return view;
	}
}

/*
 * Shows message sessions from a Cursor as list rows. Each row is built from a CommonMessage that a
 * MessageListBuilderListener decodes from the current cursor row. getItem and bindView both decode
 * through the builder, and both fall back to an empty CommonMessage when there is none. makeView
 * fills a row with up to four photos, an unread badge, the name, send-state icons, the text, the
 * time, a mark, and an arrow or lock. The row count is the smaller of the cursor's count and the
 * builder's show count, and it is cached at each change notice.
 */
package com.norlavex.client.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.CommonMessage;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.ui.view.BadgeView;
import com.norlavex.client.ui.view.MessageListBuilder;
import com.norlavex.client.util.ExpressionUtil;
import com.norlavex.client.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageAdapter extends CursorAdapter {

  private View.OnClickListener mClickListener;
  /**
   * The four photo slots in layout order. imageViews is one shared array that every makeView call
   * refills, so it holds the views of the row built last.
   */
  private int[] imageIDs = { R.id.message_item_iv_photo1,
      R.id.message_item_iv_photo2, R.id.message_item_iv_photo3,
      R.id.message_item_iv_photo4 };
  private ImageView[] imageViews = new ImageView[imageIDs.length];
  /**
   * With a null builder, getItem and bindView give blank messages and the row count is 0.
   */
  private MessageListBuilder.MessageListBuilderListener mBuilder;
  private boolean isGroup;

  public MessageAdapter(Context context, MessageListBuilder.MessageListBuilderListener builder) {
    // Starts with no cursor and without auto-requery.
    super(context, null, false);
    this.mBuilder = builder;
  }

  public void setOnPhotoClickListener(View.OnClickListener mClickListener) {
    this.mClickListener = mClickListener;
  }

  @Override
  public CommonMessage getItem(int position) {
    CommonMessage message;
    // Moves the shared cursor to the position before decoding, so the cursor is left at that row
    // afterwards.
    if (mBuilder != null && mCursor != null) {
      mCursor.moveToPosition(position);
      message = mBuilder.fromCursor(mCursor);
    } else {
      message = new CommonMessage();
    }

    return message;
  }

  /**
   * The count as of the last change notice. The builder's rows are also filled off the main
   * thread, and a list laid out in between must not see another count than it was told.
   */
  private int mCount;

  @Override
  public void notifyDataSetChanged() {
    // Until the first notice, mCount keeps its default and getCount returns 0.
    mCount = countRows();
    super.notifyDataSetChanged();
  }

  @Override
  public void notifyDataSetInvalidated() {
    mCount = countRows();
    super.notifyDataSetInvalidated();
  }

  @Override
  public int getCount() {
    return mCount;
  }

  private int countRows() {
    int cursorCount = super.getCount();
    int showCount = 0;

    if (mBuilder != null && mCursor != null) {
      showCount = mBuilder.getShowCount(mCursor);
    }
    // A cursor of 50 rows with a show count of 20 gives 20 rows.
    return Math.min(cursorCount, showCount);
  }

  /**
   * 构建列表项控件
   */
  public View makeView(View convertView, CommonMessage msg,
      View.OnClickListener listener, View.OnLongClickListener longListener) {
    LinearLayout view;
    if (convertView == null) {
      view = (LinearLayout) LayoutInflater.from(mContext).inflate(
          R.layout.fag_message_item, null);
    } else {
      view = (LinearLayout) convertView;
    }
    // The message is kept on the row and on the photo area so click handlers can read it from the
    // view.
    view.setTag(msg);

    if (longListener != null) {
      view.setOnLongClickListener(longListener);
    }

    view.setBackgroundResource(msg.mBackgroundId);

    // 相册
    View photo_view = view.findViewById(R.id.message_item_ly_photo);
    photo_view.setTag(msg);
    photo_view.setOnClickListener(listener);

    // All four slots are hidden first so that a recycled row shows only the current message's
    // photos.
    for (int i = 0; i < imageIDs.length; i++) {
      imageViews[i] = (ImageView) view.findViewById(imageIDs[i]);
      imageViews[i].setVisibility(View.GONE);
    }

    String[] photos = msg.getPhotos();
    if (photos != null) {
      int limit = photos.length;
      for (int i = 0; i < limit; i++) {
        imageViews[i].setVisibility(View.VISIBLE);
        String tempUrl = ImageLoaderUtils.getResizeUrl(photos[i]);
        imageViews[i].setTag(tempUrl);
        // A photo string starting with two digits is parsed as a drawable resource ID. Other
        // strings ending in "id=" get the default photo, and the rest load through the image
        // loader, whose last argument is 10 for groups and 100 otherwise.
        if (photos[i] != null && Character.isDigit(photos[i].charAt(0))
            && Character.isDigit(photos[i].charAt(1))) {
          imageViews[i].setImageResource(Integer.parseInt(photos[i]));
        } else {
          // 链接以id=结尾时显示默认图片
          if (photos[i].endsWith("id=")) {
            imageViews[i].setImageResource(msg.defaultPhotoId);
          } else {
            if (isGroup) {
              ImageLoaderUtils.displayImage(tempUrl, imageViews[i], msg.defaultPhotoId, false, 10);
            } else {
              ImageLoaderUtils.displayImage(tempUrl, imageViews[i], msg.defaultPhotoId, false, 100);
            }

          }
        }
      }
      // Two photos hide the second photo line, and three or more show it.
      if (limit < 3) {
        view.findViewById(R.id.message_item_ly_photoline2).setVisibility(
            View.GONE);
      } else {
        view.findViewById(R.id.message_item_ly_photoline2).setVisibility(
            View.VISIBLE);
      }
    }

    // BadgeView
    LinearLayout photofy = (LinearLayout) view
        .findViewById(R.id.message_item_fy_photo);
    BadgeView badgeView;
    // One badge is made per row view and kept in the tag of the photo container, so recycled rows
    // reuse it instead of adding another.
    Object objTag = photofy.getTag();
    if (objTag == null) {
      badgeView = new BadgeView(mContext, photofy);
      badgeView.setBadgePosition(2);
      badgeView.setTextColor(mContext.getResources().getColor(R.color.white));
      photofy.setTag(badgeView);
    } else {
      badgeView = (BadgeView) objTag;
    }
    // A tip count of 150 shows "99+", 0 hides the badge, and a negative count shows only the icon.
    if (msg.mTipNum > 0) {
      // 数量提示
      badgeView
          .setText(msg.mTipNum > 99 ? "99+" : String.valueOf(msg.mTipNum));
      if (isGroup) {
        badgeView.show();
      } else {
        badgeView.show();
      }
    } else if (msg.mTipNum == 0) {
      // 全看过了
      badgeView.hide();
    } else {
      // 有新消息，但数量隐藏
      badgeView.showOnlyIcon();
    }

    // 昵称 / 标题
    TextView sub = (TextView) view.findViewById(R.id.message_item_tv_name);
    String subText = msg.getName();
    if (!Utils.isEmptyString(subText)) {
      // Bracketed tokens without spaces, such as "[ab]", are handed to ExpressionUtil. An empty
      // name leaves a recycled row's old name, whereas empty content is cleared below.
      sub.setText(ExpressionUtil.getExpressionString(mContext, subText,
          "\\[\\S*?\\]"));
    }

    // State 3 shows the status icon and state 1 the progress icon; every other state hides both.
    if (msg.getMsgState() == 3) {
      view.findViewById(R.id.message_item_ig_msgstatus).setVisibility(
          View.VISIBLE);
      view.findViewById(R.id.message_item_ig_msgprogressing).setVisibility(
          View.GONE);
    } else if (msg.getMsgState() == 1) {
      view.findViewById(R.id.message_item_ig_msgstatus).setVisibility(
          View.GONE);
      view.findViewById(R.id.message_item_ig_msgprogressing).setVisibility(
          View.VISIBLE);
    } else {
      view.findViewById(R.id.message_item_ig_msgstatus).setVisibility(
          View.GONE);
      view.findViewById(R.id.message_item_ig_msgprogressing).setVisibility(
          View.GONE);
    }

    // 内容
    TextView content = (TextView) view
        .findViewById(R.id.message_item_tv_content);
    if (!Utils.isEmptyString(msg.getText())) {
      content.setText(ExpressionUtil.getExpressionString(mContext,
          msg.getText(), "\\[\\S*?\\]"));
    } else {
      content.setText("");
    }

    // 时间
    TextView time = (TextView) view.findViewById(R.id.message_item_tv_time);
    Date realTime = msg.getUpdateTime();
    if (realTime != null) {
      time.setVisibility(View.VISIBLE);
      // Utils.getDatePattern3 picks the pattern from the timestamp, so each row builds its own
      // formatter.
      SimpleDateFormat format = new SimpleDateFormat(
          Utils.getDatePattern3(realTime.getTime()));
      time.setText(format.format(realTime));
    } else {
      time.setVisibility(View.GONE);
    }

    
    if (msg.getMessageMark() == CommonMessage.SessionMark.DEFAULT) {
      view.findViewById(R.id.message_item_iv_msgmark).setVisibility(View.GONE);
    } else {
      view.findViewById(R.id.message_item_iv_msgmark).setVisibility(
          View.VISIBLE);
    }

    // 箭头/锁
    if (msg.hasDetail()) {
      view.findViewById(R.id.message_item_iv_arrow).setVisibility(View.VISIBLE);
      // Without detail only the arrow is hidden; the lock keeps whatever visibility the recycled
      // row last had.
      if (msg.mPriority > 0) { 
        view.findViewById(R.id.message_item_iv_lock).setVisibility(View.VISIBLE);
      } else {
        view.findViewById(R.id.message_item_iv_lock).setVisibility(View.GONE);
      }
    } else {
      view.findViewById(R.id.message_item_iv_arrow).setVisibility(View.GONE);
    }

    return view;
  }

  @SuppressLint("SimpleDateFormat")
  public View makeView(View convertView, CommonMessage msg) {
    // Uses the listener from setOnPhotoClickListener and no long-click listener.
    return makeView(convertView, msg, mClickListener, null);
  }

  @Override
  public View newView(Context context, final Cursor cursor, ViewGroup parent) {

    // Returns an unfilled row; CursorAdapter then calls bindView to fill it.
    return LayoutInflater.from(mContext).inflate(R.layout.fag_message_item, null);
  }

  @Override
  public void bindView(View convertView, Context context, Cursor cursor) {
    CommonMessage msg;
    if (mBuilder != null) {
      // CursorAdapter has already moved the cursor to this row before calling bindView.
      msg = mBuilder.fromCursor(cursor);
    } else {
      msg = new CommonMessage();
    }
    View view = makeView(convertView, msg);
    view.setTag(msg);
  }

  public void setGroup(boolean isGroup) {
    // Only affects rows built after the call.
    this.isGroup = isGroup;
  }

}

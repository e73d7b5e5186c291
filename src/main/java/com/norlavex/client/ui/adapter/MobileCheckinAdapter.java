/*
 * Binds today's check-ins to a list and keeps the swipe-to-delete state of its rows. getView
 * inflates a row once and attaches a gesture detector and a delete click handler, both of which
 * read the row's current position from its ViewHolder. A left fling stores that position in
 * mOpenPosition and redraws, so only one row shows its button. deleteSign asks the server first;
 * only on success does it remove the sign from the local table and the shared list, then broadcast
 * the new count.
 */
package com.norlavex.client.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.dao.SignDaoHelper;
import com.norlavex.client.domain.Sign;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.common.CommonBusinessPacket;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Today's check-ins. A null entry is the placeholder of an empty day. A left swipe on a row shows
 * its delete button (TurnLeft hides it again); deleting removes the sign on the server and in the
 * local table and tells the screen the new count by broadcast.
 */
public class MobileCheckinAdapter extends ArrayListAdatper<Sign> {

    /**
     * Local store of signs; a sign is deleted here only after the server confirms.
     */
    private SignDaoHelper mSignDaoHelper;
    /** Row whose delete button shows, or -1. */
    private int mOpenPosition = -1;
    /**
     * 24-hour clock with zero padding, so a sign at 9:30 in the morning shows "09:30" and one at
     * 14:05 shows "14:05".
     */
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");

    public MobileCheckinAdapter(Activity activity, List<Sign> datas, SignDaoHelper signDaoHelper) {
        super(activity);
        // Held by reference, so removals and the placeholder added in deleteSign change the
        // caller's list too.
        mDatas = datas;
        mSignDaoHelper = signDaoHelper;
    }

    /**
     * Only swaps the list; nothing here redraws, so callers follow with notifyDataSetChanged.
     */
    public void setDataSet(List<Sign> datas) {
        mDatas = datas;
    }

    /**
     * Hides the delete button of the swiped row; callers redraw.
     */
    public void TurnLeft() {
        mOpenPosition = -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mobile_checkin_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            // Detector and listeners are made only for a new row. They read holder.position, which
            // is rebound on every getView, so a recycled row acts on the item it shows now.
            final GestureDetector detector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Claiming the down event (onTouch returns this result) keeps the rest of the
                    // gesture coming to this row; without it onFling never fires.
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // A mostly horizontal fling to the left opens this row.
                    if (e1 != null && e2.getX() < e1.getX()
                            && Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())
                            && mDatas.get(holder.position) != null) {
                        // Only one position is stored, so opening this row closes any other:
                        // swiping row 2 while row 0 is open hides row 0's button on the redraw.
                        mOpenPosition = holder.position;
                        notifyDataSetChanged();
                        return true;
                    }
                    return false;
                }
            });
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the item the row shows at click time, not the one it held when the
                    // listener was made.
                    deleteSign(mDatas.get(holder.position));
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.position = position;

        Sign sign = mDatas.get(position);
        // Placeholder row: no time, the no-data text, and no delete button, so it cannot be
        // deleted.
        if (sign == null) {
            holder.tvTime.setText("");
            holder.tvPlace.setText(R.string.g4_checkin_nodata);
            holder.tvContent.setVisibility(View.GONE);
            holder.btnDelete.setVisibility(View.GONE);
        } else {
            holder.tvTime.setText(mTimeFormat.format(new Date(sign.datetime)));
            holder.tvPlace.setText(sign.featureName);
            holder.tvContent.setText(sign.content);
            holder.tvContent.setVisibility(Utils.isEmptyString(sign.content) ? View.GONE : View.VISIBLE);
            // Set on every bind, because a recycled row may still carry the button state of the
            // row it showed before.
            holder.btnDelete.setVisibility(position == mOpenPosition ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    private void deleteSign(final Sign sign) {
        HttpClientKDJsonPostPacket packet = CommonBusinessPacket.delSign(sign.id);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, mContext.getApplicationContext(),
                new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
                    @Override
                    public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {
                        // A reply without success true leaves the list and the local table
                        // untouched.
                        if (packet.mJsonObject == null || !packet.mJsonObject.optBoolean("success")) {
                            ToastUtils.showMessage(mContext, R.string.conn_timeout);
                            return;
                        }
                        mSignDaoHelper.deleteSign(sign.id);
                        // Removes the first entry equal to the clicked sign.
                        mDatas.remove(sign);
                        // An empty day keeps its placeholder row.
                        if (mDatas.size() == 0) {
                            mDatas.add(null);
                        }
                        // Positions shift after a removal, so the open row is closed rather than
                        // passed to a neighbour.
                        mOpenPosition = -1;
                        notifyDataSetChanged();

                        Intent intent = new Intent("android.intent.action.updateSignCountReceiver");
                        // The count is the list size, so an emptied day sends 1 for its
                        // placeholder; isVisiable is 1 exactly when the first entry is that
                        // placeholder.
                        intent.putExtra("sign_count", mDatas.size());
                        intent.putExtra("isVisiable", mDatas.get(0) == null ? 1 : 0);
                        mContext.sendBroadcast(intent);
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDJsonPostPacket packet, AbsException exception) {
                        // A failed request removes nothing and shows the same timeout message.
                        ToastUtils.showMessage(mContext, R.string.conn_timeout);
                    }
                });
    }

    private static class ViewHolder {
        TextView tvTime;
        TextView tvPlace;
        TextView tvContent;
        Button btnDelete;
        int position;

        ViewHolder(View v) {
            tvTime = (TextView) v.findViewById(R.id.tv_sign_time);
            tvPlace = (TextView) v.findViewById(R.id.tv_sign_place);
            tvContent = (TextView) v.findViewById(R.id.tv_sign_content);
            btnDelete = (Button) v.findViewById(R.id.btn_sign_delete);
        }
    }
}

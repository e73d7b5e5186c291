/*
 * Binds rows of a to-do message cursor to list items and sends the user's chosen action for a row
 * to the server. A row shows the title, the content with inline expressions, the sender's avatar
 * and name, and the update time. Its footer depends on the category fixed at construction: action
 * buttons for the undo and ignore lists, or an action label and time for any other category.
 * Tapping a done or ignore footer posts that action's id together with the adapter's type, and on
 * success deletes the row from local storage. Each row view keeps one ViewHolder in its tag, so
 * its footer views are reused on every bind.
 */
package com.norlavex.client.ui.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.animation.AnimPlayer;
import com.norlavex.client.dao.WorkDataHelper;
import com.norlavex.client.data.Category;
import com.norlavex.client.domain.Action;
import com.norlavex.client.domain.TodoMessage;
import com.norlavex.client.domain.User;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.task.TaskBusinessPacket;
import com.norlavex.client.ui.baseadapter.AnimationBaseCursorAdapter;
import com.norlavex.client.ui.fragment.DiscussTaskFragment;
import com.norlavex.client.ui.fragment.PersonInfoFragmentActivity;
import com.norlavex.client.ui.view.HighLightTextView;
import com.norlavex.client.util.ExpressionUtil;
import com.norlavex.client.util.Properties;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;

import java.util.List;

/**
 * Cursor adapter for work items. Animation timing comes from the overrides below, and the category
 * passed to the constructor decides which footer layout bindRowView builds for every row.
 */
public class WorkAdapter extends AnimationBaseCursorAdapter {

    /**
     * Used to inflate views, build progress dialogs, resolve strings and start the discussion and
     * profile screens.
     */
    public Activity mActivity;
    private LayoutInflater mLayoutInflater;
    private WorkDataHelper mWorkDataHelper;
    /**
     * Fixed for the adapter's lifetime. It selects the bindRowView branch and is sent as the
     * "category" extra when the discussion screen opens.
     */
    private Category mCategory;
    /**
     * Holds the request built by the most recent done or ignore tap and is replaced on each tap.
     * Inside the callbacks the parameter of the same name hides this field.
     */
    private HttpClientKDJsonPostPacket packet;
    /**
     * Status string sent with every update request. The constructor always sets it, so the
     * initializer value only matters before then.
     */
    private String type = "undo";
    /**
     * One dialog field shared by every row, so each callback dismisses whichever dialog the field
     * refers to when it runs.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Overwritten on every bind with the sender of the row being bound. The click handlers read
     * the sender from the message itself, not from this field.
     */
    private User user;
    /**
     * Single optional receiver for taps on the "come from" label. While it is null those taps do
     * nothing.
     */
    private ComeFromListener listener = null;

    /**
     * Requires a non-null category, because equals is called on it right away.
     */
    public WorkAdapter(Activity mActivity, ListView mListView, Category category) {
        // Passes null as the cursor argument, so the adapter holds no rows until a cursor is
        // supplied through the base class.
        super(mActivity, mListView, null, false);
        this.mActivity = mActivity;
        mCategory = category;
        this.mLayoutInflater = mActivity.getLayoutInflater();
        mWorkDataHelper = new WorkDataHelper(mActivity, mCategory);
        if (mCategory.equals(Category.Todo.IGNORE)) {
            type = "ignore";
        } else {
            type = "undo";
        }
    }

    /**
     * Moves the shared cursor to position before reading it, so it leaves the cursor there for any
     * caller that reads it afterwards.
     */
    @Override
    public Object getItem(int position) {
        mCursor.moveToPosition(position);
        return TodoMessage.fromCursor(mCursor);
    }

    @Override
    protected Interpolator initInterpolator() {
        return new DecelerateInterpolator();
    }

    @Override
    protected long initAnimDuration() {
        // Row animation duration, in milliseconds.
        return 300;
    }

    @Override
    protected long initStartDelay() {
        // Delay in milliseconds before a row animation starts.
        return 150;
    }

    @Override
    protected AnimPlayer initAnimation(View view, int position) {
        // Supplies no per-row AnimPlayer.
        return null;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup group) {
        // Every category uses the same item layout. Inflating with a null root means the root's
        // layout params are not resolved against the list here. The footer content is added later
        // in bindRowView.
        return mLayoutInflater.inflate(R.layout.work_item, null);
    }

    /**
     * Rebuilds every part of a recycled row from the message under the cursor. Nothing is bound
     * when fromCursor yields null or the holder has no content view. Click listeners are attached
     * again on each bind, so they always act on the message currently shown.
     */
    @Override
    protected void bindRowView(View view, Context context, Cursor cursor) {

        final TodoMessage message = TodoMessage.fromCursor(cursor);
        if (message != null) {
            // Creates the holder and its three footer views on the first bind of a row view and
            // reuses them after that.
            ViewHolder holder = getHolder(mActivity, view);
            if (holder != null && holder.content != null) {
                String contentStr = "";
                String contentHeadStr = message.getContentHead();
                String title = "";

                contentStr = message.getContent();
                title = message.getTitle();

                // Joins the content head and the body with " : ". For example, head "A" and body
                // "B" give "A : B".
                contentStr = String.format("%s : %s", contentHeadStr, contentStr);
                // The pattern matches the shortest run of non-whitespace between square brackets.
                // ExpressionUtil turns those matches into a spannable string for the highlight
                // view.
                SpannableString Spanstr = ExpressionUtil.getExpressionString(
                        context, contentStr,
                        "\\[\\S*?\\]",
                        ExpressionUtil.EDITTEXT_SELECTION_NONE).mSpannalbeString;
                holder.content.setText(Spanstr, null, null);

                holder.title.setText(title);

                String proUrl = "";
                // Shown, with an empty avatar URL, when the message has no sender.
                String from_user_name = "未知";
                user = message.getFrom_user();
                if (user != null) {
                    // Asks ImageLoaderUtils for a resized URL of the sender's profile image,
                    // passing 180.
                    proUrl = ImageLoaderUtils.getResizeUrl(user.profileImageUrl, 180);
                    from_user_name = user.screenName;
                }
                ImageLoaderUtils.displayImage(proUrl, holder.portrait,
                        R.drawable.common_img_userpic_normal, false, 12);
                holder.tv_username.setText(from_user_name);
                holder.tv_update_time.setText(Utils.getRelativeDateUnYear(message
                        .getUpdateDate()));
                // The number of actions decides how many footer buttons the undo and ignore
                // branches create.
                List<Action> actions = message.getActions();

                // Undo list: three slots, view_1 to view_3. Actions fill them from the right, and
                // a task's comment button takes the leftmost free slot.
                if (mCategory.equals(Category.Todo.UNDO)) {
                    holder.menu_layout.setVisibility(View.VISIBLE);
                    holder.show_layout.setVisibility(View.GONE);

                    if (actions != null && actions.size() > 0) {
                        int size = actions.size();
                        // Only sizes 1 to 3 change the footer. Larger sizes hit default and leave
                        // the slots as the recycled view already had them.
                        switch (size) {
                            case 1: {
                                // One action: done goes in view_3, view_1 is hidden, and view_2
                                // holds the comment button only for tasks.
                                holder.view_1.setVisibility(View.INVISIBLE);
                                holder.view_3
                                        .setVisibility(holder.view_3.VISIBLE);
                                holder.tv_done
                                        .setText(actions.get(0).getTitle());
                                // Each footer view can have only one parent, and addView throws if
                                // the child is still attached elsewhere. All slots are therefore
                                // cleared before the views are added again.
                                holder.view_1.removeAllViews();
                                holder.view_2.removeAllViews();
                                holder.view_3.removeAllViews();
                                // MATCH_PARENT for width and height makes the footer fill its
                                // slot.
                                holder.view_3.addView(holder.done_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                // Only messages whose fromType is "task" get a comment button.
                                // Other messages leave that slot invisible, which keeps the
                                // buttons in their positions.
                                if (message.getFromType().equals("task")) {
                                    if (message.getTaskCommentCount() > 0) {
                                        // Shows the comment count as text, for example 5 becomes
                                        // "5". A count of zero or less shows the fixed discussion
                                        // label instead.
                                        holder.tv_comment.setText(""
                                                + message
                                                .getTaskCommentCount());
                                    } else {
                                        holder.tv_comment.setText("讨论");
                                    }
                                    holder.view_2.removeAllViews();
                                    holder.view_2.addView(holder.comment_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    holder.view_2.setVisibility(holder.view_1.VISIBLE);
                                } else {
                                    holder.view_2.setVisibility(holder.view_1.INVISIBLE);
                                }
                            }
                            break;
                            // With two or three actions the slots are comment (tasks only) in
                            // view_1, done with action 0 in view_2, and ignore with action 1 in
                            // view_3. A third action gets no button.
                            case 3:
                            case 2: {
                                holder.view_3
                                        .setVisibility(holder.view_3.VISIBLE);
                                holder.view_2.setVisibility(holder.view_2.VISIBLE);
                                holder.tv_done
                                        .setText(actions.get(0).getTitle());
                                holder.tv_ignore.setText(actions.get(1)
                                        .getTitle());
                                holder.view_1.removeAllViews();
                                holder.view_2.removeAllViews();
                                holder.view_3.removeAllViews();
                                holder.view_2.addView(holder.done_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                holder.view_3.addView(holder.ignore_view, ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);
                                if (message.getFromType().equals("task")) {
                                    if (message.getTaskCommentCount() > 0) {
                                        holder.tv_comment.setText(""
                                                + message
                                                .getTaskCommentCount());
                                    } else {
                                        holder.tv_comment.setText("讨论");
                                    }
                                    holder.view_1.addView(holder.comment_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    holder.view_1.setVisibility(holder.view_1.VISIBLE);
                                } else {
                                    holder.view_1.setVisibility(holder.view_1.INVISIBLE);
                                }
                            }
                            break;
                            default:
                                break;
                        }
                    } else {
                        // No actions: all three slots are hidden but keep their space, so the
                        // footer height stays the same.
                        holder.view_1.setVisibility(holder.view_1.INVISIBLE);
                        holder.view_2.setVisibility(holder.view_2.INVISIBLE);
                        holder.view_3.setVisibility(holder.view_3.INVISIBLE);
                    }

                } else if (mCategory.equals(Category.Todo.IGNORE)) {
                    // Ignore list: at most one action button, bound to action 0 in view_3. view_1
                    // is removed from layout entirely with GONE rather than hidden.
                    holder.menu_layout.setVisibility(View.VISIBLE);
                    holder.show_layout.setVisibility(View.GONE);

                    if (actions != null && actions.size() > 0) {
                        int size = actions.size();
                        // Always true at this point because of the enclosing check. Only action 0
                        // is used, however many actions there are.
                        if (size > 0) {
                            holder.view_1.setVisibility(holder.view_1.GONE);
                            holder.view_3
                                    .setVisibility(holder.view_3.VISIBLE);
                            holder.tv_done
                                    .setText(actions.get(0).getTitle());
                            holder.view_3.removeAllViews();
                            holder.view_3.addView(holder.done_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        }

                        // A task's comment button goes in view_2, next to done. Non-task messages
                        // collapse view_2.
                        if (message.getFromType().equals("task")) {
                            if (message.getTaskCommentCount() > 0) {
                                holder.tv_comment.setText(""
                                        + message.getTaskCommentCount());
                            } else {
                                holder.tv_comment.setText("讨论");
                            }
                            holder.view_2.removeAllViews();
                            holder.view_2.addView(holder.comment_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            holder.view_2.setVisibility(holder.view_1.VISIBLE);
                        } else {
                            holder.view_2.setVisibility(holder.view_1.GONE);
                        }
                    } else {
                        // Without actions, view_1 and view_2 collapse, and a task's comment button
                        // moves into view_3, the slot that done would use.
                        holder.view_2.setVisibility(holder.view_1.GONE);
                        holder.view_1.setVisibility(holder.view_1.GONE);

                        if (message.getFromType().equals("task")) {
                            if (message.getTaskCommentCount() > 0) {
                                holder.tv_comment.setText(""
                                        + message.getTaskCommentCount());
                            } else {
                                holder.tv_comment.setText("讨论");
                            }
                            holder.view_2.removeAllViews();
                            holder.view_3.removeAllViews();
                            holder.view_3.addView(holder.comment_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            holder.view_3.setVisibility(holder.view_1.VISIBLE);

                        } else {
                            holder.view_3.setVisibility(holder.view_1.GONE);
                        }
                    }
                } else {
                    // Any other category shows a read-only footer: the action label and, when a
                    // date is present, its relative time.
                    holder.menu_layout.setVisibility(View.GONE);
                    holder.show_layout.setVisibility(View.VISIBLE);

                    // Default label, used when the message has no action name with text.
                    String actionName = "完成";

                    if (message != null && StringUtils.hasText(message.getActName())) {
                        actionName = message.getActName();
                    }

                    holder.done_icon.setText(actionName);
                    if (message != null && message.getActDate() != null) {
                        // The act date string is read with the pattern "yyyy-MM-dd hh:mm:ss" and
                        // shown without the year. A missing date hides the time view.
                        String actDateStr = Utils.getRelativeDateUnYearByFormat(
                                message.getActDate(), "yyyy-MM-dd hh:mm:ss");
                        holder.done_time.setText(actDateStr);
                        holder.done_time.setVisibility(View.VISIBLE);
                    } else {
                        holder.done_time.setVisibility(View.GONE);
                    }
                }

                holder.done_view.setOnClickListener(v -> {
                    if (message == null || message.getActions() == null) {
                        return;
                    }

                    if (message.getActions().size() < 1) {
                        return;
                    }

                    if (message.getActions().get(0) == null) {
                        return;
                    }

                    // Modal progress dialog: taps outside it do not cancel it, and it stays up
                    // until a callback dismisses it.
                    mProgressDialog = new ProgressDialog(mActivity);
                    mProgressDialog.setMessage("正在处理，请稍候...");
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.show();

                    packet = TaskBusinessPacket.updateToDoList(message.getTodoId(), type, message.getActions().get(0).getActId());
                    // The request is queued on the shared concurrent HTTP engine with this
                    // activity, and one of the two callbacks below reports the result.
                    HttpManager.getInstance()
                            .getConcurrentEngineManager()
                            .putHttpEngine(packet, mActivity,
                                    new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
                                        @Override
                                        public void onSuccess(int Id,
                                                              HttpClientKDJsonPostPacket packet) {
                                            // The row is removed locally only after the server
                                            // accepts the action. The list is refreshed only when
                                            // at least one row was deleted.
                                            int result = mWorkDataHelper
                                                    .deleteByTodoId(message.getTodoId());
                                            if (result > 0) {
                                                notifyDataSetChanged();
                                            }

                                            // Here the dialog is dismissed after the local delete.
                                            // The ignore handler dismisses it first.
                                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onFail(int Id,
                                                           HttpClientKDJsonPostPacket packet,
                                                           AbsException exception) {
                                            // Every failure dismisses the dialog and shows the
                                            // connection-timeout message, whatever the exception
                                            // was. The local row is kept.
                                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                            }
                                            ToastUtils.showMessage(mActivity
                                                    .getString(R.string.conn_timeout), Toast.LENGTH_SHORT);
                                        }
                                    });

                });

                // Same flow as done but sends action 1, so it needs at least two actions and a
                // non-null action 1.
                holder.ignore_view.setOnClickListener(v -> {
                    if (message == null || message.getActions() == null) {
                        return;
                    }

                    if (message.getActions().size() < 2) {
                        return;
                    }

                    if (message.getActions().get(1) == null) {
                        return;
                    }

                    mProgressDialog = new ProgressDialog(mActivity);
                    mProgressDialog.setMessage("正在处理，请稍候...");
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.show();

                    packet = TaskBusinessPacket.updateToDoList(message.getTodoId(), type, message.getActions().get(1).getActId());
                    HttpManager.getInstance()
                            .getConcurrentEngineManager()
                            .putHttpEngine(packet, mActivity,
                                    new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
                                        @Override
                                        public void onSuccess(int Id,
                                                              HttpClientKDJsonPostPacket packet) {
                                            // Dismisses the dialog before deleting the row, then
                                            // refreshes only if a row was removed.
                                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                            }
                                            int result = mWorkDataHelper
                                                    .deleteByTodoId(message.getTodoId());
                                            if (result > 0) {
                                                notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onFail(int Id,
                                                           HttpClientKDJsonPostPacket packet,
                                                           AbsException exception) {
                                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                            }
                                            ToastUtils.showMessage(mActivity
                                                    .getString(R.string.conn_timeout), Toast.LENGTH_SHORT);
                                        }
                                    });
                });
                holder.comment_view.setOnClickListener(v -> {
                    Intent intent = new Intent(mActivity, DiscussTaskFragment.class);
                    intent.putExtra("category", mCategory);
                    intent.putExtra("todo_id", message.getTodoId());
                    intent.putExtra("task_id", message.getFromId());
                    mActivity.startActivity(intent);
                });

                // Opens the sender's profile with id, screen name and image URL. The tap is
                // ignored when the message has no sender.
                holder.portrait.setOnClickListener(v -> {
                    User sender = message.getFrom_user();
                    if (sender == null) {
                        return;
                    }
                    Intent profileIntent = new Intent(mActivity, PersonInfoFragmentActivity.class);
                    profileIntent.putExtra(Properties.userID, sender.id);
                    profileIntent.putExtra("userName", sender.getScreenName());
                    profileIntent.putExtra("profileImageURL", sender.profileImageUrl);
                    mActivity.startActivity(profileIntent);
                });
                // The source label shows only when the message has a network name. Otherwise it is
                // hidden, so recycled rows never keep a stale label.
                if (!VerifyTools.isEmpty(message.getNetworkName())) {
                    holder.tvComeFrom.setVisibility(View.VISIBLE);
                    // Passes the bound message to the registered listener, if one is set.
                    holder.tvComeFrom.setOnClickListener(v -> {
                        if (listener != null) listener.onClick(message);
                    });
                    // Messages from the "WECHAT" area show the network name. Others show the group
                    // name, or the company label when there is no group name.
                    if (message.getFromArea().equals("WECHAT")) {
                        holder.tvComeFrom.setText(context.getString(R.string.come_from, message.getNetworkName()));
                    } else {
                        if (!VerifyTools.isEmpty(message.getGroupName())) {
                            holder.tvComeFrom.setText(context.getString(R.string.come_from, message.getGroupName()));
                        } else {
                            holder.tvComeFrom.setText(R.string.come_from_company);
                        }
                    }

                } else {
                    holder.tvComeFrom.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Replaces any earlier listener. Passing null turns off the label taps.
     */
    public void setComeFromListner(ComeFromListener listner) {
        listener = listner;
    }

    /**
     * Receives the message whose "come from" label was tapped.
     */
    public interface ComeFromListener {
        void onClick(TodoMessage message);
    }

    /**
     * Caches a row's child views. It also owns three footer views built from the same layout,
     * which bindRowView moves between the view_1 to view_3 slots.
     */
    private static class ViewHolder {
        TextView title;
        HighLightTextView content;
        TextView tv_update_time;
        TextView tvComeFrom;
        TextView tv_username;
        LinearLayout menu_layout;
        LinearLayout show_layout;
        ImageView portrait;
        TextView done_icon;
        TextView done_time;
        TextView tv_comment;
        TextView tv_done;
        TextView tv_ignore;
        RelativeLayout view_1;
        RelativeLayout view_2;
        RelativeLayout view_3;
        View ignore_view;
        View done_view;
        View comment_view;
        ImageView img_comment;
        ImageView img_done;
        ImageView img_ignore;

        /**
         * Each holder inflates its own done, ignore and comment footers, so a footer view is never
         * shared between rows.
         */
        public ViewHolder(Activity activity, View v) {
            title = (TextView) v.findViewById(R.id.work_title);
            content = (HighLightTextView) v.findViewById(R.id.work_content);
            menu_layout = (LinearLayout) v.findViewById(R.id.menu_layout);
            show_layout = (LinearLayout) v.findViewById(R.id.show_layout);
            done_icon = (TextView) v.findViewById(R.id.done_icon);
            done_time = (TextView) v.findViewById(R.id.done_time);
            tv_update_time = (TextView) v.findViewById(R.id.tv_time);
            tv_username = (TextView) v.findViewById(R.id.set_name);
            portrait = (ImageView) v.findViewById(R.id.work_item_iv_avatar);
            view_1 = (RelativeLayout) v.findViewById(R.id.view_1);
            view_2 = (RelativeLayout) v.findViewById(R.id.view_2);
            view_3 = (RelativeLayout) v.findViewById(R.id.view_3);

            ignore_view = LayoutInflater.from(activity).inflate(
                    R.layout.work_footer_item, null);
            done_view = LayoutInflater
                    .from(activity).inflate(R.layout.work_footer_item, null);
            comment_view = LayoutInflater.from(activity).inflate(R.layout.work_footer_item, null);

            // Every footer uses the same text and icon ids, so each lookup is scoped to its own
            // inflated footer view.
            tv_comment = (TextView) comment_view
                    .findViewById(R.id.wrok_footer_item_text);
            tv_done = (TextView) done_view
                    .findViewById(R.id.wrok_footer_item_text);
            tv_ignore = (TextView) ignore_view
                    .findViewById(R.id.wrok_footer_item_text);
            img_comment = (ImageView) comment_view
                    .findViewById(R.id.wrok_footer_item_icon);
            img_done = (ImageView) done_view
                    .findViewById(R.id.wrok_footer_item_icon);
            img_ignore = (ImageView) ignore_view
                    .findViewById(R.id.wrok_footer_item_icon);

            // Only the done and comment icons are set here.
            img_done.setImageResource(R.drawable.work_btn_complete_normal);
            img_comment.setImageResource(R.drawable.work_btn_comment_normal);
            tvComeFrom = (TextView) v.findViewById(R.id.tv_from);
        }
    }

    /**
     * Uses the view's tag as the cache. The first call for a view builds and stores its holder,
     * and later calls return that same holder.
     */
    private ViewHolder getHolder(Activity activity, View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(activity, view);
            view.setTag(holder);
        }
        return holder;
    }
}

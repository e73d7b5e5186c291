/*
 * Shows one vote, picked by the id in the launching intent. A cached copy is drawn first, if there
 * is one, and is then replaced by the server copy, which is cached again. Users pick items in a
 * list that has two header rows, submit the chosen item ids, and can then share the result, vote
 * again or refresh. Every screen update reads the shared mVote in loadVoteDetail. Each server
 * reply replaces mVote, marks it ended, or removes it from the cache when the server reports it
 * gone.
 */
package com.norlavex.client.ui.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.dao.VoteDaoHelper;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.Vote;
import com.norlavex.client.domain.VoteItem;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.adapter.VoteListItemAdapter;
import com.norlavex.client.ui.fragment.TopicTimelineFragmentActivity;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.NotificationUtils;
import com.norlavex.client.util.Properties;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One activity acts as the listener for list item clicks and for the refresh, re-vote, vote and
 * starter-name clicks, and onClick tells them apart by view id.
 */
public class VoteDetailActivity extends SwipeBackFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    RelativeLayout containerBody;
    RelativeLayout bomm;
    /**
     * Text between the first and last '#' of the vote content, set in setContent and sent as the
     * "Topic" extra when the highlighted span is tapped.
     */
    String topic_sub;
    /**
     * Drawing cache of whichever check-type label applies, built once in setContent, drawn over
     * the first character of the content and recycled in onDestroy.
     */
    private Bitmap checkStyleBitmap;
    private static final String TAG = "VoteDetailActivity";
    String voteId;
    LinearLayout firstLoadingLayout;
    private View voteListHeader, loadingHeader;
    private Vote mVote;
    String voteItemName = "";
    private Context mContext;
    private TextView tvVote;
    private TextView tvVoteDeleteTip;
    private ListView vote_listView;
    /**
     * Ids of the chosen items, each followed by a comma, built when the vote button is clicked,
     * sent by sendVote and stored as the vote's own item list after a successful vote.
     */
    StringBuilder voteItemId_list;
    /**
     * Set in onDestroy so that shareSendStatusNew, which is reached from a network callback, shows
     * no dialog once the activity is finishing.
     */
    boolean bClosing = false;
    private HttpManager mHttpManager;
    private VoteDaoHelper voteHelper;
    /**
     * Recomputed in each loadVoteDetail call: true when at most one item may be chosen, which
     * makes onItemClick pass mode 1 instead of 2 to the adapter.
     */
    boolean bSingleCheck = true;
    private VoteListItemAdapter voteListItemAdapter;
    private TextView txtVote_news;
    private LinearLayout ll_bottom_operation;
    private TextView tvStartPersonName;
    private TextView tvCount;
    private TextView tvContent;
    private TextView tvTime;
    private TextView tvMaxCheckType;
    private TextView tvSingleCheckType;
    private RelativeLayout rlRefresh;
    private RelativeLayout rlReVote;
    private HttpClientKDJsonGetPacket recentGetPacket;
    private HttpClientKDJsonPostPacket recentPostPacket;
    /**
     * Set to true when the loaded vote already holds the user's own choices, and back to false
     * when the re-vote button is pressed.
     */
    boolean reVote = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mHttpManager = HttpManager.getInstance();
        // The views must exist before initViewsValue starts loading, because the load callbacks
        // write to them. Listeners are attached last.
        voteHelper = new VoteDaoHelper("");
        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_vote_detail;
    }

    @Override
    protected void onDestroy() {
        // The bitmap is only released here, so it stays valid for the whole time the content span
        // may draw it.
        if (checkStyleBitmap != null) {
            checkStyleBitmap.recycle();
            checkStyleBitmap = null;
        }
        this.bClosing = true;
        super.onDestroy();

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTopTitle("投票");
        getTitleBar().setRightBtnStatus(View.INVISIBLE);
    }

    private void initFindViews() {
        firstLoadingLayout = (LinearLayout) findViewById(R.id.firstLoadingLayout);
        voteListHeader = LayoutInflater.from(mContext).inflate(R.layout.vote_list_hint_header, null, false);
        loadingHeader = LayoutInflater.from(mContext).inflate(R.layout.vote_loading_header, null, false);
        txtVote_news = (TextView) voteListHeader.findViewById(R.id.hint_text);
        vote_listView = (ListView) findViewById(R.id.vote_listView);
        // Both headers are added before any adapter is set and are not selectable. Their order
        // makes the vote hint the first row and the loading row the second.
        vote_listView.addHeaderView(voteListHeader, null, false);
        vote_listView.addHeaderView(loadingHeader, null, false);
        View line_view_footer = new View(mContext);// 为ListView添加边框
        line_view_footer.setBackgroundColor(getResources().getColor(R.color.common_bg_frame_line));
        // The footer is a plain view, one divider line tall, that draws a line under the last vote
        // item.
        AbsListView.LayoutParams params_footer = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.common_bg_frame_line));
        line_view_footer.setLayoutParams(params_footer);
        vote_listView.addFooterView(line_view_footer);
        tvVote = (TextView) findViewById(R.id.tv_vote);
        tvCount = (TextView) findViewById(R.id.txtCount);
        tvStartPersonName = (TextView) findViewById(R.id.tv_start_person_name);
        tvTime = (TextView) findViewById(R.id.txtTime);
        tvMaxCheckType = (TextView) findViewById(R.id.tv_max_check_type);
        tvSingleCheckType = (TextView) findViewById(R.id.tv_single_check_type);
        tvContent = (TextView) findViewById(R.id.tv_vote_content);
        bomm = (RelativeLayout) findViewById(R.id.bomm);
        containerBody = (RelativeLayout) findViewById(R.id.containerBody);
        tvVoteDeleteTip = (TextView) findViewById(R.id.tv_vote_delete_tip);
        rlRefresh = (RelativeLayout) findViewById(R.id.rl_refresh);
        rlReVote = (RelativeLayout) findViewById(R.id.rl_re_vote);
        ll_bottom_operation = (LinearLayout) findViewById(R.id.ll_bottom_operation);
    }

    private void initViewsValue() {
        // A missing extra leaves voteId null, so initDatas skips the cache lookup and goes
        // straight to the server request.
        voteId = getIntent().getStringExtra(Properties.voteID);
        initDatas();
    }

    private void initViewsEvent() {
        vote_listView.setOnItemClickListener(this);
        rlRefresh.setOnClickListener(this);
        rlReVote.setOnClickListener(this);
        tvVote.setOnClickListener(this);
        tvStartPersonName.setOnClickListener(this);
    }

    private void initDatas() {
        // The vote button stays disabled until the user has chosen at least one item in
        // onItemClick, or has pressed re-vote.
        tvVote.setEnabled(false);
        KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            @Override
            public void success(Object result) {
                // With no cached vote the full-page loading layout stays up until the server
                // answers. With a cached vote the body is drawn at once and then refreshed from
                // the server.
                if (mVote == null) {
                    firstLoadingLayout.setVisibility(View.VISIBLE);
                }

                if (mVote != null) {
                    containerBody.setVisibility(View.VISIBLE);
                    loadVoteDetail();
                    loadDataFromServer();
                } else {
                    loadDataFromServer();
                }
            }

            @Override
            public void run(Object taskName) throws AbsException {
                if (StringUtils.hasText(voteId)) {
                    // Reads the locally saved vote. The success step uses the result, so mVote is
                    // still null there when nothing is cached.
                    mVote = getVoteByVoteId(voteId);
                }

            }

            @Override
            public void fail(Object taskName, AbsException result) {

            }
        });
    }



    /**
     * Shows or hides only the inner layout of the loading header. The header row itself stays in
     * the list.
     */
    private void setLoadingHeaderState(boolean needShow) {
        if (needShow) {
            loadingHeader.findViewById(R.id.loading_header_layout).setVisibility(View.VISIBLE);

        }else {
            loadingHeader.findViewById(R.id.loading_header_layout).setVisibility(View.GONE);
        }
    }
    private void loadDataFromServer() {
        // When offline no request is made, and the cached content, if any, remains on screen.
        if (!NetworkUtils.isNetConnect(this)) {
            ToastUtils.showMessage(getString(R.string.no_connection), Toast.LENGTH_SHORT);
            return;
        } else {
            vote_listView.setEnabled(false);
            // The list is scrolled to the top so the loading header is visible, and it is disabled
            // so no selection can change while the request runs.
            vote_listView.setSelection(0);
            setLoadingHeaderState(true);
            recentGetPacket = StatusBusinessPacket.getVoteDetailMessage(voteId);
            mHttpManager.getConcurrentEngineManager().putHttpEngine(recentGetPacket, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
                @Override
                public void onSuccess(int Id, HttpClientKDJsonGetPacket resp) {
                    vote_listView.setEnabled(true);
                    setLoadingHeaderState(false);
                    firstLoadingLayout.setVisibility(View.GONE);
                    try {
                        // The server reply replaces mVote completely before it is drawn and saved.
                        // If parsing fails, the old mVote and the current views stay as they are.
                        mVote = new Vote(resp.mJsonObject);
                        containerBody.setVisibility(View.VISIBLE);
                        loadVoteDetail();
                        saveVoteDetail(mVote, false);
                    } catch (WeiboException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFail(int Id, HttpClientKDJsonGetPacket resp, AbsException error) {
                    // The error message text picks the branch. The ended marker only redraws the
                    // current mVote. "404" means the vote is gone, so the body is hidden, a tip is
                    // shown and the cached copy is deleted. Any other failure shows a timeout
                    // toast.
                    if (error.getMessage().indexOf("已结束") > -1) {
                        loadVoteDetail();
                    } else if (error.getMessage().indexOf("404") > -1) {
                        tvVoteDeleteTip.setVisibility(View.VISIBLE);
                        firstLoadingLayout.setVisibility(View.GONE);
                        containerBody.setVisibility(View.GONE);
                        bomm.setVisibility(View.GONE);
                        if (mVote != null) {
                            saveVoteDetail(mVote, true);
                        }

                    } else {
                        ToastUtils.showMessage("网络连接超时", Toast.LENGTH_SHORT);
                    }

                    // Runs after every failure branch, so the list is usable again and the loading
                    // row is hidden whatever the error was.
                    vote_listView.setEnabled(true);
                    setLoadingHeaderState(false);

                }

            });

        }
    }

    public void loadVoteDetail() {
        // A null status counts as a vote to display. Only the status "0" leads to the deleted tip
        // in the else branch.
        if (mVote != null && !(mVote.status != null && mVote.status.equals("0"))) {
            containerBody.setVisibility(View.VISIBLE);

            // The label text must be set before setContent, because setContent captures whichever
            // label applies as a bitmap. For example, a maximum of 3 fills the multiple-choice
            // label with the count 3.
            if (mVote.getMaxVoteItemCount() > 1) {
                tvMaxCheckType.setText(getResources().getString(R.string.vote_max_vote_count_tip, mVote.getMaxVoteItemCount()));
            } else {
                tvSingleCheckType.setText(getResources().getString(R.string.vote_single_vote_tip));
            }
            setContent();
            tvCount.setText(mVote.participantCount + "");
            // The deadline is read as milliseconds and formatted in the device's default time zone
            // and locale as month-day hour:minute.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            Date dt = new Date(mVote.getDeadTime());
            String time = sdf.format(dt);
            tvTime.setText(getString(R.string.vote_deadline_time, time));
            if (mVote.user != null && !VerifyTools.isEmpty(mVote.user.screenName)) {
                tvStartPersonName.setText(mVote.user.screenName);
            }

            // The ternary yields true for a maximum of 0 or 1 and false for anything higher.
            bSingleCheck = mVote.getMaxVoteItemCount() <= 1 ? true : false;
            if (mVote.voteItemList != null && mVote.voteItemList.size() > 0) {// 自动设置控制器状态
                // Builds a new adapter, so every reload drops any selection that was not yet
                // submitted.
                autoSetControlsAndDetail();

                // For the vote's starter this overrides the header state set just above: the hint
                // shows only once the vote has ended.
                if (mVote.userid != null && mVote.userid.equals(UserPrefs.getUser().getId())) {// 发起人
                    setHintHeaderState(mVote.end);
                }

                voteListItemAdapter.setList(mVote.voteItemList);
                vote_listView.setAdapter(voteListItemAdapter);
            }

        } else if (mVote != null && mVote.status.equals("0")) {
            tvVoteDeleteTip.setVisibility(View.VISIBLE);
            containerBody.setVisibility(View.GONE);
            bomm.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up a fresh adapter and chooses the hint, bottom bar and button state depending on
     * whether the user has already voted and whether the vote has ended.
     */
    private void autoSetControlsAndDetail() {
        voteListItemAdapter = new VoteListItemAdapter(this);
        voteListItemAdapter.creater = mVote.getUserid();
        // Multiple-choice votes use the sum of all item counts as the total, for example counts 3,
        // 5 and 2 give 10. Single-choice votes use the participant count, which is parsed as an
        // integer.
        voteListItemAdapter.totalAll = mVote.getMaxVoteItemCount() > 1 ? getMultiCheck() : Integer.valueOf(mVote.participantCount);
        voteListItemAdapter.end = mVote.end;
        // A non-empty own item list means the user has already voted, so results are shown instead
        // of choices.
        if (!Utils.isEmptyString(mVote.getOwnItemIdList()) && mVote.getOwnItemIdList().length() > 0) {// 已参与投票 显示结果
            voteListItemAdapter.ownVoteItemCheckList = new ArrayList<String>();
            List<String> listItemId = new ArrayList<String>();
            // The split drops trailing empty strings. The list stored after a vote, such as
            // "11,12,", therefore becomes ["11", "12"], just like "11,12" would.
            String str[] = mVote.getOwnItemIdList().split(",");
            for (String id : str) {
                listItemId.add(id);
            }
            voteListItemAdapter.ownVoteItemCheckList = listItemId;
            setHintHeaderState(mVote.end);
            if (mVote.end) {
                txtVote_news.setText(R.string.vote_is_over_tip);
                bomm.setVisibility(View.GONE);
            } else {
                // The vote button is hidden and the bottom operations are shown, so the user can
                // refresh or vote again while the vote is open.
                tvVote.setVisibility(View.GONE);
                bomm.setVisibility(View.VISIBLE);
                ll_bottom_operation.setVisibility(View.VISIBLE);
            }

            reVote = true;
        } else {
            // The user has not voted yet: the hint always shows, naming either the end of the vote
            // or how to see results, and the bottom bar stays only while the vote is open.
            setHintHeaderState(true);
            txtVote_news.setText(mVote.end ? R.string.vote_is_over_tip : R.string.vote_check_result_tip);
            bomm.setVisibility(mVote.end ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Switches the header root and its inner layout together, so both always share one visibility.
     */
    private void setHintHeaderState(boolean needShow){
        if (needShow) {
            voteListHeader.setVisibility(View.VISIBLE);
            voteListHeader.findViewById(R.id.vote_header_layout).setVisibility(View.VISIBLE);
        }else {
            voteListHeader.setVisibility(View.GONE);
            voteListHeader.findViewById(R.id.vote_header_layout).setVisibility(View.GONE);
        }
    }

    private void setContent() {
        // Three leading spaces are added so that the ImageSpan set below replaces the first one
        // with the check-type bitmap without covering any content.
        String voteDetailNew = "   " + mVote.content;
        // 正文
        SpannableString spannableString = new SpannableString(voteDetailNew);
        int index_start = voteDetailNew.indexOf("#");
        int index_end = voteDetailNew.lastIndexOf("#");
        // Only the span from the first to the last '#' is made clickable. For example, content
        // "vote #tea# now" gives "   vote #tea# now", with index_start 8 and index_end 12, topic
        // "tea", and a span over 8 to 13 that covers "#tea#".
        if (index_start != -1 && index_end != -1) {
            topic_sub = voteDetailNew.substring(index_start + 1, index_end);
            NoLineTopicClickSpan clickSpan = new NoLineTopicClickSpan(voteDetailNew);
            spannableString.setSpan(clickSpan, index_start, index_end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // The bitmap is built only once per activity. Later reloads reuse it, even if the label
        // text would now differ.
        if (checkStyleBitmap == null) {
            if (mVote.getMaxVoteItemCount() > 1) {
                tvMaxCheckType.setDrawingCacheEnabled(true);
                // Measuring with zero specs, which is the unspecified mode, gives the label a size
                // before layout, so the drawing cache has content to capture.
                tvMaxCheckType.measure(0, 0);
                tvMaxCheckType.buildDrawingCache();
                checkStyleBitmap = tvMaxCheckType.getDrawingCache();
            } else {
                tvSingleCheckType.setDrawingCacheEnabled(true);
                tvSingleCheckType.measure(0, 0);
                tvSingleCheckType.buildDrawingCache();
                checkStyleBitmap = tvSingleCheckType.getDrawingCache();
            }
        }
        ImageSpan imageSpan = new ImageSpan(this, checkStyleBitmap);
        spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvContent.setText(spannableString);
        // A link movement method is needed, or the topic span would draw but never receive taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A clickable span drawn in the highlight color without an underline. A tap opens the topic
     * timeline for topic_sub.
     */
    private class NoLineTopicClickSpan extends ClickableSpan {
        String text;

        public NoLineTopicClickSpan(String text) {
            super();
            this.text = text;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mContext.getResources().getColor(R.color.common_text_color_zs6_highlight));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
            // The click-tracing hook is called before handling the click, as in onClick.
            NBSEventTrace.onClickEvent(view);
            Intent intent = new Intent();
            intent.setClass(VoteDetailActivity.this, TopicTimelineFragmentActivity.class);
            // The topic is read from the field when the span is tapped, not from the text passed
            // to the constructor.
            intent.putExtra("Topic", topic_sub);
            startActivity(intent);

        }
    }

    private int getStringlength(String str) {
        // Every character outside 0x00 to 0xff counts as two, so "ab中" becomes "ab**" and gives 4.
        return str.replaceAll("[^\\x00-\\xff]", "**").length();
    }

    /**
     * Totals the counts of every item. On multiple-choice votes one participant can add to several
     * counts, which is why this sum differs from the participant count.
     */
    private int getMultiCheck() {
        int select = 0;
        for (VoteItem vi : mVote.getVoteItemList()) {
            select += vi.count;
        }
        return select;
    }

    /**
     * Offered after a successful vote. Both buttons reload the vote from the server, and the share
     * button first posts the share.
     */
    public void shareSendStatusNew() {
        if (!bClosing) {
            FlatDialog dialog = FlatDialog.newInstance();
            dialog.title("提示").content("投票成功，是否分享投票结果?").confirm("分享", new FlatDialog.OnClickListener() {
                @Override
                public void onClick(FlatDialog dialog) {
                    dialog.dismiss();
                    shareMyVote();
                    // The reload is requested right after the share post is queued, without
                    // waiting for the share to finish.
                    loadDataFromServer();
                }
            }).cancel("不，谢谢", new FlatDialog.OnClickListener() {
                @Override
                public void onClick(FlatDialog dialog) {
                    dialog.dismiss();
                    loadDataFromServer();
                }
            });
            dialog.show(this);
        }
    }

    private void shareMyVote() {
        if (!NetworkUtils.isNetConnect(this)) {
            ToastUtils.show_net_prompt(this, getString(R.string.no_connection));
            return;
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getResources().getString(R.string.common_is_doing_request));
            progressDialog.show();
            // Posts the vote to the status stream with an empty second argument. The progress
            // dialog is dismissed in both callbacks.
            recentPostPacket = StatusBusinessPacket.sendVoteMessageToStatus(voteId, "");
            mHttpManager.getConcurrentEngineManager().putHttpEngine(recentPostPacket, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
                @Override
                public void onSuccess(int Id, HttpClientKDJsonPostPacket resp) {
                    progressDialog.dismiss();
                    ToastUtils.showMessage(VoteDetailActivity.this, R.string.vote_share_success_tip);
                }

                @Override
                public void onFail(int Id, HttpClientKDJsonPostPacket resp, AbsException error) {
                    progressDialog.dismiss();
                    ToastUtils.show_net_prompt(VoteDetailActivity.this, getString(R.string.conn_timeout));
                }

            });
        }
    }

    /**
     * Requires voteItemId_list to have been built by the vote button click in onClick.
     */
    private void sendVote() {
        if (!NetworkUtils.isNetConnect(this)) {
            ToastUtils.show_net_prompt(this, getString(R.string.no_connection));

            // When offline the method hides the loading row and returns. The list, and the vote
            // button, keep whatever state they had.
            setLoadingHeaderState(false);
            return;
        } else {
            ((TextView) loadingHeader.findViewById(R.id.hint_text)).setText(R.string.vote_is_voting_tip);
            // The list and the vote button stay disabled until one of the callbacks runs. The
            // button is re-enabled in onFail only. After a success it is hidden by the redraw.
            vote_listView.setEnabled(false);
            vote_listView.setSelection(0);
            tvVote.setEnabled(false);
            setLoadingHeaderState(true);
            // selectedPositions is non-empty here, because the vote button only calls this after checking
            // it, so the builder ends in a comma and dropping the last character strips it. For
            // example, "11,12," becomes "11,12". An empty builder would make the end index -1 and
            // throw.
            recentPostPacket = StatusBusinessPacket.sendVoteMessage(voteId, voteItemId_list.substring(0, voteItemId_list.length() - 1).toString());
            mHttpManager.getConcurrentEngineManager().putHttpEngine(recentPostPacket, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

                @Override
                public void onSuccess(int Id, HttpClientKDJsonPostPacket resp) {
                    ((TextView) loadingHeader.findViewById(R.id.hint_text)).setText(R.string.vote_is_doing_data_update);
                    setLoadingHeaderState(false);
                    vote_listView.setEnabled(true);

                    try {
                        // The server reply replaces mVote. The submitted ids are then written in
                        // as the user's own list, so the cached copy and the next redraw both
                        // treat the user as having voted.
                        mVote = new Vote(resp.mJsonObject);
                        ll_bottom_operation.setVisibility(View.VISIBLE);
                        setHintHeaderState(false);
                        ToastUtils.showMessage(VoteDetailActivity.this, R.string.vote_is_success_tip);
                        mVote.setOwnItemIdList(voteItemId_list.toString());
                        saveVoteDetail(mVote, false);
                        showNotification(MelvenixApplication.getContext().getString(R.string.vote_is_success_tip));
                        // The share prompt leads to a server reload. That reload is the step that
                        // redraws the list with results.
                        shareSendStatusNew();
                    } catch (WeiboException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFail(int Id, HttpClientKDJsonPostPacket resp, AbsException error) {
                    // An ended vote is marked as ended locally, saved and redrawn. A "404" drops
                    // the cached copy and shows the deleted tip. Any other failure only resets the
                    // loading state below.
                    if (error.getMessage().indexOf("已结束") > -1) {
                        ToastUtils.showMessage(VoteDetailActivity.this, R.string.vote_is_ended_tip);
                        bomm.setVisibility(View.GONE);
                        mVote.end = true;
                        saveVoteDetail(mVote, false);
                        loadVoteDetail();
                    } else if (error.getMessage().indexOf("404") > -1) {
                        ToastUtils.showMessage(VoteDetailActivity.this, R.string.vote_is_deleted_tip);
                        firstLoadingLayout.setVisibility(View.GONE);
                        tvVoteDeleteTip.setVisibility(View.VISIBLE);
                        containerBody.setVisibility(View.GONE);
                        bomm.setVisibility(View.GONE);
                        saveVoteDetail(mVote, true);
                    }
                    ((TextView) loadingHeader.findViewById(R.id.hint_text)).setText(R.string.vote_is_doing_data_update);
                    // The loading row text was switched back from the voting message above, so
                    // later reloads show the update message. Then the list and the button are
                    // usable again.
                    setLoadingHeaderState(false);
                    vote_listView.setEnabled(true);
                    tvVote.setEnabled(true);
                }

            });

        }
    }

    /**
     * Saves or deletes the vote through the helper, run through the concurrent task manager. Both
     * callbacks are empty, so a failed write only goes unreported.
     */
    private void saveVoteDetail(final Vote vote, final boolean isDelete) {
        KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            @Override
            public void success(Object result) {

            }

            @Override
            public void run(Object taskName) throws AbsException {
                if (isDelete) {
                    // Deletion goes by the vote's own id rather than by voteId.
                    voteHelper.deleteById(vote.getId());
                } else {
                    voteHelper.saveVoteDetail(vote);
                }
            }

            @Override
            public void fail(Object taskName, AbsException result) {

            }
        });

    }

    private Vote getVoteByVoteId(String voteId) {
        return voteHelper.getVoteByVoteId(voteId);
    }

    /**
     * Tapping the notification opens this activity again for the same vote id.
     */
    private void showNotification(String msg) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationUtils.showNotification(nm, this, new Intent(this, VoteDetailActivity.class).putExtra(Properties.voteID, voteId), R.drawable.notif_push_icon, msg, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header rows only reach here through a direct comparison. Both were added as not
        // selectable.
        if (view != voteListHeader && view != loadingHeader) {
            // Two header views are added in initFindViews, so the first vote item arrives at
            // position 2 and maps to index 0. Adding or removing a header shifts every index
            // stored in selectedPositions.
            int voteItemPosition = position - vote_listView.getHeaderViewsCount();
            // A click is accepted only if room is left for another choice or the item is already
            // chosen, the vote is still open, and the user has not voted or is voting again. For
            // example, with a maximum of 2 and items 0 and 3 chosen, item 1 is refused but item 3
            // is let through.
            if ((voteListItemAdapter.selectedPositions.size() < mVote.getMaxVoteItemCount() || voteListItemAdapter.selectedPositions.contains(voteItemPosition)) && mVote != null && !mVote.end && (voteListItemAdapter.ownVoteItemCheckList == null || voteListItemAdapter.ownVoteItemCheckList.size() < 1 || voteListItemAdapter.reCheck)) {
                // On the first accepted click after a load or a re-vote, bShow is cleared. Outside
                // re-vote mode the adapter's setCurrentMul runs once before the change.
                if (voteListItemAdapter.bShow) {
                    voteListItemAdapter.bShow = false;
                    if (!voteListItemAdapter.reCheck) {
                        voteListItemAdapter.setCurrentMul();
                    }
                }
                // The adapter's setCurrent receives mode 1 for single-choice votes and 2 for
                // multiple-choice votes.
                voteListItemAdapter.setCurrent(voteItemPosition, bSingleCheck ? 1 : 2);
                voteListItemAdapter.notifyDataSetChanged();
                // Keeps the vote button enabled and white only while at least one item is chosen,
                // so sendVote never sees an empty selection from this path.
                if (voteListItemAdapter.selectedPositions.size() > 0) {
                    tvVote.setEnabled(true);
                    tvVote.setTextColor(Color.WHITE);
                } else {
                    tvVote.setEnabled(false);
                    tvVote.setTextColor(getResources().getColor(R.color.common_text_color_zs3_tips));
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.tv_start_person_name:
                // Opens the profile of the vote's starter, taken from the loaded mVote.
                ActivityIntentTools.gotoUserInfoActivity(mContext, mVote.user);
                break;
            case R.id.rl_refresh:
                loadDataFromServer();
                break;
            case R.id.rl_re_vote:
                // Sets reCheck so that onItemClick accepts clicks even though the user already has
                // choices. It sets bShow so that the first click is handled as a fresh start.
                reVote = false;
                voteListItemAdapter.reCheck = true;
                voteListItemAdapter.bShow = true;
                voteListItemAdapter.notifyDataSetChanged();
                ll_bottom_operation.setVisibility(View.GONE);
                tvVote.setVisibility(View.VISIBLE);
                tvVote.setTextColor(Color.WHITE);
                tvVote.setEnabled(true);
                break;
            case R.id.tv_vote:
                // When bShow is still set, meaning no item was clicked since the reload or
                // re-vote, the adapter's setCurrentMul runs before the selection is read.
                if (voteListItemAdapter.bShow) {
                    voteListItemAdapter.setCurrentMul();
                }
                if (voteListItemAdapter != null && voteListItemAdapter.getCount() > 0 && voteListItemAdapter.selectedPositions.size() > 0) {
                    // A new builder is made for each submit, so the ids from an earlier vote are
                    // never resent.
                    voteItemId_list = new StringBuilder();
                    for (Integer i : voteListItemAdapter.selectedPositions) {
                        // selectedPositions holds item indexes that already have the header count
                        // subtracted, so they index voteItemList directly. Each id is followed by
                        // a comma that sendVote strips.
                        voteItemId_list.append(mVote.voteItemList.get(i).getId()).append(",");
                        // The chosen item texts are appended to voteItemName, each followed by a
                        // comma.
                        voteItemName += mVote.voteItemList.get(i).getContent() + ",";
                    }

                    sendVote(); //发起投票
                } else {
                    ToastUtils.showMessage(this, R.string.vote_first_choose_tip);
                }
                break;

            default:
                break;
        }

    }
}

/*
 * A three-tab selector for inbox, mention and comment lists, inflated from a layout. mCurrentItem
 * holds the selected tab. showCurrentItemList stores it and recolours the three
 * TimelineTypeButtons so exactly one shows the selected colour and highlighted icon. Each button
 * click first calls expand. If that tab is not already current, it switches the selection and
 * notifies the TypeItemListener registered through initTypeItemListener; clicking the current tab
 * only logs. Construction selects the inbox before listeners are attached, so the initial state
 * triggers no callback.
 */
package com.norlavex.client.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norlavex.client.R;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.ExpandAnimation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class InboxTypesView extends LinearLayout {

    /**
     * Duration that every button click passes to expand.
     */
    public static final int ANIMATION_DURATION = 200;

    /**
     * Tab ids stored in mCurrentItem and matched by showCurrentItemList; any other id falls back
     * to the inbox styling.
     */
    public static final int TYPE_INBOX = 0;

    public static final int TYPE_MENTION = 1;

    public static final int TYPE_COMMENT = 2;

    /**
     * Each click callback fires only when the user picks a tab different from the current one.
     */
    public interface TypeItemListener {
        public void onInboxClick ();
        public void onMentionClick ();
        public void onCommentClick ();
        public void onDismissListener ();
    }

    /**
     * Null until initTypeItemListener is called, and every click handler checks for null before
     * notifying.
     */
    private TypeItemListener mTypeItemListener = null;

    private TimelineTypeButton mTypeBtnInbox;
    private TimelineTypeButton mTypeBtnMention;
    private TimelineTypeButton mTypeBtnComment;

    private Handler mHandler;

    private ExpandAnimation.KDAnimationListener mAnimationListener = null;

    private Context mContext;

    /**
     * Starts as TYPE_INBOX and is set again by the showCurrentItemList call during initLayout.
     */
    private int mCurrentItem  = 0;

    /**
     * Unlike the XML constructor, this one forces MATCH_PARENT in both directions. The XML
     * constructor leaves layout params to the inflating parent.
     */
    public InboxTypesView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.dialog_inbox_type, this);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        initLayout ();
    }

    public InboxTypesView ( Context context , AttributeSet attrs ) {
        super ( context , attrs );
        mContext = context;
        LayoutInflater.from ( context ).inflate ( R.layout.dialog_inbox_type , this );
        initLayout();
    }

    /**
     * Every lookup must find a TimelineTypeButton in the inflated layout. findViewById yields null
     * for a missing id, and the setText calls below would then throw.
     */
    private void initLayout () {
        mHandler = new Handler();

        mTypeBtnInbox = ( TimelineTypeButton ) findViewById ( R.id.dialog_inbox_type_inbox);
        mTypeBtnMention = ( TimelineTypeButton ) findViewById ( R.id.dialog_inbox_type_mention );
        mTypeBtnComment = ( TimelineTypeButton ) findViewById ( R.id.dialog_inbox_type_comment );

        mTypeBtnInbox.setText ( R.string.inbox_type_inbox );
        mTypeBtnMention.setText ( R.string.inbox_type_mention );
        mTypeBtnComment.setText ( R.string.inbox_type_comment );

        // Running before initListener means this initial selection notifies no listener.
        showCurrentItemList ( TYPE_INBOX );

        initListener();

    }

    private void initListener () {
        mTypeBtnInbox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                expand(ANIMATION_DURATION);
                // A click on the tab already shown only writes a debug log saying it is already in
                // the inbox, and the listener is not told.
                if(mCurrentItem == TYPE_INBOX){
                    DebugTool.info("dialog","已在收件箱");
                }else {
                    showCurrentItemList(TYPE_INBOX);
                    // The highlight is switched before the callback runs, so the new tab already
                    // looks selected when the listener reacts.
                    if (mTypeItemListener != null) {
                        mTypeItemListener.onInboxClick();
                    }
                }
            }
        });

        mTypeBtnMention.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                expand(ANIMATION_DURATION);
                // Same rule as the inbox button: repeat clicks on mention only log.
                if(mCurrentItem == TYPE_MENTION){
                    DebugTool.info("dialog","已在提及");
                }else {
                    showCurrentItemList(TYPE_MENTION);
                    if (mTypeItemListener != null) {
                        mTypeItemListener.onMentionClick();
                    }
                }
            }
        });

        mTypeBtnComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                expand(ANIMATION_DURATION);
                // Same rule for the comment tab; only a change of tab reaches onCommentClick.
                if(mCurrentItem == TYPE_COMMENT){
                    DebugTool.info("dialog","已在回复");
                }else {
                    showCurrentItemList(TYPE_COMMENT);
                    if (mTypeItemListener != null) {
                        mTypeItemListener.onCommentClick();
                    }
                }
            }
        });
    }

    public void initExpandAnimationListener (ExpandAnimation.KDAnimationListener listener) {
        mAnimationListener = listener;
    }


    public void expand ( int duration ) {
    }

    public void initTypeItemListener ( TypeItemListener  listener ) {
        mTypeItemListener = listener;
    }


    /**
     * Stores the raw id even when it is unknown. For example, id 5 stores 5 but shows inbox
     * styling, so a later inbox click counts as a change and calls onInboxClick.
     */
    public void showCurrentItemList ( int id ) {
        mCurrentItem = id;
        switch ( id ) {
            case TYPE_INBOX: {
                showInboxList();
                break;
            }
            case TYPE_MENTION: {
                showMentionList();
                break;
            }
            case TYPE_COMMENT: {
                showCommentList();
                break;
            }
            default: {
                showInboxList();
                break;
            }
        }
    }

    /**
     * Each show method sets all three buttons, so the result never depends on which tab was
     * selected before.
     */
    private void showInboxList () {
        mTypeBtnInbox.setTextColor ( mContext.getResources().getColor(R.color.timeline_types_text_selected));
        mTypeBtnMention.setTextColor ( mContext.getResources().getColor(R.color.timeline_types_text_normal));
        mTypeBtnComment.setTextColor ( mContext.getResources().getColor(R.color.timeline_types_text_normal));

        mTypeBtnInbox.setIconResource ( R.drawable.menu_list_all_press2 );
        mTypeBtnMention.setIconResource ( R.drawable.inbox_list_mention_normal );
        mTypeBtnComment.setIconResource( R.drawable.inbox_list_comment_normal );
    }

    private void showMentionList () {
        mTypeBtnInbox.setTextColor ( mContext.getResources().getColor(R.color.timeline_types_text_normal));
        mTypeBtnMention.setTextColor ( mContext.getResources().getColor(R.color.timeline_types_text_selected));
        mTypeBtnComment.setTextColor ( mContext.getResources().getColor(R.color.timeline_types_text_normal));

        mTypeBtnInbox.setIconResource ( R.drawable.menu_list_all_normal );
        mTypeBtnMention.setIconResource ( R.drawable.inbox_list_mention_down );
        mTypeBtnComment.setIconResource( R.drawable.inbox_list_comment_normal );
    }

    /**
     * The comment button gets the selected colour and its down icon, and the other two return to
     * normal.
     */
    private void showCommentList () {
        mTypeBtnInbox.setTextColor ( mContext.getResources().getColor(R.color.timeline_types_text_normal));
        mTypeBtnMention.setTextColor ( mContext.getResources().getColor(R.color.timeline_types_text_normal));
        mTypeBtnComment.setTextColor ( mContext.getResources().getColor(R.color.timeline_types_text_selected));

        mTypeBtnInbox.setIconResource ( R.drawable.menu_list_all_normal );
        mTypeBtnMention.setIconResource ( R.drawable.inbox_list_mention_normal );
        mTypeBtnComment.setIconResource( R.drawable.inbox_list_comment_down );
    }

}

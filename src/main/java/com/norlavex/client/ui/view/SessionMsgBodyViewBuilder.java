/*
 * Builds the body of one chat message row into two caller-supplied holders, reusing previously
 * built child views instead of inflating new ones each time. The main holder gets a voice bubble,
 * a location card, or a vertical combination of text, photo, video and file parts, picked from
 * bits in the message's attachment type. The side holder gets a voice duration or a failure or
 * progress indicator. Every build first moves the holders' current children into three pooled
 * lists keyed by view id. It then takes views back out of those lists by id, so pools only ever
 * hold detached views. Static helpers let other code switch the voice icon and unread tip later
 * without a rebuild.
 */
package com.norlavex.client.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.Attachment;
import com.norlavex.client.domain.CommonSession;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.util.ExpressionUtil;
import com.norlavex.client.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class SessionMsgBodyViewBuilder {

    /**
     * Single shared builder created lazily by getBuilder; its pools outlive any one list, which is
     * why clearCache exists.
     */
    public static SessionMsgBodyViewBuilder instance;
   
    // 一级缓存
    private ArrayList<View> mMainCacheViews = new ArrayList<View>();
    // 二级缓存
    private ArrayList<View> mSecondCacheViews = new ArrayList<View>();
    // 三级缓存
    private ArrayList<View> mThirdCacheViews = new ArrayList<View>();

    private SessionMsgBodyViewBuilder() {

    }

    /**
     * Creates the instance on first call and returns the same one afterwards, so all callers share
     * one set of pools.
     */
    public static SessionMsgBodyViewBuilder getBuilder() {
        if (instance == null) {
            instance = new SessionMsgBodyViewBuilder();
        }
        return instance;
    }

    /**
     * Empties the pools, so that no pooled view keeps the context of a screen that is gone.
     */
    public void clearCache() {
        mMainCacheViews.clear();
        mSecondCacheViews.clear();
        mThirdCacheViews.clear();
    }

    /**
     * Returns true only for the five fixed share captions; String.equals on a literal makes a null
     * text return false rather than throw.
     */
    public static boolean isDefaultText(String text) {
        return "分享图片".equals(text) || "分享语音".equals(text) || "分享视频".equals(text) || "分享文件".equals(text)
                || "分享位置".equals(text);
    }

    /**
     * Each call fills contentHolder and addtionHolder from the message and always returns null, so
     * results are seen only through the holders. Children already in the holders are recycled
     * first, so the same holders can be passed again for each reused list row. The video branch
     * uses loader and options, and the photo branch uses photoListener.
     */
    public View BuildMessageContentView(Context context, ViewGroup contentHolder, ViewGroup addtionHolder,
            CommonSession sessionMessage, ImageLoader loader, DisplayImageOptions options,
            android.view.View.OnClickListener photoListener, android.view.View.OnClickListener videoClickListener,
            android.view.View.OnClickListener fileListener) {
        // Both holders are needed, because recycling and adding below write to each of them.
        if (contentHolder == null || addtionHolder == null) {
            return null;
        }
        // 将holder中上次的view回收到缓存并清空holder，以便复用
        cacheView(contentHolder, addtionHolder);

        // Bit 2 of the attachment type selects voice and takes priority over every other bit. For
        // example, a type of 0x12 renders as voice and ignores the photo bit.
        if ((sessionMessage.mAttachmentType & 2) > 0) {
            // 加载语音相关信息
            View contentLayout;
            // Messages from ME and from others use different layouts and icons, and each layout
            // has its own root id, so each is pooled separately.
            if (sessionMessage.getType() == CommonSession.MessageType.ME) {
                contentLayout = getCacheById(R.id.session_message_content_voice_me_fl_root);
                if (contentLayout == null) {
                    contentLayout = LayoutInflater.from(context).inflate(R.layout.session_message_content_voice_me_item, null);
                    // Layout params are set only when the view is inflated; a pooled view already
                    // carries them from its first use.
                    contentLayout.setLayoutParams(new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            android.view.Gravity.CENTER));
                }
                ImageView img = (ImageView)contentLayout.findViewById(R.id.session_message_content_voice_me_imageview);
                // A NORMAL sign shows the still icon; any other sign plays the frame animation,
                // the same way updateVoiceView does for the played state.
                if (sessionMessage.mSign==CommonSession.MessageSign.NORMAL) {
                    img.setImageResource(R.drawable.dm_img_voice2_normal);
                } else {
                    // A pooled view may still hold a running animation from an earlier message, so
                    // it is stopped and cleared before a new animation drawable is set.
                    Drawable drawable = img.getDrawable();
                    // 销毁可能存在的 animation
                    if (drawable instanceof AnimationDrawable) {
                        ((AnimationDrawable)drawable).stop();
                        img.setImageDrawable(null);
                    }
                    // 设置帧动画数组
                    img.setImageResource(R.drawable.animation_dm_img_rvoice);
                    // 开始播放帧动画
                    ((AnimationDrawable)img.getDrawable()).start();
                }
            } else {
                contentLayout = getCacheById(R.id.session_message_content_voice_other_fl_root);
                if (contentLayout == null) {
                    contentLayout = LayoutInflater.from(context).inflate(R.layout.session_message_content_voice_other_item, null);
                    contentLayout.setLayoutParams(new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            android.view.Gravity.CENTER));
                }
                ImageView img = (ImageView)contentLayout.findViewById(R.id.session_message_content_voice_other_imageview);
                if (sessionMessage.mSign==CommonSession.MessageSign.NORMAL) {
                    img.setImageResource(R.drawable.dm_img_lvoice3_normal);
                } else {
                    Drawable drawable = img.getDrawable();
                    // 销毁可能存在的 animation
                    if (drawable instanceof AnimationDrawable) {
                        ((AnimationDrawable)drawable).stop();
                        img.setImageDrawable(null);
                    }
                    // 设置帧动画数组
                    img.setImageResource(R.drawable.animation_dm_img_lvoice);
                    // 开始播放帧动画
                    ((AnimationDrawable)img.getDrawable()).start();
                }
            }
            // The voice view goes in before the duration check, so a voice message with no known
            // duration still shows its bubble.
            contentHolder.addView(contentLayout);

            // Voice messages are expected to have at least one attachment; only the first is read.
            Attachment attachment = sessionMessage.mAttachments.get(0);
            if (attachment.getFileTime() > 0) {
                View menuLayout = getCacheById(R.id.session_message_content_additionn_voice_root);
                if (menuLayout == null) {
                    menuLayout = LayoutInflater.from(context).inflate(R.layout.session_message_content_addition_voice_item, null);
                }
                // 加入时长
                TextView txtView = (TextView)menuLayout.findViewById(R.id.session_message_content_additionn_voice_text);
                // The duration is whole seconds plus one, using integer division. For example,
                // 5000 gives 5 + 1 = 6 and shows 6", and 2500 gives 3".
                txtView.setText(String.format("%d\"", attachment.getFileTime() / 1000 + 1));
                // 加入 未读播放 标识
                ImageView tipView = (ImageView)menuLayout.findViewById(R.id.session_message_content_additionn_voice_imageview);
                // INVISIBLE rather than GONE keeps the tip's space, so the duration text does not
                // shift when the message is marked read.
                tipView.setVisibility(sessionMessage.mUnread ? View.VISIBLE : View.INVISIBLE);

                addtionHolder.addView(menuLayout);
            }

        } else if ((sessionMessage.mAttachmentType & 0x20) > 0) {
            // 加载位置相关信息
            int locationWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
            // The map preview is a square half the screen width. On a 1080-pixel-wide screen the
            // image is 540 by 540, and the same numbers are passed into the map URL.
            int locationHeight = locationWidth;
            String url = Utils.getSosoMapUrl(sessionMessage.getLat(), sessionMessage.getLon(), locationWidth, locationHeight);
            View locationView = getCacheById(R.id.session_message_content_location_ll_root);
            if (locationView == null) {
                locationView = LayoutInflater.from(context).inflate(R.layout.session_message_content_location_item, null);
                locationView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        android.view.Gravity.CENTER));
                // The image size and caption width are fixed only on first inflate. A pooled
                // location view keeps the sizes it was created with.
                locationView.findViewById(R.id.session_message_content_location_imageview).setLayoutParams(new FrameLayout.LayoutParams(
                        locationWidth, locationHeight, android.view.Gravity.CENTER));
                locationView.findViewById(R.id.session_message_content_location_featuretext).setLayoutParams(
                        new FrameLayout.LayoutParams(locationWidth, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
            }
            // 加入文字说明
            TextView txtView = (TextView)locationView.findViewById(R.id.session_message_content_location_featuretext);
            txtView.setText(sessionMessage.getFeatureName());
            // 加入封面图
            ImageView img = (ImageView)locationView.findViewById(R.id.session_message_content_location_imageview);
            // The URL is stored as the image tag, matching the URL passed to the loader.
            img.setTag(url);
            com.norlavex.client.image.ImageLoaderUtils.displayImage(url, img, R.drawable.dm_img_forlocation_normal, ImageView.ScaleType.CENTER_INSIDE,
                    ImageView.ScaleType.CENTER_CROP);
            contentHolder.addView(locationView);
        } else {
            // Any message that is neither voice nor location, including one with no bits set, uses
            // the vertical combination layout. Its parts are added in the order text, photo,
            // video, file.
            View contentLayout = getCacheById(R.id.session_message_content_combination_ll_root);
            if (contentLayout == null) {
                contentLayout = LayoutInflater.from(context).inflate(R.layout.session_message_content_combination_item, null);
                contentLayout.setLayoutParams(new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        android.view.Gravity.CENTER));
            }
            // 加载文字信息
            String msg = sessionMessage.getText();
            // Non-empty text is shown unless it is one of the default share captions and the
            // message also carries a photo, video or file. For example, a default caption with the
            // 0x10 photo bit is hidden, while the same caption with no photo, video or file bit is
            // still shown.
            if (!Utils.isEmptyString(msg)) {
                // 文字为默认分享文字且带有图片、视频或文件时，不显示文字内容
                if (!isDefaultText(msg)
                        || ((sessionMessage.mAttachmentType & 0x10) <= 0 && (sessionMessage.mAttachmentType & 8) <= 0 && (sessionMessage.mAttachmentType & 4) <= 0)) {
                    View textLayout = getCacheById(R.id.session_message_content_combination_text_tv_root);
                    if (textLayout == null) {
                        textLayout = LayoutInflater.from(context).inflate(R.layout.session_message_content_combination_text_item, null);
                    }
                    // The pattern matches the shortest bracket-wrapped run with no whitespace,
                    // such as "[abc]", and the spannable built from those matches replaces the
                    // plain text.
                    SpannableString msgSpannableString = ExpressionUtil.getExpressionString(context, msg,
                            "\\[\\S*?\\]", -1).mSpannalbeString;
                    ((HighLightTextView)textLayout).setText(msgSpannableString, "", "");
                    ((LinearLayout)contentLayout).addView(textLayout);
                }   
            }
            
            // Bit 0x10 marks photos; only the first photo is displayed, and the rest are shown
            // only as a "more" marker.
            if ((sessionMessage.mAttachmentType & 0x10) > 0) {
                // 加载图片相关信息
                View photoLayout = getCacheById(R.id.session_message_content_combination_photo_fl_root);
                if (photoLayout == null) {
                    photoLayout = LayoutInflater.from(context).inflate(R.layout.session_message_content_combination_photo_item, null);
                    // The click listener is attached only on first inflate. A pooled photo view
                    // keeps the listener it got when it was created.
                    photoLayout.findViewById(R.id.session_message_content_combination_photo_imageview).setOnClickListener(photoListener);
                }
                ImageView photoView = (ImageView)photoLayout.findViewById(R.id.session_message_content_combination_photo_imageview);
                String url = sessionMessage.mPhotos.get(0).original_pic;
                if (url != null && url.startsWith("/")) {
                    url = String.format("file://%s", url);
                }
                photoView.setTag(url);
                // The message is stored under a keyed tag so the click listener can find which
                // message was tapped.
                photoView.setTag(R.id.session_message_tag_key, sessionMessage);
                com.norlavex.client.image.ImageLoaderUtils.displayImage(url, photoView, R.drawable.dm_img_forpic_normal, ImageView.ScaleType.CENTER_INSIDE,
                        ImageView.ScaleType.CENTER_CROP);
                // Visibility is set in both branches because a pooled view may still show the
                // marker from a message with several photos.
                if (sessionMessage.mPhotos.size() > 1) {
                    photoLayout.findViewById(R.id.session_message_content_combination_photo_more).setVisibility(View.VISIBLE);
                } else {
                    photoLayout.findViewById(R.id.session_message_content_combination_photo_more).setVisibility(View.GONE);
                }
                ((LinearLayout)contentLayout).addView(photoLayout);
            }
            
            if ((sessionMessage.mAttachmentType & 8) > 0 ) {
                // 加载视频相关信息
                View videoLayout = getCacheById(R.id.session_message_content_combination_video_fl_root);
                if (videoLayout == null) {
                    videoLayout = LayoutInflater.from(context).inflate(R.layout.session_message_content_combination_video_item, null);
                }
                
                // As with voice, only the first attachment is read for the cover image.
                Attachment attachment = sessionMessage.mAttachments.get(0);
                // 加入封面图
                ImageView img = (ImageView)videoLayout.findViewById(R.id.session_message_content_combination_video_imageview);
                String url = attachment.getThumbUrl();
                if (url != null && url.startsWith("/")) {
                    url = String.format("file://%s", url);
                }
                // The root holds the URL and the image holds the root as its plain tag.
                // mVideoImageLoadingListener relies on this, reading the image's tag as the root
                // to reach the play logo.
                videoLayout.setTag(url);
                img.setTag(videoLayout);
                img.setTag(R.id.session_message_tag_key, sessionMessage);
                // 展示图片
                loader.displayImage(url, img, options, mVideoImageLoadingListener);
                ((LinearLayout)contentLayout).addView(videoLayout);
            }
            
            // Bit 4 marks files; one file row stands for all attachments.
            if ((sessionMessage.mAttachmentType & 4) > 0) {
                // 加载文件相关信息
                View fileLayout = getCacheById(R.id.session_message_content_combination_file_ll_root);
                if (fileLayout == null) {
                    fileLayout = LayoutInflater.from(context).inflate(R.layout.session_message_content_combination_file_item, null);
                }
                fileLayout.findViewById(R.id.session_message_content_combination_file_imageview).setTag(R.id.session_message_tag_key, sessionMessage);
                TextView textView = (TextView)fileLayout.findViewById(R.id.session_message_content_combination_file_numtext);
                // The label counts every attachment on the message, not just files.
                textView.setText(String.format("%d个文档", sessionMessage.mAttachments.size()));
                ((LinearLayout)contentLayout).addView(fileLayout);
            }
            contentHolder.addView(contentLayout);
        }

        // 配置状态加载布局
        int msgState = sessionMessage.getMsgState();
        // States 4 and 2 keep whatever the side holder already has. Any other state first recycles
        // the side holder, so a status indicator replaces a voice duration. For example, a voice
        // message in state 1 with a 5-second duration ends up showing the progress view rather
        // than 6".
        if (msgState != 4 && msgState != 2) {
            // 释放上一次的addition view
            cacheView(null, addtionHolder);
            View menuLayout;
            // State 3 shows the failure icon; every other state that reaches here shows the
            // progress view.
            if (msgState == 3) {
                menuLayout = getCacheById(R.id.session_message_content_additionn_image_ig_root);
                if (menuLayout == null) {
                    menuLayout = LayoutInflater.from(context).inflate(R.layout.session_message_content_addition_image_item, null);                    
                }
                // The inflated root of this layout is itself the ImageView, so it is cast
                // directly.
                ImageView img = (ImageView)menuLayout;
                img.setImageResource(R.drawable.dm_img_fail_normal);
            } else {
                menuLayout = getCacheById(R.id.session_message_content_additionn_progress_pg_root);
                if (menuLayout == null) {
                    menuLayout = LayoutInflater.from(context).inflate(R.layout.session_message_content_addition_progress_item, null);
                    // The progress view is square, sized from a dimension resource when first
                    // inflated.
                    int size = (int)context.getResources().getDimension(R.dimen.session_message_item_progresssize);
                    menuLayout.setLayoutParams(new FrameLayout.LayoutParams(size, size));
                }
            }

            addtionHolder.addView(menuLayout);
        }
        return null;
    }

    /**
     * Either holder may be null to recycle only the other. Only the first child of each holder is
     * inspected, since a build adds at most one child to each. Children whose id is not listed are
     * removed but not pooled.
     */
    private void cacheView(ViewGroup contentHolder, ViewGroup addtionHolder) {
        View view = null;
        int viewId = 0;
        // An empty holder, as on the first bind, skips recycling.
        if (contentHolder != null && contentHolder.getChildCount() > 0) {
            // 保留上一次的ui结构，移除引用进行复用
            view = contentHolder.getChildAt(0);
            viewId = view.getId();
            switch (viewId) {
                case R.id.session_message_content_voice_me_fl_root:
                    addToCache(viewId, view);
                    break;
                case R.id.session_message_content_voice_other_fl_root:
                    addToCache(viewId, view);
                    break;
                case R.id.session_message_content_location_ll_root:
                    addToCache(viewId, view);
                    break;
                case R.id.session_message_content_combination_ll_root:
                    // 缓存二级结构，避免重复缓存一级结构的子元素
                    LinearLayout llParent = (LinearLayout)view;
                    addToCache(viewId, view);
                    // The combination layout's parts are pooled under their own ids so they can be
                    // reused by any later combination, whatever parts it has.
                    for (int i = llParent.getChildCount() - 1; i > 0; i--) {
                        View child = llParent.getChildAt(i);
                        addToCache(child.getId(), child);
                    }
                    // Detaching the parts is needed because addView throws if a child still has a
                    // parent, and the pooled combination layout must start empty.
                    llParent.removeAllViews();
                    break;
            }
            // Clearing the holder detaches pooled roots so they can be added to another holder
            // later.
            contentHolder.removeAllViews();
        }

        // The side holder may hold a voice duration, a failure icon or a progress view; each is
        // pooled under its own root id.
        if (addtionHolder != null && addtionHolder.getChildCount() > 0) {
            view = addtionHolder.getChildAt(0);
            viewId = view.getId();
            switch (viewId) {
                case R.id.session_message_content_additionn_image_ig_root:
                    addToCache(viewId, view);
                    break;
                case R.id.session_message_content_additionn_progress_pg_root:
                    addToCache(viewId, view);
                    break;
                case R.id.session_message_content_additionn_voice_root:
                    addToCache(viewId, view);
                    break;
            }
            addtionHolder.removeAllViews();
        }
    }
    
    /**
     * 视频封面图加载监听器
     */
    private ImageLoadingListener mVideoImageLoadingListener = new ImageLoadingListener() {
        
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // The image's tag is the video root set in the builder. The placeholder is shown
            // centered and the play logo hidden until the cover arrives.
            View root = (View)view.getTag();
            ImageView img = (ImageView)view;
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            img.setImageResource(R.drawable.dm_img_forvideo_normal);
            root.findViewById(R.id.session_message_content_combination_video_logo).setVisibility(View.INVISIBLE);
        }
        
        // On failure nothing changes, so the placeholder stays and the play logo stays hidden.
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }
        
        // Once the cover has loaded, the play logo is shown and the bitmap is cropped to fill the
        // view.
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            View root = (View)view.getTag();
            root.findViewById(R.id.session_message_content_combination_video_logo).setVisibility(View.VISIBLE);
            ImageView img = (ImageView)view;
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setImageBitmap(loadedImage);
        }
        
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };
    
    /**
     * Routes a detached view to its pool by root id; an id not listed here is dropped and will be
     * inflated again when needed.
     */
    private void addToCache(int viewId, View view) {
        switch (viewId) {
        // 三级缓存
            case R.id.session_message_content_voice_me_fl_root:
                mThirdCacheViews.add(view);
                break;
            case R.id.session_message_content_voice_other_fl_root:
                mThirdCacheViews.add(view);
                break;
            case R.id.session_message_content_additionn_voice_root:
                mThirdCacheViews.add(view);
                break;
            case R.id.session_message_content_location_ll_root:
                mThirdCacheViews.add(view);
                break;
            case R.id.session_message_content_additionn_image_ig_root:
                mThirdCacheViews.add(view);
                break;
            case R.id.session_message_content_additionn_progress_pg_root:
                mThirdCacheViews.add(view);
                break;
            // 二级缓存
            case R.id.session_message_content_combination_photo_fl_root:
                mSecondCacheViews.add(view);
                break;
            case R.id.session_message_content_combination_video_fl_root:
                mSecondCacheViews.add(view);
                break;
            case R.id.session_message_content_combination_file_ll_root:
                mSecondCacheViews.add(view);
                break;
            // 一级缓存
            case R.id.session_message_content_combination_ll_root:
                mMainCacheViews.add(view);
                break;
            case R.id.session_message_content_combination_text_tv_root:
                mMainCacheViews.add(view);
                break;
        }
    }

    /**
     * Returns a pooled view with this id and removes it from its pool, or null so the caller
     * inflates a new one. Each pooled view is thus handed out at most once.
     */
    private View getCacheById(int viewId) {
        ArrayList<View> targetArrayList = null;
        switch (viewId) {
            // 三级缓存
            case R.id.session_message_content_voice_me_fl_root:
                targetArrayList = mThirdCacheViews;
                break;
            case R.id.session_message_content_voice_other_fl_root:
                targetArrayList = mThirdCacheViews;
                break;
            case R.id.session_message_content_additionn_voice_root:
                targetArrayList = mThirdCacheViews;
                break;
            case R.id.session_message_content_location_ll_root:
                targetArrayList = mThirdCacheViews;
                break;
            case R.id.session_message_content_additionn_image_ig_root:
                targetArrayList = mThirdCacheViews;
                break;
            case R.id.session_message_content_additionn_progress_pg_root:
                targetArrayList = mThirdCacheViews;
                break;
            // 二级缓存
            case R.id.session_message_content_combination_photo_fl_root:
                targetArrayList = mSecondCacheViews;
                break;
            case R.id.session_message_content_combination_video_fl_root:
                targetArrayList = mSecondCacheViews;
                break;
            case R.id.session_message_content_combination_file_ll_root:
                targetArrayList = mSecondCacheViews;
                break;
            // 一级缓存
            case R.id.session_message_content_combination_ll_root:
                targetArrayList = mMainCacheViews;
                break;
            case R.id.session_message_content_combination_text_tv_root:
                targetArrayList = mMainCacheViews;
                break;
        }

        View view = null;
        // Callers pass only ids listed in the switch, so a target list is always chosen.
        int size = targetArrayList.size();
        // Pools mix several ids, so the list is scanned for the first view with a matching id. The
        // loop stops right after removing it, which keeps the index valid.
        for (int i = 0; i < size; i++) {
            if (targetArrayList.get(i).getId() == viewId) {
                view = targetArrayList.remove(i);
                break;
            }
        }

        return view;
    }

    /**
     * The voice image id differs between ME and other layouts, so the message type picks which id
     * to look up.
     */
    public static ImageView getImageViewFromVoiceView(View view, CommonSession sessionMessage) {
        return sessionMessage.getType() == CommonSession.MessageType.ME ? (ImageView)view.findViewById(R.id.session_message_content_voice_me_imageview) : (ImageView)view
                .findViewById(R.id.session_message_content_voice_other_imageview);
    }

    /**
     * Only messages from others have an unread tip; for ME this returns null, and
     * updateVoiceTipView ignores ME as well.
     */
    public static ImageView getTipViewFromVoiceView(View view, CommonSession sessionMessage) {
        return sessionMessage.getType() == CommonSession.MessageType.OTHER ? (ImageView)view
                .findViewById(R.id.session_message_content_additionn_voice_imageview) : null;
    }

    /**
     * The flag is written back to the message so a later rebuild of the row shows the same unread
     * state.
     */
    public static void updateVoiceTipView(ImageView imageView, boolean unread, CommonSession sessionMessage) {
        if (sessionMessage.getType() == CommonSession.MessageType.OTHER) {
            sessionMessage.mUnread = unread;
            imageView.setVisibility(sessionMessage.mUnread ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    /**
     * Mirrors the builder's voice icon logic: playing stops any old animation and starts the
     * matching one, and not playing shows the still icon for that side.
     */
    public static void updateVoiceView(ImageView imageView, boolean playing, CommonSession sessionMessage) {
        if (sessionMessage.getType() == CommonSession.MessageType.ME) {
            if (playing) {
                Drawable drawable = imageView.getDrawable();
                // 销毁可能存在的 animation
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable)drawable).stop();
                    imageView.setImageDrawable(null);
                }
                // 设置帧动画数组
                imageView.setImageResource(R.drawable.animation_dm_img_rvoice);
                // 开始播放帧动画
                ((AnimationDrawable)imageView.getDrawable()).start();
            } else {
                imageView.setImageResource(R.drawable.dm_img_voice2_normal);
            }
        } else {
            if (playing) {
                Drawable drawable = imageView.getDrawable();
                // 销毁可能存在的 animation
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable)drawable).stop();
                    imageView.setImageDrawable(null);
                }
                // 设置帧动画数组
                imageView.setImageResource(R.drawable.animation_dm_img_lvoice);
                // 开始播放帧动画
                ((AnimationDrawable)imageView.getDrawable()).start();
            } else {
                imageView.setImageResource(R.drawable.dm_img_lvoice3_normal);
            }
        }
    }
}

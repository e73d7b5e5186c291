/*
 * Shows up to nine pictures from a list of PictureMedia in a RelativeLayout, sizing, filling and
 * badging each child SingleImageView. The constructor reads default pixel sizes from dimension
 * resources, inflates the nine cells and wires their clicks. Every public load method ends in the
 * five-argument loadMultiImages, which caps the count at nine and chooses a cell arrangement, with
 * a separate path for exactly four pictures. It then picks which URL to load from a picture-type
 * code and the fake-data flag, and marks each cell as video, GIF or plain picture. A click on any
 * cell reaches the registered listener as that cell's index.
 */
package com.norlavex.client.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norlavex.client.R;
import com.norlavex.client.animation.util.DeviceUtil;
import com.norlavex.client.domain.PictureMedia;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.DensityUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;

/**
 * 演示微博多个图片展示的，布局
 */
public class MultiImageView extends RelativeLayout {
    /**
     * Number of child cells; it sizes the view array and bounds every loop here, so it must equal
     * the length of SINGLE_IMAGEVIEW_IDS.
     */
    private final int MAX_COUNT = 9;

    private SingleImageView[] singleImageViews;
    /**
     * The position of an id in this array is the cell index used for loading and reported to the
     * click listener, so the order matters.
     */
    private final int[] SINGLE_IMAGEVIEW_IDS = new int[]{
            R.id.timeline_item_multi_image_0, R.id.timeline_item_multi_image_1,
            R.id.timeline_item_multi_image_2, R.id.timeline_item_multi_image_3,
            R.id.timeline_item_multi_image_4, R.id.timeline_item_multi_image_5,
            R.id.timeline_item_multi_image_6, R.id.timeline_item_multi_image_7,
            R.id.timeline_item_multi_image_8
    };

    private Context mContext;

    public MultiImageView(Context context) {
        this(context, null);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept for resource lookups in setWidthAndHeight and loadMultiImages, and for passing to
        // loadFakeData.
        mContext = context;
        // getDimension returns pixels as a float and the cast drops the fraction; the final size
        // fields must be assigned here in the constructor.
        DEFAULT_MULTI_WIDTH = (int) context.getResources().getDimension(R.dimen.common_pic_multi_size);
        DEFAULT_MULTI_HEIGHT = (int) context.getResources().getDimension(R.dimen.common_pic_multi_size);
        DEFAULT_SINGLE_WIDTH = (int)context.getResources().getDimension(R.dimen.px314);
        DEFAULT_SINGLE_HEIGHT = (int)context.getResources().getDimension(R.dimen.px314);
        DEFAULT_BODY_LIST_MULTI_WIDTH = (int)context.getResources().getDimension(R.dimen.common_pic_multi_size_body_bottom_list);
        DEFAULT_BODY_LIST_MULTI_HEIGHT = (int)context.getResources().getDimension(R.dimen.common_pic_multi_size_body_bottom_list);
        DEFAULT_BODY_SINGLE_WIDTH = (int)context.getResources().getDimension(R.dimen.common_pic_single_body_bottom_list);
        DEFAULT_BODY_SINGLE_HEIGHT = (int)context.getResources().getDimension(R.dimen.common_pic_single_body_bottom_list);
        // Inflating with this view as root attaches the nine cells to it, so it must come before
        // initLayout, whose findViewById calls look them up.
        LayoutInflater.from(context).inflate(R.layout.fag_timeline_item_multi_imageview, this);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        initLayout();
    }

    /**
     * Sets the width that loadMultiImages(pics) divides into three columns once it is nonzero. It
     * is the screen width minus px122 and one px24 gap, or three px24 gaps when isChild is true.
     * The height is set equal to the width.
     */
    public void setWidthAndHeight(Activity activity , boolean isChild){
        if (isChild){//计算出一个大概的值
            pictureWidth = DeviceUtil.getDeviceScreenWidth(activity)
                    - mContext.getResources().getDimensionPixelSize(R.dimen.px122)
                    - mContext.getResources().getDimensionPixelSize(R.dimen.px24) * 3;
        }else {
            pictureWidth = DeviceUtil.getDeviceScreenWidth(activity)
                    - mContext.getResources().getDimensionPixelSize(R.dimen.px122)
                    - mContext.getResources().getDimensionPixelSize(R.dimen.px24);
        }
        pictureHeight = pictureWidth;
    }

    /**
     * Each id must exist in the inflated layout: findViewById returns null otherwise, and setting
     * the listener on it throws.
     */
    private void initLayout() {
        singleImageViews = new SingleImageView[MAX_COUNT];
        for (int i = 0; i < MAX_COUNT; i++) {
            singleImageViews[i] = (SingleImageView) findViewById(SINGLE_IMAGEVIEW_IDS[i]);
            // A final copy, so each listener keeps its own cell index rather than the loop
            // variable.
            final int position = i;
            singleImageViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    // A click is ignored while no listener is set.
                    if (mItemClickLister != null)
                        mItemClickLister.onItemClickLister(position);
                }
            });
        }
    }


    private ItemClickLister mItemClickLister = null;
    /**
     * When true, picture type 4 and unrecognised types call loadFakeData with the thumbnail and
     * picDegree instead of loading a URL.
     */
    private boolean isFakeData = false;

    //////////////对外提供接口//////////////////////////////////////////////
    public void setOnItemClickListener(ItemClickLister itemClickListener) {
        mItemClickLister = itemClickListener;
    }

    public boolean isFakeData() {
        return isFakeData;
    }

    public void setIsFakeData(boolean isFakeData) {
        this.isFakeData = isFakeData;
    }

    private final int DEFAULT_MULTI_WIDTH;
    private final int DEFAULT_MULTI_HEIGHT;
    private final int DEFAULT_SINGLE_WIDTH;
    private final int DEFAULT_SINGLE_HEIGHT;
    private final int DEFAULT_BODY_LIST_MULTI_WIDTH;
    private final int DEFAULT_BODY_LIST_MULTI_HEIGHT;
    private final int DEFAULT_BODY_SINGLE_WIDTH;
    private       int DEFAULT_BODY_SINGLE_HEIGHT;

    /**
     * Stays zero until setWidthAndHeight is called, and loadMultiImages(pics) treats zero as the
     * cue to use the default multi size.
     */
    private int pictureWidth;//ViewGroup 的宽
    private int pictureHeight;

    public void setMultiImageDefaultSize(int count) {
        setMultiImageSize(count, DEFAULT_MULTI_WIDTH, DEFAULT_MULTI_HEIGHT);
    }

    /**
     * Shows the first count cells at iw by ih and hides the rest with GONE, so they take no space.
     * A count of nine or more shows all cells, and zero or less hides all of them.
     */
    public void setMultiImageSize(int count, int iw, int ih) {
        for (int i = 0; i < MAX_COUNT; i++) {
            if (i < count) {
                singleImageViews[i].setVisibility(View.VISIBLE);
                singleImageViews[i].setLayoutParam(iw, ih);
            } else {
                singleImageViews[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * The lone first cell matches the parent's width and wraps its height, and FIT_XY stretches
     * the image to those bounds.
     */
    public void setSingleImageSize() {
        for (int i = 0; i < MAX_COUNT; i++) {
            if (i < 1) {
                singleImageViews[i].setVisibility(View.VISIBLE);
                singleImageViews[i].getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
                singleImageViews[i].setLayoutParam(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            } else {
                singleImageViews[i].setVisibility(View.GONE);
            }
        }
    }

    public void setSingleImageSize(int iw, int ih) {
        setMultiImageSize(1, iw, ih);
    }

    public void setSingleImageDefaultSize() {
        setSingleImageSize(DEFAULT_SINGLE_WIDTH, DEFAULT_SINGLE_HEIGHT);
    }

    /**
     * Type 1 loads the medium picture, with the thumbnail passed along, into a cell of the given
     * size.
     */
    public void loadSingleImageMiddle(ArrayList<PictureMedia> pics, int w, int h) {
        loadMultiImages(pics, w, h, 1, false);
    }

    public void loadSingleImageMiddle(ArrayList<PictureMedia> pics) {
        loadMultiImages(pics, DEFAULT_SINGLE_WIDTH, DEFAULT_SINGLE_HEIGHT, 1, false);
    }

    /**
     * Type 4 loads bmiddle_pic through loadImage314, or fake data when isFakeData is set.
     */
    public void loadSingleImageSize314(ArrayList<PictureMedia> pics, int w, int h) {
        loadMultiImages(pics, w, h, 4, false);
    }

    public void loadSingleImageSize314(ArrayList<PictureMedia> pics) {
        loadMultiImages(pics, DEFAULT_SINGLE_WIDTH, DEFAULT_SINGLE_HEIGHT, 4, false);
    }

    /**
     * Each cell's width is the width left after two 4dp gaps, split into three columns. For
     * example, with pictureWidth 600 and 4dp equal to 8px: (600 − 16) / 3 = 194. Integer division
     * drops any remainder.
     */
    public void loadMultiImages(ArrayList<PictureMedia> pics) {
        if (0 == pictureWidth) {
            loadMultiImages(pics, DEFAULT_MULTI_WIDTH, DEFAULT_MULTI_HEIGHT, false);
        } else {
            // For two or four pictures the height subtracts a single gap, (600 − 8) / 3 = 197 in
            // the example, while other counts subtract two, giving 194.
            if (pics.size() == 2 || pics.size() == 4) {
                loadMultiImages(pics, (pictureWidth - DensityUtil.dip2px(mContext, 4) * 2) / 3, (pictureHeight - DensityUtil.dip2px(mContext, 4)) / 3, false);
            } else {
                loadMultiImages(pics, (pictureWidth - DensityUtil.dip2px(mContext, 4) * 2) / 3, (pictureHeight - DensityUtil.dip2px(mContext, 4) * 2) / 3, false);
            }
        }
    }

    public void loadMultiImagesInBodyBottomList(ArrayList<PictureMedia> pics) {
        loadMultiImages(pics, DEFAULT_BODY_LIST_MULTI_WIDTH, DEFAULT_BODY_LIST_MULTI_HEIGHT, false);
    }

    /**
     * Passes isBody as true with type 1, so a single picture takes the full-width layout and
     * loadSingleImage.
     */
    public void loadSingleImagesInBody(ArrayList<PictureMedia> pics) {
        loadMultiImages(pics, DEFAULT_BODY_SINGLE_WIDTH, DEFAULT_BODY_SINGLE_HEIGHT, 1, true);
    }

    //pictureType introduction : 1 middle, 2 original, 4 314

    public void loadMultiImages(ArrayList<PictureMedia> pics, int w, int h, int pictureType, boolean isBody) {
        // pics must not be null. An empty list hides every cell and loads nothing, and pictures
        // past the ninth are ignored.
        int count = pics.size();
        if (count > MAX_COUNT)
            count = MAX_COUNT;
        // Exactly four pictures skip the isBody check and the debug log below.
        if (count == 4) {
            setNewMultiImageSize(pics, pictureType, w, h);
        } else {
            // A lone picture in the body stretches to full width and ignores w and h.
            if (count == 1 && isBody) {
                setSingleImageSize();
            } else {
                setMultiImageSize(count, w, h);
            }
            DebugTool.info("Pic", "loadMultiImages -- " + count + " -- " + w + " x " + h);
            for (int i = 0; i < count; i++) {
                PictureMedia pic = pics.get(i);
                // Type 2 loads original_pic, 1 the medium picture and 4 the 314 variant; any other
                // value loads the thumbnail, or fake data.
                if (pictureType == 2)
                    singleImageViews[i].loadImage(pic.original_pic);
                else if (pictureType == 1) {
                    if (count == 1 && isBody) {
                        singleImageViews[i].loadSingleImage(pic.bmiddle_pic);
                    } else {
                        // Only medium pictures outside the single body layout are centred in their
                        // cell.
                        singleImageViews[i].setCenterInParent();
                        singleImageViews[i].loadImageMiddle(pic.thumbnail_pic, pic.bmiddle_pic);
                    }
                } else if (pictureType == 4) {
                    if (!isFakeData) {
                        singleImageViews[i].loadImage314(pic.bmiddle_pic);
                    } else {
                        singleImageViews[i].loadFakeData(mContext,pic.thumbnail_pic,pic.picDegree);
                    }
                } else {
                    if (isFakeData) {
                        singleImageViews[i].loadFakeData(mContext,pic.thumbnail_pic,pic.picDegree);
                    } else {
                        singleImageViews[i].loadImage(pic.thumbnail_pic);
                    }
                }
                // A video badge wins over the GIF mark. For pictures without video, contentType
                // must be non-null because equals is called on it.
                if (pic.hasVideo) {
                    singleImageViews[i].showVideo(pic.videoSize);
                } else {
                    if (pic.contentType.equals("image/gif")) {
                        singleImageViews[i].showGif();
                    } else {
                        singleImageViews[i].showPicOnly();//隐藏视频动态图片所有控件
                    }
                }
            }
        }
    }

    //只显示一张时候的处理
    private void setSingleImageSize(ArrayList<PictureMedia> pics, int pictureType, int w, int h) {
        // Fills only cell 0 at w by h, taking the first picture, and hides the rest. Type 4 falls
        // into the last branch here and loads the thumbnail without checking isFakeData.
        int pos = 0;
        for (int i = 0; i < MAX_COUNT; i++) {
            if (i == 0) {
                singleImageViews[i].setVisibility(View.VISIBLE);
                singleImageViews[i].setLayoutParam(w, h);
                PictureMedia pic = pics.get(pos++);
                if (pictureType == 2)
                    singleImageViews[i].loadImage(pic.original_pic);
                else if (pictureType == 1) {
                    singleImageViews[i].setCenterInParent();
                    singleImageViews[i].loadImageMiddle(pic.thumbnail_pic, pic.bmiddle_pic);
                } else {
                    singleImageViews[i].loadImage(pic.thumbnail_pic);
                }
                if (pic.hasVideo) {
                    singleImageViews[i].showVideo(pic.videoSize);
                } else {
                    if (pic.contentType.equals("image/gif")) {
                        singleImageViews[i].showGif();
                    } else {
                        singleImageViews[i].showPicOnly();
                    }
                }
            } else {
                singleImageViews[i].setVisibility(View.GONE);
            }
        }
    }

    private void setNewMultiImageSize(ArrayList<PictureMedia> pics, int pictureType, int w, int h) {
        // pos walks the pictures while i walks the cells, so pictures 0 to 3 land in cells 0, 1, 3
        // and 4. The list must hold at least four entries.
        int pos = 0;
        for (int i = 0; i < MAX_COUNT; i++) {
            // Cells 2 and 5 to 8 are hidden with GONE, so they take no space.
            if (i == 0 || i == 1 || i == 3 || i == 4) {
                singleImageViews[i].setVisibility(View.VISIBLE);
                singleImageViews[i].setLayoutParam(w, h);
                PictureMedia pic = pics.get(pos++);
                if (pictureType == 2)
                    singleImageViews[i].loadImage(pic.original_pic);
                else if (pictureType == 1) {
                    singleImageViews[i].setCenterInParent();
                    singleImageViews[i].loadImageMiddle(pic.thumbnail_pic, pic.bmiddle_pic);
                } else if (pictureType == 4) {
                    if (!isFakeData) {
                        singleImageViews[i].loadImage314(pic.bmiddle_pic);
                    } else {
                        singleImageViews[i].loadFakeData(mContext,pic.thumbnail_pic,pic.picDegree);
                    }
                } else {
                    if (isFakeData) {
                        singleImageViews[i].loadFakeData(mContext,pic.thumbnail_pic,pic.picDegree);
                    } else {
                        singleImageViews[i].loadImage(pic.thumbnail_pic);
                    }
                }
                if (pic.hasVideo) {
                    singleImageViews[i].showVideo(pic.videoSize);
                } else {
                    if (pic.contentType.equals("image/gif")) {
                        singleImageViews[i].showGif();
                    } else {
                        singleImageViews[i].showPicOnly();
                    }
                }
            } else {
                singleImageViews[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Defaults the picture type to 4, the 314 variant.
     */
    public void loadMultiImages(ArrayList<PictureMedia> pics, int w, int h, boolean isBody) {
        loadMultiImages(pics, w, h, 4, isBody);
    }

    /**
     * Receives the clicked cell's index, from 0 to 8. With four pictures, cells 3 and 4 show
     * pictures 2 and 3, so the index is not always a list position.
     */
    public interface ItemClickLister {
        public void onItemClickLister(int pos);
    }

}

/*
 * Plain data for one DialogBottom row. Its text is given either as a string resource id or as a
 * literal string, with an optional color resource id and a footer flag. RESOURCE_ID_NULL marks an
 * unset id.
 */
package com.norlavex.client.dailog;

/**
 * description Dialog 中的 Item 项
 */
public class DialogBottomItem {

    public static final int RESOURCE_ID_NULL = -1;

    /**
     * 字符串
     */
    public String itemStr;

    /**
     * 颜色 ID
     */
    public int colorId = RESOURCE_ID_NULL;

    /**
     * item 显示 标题
     */
    public int stringId = RESOURCE_ID_NULL;
    
    /**
     * item 显示 尾部 颜色不一样
     */
    public boolean isFooter;

    public DialogBottomItem(int sid) {
        stringId = sid;
    }
    
    public DialogBottomItem(int cid, int sid) {
        colorId = cid;
        stringId = sid;
    }

    public DialogBottomItem(int cid, int sid, boolean isf) {
        colorId = cid;
        stringId = sid;
        isFooter = isf;
    }
    
    public DialogBottomItem(int sid, boolean isf) {
        stringId = sid;
        isFooter = isf;
    }
    
    /**
     * Leaves stringId at RESOURCE_ID_NULL, which is what makes DialogBottom show itemStr instead.
     */
    public DialogBottomItem(String itemStr) {
        this.itemStr = itemStr;
    }
}

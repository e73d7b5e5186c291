/*
 * Two list display categories, each holding a display label that getDisplayName returns unchanged.
 */
package com.norlavex.client.data;

public enum  CircleListCategory{
    /*
    更改后的列表显示类型
    */
    f_register("从注册"),
    f_sideSlideBar("从侧滑栏");
    private String mDisplayName;
    CircleListCategory(String displayname){
        mDisplayName = displayname;
    }
    public String getDisplayName(){
        return mDisplayName;
    }

}

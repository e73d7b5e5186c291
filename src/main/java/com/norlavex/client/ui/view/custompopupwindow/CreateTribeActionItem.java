/*
 * Carries an optional icon and a text label for one row of a popup list, taking them either
 * directly or by resolving resource ids through the context's resources.
 */
package com.norlavex.client.ui.view.custompopupwindow;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class CreateTribeActionItem extends ActionItem {

    public Drawable drawable;
    public String actionName;

    /**
     * Only the label is set here, so drawable stays null for items built this way.
     */
    public CreateTribeActionItem(String desc) {
        this.actionName = desc;
    }

    public CreateTribeActionItem(Drawable drawable, String desc) {
        this.drawable = drawable;
        this.actionName = desc;
    }

    public CreateTribeActionItem(Context context, int drawableId, int descId) {
        drawable = context.getResources().getDrawable(drawableId);
        actionName = context.getResources().getString(descId);
    }

    public CreateTribeActionItem(Context context, int drawableId, String desc) {
        drawable = context.getResources().getDrawable(drawableId);
        this.actionName = desc;
    }
}

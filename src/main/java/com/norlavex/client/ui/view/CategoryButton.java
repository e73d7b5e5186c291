/*
 * Gives a TimelineTypeButton two looks, normal and selected, each made of a background, a text
 * colour and an icon resource. Wrapping the click listener makes a click first run the
 * ResetListener, which CategoryView uses to reset every button in its group. The click then
 * selects this button and finally calls the caller's listener.
 */
package com.norlavex.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class CategoryButton extends TimelineTypeButton {

    /**
     * Resource ids. All six stay 0 until their setters run; reset() or select() called earlier
     * finds no text colour for 0 and throws.
     */
    private int backgroundColorNormalResID;
    private int backgroundColorSelectedResID;

    private int textColorNormalResID;
    private int textColorSelectedResID;

    private int iconNormalResID;
    private int iconSelectedResID;

    private ResetListener resetListener;

    public CategoryButton(Context context) {
        super(context);
    }

    public CategoryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void setOnClickListener(final OnClickListener l) {
        // Reset runs before select, so the clicked button ends in its selected look even though
        // the reset also reaches it. A null l throws only when the button is clicked.
        OnClickListener ocl = new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                if (resetListener != null) {
                    resetListener.reset();
                }
                select();
                l.onClick(v);
            }
        };
        super.setOnClickListener(ocl);
    }

    public void reset() {
        setBackgroundResource(backgroundColorNormalResID);
        // getColor resolves the resource id to a colour value, while the background and icon
        // setters take the ids directly.
        setTextColor(getResources().getColor(textColorNormalResID));
        setIconResource(iconNormalResID);
    }

    public void select() {
        setBackgroundResource(backgroundColorSelectedResID);
        setTextColor(getResources().getColor(textColorSelectedResID));
        setIconResource(iconSelectedResID);
    }

    public int getBackgroundColorNormalResID() {
        return backgroundColorNormalResID;
    }

    public void setBackgroundColorNormalResID(int backgroundColorNormalResID) {
        this.backgroundColorNormalResID = backgroundColorNormalResID;
    }

    public int getBackgroundColorSelectedResID() {
        return backgroundColorSelectedResID;
    }

    public void setBackgroundColorSelectedResID(int backgroundColorSelectedResID) {
        this.backgroundColorSelectedResID = backgroundColorSelectedResID;
    }

    public int getTextColorNormalResID() {
        return textColorNormalResID;
    }

    public void setTextColorNormalResID(int textColorNormalResID) {
        this.textColorNormalResID = textColorNormalResID;
    }

    public int getTextColorSelectedResID() {
        return textColorSelectedResID;
    }

    public void setTextColorSelectedResID(int textColorSelectedResID) {
        this.textColorSelectedResID = textColorSelectedResID;
    }

    public int getIconNormalResID() {
        return iconNormalResID;
    }

    public void setIconNormalResID(int iconNormalResID) {
        this.iconNormalResID = iconNormalResID;
    }

    public int getIconSelectedResID() {
        return iconSelectedResID;
    }

    public void setIconSelectedResID(int iconSelectedResID) {
        this.iconSelectedResID = iconSelectedResID;
    }

    /**
     * Only one listener is kept, and a later call replaces it. Passing null turns resets off, so a
     * click then only selects this button.
     */
    public void setResetListener(ResetListener resetListener) {
        this.resetListener = resetListener;
    }

    public static CategoryButton builder(Context context) {
        // Inflates category_item with no parent. The layout's root must be a CategoryButton or the
        // cast throws ClassCastException, and no layout params from a parent are applied.
        return (CategoryButton) LayoutInflater.from(context).inflate(R.layout.category_item, null);
    }

    public interface ResetListener {
        void reset();
    }
}

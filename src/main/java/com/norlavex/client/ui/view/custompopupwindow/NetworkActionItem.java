/*
 * Popup row whose label is shown and whose stored number is reported on tap.
 */
package com.norlavex.client.ui.view.custompopupwindow;

public class NetworkActionItem extends ActionItem {

    public int position;
    public String actionDesc;

    public NetworkActionItem(int position, String desc) {
        this.position = position;
        this.actionDesc = desc;
    }
}

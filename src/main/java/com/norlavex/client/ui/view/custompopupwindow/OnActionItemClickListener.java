/*
 * Receives the tapped popup item and a position whose meaning each popup window chooses.
 */
package com.norlavex.client.ui.view.custompopupwindow;

public interface OnActionItemClickListener {
    void onActionItemClick(ActionItem actionItem, int position);
}

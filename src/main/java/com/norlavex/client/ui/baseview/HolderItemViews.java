/*
 * Base for holder item groups; the constructor ignores the view it is given.
 */
package com.norlavex.client.ui.baseview;

import android.view.View;

/**
 * Holder的各items
 *
 */
public abstract class HolderItemViews {
	
	public HolderItemViews(View convertView) {
		super();
	}
	
	
}

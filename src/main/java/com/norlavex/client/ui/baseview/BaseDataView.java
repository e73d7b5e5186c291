/*
 * Gives a data-bound view one prepared view and view holder: the constructor calls initBaseView,
 * which inflates the layout when no view is given, or reuses the holder in the view's tag. A
 * subclass fills the holder's itemViews in initViewHolder and writes a model into them in
 * getDataView.
 */
package com.norlavex.client.ui.baseview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.norlavex.client.util.DebugTool;

/**
 * @param <T1> 数据Model
 * @param <T2> Holder的ViewItems
 */
public abstract class BaseDataView<T1,T2> {
	
	protected View convertView;
	protected Context ctx;
	protected int currentLayoutId;
	protected ViewHolder<T2> viewHolder;
	
	/**
	 * initBaseView runs inside this constructor, so a subclass's initViewHolder executes before
	 * the subclass constructor body has assigned its own fields.
	 */
	public BaseDataView(Context ctx,View convertView, int currentLayoutId) {
		super();
		this.ctx=ctx;
		this.convertView=convertView;
		this.currentLayoutId=currentLayoutId;
		this.initBaseView();
	}

	public abstract View getDataView(T1 model);
	public abstract void initViewHolder(View convertView);
	
	/**
	 * The holder is created before initViewHolder is called, because that method writes into
	 * viewHolder.itemViews.
	 */
	public void initBaseView() {
		// 设计Adapter的缓冲机制  
		if (convertView == null) {
			DebugTool.info("BaseView", "convertView == null");
			LayoutInflater mInflater = LayoutInflater.from(ctx);  
            convertView = mInflater.inflate(currentLayoutId, null);  
            viewHolder = new ViewHolder<T2>();  
            initViewHolder(convertView);
            convertView.setTag(viewHolder);
		}else{
			DebugTool.info("BaseView", "convertView.getTag()");
			// An unchecked cast; a view tagged with any other type throws ClassCastException here.
			viewHolder = (ViewHolder<T2>) convertView.getTag();  
			if (viewHolder==null) {
				viewHolder = new ViewHolder<T2>();  
	            initViewHolder(convertView);
	            convertView.setTag(viewHolder);
			}
		}
	}
	
	/**
	 * ViewHolder
	 * @param <T2>
	 */
	public static  class ViewHolder<T2> { 
		public T2 itemViews = null;  
    }  
	
}

/*
 * Generic BaseAdapter that keeps its items in a LinkedList and leaves drawing each row to a
 * subclass's render method. Every add, remove, reset and reload call refreshes the list through
 * notifyDataSetChanged. setmObjects only swaps the reference and needs a manual refresh.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 定制列表的通用的adapter
 * 
 */
public abstract class CustomerListAdapter<T> extends BaseAdapter {

	/**
	 * 内容data
	 */
	private List<T> mObjects = new LinkedList<T>();

	private int itemLayoutId;

	private Context context;

	public List<T> getmObjects() {
		return mObjects;
	}

	public void setmObjects(List<T> mObjects) {
		this.mObjects = mObjects;
	}

	public int getItemLayoutId() {
		return itemLayoutId;
	}

	public void setItemLayoutId(int itemLayoutId) {
		this.itemLayoutId = itemLayoutId;
	}

	public CustomerListAdapter(Context context, int itemLayoutId) {
		this.context = context;
		this.itemLayoutId = itemLayoutId;
	}

	public void reset() {
		mObjects.clear();
		notifyDataSetChanged();
	}

	/**
	 * Copies the given list, so later changes to the caller's list do not reach the adapter.
	 */
	public void reload(List<T> mObjects) {
		this.mObjects = new LinkedList<T>(mObjects);
		notifyDataSetChanged();
	}

	public void add(T item) {
		mObjects.add(item);
		notifyDataSetChanged();
	}

	public void addAll(List<T> items) {
		mObjects.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Removes the first element equal to item, while removeAll drops every equal element.
	 */
	public void remove(T item) {
		mObjects.remove(item);
		notifyDataSetChanged();
	}

	public void removeAll(List<T> all) {
		mObjects.removeAll(all);
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return mObjects.size();
	}


	@Override
	public T getItem(int position) {
		return mObjects.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * Inflates a new row on every call, ignoring convertView, then lets render fill it; getItem on
	 * a LinkedList walks from the nearer end to the position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = getItem(position);
		LayoutInflater inflater =  LayoutInflater.from(context);
		View view = inflater.inflate(itemLayoutId, null);
		render(item, view);
		return view;
	}
	
	/**
	 * 子类必须覆写就些方法将数据渲染到页面上
	 * @param source 一个数据源
	 * @param item 要渲染的页面视图
	 */
	protected abstract void render(T source,View item);


}

/*
 * Title bar view that inflates top_view into itself and caches its left button, right button and
 * title text, which every setter then acts on. After construction, callers configure each button's
 * text, background image, visibility and click listener, or set both backgrounds, the title and
 * one shared listener at once through initTopTitle. Only the context-plus-attributes constructor
 * exists, so the view is built from XML or with explicit attributes.
 */
package com.norlavex.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.client.R;

public class TopView extends LinearLayout{


	private Button btnTopLeft;
	private Button btnTopRight;
	private TextView topTitle;
	public TopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.top_view, this);	
		// Must run after inflation: before it, findViewById finds nothing, the fields stay null
		// and every setter would throw a NullPointerException.
		initLayout();
	}
	
	
	private void initLayout()
	{
		btnTopLeft = (Button)findViewById(R.id.btn_top_left);
		btnTopRight = (Button)findViewById(R.id.btn_top_right);
		topTitle = (TextView)findViewById(R.id.tv_top_title);
	}
	
	/**
	 * 设置top左侧按钮的文本
	 * @param resid
	 */
	public void setLeftBtnText(int resid)
	{
		btnTopLeft.setText(resid);
	}
	
	/**
	 * 设置top右侧按钮的文本
	 * @param resid
	 */
	public void setRightBtnText(int resid)
	{
		btnTopRight.setText(resid);
	}
	
	
	/**
	 * 设置top左侧按钮的背景图片
	 * @param resid
	 */
	public void setLeftBtnIcon(int resid)
	{
		// The image becomes the button's background drawable and replaces whatever background the
		// top_view layout gave it.
		btnTopLeft.setBackgroundResource(resid);
	}
	
	/**
	 * 设置top右侧按钮的背景图片
	 * @param resid
	 */
	public void setRightBtnIcon(int resid)
	{
		btnTopRight.setBackgroundResource(resid);
	}
	
	/**
	 * 设置top标题
	 * @param title
	 */
	public void setTopTitle(String title)
	{
		topTitle.setText(title);
	}
	
	/**
	 * 设置top标题
	 * @param resid
	 */
	public void setTopTitle(int resid)
	{
		topTitle.setText(resid);
	}
	
	
	/**
	 * 设置top左侧按钮状态
	 * @param visibility
	 */
	public void setLeftBtnStatus(int visibility)
	{
		// Accepts View.VISIBLE, INVISIBLE or GONE. INVISIBLE keeps the button's space in the bar,
		// while GONE removes it from the layout.
		btnTopLeft.setVisibility(visibility);
	}
	
	
	/**
	 * 设置top右侧按钮状态
	 * @param visibility
	 */
	public void setRightBtnStatus(int visibility)
	{
		btnTopRight.setVisibility(visibility);
	}
	
	/**
	 * 设置top左侧按钮的监听
	 * @param onClick
	 */
	public void setTopLeftClickListener(OnClickListener onClick)
	{
		btnTopLeft.setOnClickListener(onClick);
	}
	
	/**
	 * 设置top右侧按钮的监听
	 * @param onClick
	 */
	public void setTopRightClickListener(OnClickListener onClick)
	{
		btnTopRight.setOnClickListener(onClick);
	}
	
	/**
	 * 初始化顶部上的左右按钮和文字
	 * @param leftResid
	 * @param rightResid
	 * @param title
	 * @param onClick
	 */
	public void initTopTitle(int leftResid, int rightResid, int title ,OnClickListener onClick)
	{
		// Both buttons get the same listener, so that listener has to tell them apart by the
		// clicked view's id, btn_top_left or btn_top_right.
		btnTopLeft.setBackgroundResource(leftResid);
		btnTopRight.setBackgroundResource(rightResid);
		topTitle.setText(title);
		btnTopLeft.setOnClickListener(onClick);
		btnTopRight.setOnClickListener(onClick);
	}
	
	/**
	 * 初始化顶部上的左右按钮和文字
	 * @param leftResid
	 * @param rightResid
	 * @param title
	 * @param rightleftResid
	 * @param onClick
	 */
	public void initTopTitle(int leftResid, int rightResid, int title ,int rightleftResid,OnClickListener onClick)
	{
		btnTopLeft.setBackgroundResource(leftResid);
		btnTopRight.setBackgroundResource(rightResid);
		topTitle.setText(title);
		btnTopLeft.setOnClickListener(onClick);
		btnTopRight.setOnClickListener(onClick);
	}
	
	
}

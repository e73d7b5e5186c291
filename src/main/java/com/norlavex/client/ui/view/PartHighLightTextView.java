/*
 * An EditText set up to act as a non-editable, non-focusable label that colors every
 * case-insensitive occurrence of a key inside given text. setKey stores the text, builds the key
 * pattern with getKeyPattern, and then setHighLightKey sets the text and lays a URLSpanNoUnderline
 * over each non-empty match.
 */
package com.norlavex.client.ui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.util.VerifyTools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 局部关键字高亮的textview
 */
public class PartHighLightTextView extends EditText {

	private SpannableString keyString; // 显示内容的字符串
	private Pattern keyPattern; // 关键字匹配的正则式

	public PartHighLightTextView(Context context) {
		this(context, null);
	}

	public PartHighLightTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	/**
	 * textViewStyle is used as the default style attribute, so the view takes TextView styling
	 * rather than the edit-field style.
	 */
	public PartHighLightTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
         setFocusable(false);// 不会获得光标聚焦
		this.setLinkTextColor(context.getResources().getColor(
				R.color.common_text_color_zs6_highlight));
	}

	/**
	 * keyPattern must be built before setHighLightKey runs, since that method matches with the
	 * field rather than with the key argument.
	 */
	public void setKey(SpannableString str, String key) {
		this.keyString = str;
		keyPattern = getKeyPattern(key);
		setHighLightKey(this, keyString);
	}

	/**
	 * 设置文本关键字的显示效果（颜色和下划线）
	 * 
	 * @param textView
	 *            需要显示样式的textview
	 * @param spannableString
	 *            显示的内容
	 */
	public void setHighLightKey(TextView textView, SpannableString spannableString) {
		SpannableStringBuilder style = new SpannableStringBuilder(spannableString);
		textView.setText(style);
		// Reading the text back gives the Spannable the view now holds, so the spans are set on
		// the displayed buffer and not on the local builder.
		Spannable s = (Spannable) textView.getText();
		Matcher urlMatcher = keyPattern.matcher(s);
		while (urlMatcher.find()) {
			// An empty key yields a pattern that matches the empty string at every position; those
			// zero-length hits are skipped so that no empty spans are added.
			if (urlMatcher.start() == urlMatcher.end()) {
				continue;
			}
			s.setSpan(new URLSpanNoUnderline(urlMatcher.group()),
					urlMatcher.start(), urlMatcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(s);
	}

	/**
	 * 把关键字转换为不区分大小写的正则式
	 */
	private Pattern getKeyPattern(String key) {

		// Fallback for a null or empty key: the quoted literal key; it is replaced below whenever
		// the key has characters.
		Pattern pattern = Pattern.compile(Pattern.quote(key == null ? "" : key));
		if (key != null && !VerifyTools.isEmpty(key)) {
			StringBuilder sb = new StringBuilder();
			int size = key.length();
			char c;
			// Each ASCII letter becomes a group accepting both cases and every other character is
			// quoted, so "Ab1" becomes ([A]|[a])([b]|[B])\Q1\E; letters outside a–z and A–Z stay
			// case-sensitive.
			for (int i = 0; i < size; i++) {
				c = key.charAt(i);
				if ('a' <= c && 'z' >= c) {
					sb.append("([").append(c).append("]|[")
							.append((char) (c - 32)).append("])");
				} else if ('A' <= c && 'Z' >= c) {
					sb.append("([").append(c).append("]|[")
							.append((char) (c + 32)).append("])");
				} else {
					sb.append(Pattern.quote(String.valueOf(c)));
				}
			}
			pattern = Pattern.compile(sb.toString());
		}

		return pattern;
	}

	/**
	 * 不带下划线的URLSpan，覆盖掉updateDrawState，重新渲染
	 */
	private class URLSpanNoUnderline extends URLSpan {
		public URLSpanNoUnderline(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// super applies the standard link drawing, which turns the underline on and sets the
			// link color; the two lines after it override both, so they must come after the super
			// call.
			super.updateDrawState(ds);
			ds.setUnderlineText(false);// 取消下划线效果
			ds.setColor(MelvenixApplication.getContext().getResources()
					.getColor(R.color.common_text_color_zs6_highlight));// 改变链接颜色
		}
	}

	/**
	 * Returning false without calling super handles no touch at all, leaving each event to the
	 * parent views.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		getText();
		// 不处理触摸事件
		return false;
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		// 禁止长按复制
	}

	/**
	 * Reports the view as not editable by default, alongside the empty context menu and the focus
	 * setting in the constructor.
	 */
	@Override
	public boolean getDefaultEditable() {
		return false;
	}
}

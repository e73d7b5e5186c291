/*
 * An editable text field that draws @ mentions and #topic# tags in the highlight colour without
 * underlines, and rebuilds its content when text is pasted. Both setText overloads store the group
 * id and call setHighLightText. That method sets the text, lets Linkify add link spans for three
 * patterns, lays a URLSpanNoUnderline over each mention and topic match, and sets the text again.
 * A paste from the context menu splices the clipboard text in at the cursor, runs the whole result
 * through ExpressionUtil and setText with an empty group id, and places the cursor just after the
 * pasted part.
 */
package com.norlavex.client.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.util.ExpressionUtil;
import com.norlavex.client.util.VerifyTools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HighLightEditText extends AppCompatEditText
{
  	
	public static final Pattern NAME_Pattern = Pattern
		    .compile("@[^\\s\\$\\^\\[\\]\\?:!#%&=;@'\"<>\f$，；：“”。！、？]+", Pattern.CASE_INSENSITIVE);
    
	/**
	 * No # or backslash may appear between the two # signs, so "#a#b#" yields only "#a#".
	 */
	public static final Pattern TOPIC_PATTERN  = Pattern.compile("#([^#\\\\]+?)#");		//#*#   话题名称
	public static final Pattern URL_PATTERN  = Pattern.compile("http://([\\w-]+\\.)+[\\w-]+(\\:[1-9][\\d-]{1,3})?(/[a-z,A-Z,0-9,_./?%]*)?");  //过滤URL
	public static final Pattern AT_ALL_PATTERN  = Pattern.compile("@all");


	 /**
	  * Set by both setText overloads. A paste resets it to an empty string.
	  */
	 public String groupId;
	 
	 public HighLightEditText(Context context)
	 {
		   this(context, null);
	 }
	 
	 public HighLightEditText(Context context, AttributeSet attrs)
	  {
		   this(context, attrs, android.R.attr.editTextStyle);
	 }
	 
	 public HighLightEditText(Context context, AttributeSet attrs, int defStyle)
	 {
		 super(context, attrs, defStyle);
	    setLinkTextColor(getResources().getColor(R.color.common_text_color_zs6_highlight));
	 }
	 
	 public void setText(String text, String group_id)
	 {  
		 groupId = group_id;
	     setHighLightText(this, new SpannableString(text));
	 }
	 
	 
	 public void setText(SpannableString text, String group_id)
	 {  
		    groupId = group_id;
	        setHighLightText(this, text);
	 }
	 
	 public void setHighLightText(TextView textView, SpannableString text)
	 {
		 	 // Wraps the input in a builder so the view is given a spannable copy.
		 	 SpannableStringBuilder style = new SpannableStringBuilder(text);
	         textView.setText(style);
	         if (textView instanceof TextView)
	         {
	            // With link clicks turned off, Linkify does not install its link movement method,
	            // so the field keeps ordinary cursor movement and editing.
	            textView.setLinksClickable(false);
	     		// With a null scheme and no filters, each match becomes a URLSpan whose URL is the
	     		// matched text itself.
	     		Linkify.addLinks(textView, AT_ALL_PATTERN, null, null, null);
	     		Linkify.addLinks(textView, NAME_Pattern, null, null, null);
	     		Linkify.addLinks(textView, TOPIC_PATTERN, null, null, null);
	     	 }
	     	// With this view as the target, the text is Editable and therefore Spannable.
	     	Spannable s = (Spannable) textView.getText();
	     	Matcher m = NAME_Pattern.matcher(s);
	     	while (m.find()) {
	     		// Adds a no-underline span over each mention range, so the match is drawn in the
	     		// highlight colour without an underline.
	     		s.setSpan(new URLSpanNoUnderline(m.group()), m.start(), m.end(),
	     				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	     	}
	     	//TOPIC_PATTERN	
	     	Matcher m1 = TOPIC_PATTERN.matcher(s);
	     	while (m1.find()) {
	     		s.setSpan(new URLSpanNoUnderline(m1.group()), m1.start(), m1.end(),
	     				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	     	}
	     	// Drops any input-method composing region before the text is set again.
	     	textView.clearComposingText();
	     	textView.setText(s);
	         
	 }
	 
	 /**
	  * Only paste is handled here. Every other menu action goes to the default handling, and so
	  * does a paste when the clipboard holds no text.
	  */
	 @Override  
	    public boolean onTextContextMenuItem(int id)  
	    {  
	        boolean consumed = false;  
	        switch (id)   
	        {  
	            case android.R.id.paste:
	        	 ClipboardManager clipboard = (ClipboardManager) MelvenixApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
	        	 CharSequence clipText = clipboard.getText();
	        	 if (clipText == null)
	        	 {
	        		 consumed = super.onTextContextMenuItem(id);
	        		 break;
	        	 }
	        	 String pasteData = clipText.toString();
	             // Splits the current text at the selection end. With "abcd", the cursor at 2 and
	             // clipboard "XY", before is "ab", show_text is "cd" and pasteData becomes
	             // "abXYcd".
	             int showing_start = getSelectionEnd();
	             final String showing_text = getText().toString();
	             String show_text="";
	             // For an empty field, show_text stays empty, so the clipboard text is used alone
	             // and the cursor lands after it.
	             if(!VerifyTools.isEmpty(showing_text))
	             {
	            	 String before = showing_text .substring(0,showing_start);
	            	 show_text = showing_text .substring(showing_start,showing_text .length());
	            	 //拼合黏贴的文字和光标前文本框原有的文字
	            	 pasteData = before+pasteData+show_text;
	             }
	             //把黏贴文字转成全部变成emoji
	             SpannableString expressionText = ExpressionUtil.getExpressionString(MelvenixApplication.getContext(), pasteData, "\\[\\S*?\\]",-1).mSpannalbeString;
	             //设置内容
	             setText(expressionText, "");
	             //设置光标末位置
	             int pwt = pasteData.length()-show_text.length();
	             // The cursor goes to the full length minus the text after it, which is 6 - 2 = 4
	             // in the example, right after "XY". It is capped at the length actually set,
	             // which comes from ExpressionUtil's output rather than from pasteData.
	             int lent = getText().toString().length();
	             if(pwt>lent)
	             {
	            	 pwt = lent;
	             }
	             setSelection(pwt > lent ? lent : pwt);
	        	// Returning true marks the paste as handled, so the default paste does not also
	        	// insert the text.
	        	consumed = true;
	        	break;
	        	default : consumed = super.onTextContextMenuItem(id);
	        }  
	  
	        return consumed;  
	    }  
	    
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        return super.onTouchEvent(event);
	    }
	   
    /*
     * 特殊文本显示样式
     */
	 private class URLSpanNoUnderline extends URLSpan {
			public URLSpanNoUnderline(String url) {
				super(url);
			}

			/**
			 * The parent runs first, then the underline is turned off and the colour is replaced
			 * with the highlight colour.
			 */
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
				ds.setColor(MelvenixApplication.getContext().getResources().getColor(R.color.common_text_color_zs6_highlight));
			}
   }
}

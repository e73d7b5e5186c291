/*
 * A non-editable, non-focusable text display that turns @all, @name mentions, #topic# tags and web
 * addresses into clickable melvenix links and handles taps itself. The setText overloads store
 * group and sender fields before calling setHighLightText, whose Linkify transform filters read
 * those fields to build each link URL. setHighLightText sets the text, runs Linkify once per
 * pattern, restyles each mention, topic and address match without an underline, and sets the text
 * again. onTouchEvent maps a tap to a character offset and selects or clicks the clickable span
 * found there. When the group id equals PRIVATE, ignoring case, topics are neither linked nor
 * restyled.
 */
package com.norlavex.client.ui.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.util.Properties;
import com.norlavex.client.util.VerifyTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 
 * 特殊文字显示 @名字 #话题#
 * 
 */

public class HighLightTextView extends EditText
{
	public static final String NAME_SCHEMA = "melvenix://person_info_activity/";
	public static final String TREND_SCHEMA = "melvenix://topic_timeline_jump_frag_activity/";
	public static final String AT_ALL_SCHEMA = "melvenix://all_colleague_activity/";
	public static final String AT_ALL_GROUP_SCHEMA = "melvenix://all_group_members_activity/";
	public static final Pattern NAME_Pattern = Pattern
    .compile("@[^\\s\\$\\^\\[\\]\\?:!#%&=;@'\"<>\f$，；：“”。！、？]+", Pattern.CASE_INSENSITIVE);
	public static final Pattern TOPIC_PATTERN  = Pattern.compile("#([^#\\\\]+?)#");		//#*#   话题名称
	/**
	 * Accepts http or https, a host of dotted word parts, an optional port whose first digit is 1
	 * to 9, and an optional path built from the listed characters.
	 */
	public static final Pattern URL_PATTERN  = Pattern.compile("https?://([\\w-]+\\.)+[\\w-]+(\\:[1-9][\\d-]{1,3})?(/[a-z,A-Z,0-9,_./?%=&-]*)?");  //过滤URL
	public static final Pattern AT_ALL_PATTERN  = Pattern.compile("@all(?![^\\s\\$\\^\\[\\]\\?:!#%&=;@'\"<>\f$，；：“”。！、？])");
	public String groupId; //组ID
	public String groupName;
	
	
	/**
	 * When this is non-empty, mention and topic URLs also carry the sender name, id and domain.
	 */
	public String wechatName;	  //发送人名字
	public String wechatId;       //发送人ID
	public String wechatDomainName;  //发送人域名
	/**
	 * Appended last to every topic URL as true or false.
	 */
	public boolean isAdmin = false;  //是否为管理员
	
	
	public HighLightTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle); 
		// Not focusable, and getDefaultEditable returns false, so the view acts as a display
		// rather than an input.
		setFocusable(false);
		setLinkTextColor(getResources().getColor(R.color.common_text_color_zs6_highlight)); 
	}
	
	public HighLightTextView(Context context) {
		this(context, null);
	}

	public HighLightTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}
	
    /**
     * Left empty, so a long press adds no menu items.
     */
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
	}
	
    @Override
	public boolean getDefaultEditable() {
		return false;
	}

	/**
	 * 
	 * @param text
	 * @param group_id
	 * @param group_name
	 */
	 public void setText(String text, String group_id, String group_name)
	 {  
		    groupId = group_id;
		    groupName = group_name;
	      	setHighLightText(this, new SpannableString(text));
	 }
	 
	 
	 public void setText(SpannableString text, String group_id, String group_name)
	 {  
		    groupId = group_id;
		    groupName = group_name;
	        setHighLightText(this, text);
	 }
	 
	 /**
	  * The only overload that sets the sender fields. The other two keep whatever values an
	  * earlier call left.
	  */
	 public void setText(SpannableString text, String group_id, String group_name,String wechat_name,String wechat_id,String wechat_domain_name,boolean isAdmin)
	 {  
		    groupId = group_id;
		    groupName = group_name;
		    this.wechatName = wechat_name;
		    this.wechatId = wechat_id;
		    this.wechatDomainName = wechat_domain_name;
		    this.isAdmin = isAdmin;
	        setHighLightText(this, text);
	 }
	 
	 public void setHighLightText(TextView textView, SpannableString text){
		 SpannableStringBuilder style = new SpannableStringBuilder(text);
         textView.setText(style);
         if (textView instanceof TextView){
        	 // Clearing the auto-link mask keeps setText from adding its own automatic links over
        	 // these spans.
        	 textView.setAutoLinkMask(0);
        	 
        	 if (VerifyTools.isEmpty(groupId))
        		 Linkify.addLinks (textView, AT_ALL_PATTERN, AT_ALL_SCHEMA, null, new Linkify.TransformFilter() {
                 @Override
                 public String transformUrl(Matcher match, String url) {
                         return url.substring(1, url.length());
                 }});
        	 else
        		 Linkify.addLinks (textView, AT_ALL_PATTERN, AT_ALL_GROUP_SCHEMA, null, new Linkify.TransformFilter() {
                 @Override
                 public String transformUrl(Matcher match, String url) {
                         return groupId;
                 }});
        	 
        	 // Builds the mention URL from the name after the @, UTF-8 URL-encoded. When a sender
        	 // name is set, the sender name, id and domain are appended first, each preceded by
        	 // Properties.isGroupId.
        	 Linkify.addLinks (textView, NAME_Pattern, NAME_SCHEMA, null, new Linkify.TransformFilter() {
             @Override
             public String transformUrl(Matcher match, String url) {
            	 String allUrl = "";
            	 String encodeallUrl = "";
            	try {
            		if(VerifyTools.isEmpty(wechatName)){
            			allUrl = url.substring(1, url.length());
            			encodeallUrl = URLEncoder.encode(allUrl,"UTF-8");
            		}else{
            			allUrl = url.substring(1, url.length())+Properties.isGroupId+wechatName+Properties.isGroupId+wechatId+Properties.isGroupId+wechatDomainName;;
                    	encodeallUrl = URLEncoder.encode(allUrl,"UTF-8");
            		}
				} catch (UnsupportedEncodingException e) {
				}
            	
                return encodeallUrl;
             }});
        	
        	// Topic links are skipped only when groupId is non-empty and equals PRIVATE, ignoring
        	// case.
        	if (VerifyTools.isEmpty(groupId) || !groupId.equalsIgnoreCase("PRIVATE"))
        		Linkify.addLinks (textView, TOPIC_PATTERN, TREND_SCHEMA, null, new Linkify.TransformFilter() {
                    @Override
                	public String transformUrl(Matcher match, String url) {
                	 String allUrl = "";
                	 String encodeallUrl = "";
                		try {
                			if(VerifyTools.isEmpty(wechatName)){
                				// For example, "#news#" with no sender name becomes news, groupId,
                				// groupName and isAdmin joined by Properties.isGroupId, then
                				// encoded. The substring removes both # signs.
                				allUrl = url.substring(1, url.length() - 1) + Properties.isGroupId+groupId+Properties.isGroupId+groupName+Properties.isGroupId+isAdmin;	 
                    		    encodeallUrl = URLEncoder.encode(allUrl,"UTF-8");
                    		}else{
                    			allUrl = url.substring(1, url.length() - 1) + Properties.isGroupId+groupId+Properties.isGroupId+groupName+Properties.isGroupId+wechatName+Properties.isGroupId+wechatId+Properties.isGroupId+wechatDomainName+Properties.isGroupId+isAdmin;	 
                    		    encodeallUrl = URLEncoder.encode(allUrl,"UTF-8");
                    		}
    					} catch (UnsupportedEncodingException e) {
    					}
                        return encodeallUrl;
                    }});;
        	// A null scheme and an identity transform leave the matched address itself as the
        	// link.
        	Linkify.addLinks (textView, URL_PATTERN, null, null, new Linkify.TransformFilter() {
                @Override
            	 public String transformUrl(Matcher match, String url) {
            			 return url.substring(0, url.length());
            	 }});
         	
        	// Linkify installs a link movement method when it adds links. Clearing it leaves taps
        	// to the onTouchEvent override below.
        	textView.setMovementMethod(null);
         }
       
 		// Second pass: each match gets a URLSpanNoUnderline whose URL is the raw match text. It
 		// covers the same range as Linkify's span, so links draw in the highlight colour with no
 		// underline.
 		Spannable s = (Spannable) textView.getText();
 		Matcher m = NAME_Pattern.matcher(s);
 		
     	while (m.find()) {
     		s.setSpan(new URLSpanNoUnderline(m.group()), m.start(), m.end(),
     				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
     	}
     	
     	
     	// Uses the same PRIVATE rule as the topic Linkify call, so topic styling and topic links
     	// appear together.
     	if (VerifyTools.isEmpty(groupId) || !groupId.equalsIgnoreCase("PRIVATE")){
     		//TOPIC_PATTERN
         	Matcher m1 = TOPIC_PATTERN.matcher(s);
         	while (m1.find()) {
         		s.setSpan(new URLSpanNoUnderline(m1.group()), m1.start(), m1.end(),
         				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         	}
     	}
     	
     	// Web addresses are restyled in every group, including PRIVATE ones.
     	Matcher m2 = URL_PATTERN.matcher(s);
     	while (m2.find()) {
     		s.setSpan(new URLSpanNoUnderline(m2.group()), m2.start(), m2.end(),
     				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
     	}
     	
     	
     	// Sets the restyled spannable back on the view.
     	textView.setText(s);
	 }
	    
    /*
     * 特殊文本显示样式
     */
	 private class URLSpanNoUnderline extends URLSpan {
			public URLSpanNoUnderline(String url) {
				super(url);
			}
     	    /**
     	     * The parent runs first, then its underline is turned off and the colour is replaced
     	     * with the highlight colour.
     	     */
     	    @Override  
		    public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
             	ds.setUnderlineText(false);
            	ds.setColor(MelvenixApplication.getContext().getResources().getColor(R.color.common_text_color_zs6_highlight));
           }
   }
	    
     //查找到自己需要的Span  
	    @Override  
	    public boolean onTouchEvent(MotionEvent event) {  
	        // The base class touch handling is never called. The method returns true only for a
	        // down or up on a clickable span, and false otherwise.
	        CharSequence text = getText();  
	        if (text instanceof Spanned) {  
	            Spannable buffer;  
	            try{  
	                // Spanned text that is not Spannable cannot take a selection, so the touch is
	                // not consumed.
	                if (!(text instanceof Spannable)) {  
	                    return false;  
	                }  
	                buffer = (Spannable) text;  
	            }  
	            catch (ClassCastException cce){  
	                cce.printStackTrace();  
	                return false;  
	            }  
	            int action = event.getAction();  
	            if (action == MotionEvent.ACTION_UP ||  
	                action == MotionEvent.ACTION_DOWN) {  
	  
	                // Converts view coordinates to layout coordinates. A tap at x=50 with 10 px of
	                // left padding and no scroll gives x=40.
	                int x = (int) event.getX();  
	                int y = (int) event.getY();  
	  
	                x -= getTotalPaddingLeft();  
	                y -= getTotalPaddingTop();  
	  
	                x += getScrollX();  
	                y += getScrollY();  
	  
	                Layout layout = getLayout();  
	                // Finds the line under y, then the character offset nearest to x on that line.
	                int line = layout.getLineForVertical(y);  
	                final int off = layout.getOffsetForHorizontal(line, x);  
	  
	                // A zero-length query range returns the spans that cover that offset.
	                final ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class); 
	                if (spans.length != 0){
	                    // Up runs onClick on the first span returned, which for a URLSpan opens
	                    // its URL. Down selects that span's text as press feedback.
	                    if(action == MotionEvent.ACTION_UP) {
	                            spans[0].onClick(this);  
	                    }else if(action == MotionEvent.ACTION_DOWN) {  
	                            Selection.setSelection(buffer, buffer.getSpanStart(spans[0]), buffer.getSpanEnd(spans[0]));  
	                    }  
	                    // Consumes both the down and the up, so the tap does not reach other
	                    // handlers.
	                    return true;  
	                }  
	            }  
	        }   
	        return false;  
	    }  
}

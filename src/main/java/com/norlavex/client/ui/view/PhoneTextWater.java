/*
 * Formats an EditText while the user types, producing a phone number of up to eleven digits
 * grouped 3-4-4, with '-' only at indexes 3 and 8, so "12345678901" reads "123-4567-8901".
 * onTextChanged classifies the target's current text with parsePhoneNumber and then inserts, moves
 * or deletes separators directly in mTarget's Editable. Each such edit re-enters this watcher, and
 * the nested calls carry the formatting on. All three callbacks can be forwarded to an optional
 * TextWatcherListener.
 */
package com.norlavex.client.ui.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class PhoneTextWater implements TextWatcher{

	/**
	 * Must be the EditText this watcher is attached to, because the edits go to its Editable
	 * rather than to the CharSequence passed in.
	 */
	EditText mTarget;
	TextWatcherListener mListener;
	
	/**
	 * Limit on the non-separator character count; text longer than this makes parsePhoneNumber ask
	 * for both separators to be stripped.
	 */
	private static final int PHONE_LENGTH = 11;
	private static final int FIRST_SEPARATOR_POSITION = 3;
	private static final int SECOND_SEPARATOR_POSITION = 8;
	private static final char SEPARATOR = '-';
	
	private static final int STATE_NORMAL = 0;
	private static final int STATE_ADD_FIRST_SEPARATOR = 1;
	private static final int STATE_ADD_SECOND_SEPARATOR = 2;
	private static final int STATE_REMOVE_ALL_SEPARATOR = 3;
	private static final int STATE_REMOVE_OTHER_SEPARATOR = 4;
	private static final int STATE_NONE = 5;
	
	public PhoneTextWater(EditText target){
		this.mTarget = target;
	}
	
	public PhoneTextWater(EditText target, TextWatcherListener listener){
		this.mTarget = target;
		this.mListener = listener;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		if (this.mListener != null) {
			this.mListener.afterTextChanged(arg0);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {		
		Editable editable = mTarget.getEditableText();
		// A single deleted or replaced character starting at 4, 8, 9 or 11 goes straight to
		// adjustSeparator; for example, removing the 4 from "123-4" leaves "123-", and
		// adjustSeparator then drops the trailing separator to give "123".
		if (before == 1 && (start == 4 || start == 8 || start == 9 || start == 11)) {   
			adjustSeparator(editable);
		} else {
    		switch (parsePhoneNumber(editable.toString())) {
    		case STATE_NORMAL:
    			adjustSeparator(editable);
    			break;			
    		case STATE_ADD_FIRST_SEPARATOR:
    			// Reached at four digits, such as "1234", which becomes "123-4".
    			editable.insert(FIRST_SEPARATOR_POSITION, String.valueOf(SEPARATOR));	
    			break;
    		case STATE_ADD_SECOND_SEPARATOR:
    			// Reached at nine characters, such as "123-45678", which becomes "123-4567-8".
    			editable.insert(SECOND_SEPARATOR_POSITION, String.valueOf(SEPARATOR));	
    			break;
    		case STATE_REMOVE_ALL_SEPARATOR:
    			clearAllSeparator(editable);
    			break;
    		case STATE_REMOVE_OTHER_SEPARATOR: {
   				// Deletes only the first misplaced separator; the nested callback from this delete
   				// checks the text again for more.
   				int invalidSeparatorIndex = getOneInvalidSeparatorIndex(editable.toString());
    			editable.delete(invalidSeparatorIndex, invalidSeparatorIndex+1);
    			break;
    		}
    		default:
    			break;
    		}
    		
			// Only this classifying branch forwards onTextChanged to mListener; the
			// single-deletion branch above does not.
			if (this.mListener != null) {
				this.mListener.onTextChanged(s, start, before, count);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		if (this.mListener != null) {
			this.mListener.beforeTextChanged(s, start, count, after);
		}
	}
	
	/**
	 * Checks in order: empty text gives STATE_NONE, more than eleven non-separator characters
	 * gives REMOVE_ALL, a '-' outside indexes 3 and 8 gives REMOVE_OTHER, and any remaining
	 * non-digit gives REMOVE_ALL. Digit-only text is then judged by total length: 4 adds the first
	 * separator, 9 adds the second, and any other length is STATE_NORMAL.
	 */
	private int parsePhoneNumber(String phoneNumberStr) {
		int case_state = STATE_NONE;
		String temp_input = phoneNumberStr.replaceAll(String.valueOf(SEPARATOR), "");
		if (temp_input == null || temp_input.length() == 0) {
			case_state = STATE_NONE;
		} else if(temp_input.length() > PHONE_LENGTH) {
			case_state = STATE_REMOVE_ALL_SEPARATOR;
		} else {
			int invalidSparator = getOneInvalidSeparatorIndex(phoneNumberStr);
			if (invalidSparator != -1) {
				case_state = STATE_REMOVE_OTHER_SEPARATOR;
			} else if (temp_input.matches("^[0-9]*$")) {
				if (FIRST_SEPARATOR_POSITION == phoneNumberStr.length() - 1) {
					case_state = STATE_ADD_FIRST_SEPARATOR;
				} else if (SECOND_SEPARATOR_POSITION == phoneNumberStr.length() - 1) {
					case_state = STATE_ADD_SECOND_SEPARATOR;
				} else {
					case_state = STATE_NORMAL;
				}
			} else {
				case_state = STATE_REMOVE_ALL_SEPARATOR;
			}
		}
		
		
		return case_state;
	}
	
	/**
	 * Leaves text with a non-digit or more than eleven digits untouched. Otherwise it puts a '-'
	 * at index 3 once there are five or more characters and at index 8 once there are more than
	 * eight, and drops a '-' that would end the text at length 4 or 9. Every check reads the
	 * snapshot taken on entry, not the text as edited by the earlier steps.
	 */
	private void adjustSeparator(Editable editable) {
		String phoneNumberStr = editable.toString();
		String temp_input = phoneNumberStr.replaceAll(String.valueOf(SEPARATOR), "");
		if (temp_input.matches("^[0-9]*$")) {
			if (temp_input.length() > PHONE_LENGTH) {
				return;
			}
			
		    if (phoneNumberStr.length() > FIRST_SEPARATOR_POSITION && phoneNumberStr.length() != FIRST_SEPARATOR_POSITION+1) {
				char firstChar = phoneNumberStr.charAt(FIRST_SEPARATOR_POSITION);
				if (SEPARATOR != firstChar) {
					editable.insert(FIRST_SEPARATOR_POSITION, String.valueOf(SEPARATOR));
				}
			}
			
			if (phoneNumberStr.length() == FIRST_SEPARATOR_POSITION+1) {
				char firstChar = phoneNumberStr.charAt(FIRST_SEPARATOR_POSITION);
				if (SEPARATOR == firstChar) {
					editable.delete(FIRST_SEPARATOR_POSITION, FIRST_SEPARATOR_POSITION+1);
				}
			}
			
			if (phoneNumberStr.length() > SECOND_SEPARATOR_POSITION && phoneNumberStr.length() != FIRST_SEPARATOR_POSITION+1) {
				char secondChar = phoneNumberStr.charAt(SECOND_SEPARATOR_POSITION);
				if (SEPARATOR != secondChar) {
					editable.insert(SECOND_SEPARATOR_POSITION, String.valueOf(SEPARATOR));
				}
			}
			
			if (phoneNumberStr.length() == SECOND_SEPARATOR_POSITION+1) {
				char secondChar = phoneNumberStr.charAt(SECOND_SEPARATOR_POSITION);
				if (SEPARATOR == secondChar) {
					editable.delete(SECOND_SEPARATOR_POSITION, SECOND_SEPARATOR_POSITION+1);
				}
			}
			
		} else {
			return;
		}
	}
	
	/**
	 * Deletes at index 8 before index 3, so that removing the first separator cannot shift the
	 * second one away from the position checked in the snapshot.
	 */
	private void clearAllSeparator(Editable editable) {
		String phoneNumberStr = editable.toString();
		if (phoneNumberStr == null) {
			return;
		}

		if (phoneNumberStr.length() > SECOND_SEPARATOR_POSITION) {
			char secondChar = phoneNumberStr.charAt(SECOND_SEPARATOR_POSITION);
			if (SEPARATOR == secondChar) {
				editable.delete(SECOND_SEPARATOR_POSITION, SECOND_SEPARATOR_POSITION+1);
			}
		}
		
		if (phoneNumberStr.length() > FIRST_SEPARATOR_POSITION) {
			char firstChar = phoneNumberStr.charAt(FIRST_SEPARATOR_POSITION);
			if (SEPARATOR == firstChar) {
				editable.delete(FIRST_SEPARATOR_POSITION, FIRST_SEPARATOR_POSITION+1);
			}
		} 
	}
	
	/**
	 * Scans left to right and returns the index of the first '-' outside positions 3 and 8, or -1;
	 * for "12-34" that is 2.
	 */
	private int getOneInvalidSeparatorIndex(String phoneNumberStr) {
		if (phoneNumberStr == null) {
			return -1;
		}
		
		for (int i = 0; i < phoneNumberStr.length(); i++) {
			if ((i != FIRST_SEPARATOR_POSITION) && (i != SECOND_SEPARATOR_POSITION)) {
				char ch = phoneNumberStr.charAt(i);
				if (ch == SEPARATOR) {
					return i;
				}
			}
		}
		
        return -1;
  	}
	
	/**
	 * Lets callers observe the text changes that this watcher receives.
	 */
	public interface TextWatcherListener {
		public void afterTextChanged(Editable s);
		public void onTextChanged(CharSequence s, int start, int before, int count);
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after);
	}
}

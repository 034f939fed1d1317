/*
 * Shows or hides the soft keyboard for one EditText through the InputMethodManager.
 */
package com.fendetra.shaking.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的打开与关闭
 */
public class SoftInputUtils {

	public static void openInput(Context context, EditText editText) {
		// Focus is requested first because the input method only shows for the focused view.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void closeInput(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Hiding uses the field's window token, so it acts on that window whichever view in it
			// holds focus.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}

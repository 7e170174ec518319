/*
 * Hides the soft keyboard from the window holding the given view, but only when the input method
 * manager reports itself active.
 */
package com.torbelor.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ViewUtil {
	public static void hideSoftinput(View view,Context context) {
		InputMethodManager manager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager.isActive())
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

}

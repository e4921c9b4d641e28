/*
 * Static helpers that show or hide the soft keyboard for an EditText through InputMethodManager.
 */
package bratelin.core.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘显示/隐藏
 */
public class KeyBoardUtil {

	/**
	 * 隐藏输入框的软键盘
	 * 
	 * @param context
	 *            Context
	 * @param editText
	 *            输入框
	 */
	public static void setKeyBoardInvisible(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flags 0 hides the keyboard whether it was opened implicitly or explicitly. The window
		// token ties the request to the field's window.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * 输入框获取焦点并显示软键盘
	 * 
	 * @param context
	 *            Context
	 * @param editText
	 *            输入框
	 */
	public static void setKeyBoardVisible(Context context, EditText editText) {
		// Focus comes first, since showSoftInput acts on the focused view.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
}

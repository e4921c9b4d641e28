/*
 * Long-click handler that puts a message's body on the system clipboard and shows a short
 * confirmation toast.
 */
package bratelin.core.adapter;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import bratelin.core.bean.ChatBean;

class TextCopyLongClickListener implements View.OnLongClickListener {
	final TeamChatAdapter adapter;

	private final ChatBean message;

	TextCopyLongClickListener(final TeamChatAdapter adapter,
			final ChatBean message) {
		this.adapter = adapter;
		this.message = message;
	}

	@Override
	public boolean onLongClick(View v) {
		// 复制文本
		ClipboardManager cmb = (ClipboardManager) this.adapter.activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(message.getBody());
		Toast.makeText(this.adapter.activity, "复制文本成功！", Toast.LENGTH_SHORT)
				.show();
		// Returning false does not consume the long click, so any further long-click handling on
		// the view still runs.
		return false;
	}

}

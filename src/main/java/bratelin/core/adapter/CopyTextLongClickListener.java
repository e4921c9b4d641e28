/*
 * Long-click handler that copies a chat message's body to the system clipboard and confirms with a
 * short toast.
 */
package bratelin.core.adapter;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import bratelin.core.bean.ChatBean;

class CopyTextLongClickListener implements View.OnLongClickListener {
	final TeamChatAdapter adapter;
	private final ChatBean message;

	CopyTextLongClickListener(final TeamChatAdapter adapter,
			final ChatBean message) {
		this.adapter = adapter;
		this.message = message;
	}

	@Override
	public boolean onLongClick(View v) {
		ClipboardManager cmb = (ClipboardManager) this.adapter.activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(message.getBody());
		Toast.makeText(this.adapter.activity, "复制文本成功！", Toast.LENGTH_SHORT)
				.show();
		// Returning false leaves the long click unconsumed, so other long-click handling on the
		// view can still run.
		return false;
	}
}

/*
 * Opens a chat message's image attachment full size when tapped, choosing the path by a flag fixed
 * at construction. A local file goes out as an image view intent to whatever app handles it. A
 * server image opens ClickForLargePhotoActivity with its full URL and a path in the picture cache
 * folder. The message and attachment are looked up by index in the adapter's message list at click
 * time, so both indices must still be valid when the tap happens.
 */
package bratelin.core.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import bratelin.core.bean.ChatBean;
import bratelin.core.ui.ClickForLargePhotoActivity;
import bratelin.core.util.SDDataUtil;
import bratelin.core.util.StringUtil;
import bratelin.core.util.http.UrlUtil;
import bratelin.socket.bean.AttachmentBean;

import java.io.File;

class ChatImageClickListener implements View.OnClickListener {
	final TeamChatAdapter adapter;
	private final int position;
	private final int attachmentIndex;
	private final boolean isLocal;

	ChatImageClickListener(TeamChatAdapter adapter, boolean isLocal, int position, int attachmentIndex) {
		this.adapter = adapter;
		this.isLocal = isLocal;
		this.position = position;
		this.attachmentIndex = attachmentIndex;
	}

	@Override
	public void onClick(View v) {
		if (isLocal) {
			// For a local attachment the media URL is treated as a file system path and turned
			// into a file URI.
			final ChatBean chat = adapter.messages.get(position);
			final String path=chat.getAttachments().get(attachmentIndex).getMediaUrl();
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
			adapter.activity.startActivity(intent);
		} else {
			// 网络图片，打开大图查看
			Intent intent = new Intent(adapter.activity,ClickForLargePhotoActivity.class);
			intent.putExtra("url", UrlUtil.GetFullUrl(adapter.activity, adapter.messages.get(position)
					.getAttachments().get(attachmentIndex).getMediaUrl()));
			intent.putExtra("sdPath", SDDataUtil.getPictureCachePath(adapter.activity) + StringUtil
					.getSdFileName(UrlUtil.GetFullUrl(adapter.activity, adapter.messages.get(position)
							.getAttachments().get(attachmentIndex).getMediaUrl())));
			adapter.activity.startActivity(intent);
		}
	}
}

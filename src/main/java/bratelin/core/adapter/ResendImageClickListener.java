/*
 * Click handler for an image attachment that offers a resend dialog only when that attachment has
 * failed.
 */
package bratelin.core.adapter;

import android.view.View;

import bratelin.core.tunynetenum.MediaTypeEnum;
import bratelin.core.tunynetenum.MessageStatusType;

class ResendImageClickListener implements View.OnClickListener {
	final TeamChatAdapter adapter;
	private final int index;
	private final int position;

	ResendImageClickListener(final TeamChatAdapter adapter,
			final int position,
			final int index) {
		this.adapter = adapter;
		this.position = position;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		// Looks up the attachment by position and index at click time, so the list must still hold
		// that message at that row; any status other than Error makes the click do nothing.
		if (this.adapter.messages.get(position).getAttachments().get(index)
				.getMessageStatusType() == MessageStatusType.Error) {
			adapter.activity.showResendMessageDialog(
					this.adapter.messages.get(this.position),
					MediaTypeEnum.Image);
		}
	}
}

/*
 * Click handler that offers a text resend dialog for a failed message.
 */
package bratelin.core.adapter;

import android.view.View;

import bratelin.core.bean.ChatBean;
import bratelin.core.tunynetenum.MediaTypeEnum;
import bratelin.core.tunynetenum.MessageStatusType;

class ResendTextClickListener implements View.OnClickListener {
	final TeamChatAdapter adapter;

	ResendTextClickListener(final TeamChatAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// The clicked view must carry its ChatBean as its tag, so one listener instance can serve
		// many rows.
		ChatBean message = (ChatBean) v.getTag();
		if (message.getMessageStatusType() == MessageStatusType.Error) {
			adapter.activity.showResendMessageDialog(message, MediaTypeEnum.Text);
		}
	}
}

/*
 * Finishes a WebView download started by MyWebViewDownLoadListener. It rewrites the progress
 * notification under the same id (time) to show either the saved file or a failure. It then
 * removes the url's in-progress mark from the user cache so the url can be downloaded again.
 */
package bratelin.core.fragment;

import bratelin.core.callback.FinishedCallback;
import bratelin.socket.NotificationUtil;
import bratelin.socket.bean.NavigationMessageBean;

class DownloadFinishedCallback implements FinishedCallback {
	final MyWebViewDownLoadListener downloadListener;
	private final NavigationMessageBean bean;
	private final NotificationUtil notificationUtil;
	private final int time;
	private final String url;

	DownloadFinishedCallback(MyWebViewDownLoadListener downloadListener,
			NavigationMessageBean bean, NotificationUtil notificationUtil,
			int time, String url) {
		this.downloadListener = downloadListener;
		this.bean = bean;
		this.notificationUtil = notificationUtil;
		this.time = time;
		this.url = url;
	}

	@Override
	public void onFinshed(String filePath) {
		if (filePath != null && !filePath.equals("")) {
			if (bean.getBody() != null) {
				bean.setTitle(bean.getBody());
			}
			// The body becomes the parent folder, so for /sdcard/dl/a.pdf it is /sdcard/dl.
			bean.setBody(filePath.substring(0, filePath.lastIndexOf("/")));
			notificationUtil.showWebViewNotification(false, time, bean, filePath);
		} else {
			bean.setTitle("下载失败");
			notificationUtil.showWebViewNotification(false, time, bean, "");
		}
		try {
			downloadListener.fragment.userCache.removeInteger(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

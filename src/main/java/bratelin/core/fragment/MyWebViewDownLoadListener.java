/*
 * Handles file downloads that the page starts. It refuses when there is no SD card, and it uses
 * the user cache as a per-url in-progress mark so the same url is not fetched twice at once. If
 * the database already knows a file name for the url and that file still exists, the file is
 * opened in a viewer app. Otherwise HttpDownLoadUtil fetches the url with the saved cookie and
 * shows a notification, which DownloadFinishedCallback completes.
 */
package bratelin.core.fragment;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import bratelin.core.user.UserCache;
import bratelin.core.bean.DownloadNotificationBean;
import bratelin.core.dao.CommonDBService;
import bratelin.core.util.HttpDownLoadUtil;
import bratelin.core.util.SDDataUtil;
import bratelin.core.util.StringUtil;
import bratelin.core.util.http.CookieUtil;
import bratelin.socket.NotificationUtil;
import bratelin.socket.bean.NavigationMessageBean;

import java.io.File;

class MyWebViewDownLoadListener implements DownloadListener {
	final WebViewFragment fragment;

	MyWebViewDownLoadListener(WebViewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		if (!SDDataUtil.ExistsSdCard()) {
			fragment.self.showToastForLong("SD卡暂时不能用");
			return;
		}
		fragment.userCache = UserCache.getInstance(fragment.self);
		if (fragment.userCache.getInteger(url) != null) {
			fragment.self.showToastForLong("正在下载");
			return;
		}
		String path = SDDataUtil.getDownloadsPath(fragment.self);
		fragment.existDirPath(path);
		fragment.commonDBService = new CommonDBService(fragment.self);
		String fileName = fragment.commonDBService.query(url);
		// fileName comes from the url's database record; when StringUtil finds it null or empty,
		// or the file is gone, a fresh download starts below.
		String filePath = path + fileName;
		File file = null;
		try {
			file = new File(filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (StringUtil.isNullOrEmpty(fileName) || !SDDataUtil.ExistsFile(file)) {
			fragment.existDirPath(path);
			HttpDownLoadUtil httpDownLoadUtil = new HttpDownLoadUtil(
					fragment.self);
			NotificationUtil notificationUtil = new NotificationUtil(
					fragment.self);
			NavigationMessageBean bean = new NavigationMessageBean();
			bean.setTitle("正在下载");
			// The millisecond clock, cut to int, serves as the notification id and as the
			// in-progress value; the callback reuses it to update the same notification.
			int time = (int) System.currentTimeMillis();
			DownloadNotificationBean downloadBean = new DownloadNotificationBean();
			downloadBean.setDownLoading(true);
			downloadBean.setNavigationMessageBean(bean);
			downloadBean.setNotificationUtil(notificationUtil);
			downloadBean.setTime(time);
			try {
				fragment.userCache.putInteger(url, time);
				httpDownLoadUtil.downFile(downloadBean, CookieUtil
						.getCookie(fragment.self), url, path,
						new DownloadFinishedCallback(this, bean,
								notificationUtil, time, url));
			} catch (Exception e) {
				e.printStackTrace();
				// If starting the download throws, the mark is dropped so the url can be tried
				// again.
				fragment.userCache.removeInteger(url);
			}
		} else {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String type = SDDataUtil.getMIMEType(file);
			intent.setDataAndType(Uri.fromFile(file), type);
			fragment.startActivity(intent);
		}
	}
}

/*
 * Carries the state of one file download's status bar notification: how many times it has been
 * shown, whether the download is still running, the NotificationUtil tied to it and the navigation
 * message it routes to. The class only stores these values and applies no rules to them.
 */
package bratelin.core.bean;

import bratelin.socket.NotificationUtil;
import bratelin.socket.bean.NavigationMessageBean;

/**
 * 文件下载通知栏
 */
public class DownloadNotificationBean extends BaseBean{

	private static final long serialVersionUID = 5012481175319529912L;

	private int time;// 显示通知栏的次数
	private boolean isDownLoading;// 是否还在下载中

	private NotificationUtil notificationUtil;
	private NavigationMessageBean navigationMessageBean;//路由bean

	/**
	 * Exposes the class's serialVersionUID constant through a static getter.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public NavigationMessageBean getNavigationMessageBean() {
		return navigationMessageBean;
	}
	
	public NotificationUtil getNotificationUtil() {
		return notificationUtil;
	}
	public int getTime() {
		return time;
	}
	public boolean isDownLoading() {
		return isDownLoading;
	}
	public void setDownLoading(boolean isDownLoading) {
		this.isDownLoading = isDownLoading;
	}
	
	public void setNavigationMessageBean(NavigationMessageBean navigationMessageBean) {
		this.navigationMessageBean = navigationMessageBean;
	}
	public void setNotificationUtil(NotificationUtil notificationUtil) {
		this.notificationUtil = notificationUtil;
	}
	public void setTime(int time) {
		this.time = time;
	}
}

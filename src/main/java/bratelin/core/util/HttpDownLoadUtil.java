/*
 * Downloads files over HttpURLConnection into local storage, either synchronously or on a new
 * thread whose result is posted back through a Handler. The two-argument download skips existing
 * files and reports 1, 0 or -1. The three-argument one names the file from the Content-Disposition
 * header, shows a notification, writes into the given directory and records the link and name
 * through CommonDBService. The five-argument overload stores the cookie and notification bean in
 * fields before starting its thread.
 */
package bratelin.core.util;

import android.content.Context;
import android.os.Handler;

import bratelin.core.bean.DownloadNotificationBean;
import bratelin.core.callback.FinishedCallback;
import bratelin.core.dao.CommonDBService;
import bratelin.socket.bean.NavigationMessageBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从服务器端下载文件
 */
public class HttpDownLoadUtil {
	
	/**
	 * Set only by the five-argument overload, and read by the header-named download for the
	 * notification, so it must be set first.
	 */
	private DownloadNotificationBean mDownloadNotificationBean;
	/**
	 * Sent by the two-argument download when non-empty; only the five-argument overload assigns
	 * it.
	 */
	private String cookie="";

	private Context mContext=null;

	/**
	 * Built with the Looper of the thread that creates this object, and that thread runs the
	 * callbacks.
	 */
	Handler mHandler = new Handler();

	public HttpDownLoadUtil(){
		
	}
	
	public HttpDownLoadUtil(Context context){
		mContext=context;
	}
	
	
	/**
	 * 将文件下载到SD卡
	 * 
	 * @param urlString
	 * @param filename
	 * @return 1为文件已存在，0为下载成功，-1为下载失败
	 */
	public int downFile(String urlString, String filename) {
		InputStream inputStream = null;
		try {
			// An existing file returns 1 without any network request.
			if (SDDataUtil.ExistsFile(filename)) {
				return 1;
			}
			URL url = new URL(urlString);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

			if (!StringUtil.isNullOrEmpty(cookie)) {
				urlConn.setRequestProperty("Cookie", cookie);
			}

			inputStream = urlConn.getInputStream();
			// A failed write gives -1, any exception also gives -1, and the finally block closes
			// the stream on every path.
			if (!SDDataUtil.write2SDFromInput(filename, inputStream)){
				return -1;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}
	
	/**
	 *  通用文件下载方法(下载时有通知栏提示)
	 * 
	 * @param cookie  cookie
	 * @param links  文件下载地址
	 * @param savepath  保存目录
	 * @return 保存路径，失败时为空字符串
	 */
	public String  downFile(String cookie,String links,String savepath) {
		InputStream inputStream = null;
		try {
			String real_name="", disposition="";
			
			URL url = new URL(links);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

			if (!StringUtil.isNullOrEmpty(cookie)) {
				urlConn.setRequestProperty("Cookie", cookie);
			}
			// The header must hold a quoted name, e.g. attachment; filename="a.txt" yields a.txt.
			// If the header is absent, the exception is caught and the method returns an empty
			// string.
			disposition=urlConn.getHeaderField("Content-Disposition");
			disposition=new String(disposition.getBytes("ISO-8859-1"),"utf8");    //按UTF-8重新解码文件名
			real_name=disposition.substring(disposition.indexOf("\"")+1, disposition.lastIndexOf("\""));
			// The name keeps only its last path component, so ../x/a.txt saves as a.txt, and . or
			// .. returns an empty string.
			real_name=toBaseFileName(real_name);
			if (StringUtil.isNullOrEmpty(real_name)) {
				return "";
			}
			
			System.out.println("------------------------>realName"+real_name);
			//通知栏提示
			NavigationMessageBean mNavigationMessageBean=mDownloadNotificationBean.getNavigationMessageBean();
			mNavigationMessageBean.setBody(real_name);
			mDownloadNotificationBean.getNotificationUtil().showWebViewNotification(mDownloadNotificationBean.isDownLoading(), mDownloadNotificationBean.getTime(), mNavigationMessageBean,"");
			
			// Plain concatenation, so savepath must end with a separator, e.g. /sdcard/dl/ plus
			// a.txt.
			savepath=savepath+real_name;
			inputStream = urlConn.getInputStream();
			
			File file=new File(savepath);
			if(!file.getParentFile().exists()){
				// mkdirs creates every missing directory level.
				file.getParentFile().mkdirs();
			}
			if(!file.exists()){
				file.createNewFile();
			}
			
			if (!SDDataUtil.write2SDFromInput(savepath, inputStream)){
				return "";
			}else{
				// On success any earlier record for the link is deleted and replaced with the new
				// file name.
				CommonDBService dbService=new CommonDBService(mContext);
				dbService.delete(links);
				dbService.save(links, real_name);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Returns the full path including the file name.
		return savepath;
	}

	/**
	 * 只保留文件名部分，去掉其中的目录成分
	 */
	private static String toBaseFileName(String name) {
		// Backslashes become slashes first, so Windows-style paths also lose their directories.
		String baseName = new File(name.replace('\\', '/')).getName();
		if (baseName.equals(".") || baseName.equals("..")) {
			return "";
		}
		return baseName;
	}

	/**
	 * 在主线程外创建一个独立的下载文件线程，文件下载到SD卡缓存中，并做下载成功后的后续处理
	 * 
	 * @param downloadNotificationBean 下载文件通知栏所需相关数据
	 * @param cookie 
	 * @param urlString 文件在网络地址
	 * @param filename  文件缓存地址
	 * @param mFinishedCallback 下载成功后续处理的方法
	 */
	public void downFile(final DownloadNotificationBean downloadNotificationBean,final String cookie,final String urlString, final String filename, final FinishedCallback mFinishedCallback) {
		// The fields are set before the thread starts, and a later call on the same object
		// overwrites them.
		this.cookie=cookie;
		this.mDownloadNotificationBean=downloadNotificationBean;
		new Thread(new Runnable() {
			@Override
			public void run() {
			final String result=downFile(cookie, urlString, filename);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Both branches pass the result on, and an empty string means failure.
						if(result.equals("")){
							mFinishedCallback.onFinshed("");
						}else{
							mFinishedCallback.onFinshed(result);
						}
					}

				});
			}
		}).start();
	}
	
	/**
	 * 在主线程外创建一个独立的下载文件线程，文件下载到SD卡缓存中，并做下载成功后的后续处理
	 * 
	 * @param urlString 文件在网络地址
	 * @param filename  文件缓存地址
	 * @param mFinishedCallback 下载成功后续处理的方法
	 */
	public void downFile(final String urlString, final String filename, final FinishedCallback mFinishedCallback) {
		// An existing file reports success at once on the caller's thread, without using the
		// Handler.
		if(SDDataUtil.ExistsFile(filename)){
			mFinishedCallback.onFinshed(filename);
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
				final int result=downFile(urlString, filename);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// On -1 any file at that path is deleted and the callback gets null,
							// while 0 and 1 both report the path.
							if(result==-1){
								SDDataUtil.DeleteFile(filename);
								mFinishedCallback.onFinshed(null);
							}
							else{
								mFinishedCallback.onFinshed(filename);
							}
						}

					});
				}
			}).start();
		}
	}
	
}

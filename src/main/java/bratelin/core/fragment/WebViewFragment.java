/*
 * Hosts a web page in a WebView and bridges it to the app. onCreateView shows the loading view,
 * finds the views, configures the WebView, and builds the emotion pager. Page JavaScript calls the
 * bridge objects registered in initWebView, and these reach back through this fragment's package
 * fields. Gallery, camera and file-chooser activities return to onActivityResult under request
 * codes 1000, 1001 and 500. Their paths go to the page as JavaScript calls, or answer the pending
 * upload callback. The static webViewFragment field names the fragment that receives picked
 * emotions.
 */
package bratelin.core.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bratelin.core.R;
import bratelin.core.adapter.FacePagerAdapter;
import bratelin.core.user.UserCache;
import bratelin.core.dao.CommonDBService;
import bratelin.core.ui.BaseActivity;
import bratelin.core.util.MLog;
import bratelin.core.util.NewEmotionUtil;
import bratelin.core.util.SDDataUtil;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.CookieUtil;
import bratelin.core.util.xml.FaceModel;
import bratelin.core.view.MViewPager;
import bratelin.core.view.gridview.MGridView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WebViewFragment extends Fragment {
	/**
	 * Used when the system recreates the fragment; onCreate then fills self and url from the
	 * activity and the arguments.
	 */
	public WebViewFragment() {

	}

	/**
	 * onCreate later overwrites self and url from getActivity() and the arguments, which hold the
	 * same values for a fresh instance.
	 */
	public WebViewFragment(BaseActivity self, String url) {
		this.self = self;
		this.url = url;
		// Kept for the instance the system recreates through the no-argument constructor.
		setArguments(new Bundle());
		getArguments().putString("url", url);
	}

	/**
	 * One MGridView per emotion page, filled in loadPagerViews and shared with FacePagerAdapter.
	 */
	private List<MGridView> viewPagerList = new ArrayList<MGridView>();
	/**
	 * Emotions per page, each page ending in a null entry; its index matches viewPagerList.
	 */
	private List<List<FaceModel>> mFaceList = new ArrayList<List<FaceModel>>();
	private FacePagerAdapter emotionPagerAdapter;
	private View faceView;
	MViewPager facePager;
	/**
	 * Page dot views, one per emotion page, in page order.
	 */
	List<ImageView> mNumberViews = new ArrayList<ImageView>();
	LinearLayout pointLayout;
	private String url;
	/**
	 * Static, so whichever fragment last set it (in onCreateView or when opening the emotion
	 * panel) receives selected emotions.
	 */
	public static WebViewFragment webViewFragment;
	WebView mWebView;
	private static final String TAG = WebViewFragment.class
			.getCanonicalName();
	BaseActivity self;
	/**
	 * Bound to the thread that builds the fragment; bridge calls post their UI work here.
	 */
	Handler mHandler = new Handler();
	/**
	 * Holds the last BottomMenu value; while it is false, WebViewKeyListener hands back presses to
	 * the page.
	 */
	boolean isMenuShow = true;
	String imagePath;
	CommonDBService commonDBService;
	/**
	 * Set by the download listener; a download url is a key here while its download runs.
	 */
	UserCache userCache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated fragment (rotation, process restore) takes its activity and page here.
		self = (BaseActivity) getActivity();
		url = getArguments().getString("url");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Shown here, not in onCreate: a recreated fragment's onCreate runs before the activity
		// has built its loading view.
		self.showLoading();
		// Makes this fragment the emotion target until another fragment claims it.
		webViewFragment = this;
		View content = inflater.inflate(R.layout.public_webview, null);
		// initView must come first, because initWebView, initData and setListener all use the
		// views it finds.
		initView(content);
		initWebView(url);
		initData();
		setListener();
		return content;
	}

	private void initView(View content) {
		mWebView = (WebView) content.findViewById(R.id.webview);
		faceView = content.findViewById(R.id.bottom_select_fuction1);
		facePager = (MViewPager) content.findViewById(R.id.faceviewPager);
		pointLayout = (LinearLayout) content
				.findViewById(R.id.point_layout_select_fuction1);
		// The emotion panel starts hidden; EmotionPanelRunnable shows it, and touches, loadUrl or
		// a chosen emotion hide it.
		facePager.setVisibility(View.GONE);
		pointLayout.setVisibility(View.GONE);
	}

	/**
	 * Pending upload callback from MyWebChromeClient; while it is non-null, new choosers are not
	 * opened, until onActivityResult answers it under request 500.
	 */
	ValueCallback<Uri> mUploadMessage = null;

	/**
	 * Puts the given intents into a system chooser as extra options and titles it; the caller adds
	 * the main intent as EXTRA_INTENT.
	 */
	private Intent createChooserIntent(Intent... intents) {
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
		chooser.putExtra(Intent.EXTRA_TITLE, "选择文件");
		return chooser;
	}

	/**
	 * MediaStore row that createCameraIntent makes for the camera to write into; onActivityResult
	 * reads its file path when the result lacks a usable data Uri.
	 */
	Uri photoUri = null;

	final Intent createDefaultOpenableIntent() {
		// Create and return a chooser with the default OPENABLE
		// action plus picking from the gallery and taking a photo.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		// Building the camera intent inserts a new MediaStore row into photoUri each time the
		// chooser is opened.
		Intent chooser = createChooserIntent(createPictureIntent(),
				createCameraIntent());
		chooser.putExtra(Intent.EXTRA_INTENT, i);
		return chooser;
	}

	private Intent createPictureIntent() {
		return new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	private Intent createCameraIntent() {
		Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// Titles the new image row with the current time, down to seconds.
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyy_MM_dd_HH_mm_ss");
		String filename = timeStampFormat.format(new Date());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, filename);
		// Inserting a row gives a content Uri that the camera app writes into through
		// EXTRA_OUTPUT.
		photoUri = self.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		return i;
	}

	/**
	 * 配置webView的cookie、缓存及供网页调用的接口
	 */
	private void initWebView(String url) {
		System.out.println(TAG + "initWebView:" + url);
		CookieSyncManager.createInstance(self);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// The cookie saved by CookieUtil is put into WebView's cookie store for this url before
		// the first load, and sync then flushes it.
		cookieManager.setCookie(url, CookieUtil.getCookie(self));
		CookieSyncManager.getInstance().sync();
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		// -1 stands for no stored backuserId, and it is also kept when reading the preferences
		// throws.
		long backuserId = -1;
		try {
			SharedPreferences backUserInfo = self.getSharedPreferences(
					"backUserInfo", Context.MODE_PRIVATE);
			backuserId = backUserInfo.getLong("backuserId", -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no recorded user, or the signed-in one, pages load from cache first; a different
		// recorded user gets LOAD_DEFAULT. MyWebViewClient resets the mode to LOAD_DEFAULT after
		// each page.
		if (backuserId == -1
				|| (backuserId == UserContext.getUserBean(self).getUserId())) {
			mWebView.getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		mWebView.requestFocus();
		// 设置滚动条风格
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		MLog.v(SDDataUtil.getWebViewCachePath(self));
		// Database and app cache files share the SDDataUtil web cache folder, and the app cache
		// size is left unbounded.
		mWebView.getSettings().setDatabasePath(
				SDDataUtil.getWebViewCachePath(self));
		mWebView.getSettings().setAppCachePath(
				SDDataUtil.getWebViewCachePath(self));
		mWebView.getSettings().setAppCacheMaxSize(Integer.MAX_VALUE);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.loadUrl(url);
		mWebView.setWebViewClient(new MyWebViewClient(this));
		mWebView.setWebChromeClient(new MyWebChromeClient(this));
		mWebView.setDownloadListener(new MyWebViewDownLoadListener(this));
		// 给webView增加媒体支持
		mWebView.addJavascriptInterface(new MediaStoreInterface(this),
				"MediaStore");
		// web调用app用户详情页调用
		mWebView.addJavascriptInterface(new UserDetailInterface(this),
				"UserDetail");
		// 加载照相 调用
		mWebView.addJavascriptInterface(new CameraInterface(this), "Camera");
		// 控制app界面底部图标
		mWebView.addJavascriptInterface(new BottomMenuInterface(this),
				"BottomMenu");
		// JSUtil is exposed only below Android 4.4 (KitKat).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			mWebView.addJavascriptInterface(new JsUtilInterface(this), "JSUtil");
		}
		mWebView.addJavascriptInterface(new EmotionInterface(this), "Emotion");
		mWebView.addJavascriptInterface(new ToastInterface(this), "Toast");
		// The touch listener hides the emotion panel, and the key listener hands back presses to
		// the page.
		mWebView.setOnTouchListener(new WebViewTouchListener(this));

		mWebView.setOnKeyListener(new WebViewKeyListener(this));

	}

	private void initData() {
		emotionPagerAdapter = new FacePagerAdapter(viewPagerList, mFaceList,
				self);
		facePager.setAdapter(emotionPagerAdapter);
		loadPagerViews();
	}

	private void loadPagerViews() {
		List<FaceModel> emotionList = NewEmotionUtil.getEmotionUtils(self);
		int number = 0;
		List<FaceModel> pageFaces = null;
		viewPagerList.clear();
		pointLayout.removeAllViews();
		for (int i = 0; i < emotionList.size(); i++) {
			// Every 20th emotion closes the previous page with a null slot and starts a new page
			// with its own grid view and dot. For example, 45 emotions make pages of 20, 20 and 5
			// faces, each ending in null.
			if (i % 20 == 0) {
				if (pageFaces != null) {
					pageFaces.add(null);
					mFaceList.add(pageFaces);
				}
				pageFaces = new ArrayList<FaceModel>();

				MGridView gridView = (MGridView) LayoutInflater.from(self)
						.inflate(R.layout.gridview, null);
				viewPagerList.add(gridView);

				ImageView numberView = (ImageView) LayoutInflater.from(self)
						.inflate(R.layout.page, null);
				mNumberViews.add(numberView);
				pointLayout.addView(numberView);
			}
			pageFaces.add(emotionList.get(i));
			// The last emotion's page also gets its null slot; that page is added to mFaceList
			// after the loop.
			if (i == emotionList.size() - 1) {
				pageFaces.add(null);
			}
		}
		// number stays 0, so the first dot starts as the current one.
		mNumberViews.get(number)
				.setImageResource(R.drawable.page_now);
		mFaceList.add(pageFaces);
		// The adapter holds these same lists, so notifying it is enough to show the pages.
		emotionPagerAdapter.notifyDataSetChanged();
	}

	private void setListener() {
		facePager.setOnPageChangeListener(new PageChangeListener(this));
	}

	/**
	 * Receives a chosen emotion, hides the panel, and passes the text in single quotes to the
	 * page's selectEmoticonCallback.
	 */
	public void emotionCallBack(String emotion) {
		if (facePager.getVisibility() == View.VISIBLE) {
			facePager.setVisibility(View.GONE);
			pointLayout.setVisibility(View.GONE);
		}
		mWebView.loadUrl("javascript:selectEmoticonCallback('" + emotion + "')");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("------------>onActivityResult--------->requestCode="
				+ requestCode + "     " + "resultCode=" + resultCode);
		if (resultCode == Activity.RESULT_OK) { // JS 唤起图库或相机后返回数据
			if (requestCode == 1000) {
				if (data != null) {
					Uri pickedImageUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = getActivity().getContentResolver().query(
							pickedImageUri, proj, null, null, null);
					// A provider that gives no cursor or no file path column gives the page no image.
					if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(proj[0]) >= 0) {
						// pickedImagePath will get the user select image URL .
						String pickedImagePath = "file://"
								+ cursor.getString(cursor
										.getColumnIndex(proj[0]));
						System.out.println(TAG + "：返回的图片路径\n" + pickedImagePath);
						mWebView.loadUrl("javascript:setSelectedImg('"
								+ pickedImagePath + "')");
					}
					// The cursor is closed whether or not a path was read.
					if (cursor != null) {
						cursor.close();
					}
				}
			} else if (requestCode == 1001) {
				// 1001 is the camera shot from CameraInterface; the photo was written to
				// imagePath, so only that stored URL is sent.
				System.out.println(imagePath);
				mWebView.loadUrl("javascript:setSelectedImg('" + imagePath
						+ "')");
			} else if (requestCode == 500) {
				// 500 is the file chooser from MyWebChromeClient; with no pending callback there
				// is nothing to answer, and the early return also skips super.onActivityResult.
				if (mUploadMessage == null)
					return;
				String res = "";
				Uri result = null;
				if (data != null && data.getData() != null) {
					// A Uri whose scheme is not content, such as file, is passed on unchanged.
					if (data.getData().getScheme() != null
							&& !data.getData().getScheme()
									.equals(ContentResolver.SCHEME_CONTENT)) {
						result = data == null || resultCode != Activity.RESULT_OK ? null
								: data.getData();
					} else {
						result = data.getData();
						if (null != result) {
							try {
								String[] proj = { MediaStore.Images.Media.DATA };
								Cursor cursor = getActivity()
										.getContentResolver().query(result,
												proj, null, null, null);
								cursor.moveToFirst();
								int columnIndex = cursor
										.getColumnIndex(proj[0]);
								res = cursor.getString(columnIndex);
								cursor.close();
								try {
									res = new String(res.getBytes(), "utf-8");
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
								result = Uri.parse("file://" + res);
							} catch (Exception e) {
								e.printStackTrace();
								String[] proj = { MediaStore.Images.Media.DATA };
								Cursor cursor = getActivity()
										.getContentResolver().query(photoUri,
												proj, null, null, null);
								cursor.moveToFirst();
								int columnIndex = cursor
										.getColumnIndex(proj[0]);
								res = cursor.getString(columnIndex);
								cursor.close();
								try {
									res = new String(res.getBytes(), "utf-8");
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
								result = Uri.parse("file://" + res);
							}
						}
					}
				} else {
					// A result with no data Uri is treated as the camera case: the camera wrote
					// into photoUri, so that row's DATA path is sent.
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = getActivity().getContentResolver().query(
							photoUri, proj, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(proj[0]);
					res = cursor.getString(columnIndex);
					cursor.close();
					try {
						res = new String(res.getBytes(), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					result = Uri.parse("file://" + res);
				}
				// Each chooser request is answered once; clearing the field lets MyWebChromeClient
				// open the next chooser.
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A cancelled chooser is answered with null, then cleared so another chooser can open.
			if (requestCode == 500) {
				if (mUploadMessage == null)
					return;
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hides the emotion panel, then loads url in the WebView if the WebView exists.
	 */
	public void loadUrl(String url) {
		if (facePager.getVisibility() == View.VISIBLE) {
			facePager.setVisibility(View.GONE);
			pointLayout.setVisibility(View.GONE);
		}
		if (mWebView != null) {
			System.out.println(TAG + ":" + url);
			mWebView.loadUrl(url);
		}
	}

	/**
	 * Makes the folder GetFileDir(self)+mDirPath and its parent, one mkdir each, so for a base /x/
	 * and dl it makes /x/ then /x/dl. It always returns true.
	 */
	public boolean existDirPath(String mDirPath) {
		String dirPath = SDDataUtil.GetFileDir(self) + mDirPath;
		File dirFile = new File(dirPath);
		if (!dirFile.getParentFile().exists()) {
			dirFile.getParentFile().mkdir();
		}
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		return true;
	}
}

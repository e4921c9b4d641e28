/*
 * Shows the profile of the contact whose id arrives in the "userId" extra, and lets the signed-in
 * user replace their own avatar. The profile is taken from UserCache when it is already there;
 * otherwise a loading indicator stays up until the cache's load callback supplies it.
 * updateUserInfo fills the views, and the click handlers read the shared mUserBean field. When the
 * profile is the signed-in user's own, the edit button opens a picture dialog. The picture
 * callback saves the chosen image to savePath and hands that path to TaskUploadAvatar, which
 * stores the returned avatar URLs and redraws the profile.
 */
package bratelin.core.ui;

import bratelin.core.R;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import bratelin.core.bean.AvatarBean;
import bratelin.core.bean.MessageDataBean;
import bratelin.core.bean.SessionBean;
import bratelin.core.bean.UserBean;
import bratelin.core.callback.PictureCallback;
import bratelin.core.callback.UserLoadCallback;
import bratelin.core.dao.SessionDBService;
import bratelin.core.dao.UserDBService;
import bratelin.core.mime.TypedNameValuePair;
import bratelin.core.tunynetenum.TeamType;
import bratelin.core.user.UserCache;
import bratelin.core.util.MLog;
import bratelin.core.util.SDDataUtil;
import bratelin.core.util.StringUtil;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.HttpUtil;
import bratelin.core.util.http.UrlUtil;
import bratelin.core.util.image.AsyncImageLoader;
import bratelin.core.util.image.FileCache;
import bratelin.core.util.image.RAMCache;
import bratelin.core.view.imageview.CustomShapeImageView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * @说明：通讯录点击显示的用户信息页面
 */
public class ContactsDetailActivity extends BaseActivity {

	CustomShapeImageView headerCustomShapeImageView;

	ImageButton titleRightImageButton;
	private TextView titleCenterTextView;
	private ImageButton titleLeftImageButton;

	private TextView userNameTextView;
	private TextView infoTextView;
	private TextView phoneTextView;
	private TextView shortPhoneTextView;// 短号
	private TextView qqTextView;
	private TextView emailTextView;

	private View phoneView;
	private View shortPhoneView; // 短号 控件
	private View qqView;
	private View emailView;
	Button sendButton;

	/**
	 * Stays null while the profile is still loading or after loading failed, which is why most
	 * click handlers return early on null.
	 */
	UserBean mUserBean;
	Context mContext = this;

	private AsyncImageLoader mAsyncImageLoader;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_contacts_detail);

	}

	@Override
	protected void initElement() {

		titleCenterTextView = (TextView) findViewById(R.id.title_textview);

		titleLeftImageButton = (ImageButton) findViewById(R.id.title_left_imagebutton);// 左边的返回图标

		titleRightImageButton = (ImageButton) findViewById(R.id.title_right_imagebutton);

		headerCustomShapeImageView = (CustomShapeImageView) findViewById(R.id.iv_header);

		userNameTextView = (TextView) findViewById(R.id.tv_username);
		infoTextView = (TextView) findViewById(R.id.tv_info);

		phoneTextView = (TextView) findViewById(R.id.tv_ph);
		shortPhoneTextView = (TextView) findViewById(R.id.tv_ph2); // 短号 显示控件

		qqTextView = (TextView) findViewById(R.id.tv_qq);
		emailTextView = (TextView) findViewById(R.id.tv_email);

		phoneView = findViewById(R.id.fl_ph);
		shortPhoneView = findViewById(R.id.fl_ph2);// 短号 控件
		qqView = findViewById(R.id.fl_qq);
		emailView = findViewById(R.id.fl_email);

		sendButton = (Button) findViewById(R.id.btn_send);

	}

	@Override
	protected void initData() {

		titleCenterTextView.setText(R.string.profiles_text);
		titleLeftImageButton.setImageResource(R.drawable.title_back_img_selector);
		titleLeftImageButton.setVisibility(View.VISIBLE);

		titleRightImageButton.setImageResource(R.drawable.mydetail_edit);

		Intent intent = getIntent();

		// A missing extra yields id 0, which the cache is then asked for like any other id.
		long userId = intent.getLongExtra("userId", 0);

		UserCache userCache = UserCache.getInstance(self);

		mUserBean = userCache.getUser(userId);

		// The listener assigns mUserBean only while it is still null, so a profile already shown
		// from the cache is not redrawn by a later load. The loading indicator is closed in every
		// case.
		userCache.setUserLoadListener(new UserLoadCallback() {

			@Override
			public void onUserLoad(UserBean loadedUser) {

				closeLoading();

				if (loadedUser == null) {
					showToastForLong("用户信息获取失败！");
				} else if (mUserBean == null) {

					mUserBean = loadedUser;
					updateUserInfo(mUserBean);

					if (mUserBean != null) {
						// A profile whose id matches the signed-in user's is treated as one's own:
						// editing is offered and the send button is hidden, since a chat with
						// oneself makes no sense.
						if (mUserBean.getUserId() == UserContext
								.getUserBean(self).getUserId()) {
							titleRightImageButton.setVisibility(View.VISIBLE);
							sendButton.setVisibility(View.GONE);
						}
					}
				}
			}
		});

		mAsyncImageLoader = new AsyncImageLoader(self);

		if (mUserBean != null) {
			updateUserInfo(mUserBean);

			if (mUserBean != null) {
				if (mUserBean.getUserId() == UserContext.getUserBean(self)
						.getUserId()) {
					titleRightImageButton.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.GONE);
				}
			}
		} else {

			// Nothing is drawn yet; the profile appears once the load listener above supplies it.
			showLoading();
		}
	}

	final void updateUserInfo(UserBean bean) {

		// The memory cache and the cached files for both avatar URLs are cleared before loading,
		// so loadBitmap fetches the current picture instead of a stale copy. A missing file only
		// prints a stack trace and display continues.
		try {
			RAMCache.clearBitmapCache();

			SDDataUtil.DeleteFile(new FileCache(self).getFile(UrlUtil
					.GetFullUrl(self, bean.getAvatarUrl())));

			SDDataUtil.DeleteFile(new FileCache(self).getFile(UrlUtil
					.GetFullUrl(self, bean.getLargeAvatarUrl())));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		mAsyncImageLoader.loadBitmap(
				self,
				false,
				UrlUtil.GetFullUrl(self, bean.getAvatarUrl()),
				headerCustomShapeImageView, Bitmap.CompressFormat.JPEG);

		userNameTextView.setText(bean.getTrueName());

		// Organization and position are joined with a middle dot, e.g. "A" and "B" give "A·B". If
		// the organization is empty, "未设置" is shown even when a position exists.
		String info = StringUtil.isNullOrEmpty(bean.getOrganization()) ? ""
				: bean.getOrganization();
		info += StringUtil.isNullOrEmpty(bean.getPosition()) ? ""
				: ("·" + bean.getPosition());
		infoTextView.setText(StringUtil.isNullOrEmpty(bean.getOrganization()) ? "未设置"
				: info);

		phoneTextView.setText(StringUtil.isNullOrEmpty(bean.getMobile()) ? "未设置"
				: bean.getMobile());

		shortPhoneTextView.setText(StringUtil.isNullOrEmpty(bean.getExtNumber()) ? "未设置"
				: bean.getExtNumber());

		qqTextView.setText(StringUtil.isNullOrEmpty(bean.getQQ()) ? "未设置"
				: bean.getQQ());
		emailTextView.setText(StringUtil.isNullOrEmpty(bean.getEmail()) ? "未设置"
				: bean.getEmail());
	}

	@Override
	protected void setListeners() {

		headerCustomShapeImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Nothing to act on while the profile is loading or after it failed to load.
				if (mUserBean == null) {
					return;
				}
				// The large-photo screen gets both the full URL and a local cache path, built from
				// the picture cache directory plus the file name derived from that URL plus
				// ".jpg".
				Intent clickForLargePhoto = new Intent(mContext,
						ClickForLargePhotoActivity.class);

				clickForLargePhoto.putExtra("url", UrlUtil.GetFullUrl(mContext,
						mUserBean.getLargeAvatarUrl()));

				clickForLargePhoto.putExtra("sdPath",
						SDDataUtil.getPictureCachePath(mContext)
								+ StringUtil.getSdFileName(UrlUtil
										.GetFullUrl(mContext,
												mUserBean.getLargeAvatarUrl()))
								+ ".jpg");

				mContext.startActivity(clickForLargePhoto);
			}
		});

		titleRightImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				
				SharedPreferences sharedPref = self
						.getSharedPreferences("shakehands",
								Context.MODE_PRIVATE);
				
				// A true "IsMultiClient" flag in the "shakehands" preferences blocks avatar
				// editing and shows a toast instead.
				boolean isMultiClient = sharedPref.getBoolean("IsMultiClient", false);
				
				if(isMultiClient){
					showToastForLong(R.string.please_getout_from_multiclient);
				} else {
					if (mUserBean.getUserId() == UserContext.getUserBean(self)
							.getUserId()) {
						// savePath has to be set before the dialog opens, because the picture
						// callback writes and uploads the file at this path.
						savePath = SDDataUtil.getPictureCachePath(self)
								+ "/header.jpg";
						onCreateDialog(0);
					}	
				}
			}
		});

		phoneView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mUserBean == null) {
					return;
				}

				MLog.v("Phone=====>" + mUserBean.getMobile());

				// An empty number does nothing; otherwise the dialer opens with the number
				// prefilled, and no call is placed without the user.
				if (!StringUtil.isNullOrEmpty(mUserBean.getMobile())) {
					Uri uri = Uri.parse("tel:" + mUserBean.getMobile());
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				}
			}
		});

		shortPhoneView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mUserBean == null) {
					return;
				}

				MLog.v("ShortPhone=====>" + mUserBean.getExtNumber());

				if (!StringUtil.isNullOrEmpty(mUserBean.getExtNumber())) {
					Uri uri = Uri.parse("tel:" + mUserBean.getExtNumber());
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				}
			}
		});

		titleLeftImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		emailView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mUserBean == null) {
					return;
				}

				MLog.v("Email=====>" + mUserBean.getEmail());

				// Only the To address is filled in; the CC, subject and body are left empty for
				// the user's mail app.
				if (!StringUtil.isNullOrEmpty(mUserBean.getEmail())) {
					String[] tos = { mUserBean.getEmail() };
					String[] ccs = {};
					Intent email = new Intent(Intent.ACTION_SEND);
					email.setType("plain/text");
					email.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
					email.putExtra(android.content.Intent.EXTRA_CC, ccs);
					email.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
					email.putExtra(android.content.Intent.EXTRA_TEXT, "");
					startActivity(Intent.createChooser(email, "发送E-mail"));
				}
			}
		});

		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mUserBean == null) {
					return;
				}

				// Sessions are looked up in the signed-in user's own session store, and a
				// sessionId of 0 is sent when no one-to-one session exists yet.
				SessionDBService sessionDBService = new SessionDBService(self,
						UserContext.getUserBean(self).getUserId());

				SessionBean session = sessionDBService.queryByUserId(
						mUserBean.getUserId(), TeamType.User);

				Intent intent = new Intent("action_create_chat");

				intent.putExtra("sessionId", session != null ? session.getId()
						: 0L);

				intent.putExtra("ownerId", mUserBean.getUserId());

				intent.putExtra("ownerType", TeamType.User.getValue());

				intent.putExtra("sessionName", mUserBean.getTrueName());

				// The same intent is first broadcast under "action_create_chat" and then made
				// explicit with setClass, so startActivity opens TeamChatActivity with identical
				// extras.
				sendBroadcast(intent);

				intent.setClass(self, TeamChatActivity.class);

				startActivity(intent);
			}
		});

		// The picked bitmap is shown at once, before any upload, then written as a JPEG to
		// savePath so the upload task can send the file.
		pictureActivityResultInterface = new PictureCallback() {

			@Override
			public void onPictureActivityResult(Bitmap bitmap) {
				headerCustomShapeImageView.setImageBitmap(bitmap);

				// 保存到sd卡
				SDDataUtil.SaveBitmap(savePath, bitmap, CompressFormat.JPEG);

				TaskUploadAvatar taskUploadAvatar = new TaskUploadAvatar(
						ContactsDetailActivity.this, savePath);

				taskUploadAvatar.execute();
			}
		};
	}

	/**
	 * Uploads the file at savePath in the background and, on success, switches the signed-in
	 * user's avatar URLs to the ones the server returns. It keeps a reference to the activity so
	 * that results can be shown and stored there.
	 */
	class TaskUploadAvatar extends AsyncTask<Object, Object, MessageDataBean<AvatarBean>> {
		private String savePath;
		final ContactsDetailActivity activity;

		TaskUploadAvatar(ContactsDetailActivity activity, final String savePath) {
			this.activity = activity;
			this.savePath = savePath;
		}

		@Override
		protected MessageDataBean<AvatarBean> doInBackground(Object... params) {

			List<TypedNameValuePair> pairs = new ArrayList<TypedNameValuePair>();
			// The image goes up as a multipart field named "file", and the pair carries the local
			// path rather than the bytes.
			pairs.add(new TypedNameValuePair(
					TypedNameValuePair.TYPE_OTHER, "file",
					savePath));
			
			String result = HttpUtil.postRequest(activity.self,
					UrlUtil.GetFullUrl(activity.self, R.string.UploadAvatarUrl),
					pairs);

			// An empty response becomes null, which onPostExecute reports as a request error;
			// otherwise the JSON is parsed into a typed MessageDataBean.
			return StringUtil.isNullOrEmpty(result) ? null : new Gson()
					.fromJson(
							result,
							new TypeToken<MessageDataBean<AvatarBean>>() {
							}
									.getType());
		}

		@Override
		protected void onPostExecute(MessageDataBean<AvatarBean> dataBean) {
			super.onPostExecute(dataBean);

			if (dataBean == null) {
				activity.showToastForLong(R.string.attempt_RequestException);
			} else {
				// The server's message is shown whether or not the upload succeeded.
				activity.showToastForLong(dataBean.getMessage());

				if (dataBean.isStatus()) {
					
					UserBean userBean = UserContext.getUserBean(activity.self);

					// Cached images for the old URLs are removed before the URLs are replaced,
					// since they could not be found by name afterwards.
					try {
						RAMCache.clearBitmapCache();

						SDDataUtil
								.DeleteFile(new FileCache(activity.self)
										.getFile(UrlUtil.GetFullUrl(activity.self,
												userBean.getAvatarUrl())));

						SDDataUtil
								.DeleteFile(new FileCache(activity.self)
										.getFile(UrlUtil.GetFullUrl(activity.self,
												userBean.getLargeAvatarUrl())));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					userBean.setAvatarUrl(dataBean.getData().getAvatarUrl());
					userBean.setLargeAvatarUrl(dataBean.getData()
							.getLargeAvatarUrl());

					// The new URLs are stored in the session context and the local user database,
					// then the profile is redrawn; updateUserInfo clears the caches again for the
					// new URLs.
					UserContext.setUserBean(userBean);

					UserDBService userDb = new UserDBService(activity.mContext,
							userBean.getUserId());

					userDb.update(userBean);

					activity.mUserBean = userBean;
					
					activity.updateUserInfo(userBean);
				}
			}
		}
	}

	/**
	 * No extra actions are added for this screen.
	 */
	@Override
	protected void setMoreAction() {

	}
}

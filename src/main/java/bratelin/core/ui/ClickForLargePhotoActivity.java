/*
 * Shows one picture full screen from a local cache file. setMoreAction displays the file when it
 * already exists; otherwise DownloadPhotoTask fetches url into sdPath on a background thread and
 * shows it afterwards. A missing path or url, a failed download or an undecodable file ends with
 * the spinner hidden and a network error toast.
 */
package bratelin.core.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import bratelin.core.R;
import bratelin.core.util.HttpDownLoadUtil;
import bratelin.core.util.SDDataUtil;
import bratelin.core.util.StringUtil;

import java.io.File;

/**
 * 全屏查看大图：extra "sdPath"为图片的本地缓存路径，文件存在时直接显示，否则先把"url"下载到该路径再显示。
 * 点击图片关闭。
 */
public class ClickForLargePhotoActivity extends BaseActivity {

	private ImageView photoImageView;
	private View progressView;

	private String url;
	private String sdPath;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_click_for_large_photo);
	}

	@Override
	protected void initElement() {
		photoImageView = (ImageView) findViewById(R.id.large_photo_image);
		progressView = findViewById(R.id.large_photo_progress);
	}

	@Override
	protected void initData() {
		url = getIntent().getStringExtra("url");
		sdPath = getIntent().getStringExtra("sdPath");
	}

	@Override
	protected void setListeners() {
		photoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void setMoreAction() {
		// An existing cache file is shown without any network access, even when url is empty.
		if (!StringUtil.isNullOrEmpty(sdPath) && SDDataUtil.ExistsFile(sdPath)) {
			showPhoto();
		} else if (!StringUtil.isNullOrEmpty(url) && !StringUtil.isNullOrEmpty(sdPath)) {
			new DownloadPhotoTask().execute();
		} else {
			progressView.setVisibility(View.GONE);
			showToastForShort(R.string.network_error);
		}
	}

	/**
	 * 显示本地缓存的图片
	 */
	private boolean showPhoto() {
		// The spinner is hidden first so it goes away even when decoding fails; false lets the
		// download path show the error toast.
		progressView.setVisibility(View.GONE);
		Bitmap bitmap = BitmapFactory.decodeFile(sdPath);
		if (bitmap == null) {
			return false;
		}
		photoImageView.setImageBitmap(bitmap);
		return true;
	}

	/**
	 * 把图片下载到本地缓存路径
	 */
	class DownloadPhotoTask extends AsyncTask<Void, Void, Integer> {
		// 在主线程创建（HttpDownLoadUtil创建时需要当前线程的Looper）
		private final HttpDownLoadUtil downLoadUtil = new HttpDownLoadUtil(self);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			File file = new File(sdPath);
			// Missing cache folders are created so the download has somewhere to write.
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			int result = downLoadUtil.downFile(url, sdPath);
			if (result == -1) {
				// 下载失败时删除不完整的文件
				file.delete();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Either failure hides the spinner and shows the toast; a successful showPhoto needs
			// nothing more.
			if (result == -1 || !showPhoto()) {
				progressView.setVisibility(View.GONE);
				showToastForShort(R.string.network_error);
			}
		}
	}
}

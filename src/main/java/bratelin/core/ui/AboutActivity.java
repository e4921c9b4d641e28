/*
 * Shows the app's about screen with a title, a back button and the installed version name.
 * BaseActivity's onCreate calls setContentView, initElement and initData in that order, so the
 * views found in initElement already exist when initData fills them in.
 */
package bratelin.core.ui;

import bratelin.core.R;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class AboutActivity extends BaseActivity {

	private TextView titleCenterTextView;
	private ImageButton titleLeftImageButton;

	private TextView versionNameTextView;

	/**
	 * Returns null if the package manager cannot find this app's own package. The stack trace is
	 * printed, and initData then leaves the version text unset.
	 */
	private PackageInfo getAppPackageInfo() {
		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi;
	}

	@Override
	protected void initData() {
		this.titleCenterTextView.setText("关于伙伴");

		final PackageInfo packageInfo = this.getAppPackageInfo();
		if (packageInfo != null) {
			// Example: a versionName of 1.2 produces the version text with 版本1.2 between the two
			// dash groups.
			this.versionNameTextView.setText("—— 版本" + packageInfo.versionName + " ——");
		}
		this.titleLeftImageButton.setVisibility(View.VISIBLE);
		this.titleLeftImageButton.setImageResource(R.drawable.actionbar_back_selector);
	}

	@Override
	protected void initElement() {
		this.versionNameTextView = (TextView) this.findViewById(R.id.tvAboutVersion);

		this.titleCenterTextView = (TextView) this.findViewById(R.id.tvTitleName);
		this.titleLeftImageButton = (ImageButton) this.findViewById(R.id.ibTitleLeft);
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.about);

	}

	@Override
	protected void setListeners() {
		this.titleLeftImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// This class is not HomeActivity, so BaseActivity's onBackPressed falls through to
				// the default back behaviour.
				AboutActivity.this.onBackPressed();
			}
		});
	}

	@Override
	protected void setMoreAction() {

	}
}

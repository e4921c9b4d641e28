/*
 * Hosts the main screen: one bottom button per entry of MainModels.models, and a fragment area
 * that shows the fragment of the selected button. Each per-button array below uses the same index
 * as models, and switchTab is the one place that creates missing fragments, adds each of them once
 * and hides the others. The chat fragment is built up front because the receiver's handlers call
 * into it at any time; they check getView() first, since its view exists only after it is
 * attached. Starting also launches the message service and sends action_start_alarm, and toLogin
 * undoes both.
 */
package bratelin.core.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bratelin.core.R;
import bratelin.core.bean.ModelBean;
import bratelin.core.dao.SessionDBService;
import bratelin.core.fragment.ChatFragment;
import bratelin.core.fragment.ContactsFragment;
import bratelin.core.fragment.WebViewFragment;
import bratelin.core.user.MainModels;
import bratelin.core.util.StringUtil;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.CookieUtil;
import bratelin.core.util.http.UrlUtil;
import bratelin.socket.MessageService;

/**
 * 主界面：底部按MainModels排列模块按钮（企信、消息、工作、通讯录、文库），上方显示对应的Fragment。
 * 企信页的Fragment启动时创建，其余模块在第一次选中时创建，切换时只隐藏和显示。
 */
public class HomeActivity extends BaseActivity {

	/**
	 * 导航消息通知的ID（NotificationUtil#showWebViewNotification）
	 */
	private static final int NAVIGATION_NOTIFICATION_ID = 999;

	private LinearLayout bottomLayout;
	private ImageView[] bottomIcons;
	private TextView[] bottomTexts;
	private View[] bottomPoints;
	private View[] bottomViews;

	/**
	 * 与MainModels.models一一对应，未创建的为null
	 */
	private Fragment[] fragments;
	private ChatFragment chatFragment;
	/**
	 * This stays -1 until initData makes the first switchTab call.
	 */
	private int currentIndex = -1;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_home);
	}

	@Override
	protected void initElement() {
		bottomLayout = (LinearLayout) findViewById(R.id.layout_home_buttom);
		int size = MainModels.models.size();
		bottomIcons = new ImageView[size];
		bottomTexts = new TextView[size];
		bottomPoints = new View[size];
		bottomViews = new View[size];
		fragments = new Fragment[size];
		for (int i = 0; i < size; i++) {
			// Each button is inflated without attaching, then added with width 0 and weight 1, so
			// every button gets an equal share of the bar.
			View item = LayoutInflater.from(self).inflate(R.layout.item_home_bottom_view, bottomLayout, false);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			bottomLayout.addView(item, params);
			bottomViews[i] = item;
			bottomIcons[i] = (ImageView) item.findViewById(R.id.home_bottom_icon);
			bottomTexts[i] = (TextView) item.findViewById(R.id.home_bottom_text);
			bottomPoints[i] = item.findViewById(R.id.home_bottom_point);
		}
	}

	@Override
	protected void initData() {
		for (int i = 0; i < MainModels.models.size(); i++) {
			ModelBean model = MainModels.models.get(i);
			bottomIcons[i].setImageResource(model.getIcon());
			bottomTexts[i].setText(model.getName());
			bottomPoints[i].setVisibility(View.GONE);
		}
		chatFragment = new ChatFragment();
		chatFragment.setActivity(self);
		// The chat fragment fills the enterprise model's slot, so switchTab finds it there instead
		// of creating another one.
		fragments[MainModels.models.indexOf(MainModels.enterpriseModel)] = chatFragment;
		switchTab(MainModels.models.indexOf(MainModels.enterpriseModel));
	}

	@Override
	protected void setListeners() {
		for (int i = 0; i < bottomViews.length; i++) {
			final int index = i;
			bottomViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchTab(index);
				}
			});
		}
	}

	@Override
	protected void setMoreAction() {
		// 启动消息服务及保持服务运行的定时器
		startService(new Intent(self, MessageService.class));
		sendBroadcast(new Intent("action_start_alarm"));
		// A launch from the navigation notification carries its url in this intent.
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent() calls return this intent rather than the first launch
		// intent.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从聊天等界面返回时按本地缓存刷新会话列表及未读数
		updateChatFragmentByCache();
	}

	@Override
	public void onBackPressed() {
		// 企信页的搜索打开时，返回键先关闭搜索
		if (chatFragment.getView() != null && !chatFragment.onBackDown()) {
			return;
		}
		super.onBackPressed();
	}

	/**
	 * 通知栏导航消息跳转过来时，在消息模块中打开其地址
	 */
	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		if (intent.getBooleanExtra("isNeedCloseNotification", false)) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Removes the navigation notification the user came from.
			manager.cancel(NAVIGATION_NOTIFICATION_ID);
		}
		String url = intent.getStringExtra("url");
		if (StringUtil.isNullOrEmpty(url)) {
			return;
		}
		String fullUrl = UrlUtil.GetFullUrl(self, url);
		int index = MainModels.models.indexOf(MainModels.messageModel);
		// A fragment not yet created is built with the target url itself; an existing one is shown
		// and told to load it, but only if its view already exists.
		if (fragments[index] == null) {
			fragments[index] = new WebViewFragment(self, fullUrl);
			switchTab(index);
		} else {
			switchTab(index);
			if (fragments[index].getView() != null) {
				((WebViewFragment) fragments[index]).loadUrl(fullUrl);
			}
		}
	}

	private Fragment createFragment(ModelBean model) {
		if (model.isWebModel()) {
			return new WebViewFragment(self, UrlUtil.GetFullUrl(self, model.getUrl()));
		} else if (model == MainModels.contactsModel) {
			ContactsFragment contactsFragment = new ContactsFragment();
			contactsFragment.setActivity(self);
			return contactsFragment;
		}
		// Any model that is neither a web model nor contacts reuses the single chat fragment.
		return chatFragment;
	}

	/**
	 * 切换到第index个模块
	 */
	private void switchTab(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (fragments[index] == null) {
			fragments[index] = createFragment(MainModels.models.get(index));
		}
		// A fragment is added only once; later switches only hide and show it, so each fragment
		// keeps its state.
		if (!fragments[index].isAdded()) {
			transaction.add(R.id.layout_home_fragment, fragments[index]);
		}
		for (int i = 0; i < fragments.length; i++) {
			if (i != index && fragments[i] != null && fragments[i].isAdded()) {
				transaction.hide(fragments[i]);
			}
		}
		transaction.show(fragments[index]);
		// commitAllowingStateLoss does not throw when the switch happens after the activity has
		// saved its state, as can happen from onNewIntent; such a change may be lost if the
		// activity is later restored.
		transaction.commitAllowingStateLoss();
		currentIndex = index;
		for (int i = 0; i < bottomViews.length; i++) {
			bottomViews[i].setSelected(i == currentIndex);
			bottomIcons[i].setSelected(i == currentIndex);
			bottomTexts[i].setSelected(i == currentIndex);
		}
	}

	/**
	 * 在企信按钮上显示所有会话的未读消息数
	 */
	public void showBottomUnReadNumber() {
		// The total comes from the local session table, not from the server.
		int count = new SessionDBService(self, UserContext.getUserBean(self).getUserId()).getUnreadMessageCount();
		View point = bottomPoints[MainModels.models.indexOf(MainModels.enterpriseModel)];
		if (count > 0) {
			if (point instanceof TextView) {
				((TextView) point).setText(count > 99 ? "99+" : String.valueOf(count));
			}
			point.setVisibility(View.VISIBLE);
		} else {
			point.setVisibility(View.GONE);
		}
	}

	/**
	 * 按本地缓存刷新企信页的会话列表及未读数
	 */
	public void updateChatFragmentByCache() {
		if (chatFragment.getView() != null) {
			chatFragment.updateSessionListByCache();
		}
		showBottomUnReadNumber();
	}

	/**
	 * 从服务器重新获取会话列表（完成后会刷新未读数）
	 */
	public void updateSessionList() {
		if (chatFragment.getView() != null) {
			// Before the chat fragment has a view, the request is dropped.
			chatFragment.refreshHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 清空所有聊天记录后清空会话列表
	 */
	public void clearAllRecord() {
		if (chatFragment.getView() != null) {
			chatFragment.clearAllRecord();
		}
		showBottomUnReadNumber();
	}

	/**
	 * 显示或隐藏底部模块按钮
	 */
	public void setBottomVisible(boolean isShow) {
		bottomLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * 消息服务器连接出错时在会话列表上方显示提示
	 */
	public void showErrorTap(boolean isError) {
		if (chatFragment.getView() != null) {
			chatFragment.showErrorTap(isError, null);
		}
	}

	/**
	 * 被迫下线或登录过期：停止消息服务，清除cookie，回到登录界面
	 */
	public void toLogin(String message) {
		// Stops the keep-alive alarm and the message service before clearing the cookie, then
		// opens the login screen and closes this one.
		sendBroadcast(new Intent("action_stop_alarm"));
		stopService(new Intent(self, MessageService.class));
		CookieUtil.clear(self);
		showToastForLong(message);
		startActivity(new Intent(self, LoginActivity.class));
		finish();
	}
}

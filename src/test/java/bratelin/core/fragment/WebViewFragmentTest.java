package bratelin.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import bratelin.core.AppTestCase;
import bratelin.core.R;
import bratelin.core.ui.HomeActivity;

public class WebViewFragmentTest extends AppTestCase {

	@Test
	public void loadsThePageWithTheCookie() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("zhangsan", "123456")).setup().get();
		LinearLayout bar = home.findViewById(R.id.layout_home_buttom);
		bar.getChildAt(1).performClick();
		waitFor(() -> home.findViewById(R.id.webview) != null);
		WebView web = home.findViewById(R.id.webview);
		ShadowWebView sw = shadowOf(web);
		assertEquals("http://localhost:8086/mobile#/Information", sw.getLastLoadedUrl());
		assertEquals("", CookieManager.getInstance().getCookie(sw.getLastLoadedUrl()));
		((ToastInterface) sw.getJavascriptInterface("Toast")).showToast("hi");
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
	}
}

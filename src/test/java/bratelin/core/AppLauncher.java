package bratelin.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import bratelin.core.ui.LoginActivity;
import bratelin.core.ui.MainActivity;
import stubs.server.StandInServer;

/**
 * Starts the app as its host would: the stand-in server, then the launcher activity; follows the
 * activities the app starts, prints the one on screen and writes target/screenshot.png. With
 * -Dlogin=user:password it signs in on the login screen first.
 * Run it with the README's start command (it is not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	/**
	 * Signs in on the login screen as a user would (-Dlogin=user:password): accepts the server
	 * address the dialog offers, types the name and password, taps the button and returns the
	 * activity the screen starts.
	 */
	private static Intent signIn(Activity login, String userAndPassword) {
		// The login screen may first offer a server address in a dialog; it is accepted only if it
		// is showing.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		// A limit of 2 keeps later colons in the password: "a:b:c" gives user "a" and password
		// "b:c".
		String[] parts = userAndPassword.split(":", 2);
		((EditText) login.findViewById(R.id.activityLoginUserNameEditText)).setText(parts[0]);
		((EditText) login.findViewById(R.id.activityLoginPassWordEditText)).setText(parts[1]);
		login.findViewById(R.id.activityLoginLoginButton).performClick();
		Intent[] next = new Intent[1];
		// Stops on the next activity or on a toast. A toast with no activity means the login
		// failed; waitFor throws after 10 seconds.
		AppTestCase.waitFor(() -> (next[0] = Shadows.shadowOf(login).getNextStartedActivity()) != null
				|| ShadowToast.getLatestToast() != null);
		if (next[0] == null) {
			System.out.println("Login failed: " + ShadowToast.getTextOfLatestToast());
		}
		return next[0];
	}

	@Test
	public void launch() throws Exception {
		// The same ports AppTestCase uses, so the app's string resources reach this server.
		StandInServer server = StandInServer.start(8086, 8087);
		try {
			Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Lets startup work posted to the main looper run for two seconds of looper time.
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			String login = System.getProperty("login");
			Intent next;
			// Follows started activities until none is left. On the login screen with -Dlogin it
			// signs in, and a failed sign-in ends the loop.
			while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null
					|| (login != null && activity instanceof LoginActivity && (next = signIn(activity, login)) != null)) {
				// The class comes from the intent's component, so any activity the app starts can
				// be built.
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(type, next).setup().get();
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			}
			System.out.println("On screen: " + activity.getClass().getName());
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The path is relative to the working directory, and target/ must already exist.
			try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: target/screenshot.png");
		} finally {
			// Stopped even when a step throws, so the next run can bind the ports.
			server.stop();
		}
	}
}

/*
 * Checks that an uncaught exception on a plain background thread finishes each activity that is
 * still open and kills the process. An activity that was already destroyed is left as it was.
 */
package bratelin.core.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import bratelin.core.ui.AboutActivity;
import bratelin.core.ui.LoginActivity;

/** An uncaught exception finishes every open screen and ends the process. */
@RunWith(RobolectricTestRunner.class)
public class ErrorApplicationTest {

	@Test
	public void crashInAnyThreadFinishesTheOpenScreens() throws Exception {
		// The rest of the test relies on the runner having created ErrorApplication as the
		// application object, so any other object fails here first.
		assertTrue(RuntimeEnvironment.getApplication() instanceof ErrorApplication);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// This activity is built and destroyed at once, so the last assertions can show that only
		// screens still open get finished.
		Activity closed = Robolectric.buildActivity(AboutActivity.class).setup().destroy().get();
		assertFalse(login.isFinishing());

		Thread worker = new Thread(() -> {
			throw new IllegalStateException("crash in a background task");
		});
		worker.start();
		// join returns only after the dying thread has run its uncaught-exception handler, so the
		// asserts below see its effects without idling the looper.
		worker.join();
		assertTrue(login.isFinishing());
		assertTrue(about.isFinishing());
		assertFalse(closed.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}

/*
 * Writes a row to the common table through a helper built from the context alone, next to a
 * per-user helper from getInstance. It then checks that the row reads back unchanged.
 */
package bratelin.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared database next to a signed-in user's own. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseOpenHelperTest {

	@Test
	public void theSharedDatabaseKeepsItsOwnRows() {
		Application app = RuntimeEnvironment.getApplication();
		DataBaseOpenHelper user = DataBaseOpenHelper.getInstance(app, 1);
		// This helper is built with the constructor, not getInstance, so it is a separate object
		// from the per-user helper above.
		DataBaseOpenHelper shared = new DataBaseOpenHelper(app);
		shared.execSQL("insert into common(key,value)values(?,?)", new Object[] { "a", "1" });
		Cursor cursor = shared.rawQuery("select value from common where key = ?", new String[] { "a" });
		assertTrue(cursor.moveToFirst());
		assertEquals("1", cursor.getString(0));
		cursor.close();
		// Calls clear on the per-user helper, as AppTestCase.freshDatabase does, so that helper
		// does not carry over into later tests.
		user.clear();
	}
}

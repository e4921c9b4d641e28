package bratelin.core.ui;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Background task of the chat screen that needs no parameters and returns nothing: subclasses put
 * their work in the no-argument doInBackground(), which runs on the background thread, and update
 * the views in onPostExecute.
 */
public abstract class BaseAsyncTask extends AsyncTask<Integer, Void, Void> {
	protected Context context;

	public BaseAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Integer... params) {
		doInBackground();
		return null;
	}

	/**
	 * 后台执行的任务
	 */
	protected abstract void doInBackground();
}

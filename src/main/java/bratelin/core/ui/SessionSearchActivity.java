/*
 * Overrides each BaseActivity hook with an empty body, so this screen sets no layout, views, data
 * or listeners.
 */
package bratelin.core.ui;

public class SessionSearchActivity extends BaseActivity {

	public SessionSearchActivity() {
	}

	@Override
	protected void setContentView() {

	}

	@Override
	protected void initElement() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void setMoreAction() {

	}

}

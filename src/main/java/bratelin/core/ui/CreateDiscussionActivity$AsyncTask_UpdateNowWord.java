package bratelin.core.ui;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.TextView;

import bratelin.core.R;
import bratelin.core.bean.PhoneContactsBean;

// 更新弹出的字母
class CreateDiscussionActivity$AsyncTask_UpdateNowWord extends AsyncTask<Integer, Integer, String> {
	/**
	 * Builds the letter strip from the contacts' first letters.
	 */
	final CreateDiscussionActivity activity;

	CreateDiscussionActivity$AsyncTask_UpdateNowWord(CreateDiscussionActivity activity){
		super();
		this.activity = activity;
	}
	@Override
	protected String doInBackground(Integer... arg0) {
		activity.wordChars.clear();
		int count = 0;
		String word = "";
		// mBeans is already sorted, so each distinct letter is added in list order. Digits get no
		// entry on the strip.
		for (PhoneContactsBean c : activity.mBeans) {
			word = c.getBean().getTrueNameFirstLetter().substring(0, 1).toUpperCase();
			if (activity.wordChars.indexOf(word) == -1 && "0123456789".indexOf(word) == -1)
				activity.wordChars.add(word);
			++count;
		}

		return word;
	}

	@Override
	protected void onPostExecute(String result) {
		activity.wordLinearLayout.removeAllViews();

		for (int i = 0; i < activity.wordChars.size(); i++) {
			TextView textView = (TextView) LayoutInflater.from(activity.self).inflate(R.layout.adp_create_discussion_word_char, null);
			textView.setTag(activity.wordChars.get(i));
			textView.setText(activity.wordChars.get(i));
			// The id equals the letter's index, the same index getNowIndex and moveToSelectWord
			// use.
			textView.setId(i);
			activity.wordLinearLayout.addView(textView);
		}
	}

}

/*
 * Collects an email plus an optional name, phone and company, posts them to a server, and on a
 * successful reply saves them locally and opens the instructions screen. The submit button checks
 * only that the email is non-blank, then starts SubmitUserInfoTask. That task reads the four
 * fields, posts them as form pairs and parses the JSON reply into a MessageDataBean in the
 * background. On the main thread it then clears cookies and either shows an error toast or stores
 * the values and moves on. The fields are read again when the reply arrives, so edits made while
 * the request runs end up in the saved string.
 */
package bratelin.core.ui;

import bratelin.core.R;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import bratelin.core.bean.MessageDataBean;
import bratelin.core.mime.TypedNameValuePair;
import bratelin.core.util.StringUtil;
import bratelin.core.util.http.CookieUtil;
import bratelin.core.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class ExperienceInformationActivity extends BaseActivity {

	private TextView titleCenterTextView;
	private TextView headTextView;
	private LinearLayout head1LinearLayout;
	private LinearLayout bottom1LinearLayout;

	private ImageButton titleLeftButton;
	
	EditText emailEditText;
	EditText nameEditText;
	EditText phoneEditText;
	EditText companyEditText;
	private Button submitButton;

	/**
	 * Uses the title views that only initElement assigns, so initElement must run first or these
	 * calls fail on null references.
	 */
	@Override
	protected void initData() {
		titleCenterTextView.setText(R.string.lable_experience_information);
		titleLeftButton.setVisibility(View.VISIBLE);
		titleLeftButton.setImageResource(R.drawable.bratelin_top_left_return);
	}

	@Override
	protected void initElement() {
		titleCenterTextView = (TextView) findViewById(R.id.top_title);
		headTextView = (TextView) findViewById(R.id.text_head);
		head1LinearLayout = (LinearLayout) findViewById(R.id.head1);
		bottom1LinearLayout = (LinearLayout) findViewById(R.id.bottom1);
		titleLeftButton = (ImageButton) findViewById(R.id.top_title_left_button);
				
		emailEditText = (EditText)findViewById(R.id.experience_information_email);
		nameEditText = (EditText)findViewById(R.id.experience_information_name);
		phoneEditText = (EditText)findViewById(R.id.experience_information_phone);
		companyEditText = (EditText)findViewById(R.id.experience_information_company);
		submitButton = (Button)findViewById(R.id.experience_btn_submit);
		
	}
	/**
	 * Touches not consumed by a child view reach here and close the soft keyboard. With no view
	 * focused there is no keyboard to close.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		if(this.getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		return super.onTouchEvent(event);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_experience_information);
	}


	@Override
	protected void setListeners() {
		// Hides the keyboard when a finger lifts on this area. Other actions fall through the
		// switch untouched.
		bottom1LinearLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					if(getCurrentFocus() != null)
						imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
							
				}
				// Returning false leaves the touch unconsumed, so views and handlers behind this
				// area still receive it.
				return false;
			}
		});
		head1LinearLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					if(getCurrentFocus() != null)
						imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
							
				}
				return false;
			}
		});
		
		titleLeftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		
		this.submitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//验证email是否为空
				if(StringUtil.isNullOrEmpty(emailEditText.getText().toString().trim())){
					showToastForShort(R.string.toast_experience_email_invalid);
					return;
				}
				
					// A new task is created on every click, because an AsyncTask instance can
					// execute only once.
					new SubmitUserInfoTask(ExperienceInformationActivity.this).execute();
					
				
			}
		});
	}

	@Override
	protected void setMoreAction() {

	}

	/**
	 * The String parameters are never read, so the task is started with no arguments and takes its
	 * input from the activity's fields.
	 */
	class SubmitUserInfoTask extends AsyncTask<String, String, MessageDataBean<?>> {
		final ExperienceInformationActivity activity;
		SubmitUserInfoTask(ExperienceInformationActivity activity){
			this.activity = activity;
		}
		@Override
		protected MessageDataBean<?> doInBackground(String... params) {
			List<TypedNameValuePair> formparams = new ArrayList<TypedNameValuePair>();
			
			// Values are trimmed and sent under the keys Email, Name, Phone and Company, in that
			// order.
			formparams.add(new TypedNameValuePair("Email", activity.emailEditText.getText().toString().trim()));
			formparams.add(new TypedNameValuePair("Name", activity.nameEditText.getText().toString().trim()));
			formparams.add(new TypedNameValuePair("Phone", activity.phoneEditText.getText().toString().trim()));
			formparams.add(new TypedNameValuePair("Company", activity.companyEditText.getText().toString().trim()));
			String response = HttpUtil.postRequest( self, getResources().getString(R.string.url_submit_experience_information), formparams);
			// A null or empty response returns null, which onPostExecute reports as a generic
			// failure.
			if(!StringUtil.isNullOrEmpty(response)){
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic type at runtime so Gson can
				// build a MessageDataBean.
				return gson.fromJson(response,
						new TypeToken<MessageDataBean<?>>() {
						}.getType());
			}
			return null;
		}

		@Override
		protected void onPostExecute(MessageDataBean<?> result) {
			super.onPostExecute(result);
			// Cookies are cleared for every outcome, before the result is checked.
			CookieUtil.clear(self);
			if(result == null){
				showToastForShort(R.string.status_failed);
			}else{
				if (!result.isStatus()) {
					showToastForShort(result.getMessage());
				} else {
					SharedPreferences loginSharePre = self.getSharedPreferences(
							"setting", MODE_PRIVATE);
					Editor editor = loginSharePre.edit();
					editor.putString("experienceInfo", activity.emailEditText.getText().toString().trim()+""+(StringUtil.isNullOrEmpty(activity.nameEditText.getText().toString().trim()) ? "" : ","+activity.nameEditText.getText().toString().trim())+""+
							(StringUtil.isNullOrEmpty(activity.phoneEditText.getText().toString().trim()) ? "" : ","+activity.phoneEditText.getText().toString().trim())+""+(StringUtil.isNullOrEmpty(activity.companyEditText.getText().toString().trim()) ? "" : ","+activity.companyEditText.getText().toString().trim()));
					// commit writes synchronously on the main thread and finishes before the next
					// screen starts.
					editor.commit();
					showToastForShort(result.getMessage());
					Intent intent = new Intent(self, ExperienceInstructionsActivity.class);
					startActivity(intent);
					// Finishing removes the form from the back stack, so Back from the
					// instructions screen does not return to it.
					finish();
				}
			}
			
		}

	}
}

/*
 * Shows the instructions that follow a successful sign-up. The website and phone texts open a
 * browser or the dialer, the left title button goes back, and the submit button opens
 * ExperienceActivity and closes this screen.
 */
package bratelin.core.ui;

import bratelin.core.R;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class ExperienceInstructionsActivity extends BaseActivity {

	private TextView titleCenterTextView;
	private ImageButton titleLeftButton;
	TextView webTextView;
	TextView phoneTextView;
	private Button submitButton;

	@Override
	protected void initData() {
		titleCenterTextView.setText(R.string.lable_experience_information);
		titleLeftButton.setVisibility(View.VISIBLE);
		titleLeftButton.setImageResource(R.drawable.bratelin_top_left_return);
		
	}

	@Override
	protected void initElement() {
		titleCenterTextView = (TextView) findViewById(R.id.top_title);
		titleLeftButton = (ImageButton) findViewById(R.id.top_title_left_button);		
		submitButton = (Button)findViewById(R.id.experience_instructions_btn_submit);
		webTextView = (TextView)findViewById(R.id.experience_instructions_web);
		phoneTextView = (TextView)findViewById(R.id.experience_instructions_phone);
		
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_experience_intructions);
	}
	
	@Override
	protected void setListeners() {
		webTextView.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://"+webTextView.getText().toString());  
				Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(it);  
			}
		});
		
		phoneTextView.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:"+phoneTextView.getText().toString());  
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call, so no call permission is involved.
				Intent it = new Intent(Intent.ACTION_DIAL, uri);  
				startActivity(it); 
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
				Intent intent = new Intent(self, ExperienceActivity.class);
				startActivity(intent);
				// Finishing here means Back from ExperienceActivity skips the instructions screen.
				finish();
			}
		});
	}

	@Override
	protected void setMoreAction() {

	}
	
}

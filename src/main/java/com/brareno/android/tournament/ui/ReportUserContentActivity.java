/*
 * Lets a user write a reason for reporting one piece of user content and send it to the web
 * service. onCreate builds a ContentReport from the content id and type extras of the launching
 * intent, and it finishes at once if that fails. setupViews then adds a text watcher that caps the
 * reason at 255 characters and keeps the counter and the report button in step. The report button
 * copies the text into the shared ContentReport, disables itself and starts the request.
 * mContentReportCallback then either closes the screen on success or re-enables the button on
 * error.
 */
package com.brareno.android.tournament.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.ContentReport;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.EmptyResponse;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.WebServiceUtils;

import java.util.Locale;

public class ReportUserContentActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate: the id comes as an int, which is 0 when the extra is
     * absent, and the type comes as a string.
     */
    public static final String USER_GENERATED_CONTENT_ID = "USER_GENERATED_CONTENT_ID";
    public static final String USER_GENERATED_CONTENT_TYPE = "USER_GENERATED_CONTENT_TYPE";
    private static final String TAG = ReportUserContentActivity.class.getSimpleName();

    /**
     * Values a caller can put in the content type extra.
     */
    public static final String PHOTO = "GalleryPhoto";
    public static final String VIDEO = "UploadedVideo";
    public static final String POST = "Post";
    
    /**
     * Formats the counter, so 12 typed characters show as "12/255"; the literal limit here must
     * match MAX_REPORT_TEXT.
     */
    private static final String TEXT_COUNT_FORMAT = "%d/255";
    private static final int MAX_REPORT_TEXT = 255;

    private EditText mReportContentText;
    private TextView mCharacterCount;
    private Button mReportButton;

    /**
     * Built once in onCreate and reused for every send; only its flag reason changes with each
     * click.
     */
    private ContentReport mContentReport;
    private int mCharCountColor;

    /**
     * Runs after a request started by the report button; both paths hide the progress spinner that
     * the click turned on.
     */
    private Callback<EmptyResponse> mContentReportCallback = new Callback<EmptyResponse>() {
        @Override
        public void onServiceSuccess(EmptyResponse... response) {
            setProgressBarIndeterminateVisibility(false);
            Toast.makeText(ReportUserContentActivity.this, R.string.success_send_content_report, Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public void onServiceError(String errorMessage) {
            setProgressBarIndeterminateVisibility(false);
            // The click disabled the button, so the error path turns it back on to allow a retry.
            mReportButton.setEnabled(true);
            Log.e(TAG, "Error sending content report");
            Toast.makeText(ReportUserContentActivity.this, R.string.error_send_content_report, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be requested before setContentView, or the window feature can't be added; it backs
        // the spinner that is toggled around the request.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_report_user_content);

        Intent intent = getIntent();

        // Any exception while building the report ends the activity before the views are set up,
        // so the listeners never run with a null report.
        try {
            mContentReport = new ContentReport(
                    intent.getIntExtra(USER_GENERATED_CONTENT_ID, 0),
                    intent.getStringExtra(USER_GENERATED_CONTENT_TYPE)
            );
        } catch (Exception e) {
            Log.e(TAG, "No parameters were passed in with the intent");
            finish();
            return;
        }

        // Setup actionbar
        setupActionbar();

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.caps_report);

        // ViewSetup
        setupViews();
    }
	
	private void setupViews(){
		// Read before the watcher is attached because the setText("") below fires the watcher at
		// once, and the watcher uses this color.
		mCharCountColor = getResources().getColor(R.color.secondary_text_color);
		mReportContentText = (EditText) findViewById(R.id.et_report_content);
		mCharacterCount = (TextView) findViewById(R.id.tv_character_count);
        mReportButton = (Button) findViewById(R.id.btn_report);

        mReportContentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int numChars = editable.length();

                // An empty reason keeps the button disabled, so the click handler never sends
                // blank text.
                mReportButton.setEnabled(numChars>0);


                // Pasting 300 characters cuts the text to its first 255 and puts the cursor at the
                // end. setText fires this watcher again, and on that pass the length is 255, so no
                // further cut happens.
                if (numChars > MAX_REPORT_TEXT) {
                    numChars = MAX_REPORT_TEXT;
                    String s = editable.toString();
                    mReportContentText.setText(s.toCharArray(), 0, MAX_REPORT_TEXT);
                    mReportContentText.setSelection(MAX_REPORT_TEXT);
                }

                mCharacterCount.setText(String.format(Locale.US, TEXT_COUNT_FORMAT, numChars));
                // The counter turns red exactly when the limit is reached, so "255/255" is red and
                // "254/255" uses the normal color.
                mCharacterCount.setTextColor(numChars >= MAX_REPORT_TEXT ? Color.RED : mCharCountColor);
            }
        });

        // Fires afterTextChanged once, so the counter starts at "0/255" and the button starts
        // disabled.
        mReportContentText.setText("");
		
		mReportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContentReport.setFlagReason(mReportContentText.getText().toString());
				WebServiceTask<Request,EmptyResponse> webservice = new WebServiceTask<>(Operation.REPORT_OFFENSIVE_CONTENT_CREATE, EmptyResponse[].class, mContentReportCallback, WebServiceUtils.prepareHeaders(false, true));
				setProgressBarIndeterminateVisibility(true);
				// Disabling before the send stops repeated taps from sending the same report twice
				// while the request is in flight.
				mReportButton.setEnabled(false);
				webservice.executeQuickly(null, mContentReport);

			}
		});
	}

    protected void setupActionbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean handled;

        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes this screen instead of passing the item to the default handling.
            supportFinishAfterTransition();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}

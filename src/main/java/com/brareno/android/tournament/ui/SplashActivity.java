/*
 * Shows the splash screen while a SplashFragment does the startup service work, then hands over to
 * MainMenuActivity. The fragment is added only on a fresh start, and its completion arrives
 * through onWebTaskDone. If the build's product name matches the constant and the stored age-gate
 * flag is not set, the user must pass an age dialog first; otherwise the hand-over is scheduled
 * after a one-second minimum. continueToApp posts the hand-over on mHandler, and onDestroy clears
 * that handler, so a destroyed instance never starts the menu.
 */
package com.brareno.android.tournament.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.ui.fragments.SplashFragment;
import com.brareno.android.tournament.ui.fragments.callbacks.OnWebTaskDone;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SplashActivity extends BaseActivity implements OnWebTaskDone {
    public static final String LABATTBLUEPONDHOCKEYTOURNEY = "labattbluepondhockeytourney";
    /**
     * Delay used when no age check is needed, so the splash stays visible at least this long after
     * the work finishes.
     */
    private static final long MIN_DELAY_SPLASH_MILLIS = 1000;
    /**
     * Static, so it is set from the debug boolean resource each time a splash is created and can
     * be read without an instance.
     */
    public static boolean sDebug;

    private Handler mHandler;

    /**
     * Holds the latest launch intent so that its extras reach the main menu.
     */
    private Intent mStartIntent;

    private ProgressBar mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStartIntent = getIntent();

        sDebug = getResources().getBoolean(R.bool.debug);

        // Hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        mHandler = new Handler();

        // Add the fragment that will handle the data service tasks, unless the activity is being
        // recreated and the fragment manager has already restored it
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(new SplashFragment(), SplashFragment.class.getSimpleName()).commit();
        }

        mLoading = (ProgressBar) findViewById(R.id.pb_loading);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreated splash opens the main menu itself; this one must not open it as well.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * When this instance is reused, the newer intent replaces the stored one, so the menu gets the
     * latest extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mStartIntent = intent;
    }

    @Override
    public void onWebTaskDone(Serializable object) {
        if (LABATTBLUEPONDHOCKEYTOURNEY.equals(Consts.PRODUCT_NAME) && !TournamentPrefs.getPassedAgeGate(this)) {
            launchAgeGateDialog();
        } else {
            continueToApp(MIN_DELAY_SPLASH_MILLIS);
        }
    }

    /**
     * Public so that code holding this activity can show and hide the loading bar around its work.
     */
    public void showSpinner() {
        mLoading.setVisibility(View.VISIBLE);
    }

    public void hideSpinner() {
        mLoading.setVisibility(View.GONE);
    }

    /**
     * Builds a non-cancelable dialog with a date picker set to today; the user can only leave it
     * by entering a birth date at least Consts.AGE_GATE years back.
     */
    private void launchAgeGateDialog() {
        final Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        c.set(year - Consts.AGE_GATE, month, day);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_age_gate, null);
        builder.setView(dialogLayout);
        builder.setCancelable(false);

        TextView tvError = (TextView) dialogLayout.findViewById(R.id.tv_age_gate_error);
        tvError.setBackgroundColor(Color.RED);
        tvError.setText(String.format(getString(R.string.dob_error), Consts.AGE_GATE));
        // INVISIBLE rather than GONE keeps the space for the message, so the dialog does not
        // resize when the error appears.
        tvError.setVisibility(View.INVISIBLE);

        final DatePicker datePicker = (DatePicker) dialogLayout.findViewById(R.id.dp_date_of_birth);
        // Month passed with 1 less than the ideal, because month in DatePicker goes between 0 and 11
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
            }
        });

        final Dialog dialog = builder.create();
        // The dialog is shown before the submit listener is set; the button lives in the inflated
        // layout, so it can be found either way.
        dialog.show();

        Button btnSubmit = (Button) dialogLayout.findViewById(R.id.btn_submit_dob);
        // The listener is set directly on the layout button rather than as a dialog button, so a
        // failed check leaves the dialog open with the error shown.
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int age = getAge(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                if (age >= Consts.AGE_GATE) {
                    tvError.setVisibility(View.INVISIBLE);
                    TournamentPrefs.setPassedAgeGate(SplashActivity.this, true);
                    dialog.cancel();
                    // Passing the check saves the flag, so later launches skip the dialog, and
                    // moves on with no minimum delay because the user has already waited.
                    continueToApp(0);
                } else {
                    tvError.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Counts whole years from the given date to today, with month from 0 to 11 as in Calendar and
     * DatePicker. If today is month 5 day 10 and the birth date is AGE_GATE years back on month 5
     * day 11, the year difference is AGE_GATE; the same month with day 10 < 11 then lowers it by
     * one, so the check fails until the next day.
     */
    private int getAge(int year, int month, int day) {
        GregorianCalendar cal = new GregorianCalendar();
        int y, m, d, a;

        y = cal.get(Calendar.YEAR);
        m = cal.get(Calendar.MONTH);
        d = cal.get(Calendar.DAY_OF_MONTH);
        cal.set(year, month, day);
        a = y - cal.get(Calendar.YEAR);
        if ((m < cal.get(Calendar.MONTH))
                || ((m == cal.get(Calendar.MONTH)) && (d < cal.get(Calendar.DAY_OF_MONTH)))) {
            --a;
        }
        return a;

    }

    /**
     * The runnable sets RESULT_OK and finishes before starting the menu, and it copies extras from
     * the stored intent only when there are any. A delay of 0 still posts, so the hand-over runs
     * on a later turn of the main loop, not inside the caller.
     */
    public void continueToApp(long millis) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.setResult(RESULT_OK);
                SplashActivity.this.finish();

                // Opens the main menu, passing along the launch extras.
                Intent i = new Intent(SplashActivity.this, MainMenuActivity.class);
                if (mStartIntent != null && mStartIntent.getExtras() != null)
                    i.putExtras(mStartIntent.getExtras());
                SplashActivity.this.startActivity(i);
            }
        }, millis);
    }
}

/*
 * Collects a username and password and signs in through LoginManager, showing the loading
 * indicator while the call is pending. On success it pops two back-stack entries and opens
 * SettingsFragment. It then asks the server, with OAuth headers, whether the user may write to the
 * currently selected tournament, and hands the answer to a CanWriteCallback built in onAttach. On
 * failure it hides the indicator and shows the error text.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.crashlytics.android.Crashlytics;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.gson.AuthenticationItem;
import com.brareno.android.tournament.gson.CanWrite;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.callbacks.CanWriteCallback;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.LoginManager;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.WebServiceUtils;
import com.brareno.android.tournament.webservices.requests.CanWriteRequest;

public class SignInFragment extends SherlockFragment {

    private static final String TAG = SignInFragment.class.getSimpleName();

    private MainMenuActivity mMainActivity;
    private String mPassword;

    private Request mRequest =  new Request(){
        private static final long serialVersionUID = -3437340168033967723L;
    };
    private CanWriteCallback callbackCanWrite;
    public CanWriteRequest mCanWriteRequest;


    public SignInFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so no container supplies layout params for the root view.
        final View rootView = inflater.inflate(R.layout.fragment_sign_in, null);
        final EditText passwordView = (EditText) rootView.findViewById(R.id.et_password);
        // Resets the typeface to the default, and input is masked by the password transformation.
        passwordView.setTypeface(Typeface.DEFAULT);
        passwordView.setTransformationMethod(new PasswordTransformationMethod());
        rootView.findViewById(R.id.btn_sign_in_out).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMainActivity.showLoadingIndicator();
                // The password is kept in mPassword as well as passed directly to the sign-in
                // call.
                mPassword = passwordView.getText().toString();
                executeSignInTask(((EditText) rootView.findViewById(R.id.et_username)).getText().toString(), mPassword);
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = (MainMenuActivity) activity;
        // Built here, once the activity is known, so the callback gets it.
        callbackCanWrite = new CanWriteCallback(mMainActivity);
    }

    private Callback<AuthenticationItem> mAuthenticationCallback = new Callback<AuthenticationItem>() {

        @Override
        public void onServiceSuccess(AuthenticationItem... response) {
            try {
                mMainActivity.hideLoadingIndicator();
                // Pops the back stack twice before opening a new SettingsFragment, so the sign-in
                // screen and the entry beneath it are removed rather than left under the new
                // screen.
                mMainActivity.getSupportFragmentManager().popBackStack();
                mMainActivity.getSupportFragmentManager().popBackStack();

                mMainActivity.startFragment(SettingsFragment.class);

                //get the write permission
                mCanWriteRequest = new CanWriteRequest();
                // Throws if no tournament is selected; the catch below then logs it, after the
                // settings screen has already been opened.
                mCanWriteRequest.tournament_id = TournamentApp.getCurrentlySelectedTournament().getId();

                WebServiceTask<Request, CanWrite> canWriteServiceTask = new WebServiceTask<Request, CanWrite>(Operation.CAN_WRITE,
                        CanWrite[].class, callbackCanWrite, WebServiceUtils.prepareOauthHeaders() );
                // The task is passed through WebServiceTask.newInstance before it runs, and its
                // result goes to callbackCanWrite.
                WebServiceTask.newInstance(canWriteServiceTask).executeQuickly(mCanWriteRequest);

            } catch (Exception e) {
                // Any exception in the success path is only reported to Crashlytics, and the user
                // sees no error.
                Crashlytics.getInstance().core.logException(e);
            }

        }

        @Override
        public void onServiceError(String errorMessage) {
            mMainActivity.hideLoadingIndicator();
            Toast.makeText(mMainActivity, errorMessage, Toast.LENGTH_SHORT).show();
        }
    };

    protected void executeSignInTask(String username, String password) {
        // The result arrives asynchronously in mAuthenticationCallback.
        LoginManager.getInstance().performLogin(username, password, mAuthenticationCallback);

    }
}

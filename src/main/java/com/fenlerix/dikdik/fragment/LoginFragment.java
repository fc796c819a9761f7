/*
 * Shows an email and password form, checks the input, and sends it to the SMS service on a
 * background task, saving the returned account details when the login succeeds. A tap on the login
 * button disables it and shows a progress dialog. Then either validate ends the attempt at once
 * through onLoginFailed, or an AsyncTask calls RestClient.login off the main thread. onPostExecute
 * turns a 200 reply into stored user info and tells the host activity through
 * LoginFragmentListener. Every other outcome, including a null reply from a failed request,
 * re-enables the button and shows a toast.
 */
package com.fenlerix.dikdik.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.fenlerix.dikdik.R;
import com.fenlerix.dikdik.activity.MainRootActivity;
import com.fenlerix.dikdik.application.MyApplication;
import com.fenlerix.dikdik.entity.HttpResponse;
import com.fenlerix.dikdik.entity.SMSLoginRequest;
import com.fenlerix.dikdik.entity.SMSLoginResponse;
import com.fenlerix.dikdik.log.FireBaseEvent;
import com.fenlerix.dikdik.log.GoogleAnalyticsEvent;
import com.fenlerix.dikdik.service.RestClient;
import com.fenlerix.dikdik.tool.Constants;
import com.fenlerix.dikdik.tool.GsonUtil;
import com.fenlerix.dikdik.tool.Utils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class LoginFragment extends Fragment {
    private static final String TAG = "LoginFragment";
    /**
     * The generated binder writes these fields directly, which is why they are package-visible
     * rather than private.
     */
    @Bind(R.id.input_email)
    EditText _emailText;
    @Bind(R.id.btn_login)
    Button _loginButton;
    @Bind(R.id.input_password)
    EditText _passwordText;
    @Bind(R.id.newUser)
    TextView newUserLink;

    /**
     * A new dialog is made on each login call, and onLoginSuccess, onLoginFailed or onDestroyView
     * dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by validate and login; processDataToRestInfo saves it as the account email.
     */
    private String mEmail;
    private String mPassword;
    private String mCountryCode;
    private String mUsername;
    private String mRestKey;
    private String mRestSecret;
    private Double mBalance;
    private View mView;
    private String mTimezone;
    private Context mContext;
    private Tracker mTracker;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * The host activity, set in onAttach; told once a login succeeds.
     */
    private LoginFragmentListener mCallback;
    /**
     * Only the latest task is kept, so that onDestroyView can cancel it.
     */
    private SendLoginRequestAsyncTask loginTask;

    public interface LoginFragmentListener {
        void didLogin();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // LoginFragmentListener.
        mCallback = (LoginFragmentListener) context;
    }

    /**
     * A login still running ends with this view: its dialog goes and its answer is dropped, so
     * nothing lands on a destroyed screen. The next view's button starts a new one.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (loginTask != null) {
            // After cancel, AsyncTask delivers its result to onCancelled, which does nothing here,
            // instead of onPostExecute.
            loginTask.cancel(true);
        }
        super.onDestroyView();
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.login_fragment, container, false);
        mContext=getContext();
        // Binding must come before setupKeyBoard and initListener, because both use the bound
        // fields.
        ButterKnife.bind(this, mView);
        setupKeyBoard(mView);
        initData();
        initSetting();
        initListener();
        // LinkMovementMethod lets links in the new-user text be tapped.
        newUserLink.setMovementMethod(LinkMovementMethod.getInstance());
        return mView;

    }


    /**
     * init listener to hide software keyboard on every view  apart  from  editbox
     */
    public void setupKeyBoard(View view) {

        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    Utils.hideKeyboard(LoginFragment.this.getActivity());
                    // Returning false leaves the touch unconsumed, so buttons and links still get
                    // their clicks after the keyboard is hidden.
                    return false;
                }
            });
        }
        // Recurses depth first into every child, so nested layouts get the listener too; a
        // ViewGroup also gets one itself, since it is not an EditText.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupKeyBoard(innerView);
            }
        }
    }

    public void initData() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // The cast requires the app's Application class to be MyApplication.
        MyApplication application = (MyApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

    }

    public void initSetting() {
        // The keyboard stays hidden when the screen opens, until a field is tapped.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        // Requires that MainRootActivity.getFab() returns a non-null object here.
        MainRootActivity.getFab().hide();
    }

    public void initListener() {
        _loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    public void login() {
        // Disabled first, so a second tap cannot start a parallel request; onLoginSuccess and
        // onLoginFailed enable it again.
        _loginButton.setEnabled(false);
        // The dialog is shown before validation, so onLoginFailed always has a dialog to dismiss,
        // even when the input is rejected.
        progressDialog = new ProgressDialog(getActivity(),
                R.style.AppTheme_Dark_Dialog);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Authenticating...");
        progressDialog.show();
        if (!validate()) {
            onLoginFailed();

        } else {
            GoogleAnalyticsEvent.loginEvent(mTracker);
            FireBaseEvent.loginEvent(mFirebaseAnalytics);
            mEmail = _emailText.getText().toString();
            mPassword = _passwordText.getText().toString();
            SMSLoginRequest smsLoginRequest = new SMSLoginRequest(mEmail, mPassword);
            // Kept in loginTask so that a view destroyed mid-request can cancel it.
            loginTask = new SendLoginRequestAsyncTask();
            loginTask.execute(smsLoginRequest);

        }

    }


    /**
     * Both fields are always checked, so both errors can show at once. For example, an empty email
     * with a typed password returns false, marks only the email field and clears any old password
     * error. The password has no rule beyond being non-empty.
     */
    public boolean validate() {
        boolean valid = true;
        mEmail = _emailText.getText().toString();
        mPassword = _passwordText.getText().toString();
        if (mEmail.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
            _emailText.setError("Please enter a valid email address");
            valid = false;
        } else {
            _emailText.setError(null);
        }
        if (mPassword.isEmpty()) {
            _passwordText.setError("please enter your Password");
            valid = false;
        } else {
            _passwordText.setError(null);
        }
        return valid;
    }

    /**
     * An inner, non-static class, so its callbacks can reach the fragment's dialog, button and
     * callback directly.
     */
    class SendLoginRequestAsyncTask extends AsyncTask<SMSLoginRequest, Void, HttpResponse> {
        private RestClient restClient;

        public SendLoginRequestAsyncTask() {
            try {
                // Built with null key and secret, unlike the group task, which passes the stored
                // ones. If the constructor throws, restClient stays null, and doInBackground then
                // returns null, which counts as a failed login.
                restClient = new RestClient(null, null, Constants.SMS_API_ADDRESS, Constants.SMS_PORT);
            } catch (Exception e) {
                FirebaseCrash.log(Log.getStackTraceString(e));

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(HttpResponse response) {
            if (response != null) {
                // Only 200 counts as success; any other code, such as 401, takes the default
                // branch.
                switch (response.getStatusCode()) {
                    case 200:
                        // User info is saved before the host is told, so didLogin sees the stored
                        // key and secret.
                        processDataToRestInfo(response.getMessage());
                        onLoginSuccess();
                        break;
                    default:
                        onLoginFailed();
                        break;
                }
            } else {
                onLoginFailed();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(HttpResponse s) {
            super.onCancelled(s);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }


        @Override
        protected HttpResponse doInBackground(SMSLoginRequest... params) {
            if (restClient == null) return null;
            try {
                // Only the first request passed to execute is sent.
                return restClient.login(params[0]);
            } catch (NoSuchAlgorithmException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            } catch (InvalidKeyException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            } catch (IOException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            }
            // Each caught exception falls through to here, and the null result is reported as a
            // failed login.
            return null;
        }

    }

    /**
     * Parses the JSON body and hands mEmail together with nine parsed fields to Utils.saveUserInfo
     * in a single call.
     */
    public void processDataToRestInfo(String message) {
        SMSLoginResponse smsLoginResponse = GsonUtil.parseJsonWithGson(message, SMSLoginResponse.class);
        String restKey = smsLoginResponse.getKey();
        String restSecret = smsLoginResponse.getSecret();
        Double balance = smsLoginResponse.getBalance();
        String timezone = smsLoginResponse.getTimezone();
        String username = smsLoginResponse.getName();
        String countryCode = smsLoginResponse.getCountryCode();
        String currency = smsLoginResponse.getCurrency();
        String paymentType = smsLoginResponse.getPaymentType();
        boolean urlWhiteListed = smsLoginResponse.isUrlWhiteListed();
        Utils.saveUserInfo(mEmail, timezone, balance, restKey, restSecret, username, countryCode, currency, paymentType, urlWhiteListed);
    }

    public void onLoginSuccess() {
        // Runs on the main thread from onPostExecute, so it may touch the dialog and button.
        progressDialog.dismiss();
        _loginButton.setEnabled(true);
        mCallback.didLogin();
    }

    public void onLoginFailed() {
        progressDialog.dismiss();
        // Uses the context captured in onCreateView.
        Toast.makeText(mContext, "Login failed,Please try again.", Toast.LENGTH_LONG).show();
        _loginButton.setEnabled(true);
    }


}

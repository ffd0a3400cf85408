/*
 * Runs the sign-in screen: onCreate builds the form, restores any saved credentials, draws a
 * random captcha and starts the shared session timer. The sign-in button or the password field's
 * editor action calls attemptLogin, which checks the network, the captcha and the required fields,
 * then stores or clears the saved credentials and adds a LoginFragment with no view under the tag
 * "login.fragment". Overridden callbacks show a progress dialog while the login runs, and
 * showLoginResult removes the fragment, then either shows an error or opens HSA with the user's
 * details. updateUi shows a session-expired dialog at most once, and the lifecycle methods toggle
 * flags in AppConstants.
 */
package in.cdac.emms.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import app.network.ApiClient;

import app.session.UserSession;
import app.complaint.LoginFragment;
import app.session.SessionListener;
import app.session.SessionHandler;
import app.session.SessionTimer;
import app.network.AppConstants;
import app.network.ValidationUtils;

import in.cdac.eUpkaran.R;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashSet;

/**
 * Login screen with username, password and captcha.
 */
public class ULA extends AppCompatActivity implements LoginFragment.LoginListener, SessionListener {

    /**
     * Static, so it outlives this activity; showLoginResult fills it from the session's buttons on
     * a successful login.
     */
    public static HashSet<Integer> permissions;
    // UI references.

    public String statusMessage;
    /**
     * Set only on a successful result and read right away to build the extras for HSA.
     */
    public UserSession loginResponse;
    public AutoCompleteTextView usernameView;
    public EditText passwordView;
    public CheckBox saveLoginCheckBox;
    public Toolbar toolbar;
    public ProgressDialog progressDialog;
    public SessionHandler sessionManager;
    public SessionTimer sessionTimer;
    /**
     * Guards updateUi so the expiry dialog is shown at most once per activity instance.
     */
    public boolean sessionExpiredShown = false;
    /**
     * The captcha the user must type, replaced each time generateCaptcha runs; attemptLogin
     * compares against it with equals, so case matters.
     */
    public String captchaText;
    public EditText captchaInput;
    public ImageView refreshCaptchaButton;
    public TextView captchaView;
    public TextView errorMessageView;

    /**
     * Static, but every call passes the activity itself, so it reads and writes that activity's
     * fields. Nothing happens without a network except a short snackbar.
     */
    public static void attemptLogin(ULA ula) {

        try {
            @SuppressLint("PackageManagerGetSignatures") final PackageInfo info = ula.getPackageManager().getPackageInfo("in.cdac.emms", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                final MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                final String signatureHash = new String(Base64.encode(md.digest(), 0));
            }
        } catch (final Exception e) {
        }
        // Reset errors.
        if (ApiClient.isNetworkAvailable(ula.getApplicationContext())) {

            // Clears the error marks left by the last attempt before validating again.
            ula.usernameView.setError(null);
            ula.passwordView.setError(null);

            ula.captchaInput.setError(null);

            // Store values at the time of the login attempt.
            String username = ula.usernameView.getText().toString();
            String password = ula.passwordView.getText().toString();

            String captcha = ula.captchaInput.getText().toString();

            // Each failing check sets cancel and overwrites focusView, so the last failing check
            // decides the focus. With an empty username and an empty password, the password field
            // gets focus.
            boolean cancel = false;
            View focusView = null;
            // Check the captcha, then the required fields.

            if (!ula.captchaText.equals(captcha)) {

                ula.errorMessageView.setText("Captcha Not Matched!!!");
                ula.errorMessageView.setVisibility(View.VISIBLE);
                focusView = ula.captchaInput;
                cancel = true;
            }

            // Runs after the mismatch check, so an empty captcha replaces "Captcha Not Matched!!!"
            // with "Enter Captcha".
            if ((captcha == null) || (captcha.equals(""))) {
                ula.errorMessageView.setText("Enter Captcha");
                focusView = ula.captchaInput;
                cancel = true;
            }

            // The required-field checks also write errorMessageView and overwrite any captcha
            // message, but they do not make it visible.
            if (TextUtils.isEmpty(username)) {
                ula.usernameView.setError(ula.getString(R.string.error_field_required));
                focusView = ula.usernameView;
                cancel = true;
                ula.errorMessageView.setText(ula.getString(R.string.error_field_required));
            }
            if (TextUtils.isEmpty(password)) {
                ula.passwordView.setError(ula.getString(R.string.error_field_required));
                ula.errorMessageView.setText(ula.getString(R.string.error_field_required));
                focusView = ula.passwordView;
                cancel = true;
            }

            if (cancel) {
                // There was an error; don't attempt login and focus the first
                // form field with an error.
                focusView.requestFocus();
            } else {
                // save login details

                final SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(ula).edit();

                if (ula.saveLoginCheckBox.isChecked()) {
                    e.putString("login.username", username);
                    e.putString("login.password", password);
                } else {
                    e.remove("login.username");
                    e.remove("login.password");
                }
                // apply writes in the background and does not wait for the disk.
                e.apply();

                // perform the login
                final FragmentManager fm = ula.getSupportFragmentManager();
                // The fragment has no view. The credentials reach it through its arguments under
                // the same keys, and the tag lets removeLoginFragment find it again.
                final LoginFragment f = new LoginFragment();
                final Bundle b = new Bundle(2);
                b.putString("login.username", username);
                b.putString("login.password", password);

                f.setArguments(b);
                final FragmentTransaction ft = fm.beginTransaction();
                ft.add(f, "login.fragment");
                // Unlike commit, this does not throw if the activity has already saved its state.
                ft.commitAllowingStateLoss();
            }
        } else {
            Snackbar.make(ula.getWindow().getDecorView().getRootView(), ula.getString(R.string.error_no_network), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Also finds errorMessageView and hides it, so onCreate must call this before any handler that
     * uses that view.
     */
    public final void generateCaptcha() {

        errorMessageView = findViewById(R.id.error_msg);

        errorMessageView.setVisibility(View.GONE);
        UserSession currentUser = ValidationUtils.currentUser;

        final StringBuilder captchaStringBuilder = new StringBuilder();
        final SecureRandom randomWord = new SecureRandom();
        // Five characters are drawn from a 60-character alphabet. nextFloat is below 1, so the
        // index runs from 0 to 59. For example, 0.5 gives index 30, which is 'F', because the 25
        // lowercase letters fill indexes 0 to 24 and uppercase starts at 25.
        while (captchaStringBuilder.length() < 5) { // length of the random string.
            captchaStringBuilder.append("qwertyuiopkjhgfdsazxcvbnmABCDEFGHJKLMNOPQRSTUVWXYZ1234567890".charAt((int) (randomWord.nextFloat() * 60)));
        }


        captchaText = captchaStringBuilder.toString();
        captchaView.setText(captchaText.toString());
        captchaView.setTextColor(Color.BLUE);
    }

    /**
     * Called on every result and on cancellation. It first closes the progress dialog, then
     * removes the fragment only if the tag still finds one, so a second call does nothing.
     */
    public final void removeLoginFragment() {
        // hide the dialog

        this.dismissProgress();

        final FragmentManager fm = getSupportFragmentManager();
        final LoginFragment f = (LoginFragment) fm.findFragmentByTag("login.fragment");

        if (f != null) {
            final FragmentTransaction ft = fm.beginTransaction();
            ft.remove(f);
            ft.commit();
        }
    }

    @Override
    public void updateUi(boolean status) {
        // A true status shows a dialog that cannot be cancelled. Pressing OK starts ULA again with
        // CLEAR_TOP, which clears any activities above an existing ULA in the stack.
        if (status && sessionExpiredShown == false) {
            final AlertDialog.Builder adb = new AlertDialog.Builder(ULA.this);

            adb.setTitle("Time Out!!!");
            adb.setMessage("Your Session has been expired!!! Login Again");
            adb
                    .setCancelable(false);

            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(ULA.this, ULA.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            };

            adb.setPositiveButton("Ok", okListener);
            adb.create();
            adb.show();

            sessionExpiredShown = true;
        }
    }

    @Override
    public void showLoginResult(UserSession session, boolean err) {
        // Reset first, so a result code that no case handles leaves an empty message.
        statusMessage = "";
        removeLoginFragment();
        // When err is set, the session is ignored. The error shows inline and in a long snackbar,
        // and focus ends on the password field because it is requested last.
        if (err) {
            errorMessageView.setText("Authentication Failed");
            statusMessage = getString(R.string.error_auth_fail);
            errorMessageView.setText(statusMessage);
            errorMessageView.setVisibility(View.VISIBLE);
            usernameView.requestFocus();
            passwordView.requestFocus();
            Snackbar.make(getWindow().getDecorView().getRootView(), statusMessage, Snackbar.LENGTH_LONG).show();
            dismissProgress();
            return;
        }

        if (session == null) {
            return;
        }

        // Each non-success code shows its own string resource in the inline error view and leaves
        // the user on this screen.
        switch (session.valid) {
            case "0":
                statusMessage = getString(R.string.error_incorrect_password);
                errorMessageView.setText(statusMessage);
                errorMessageView.setVisibility(View.VISIBLE);
                break;
            case "1":
                // The resource is used as a format string, with the display name filling its
                // placeholder.
                statusMessage = String.format(getString(R.string.login_success), session.userDisplayName);
                this.loginResponse = session;
                permissions = session.buttons;
                // Only filled when empty, so a user already stored there is kept.
                if (ValidationUtils.currentUser == null) {
                    ValidationUtils.currentUser = session;
                }

                // HSA receives the display name, the user id and the user name under these three
                // keys.
                final Bundle b = new Bundle(3);

                final Intent intent = new Intent(getApplicationContext(), HSA.class);

                b.putString("displayname", this.loginResponse.userDisplayName);
                b.putString("userid", this.loginResponse.userId);
                b.putString("username", this.loginResponse.userName);

                intent.putExtras(b);

                startActivity(intent);
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                break;
            case "2":
                statusMessage = getString(R.string.login_user_locked);
                errorMessageView.setText(statusMessage);
                errorMessageView.setVisibility(View.VISIBLE);
                break;
            case "3":
                statusMessage = getString(R.string.error_server_conn);
                errorMessageView.setText(statusMessage);
                errorMessageView.setVisibility(View.VISIBLE);
                break;
            default:
                break;

        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // The layout holds both a form and an alert container; only the form is shown here.
        findViewById(R.id.login_form_ll).setVisibility(View.VISIBLE);
        findViewById(R.id.login_alert_ll).setVisibility(View.GONE);


        captchaInput = findViewById(R.id.captcha_et);
        captchaView = findViewById(R.id.captcha_tv);
        refreshCaptchaButton = findViewById(R.id.refresh);

        // Set up the login form.
        usernameView = findViewById(R.id.username);
        passwordView = findViewById(R.id.password);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitle(R.string.sub_app_name);
        toolbar.setSubtitleTextColor(Color.GRAY);

        // Must run after captchaView is found, because it writes the new captcha text into that
        // view.
        generateCaptcha();

        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Both the layout's login action id and IME_NULL start a login. The event is
                // consumed only in those cases, so other actions keep their default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {

                    errorMessageView.setVisibility(View.GONE);
                    attemptLogin(ULA.this);
                    return true;
                }
                return false;
            }
        });

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ULA.this);

        saveLoginCheckBox = findViewById(R.id.save_login);

        // Saves the checkbox state under the key from save_login_detail. The listener is
        // registered before setChecked, so restoring the state writes the same value back.
        saveLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

                final SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(getString(R.string.save_login_detail), isChecked);
                edit.apply();
            }
        });

        // Defaults to unchecked when nothing has been saved.
        saveLoginCheckBox.setChecked(prefs.getBoolean(getString(R.string.save_login_detail), false));
        String login = prefs.getString("login.username", null);

        if (login != null) {
            usernameView.setText(login);
            usernameView.requestFocus();
        }

        // If both saved values exist, the password field ends up focused because it is requested
        // last.
        login = prefs.getString("login.password", null);

        if (login != null) {
            passwordView.setText(login);
            passwordView.requestFocus();
        }

        // Clears the three inputs and hides the error, but leaves the saved preferences and the
        // current captcha unchanged.
        findViewById(R.id.clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                passwordView.setText("");
                usernameView.setText("");
                captchaInput.setText("");
                errorMessageView.setVisibility(View.GONE);
                usernameView.requestFocus();
            }

        });
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                findViewById(R.id.sign_in_button).requestFocus();
                attemptLogin(ULA.this);
            }
        });

        findViewById(R.id.login_form);

        // Drawing a new captcha also hides any visible error message.
        refreshCaptchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                generateCaptcha();
            }
        });

        // Both objects are singletons shared across activities. The timer reports to the session
        // handler, which passes the call on to attached listeners such as this activity.
        sessionManager = SessionHandler.getInstance();
        sessionManager.attachListener(this);

        sessionTimer = SessionTimer.getInstance();
        sessionTimer.handler = sessionManager;

        // The timer is started only when it is not already running, so a second ULA instance
        // reuses the running timer.
        if (!sessionTimer.isAlive()) {
            sessionTimer.start();
        }
    }

    @Override
    public void onLoginStarted() {
        // A new dialog is created for each login. It cannot be cancelled by touch or by the back
        // key, so only dismissProgress closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.incrementProgressBy(10);
        progressDialog.setMax(100);
        progressDialog.setMessage("Authenticating Login Details...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Nulls the field after dismissing, so the repeated calls from removeLoginFragment,
     * showLoginResult and onLoginCancelled do nothing after the first.
     */
    public final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // On a touch down outside the focused text field's on-screen bounds, this clears its focus
        // and hides the keyboard. The event is still passed to super, so the touched view receives
        // it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final View v = getCurrentFocus();

            if (v instanceof EditText) {
                final EditText editText = (EditText) v;

                final Rect outRect = new Rect();

                editText.getGlobalVisibleRect(outRect);

                // getGlobalVisibleRect gives screen coordinates, which is why the raw coordinates
                // are compared instead of view-relative ones.
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    editText.clearFocus();
                    final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onLoginCancelled() {
        removeLoginFragment();
        dismissProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching keeps the session handler from calling updateUi on a destroyed activity;
        // onResume attaches the listener again.
        SessionHandler.getInstance().detachListener(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Debugging is disabled and the retry counter reset while the screen is paused; onStart
        // and onResume enable debugging again.
        AppConstants.debugEnabled = false;
        AppConstants.retryCount = 0;
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        SessionHandler.getInstance().attachListener(this);
        AppConstants.debugEnabled = true;
    }

    @Override
    public void onStart() {
        super.onStart();

        AppConstants.debugEnabled = true;
    }
}

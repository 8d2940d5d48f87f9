/*
 * Runs the login screen. On creation it tries an automatic sign-in through UserService, and the
 * buttons and the password field's Enter key start a manual login, a guest trial login,
 * registration or a password reset. Both login paths show a loading dialog and report back through
 * a Result callback. SUCCESS runs onLoginSuccess, which may hold navigation until the ad listener
 * fires or a 5 s fallback runs. goToMain then opens MainActivity and finishes this activity.
 */
package org.telsafen.telsafen.gui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.constant.Result;
import org.telsafen.telsafen.gui.widget.LoadingDialog;
import org.telsafen.telsafen.gui.widget.ToastHelper;
import org.telsafen.telsafen.repository.UpdateChecker;
import org.telsafen.telsafen.repository.UserService;
import org.telsafen.telsafen.util.ConnectivityMonitor;

public class LoginActivity extends ResumeTrackingActivity {
    /**
     * Main-thread handler shared by the ad callback and the fallback. goToMainAfterAd clears every
     * callback on it, which drops the pending checkAdAndGo.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EditText usernameField;
    private EditText passwordField;

    /**
     * Automatic sign-in. If autoLogin returns false, no request went out and no callback will
     * close the dialog, so it is closed here instead. The offline toast appears only when the
     * connectivity check fails; otherwise the dialog just closes with no message.
     */
    private void signIn() {
        LoadingDialog.show(this, R.string.msg_signing_in);
        boolean requestSent = new UserService().autoLogin(this::onLoginResult);
        if(!requestSent) {
            if(!isFinishing()) {
                LoadingDialog.dismissCurrent();
            }
            if(!ConnectivityMonitor.getInstance().isConnected()) {
                ToastHelper.showToast(this, R.string.msg_cannot_connect_server, ToastHelper.ToastType.WARNING);
            }
        }
    }

    private void bindViews() {
        usernameField = findViewById(R.id.usernameText);
        passwordField = findViewById(R.id.passwordText);

        findViewById(R.id.trialButton).setOnClickListener(this::onTrialClick);
        findViewById(R.id.loginButton).setOnClickListener(this::onLoginClick);
        findViewById(R.id.registerButton).setOnClickListener(this::onRegisterClick);
        passwordField.setOnKeyListener(this::onPasswordKey);
        findViewById(R.id.resetPassButton).setOnClickListener(this::onResetPasswordClick);
    }

    /**
     * Result handler for the automatic sign-in. ERROR gets a toast and FAILURE opens the retry
     * dialog. Any other non-success result only closes the loading dialog.
     */
    private void onLoginResult(Result result) {
        if(Result.SUCCESS.equals(result)) {
            onLoginSuccess();
        } else {
            LoadingDialog.dismissCurrent();
            if(Result.ERROR.equals(result)) {
                ToastHelper.showToast(this, R.string.msg_login_fail, ToastHelper.ToastType.ERROR);
            } else if(Result.FAILURE.equals(result)) {
                showLoginFailDialog();
            }
        }
    }

    private void onTrialClick(View view) {
        // Trial uses a fixed guest account through the manual login path, so it gets the same
        // empty check and result handling.
        login("guest", "TRIAL_PASSWORD_PLACEHOLDER");
    }

    private void onLoginClick(View view) {
        login(usernameField.getText().toString(), passwordField.getText().toString());
    }

    private void onRegisterClick(View view) {
        goToRegister();
    }

    /**
     * Consumes only the key-down of Enter or D-pad center by returning true. The matching key-up
     * and all other keys return false and reach the field normally.
     */
    private boolean onPasswordKey(View view, int keyCode, KeyEvent keyEvent) {
        if(keyEvent.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
            login(usernameField.getText().toString(), passwordField.getText().toString());
            return true;
        }
        return false;
    }

    private void onResetPasswordClick(View view) {
        startActivity(new Intent(this, ResetPasswordActivity.class));
    }

    /**
     * Result handler for manual and trial logins. Unlike the automatic path, every non-success
     * result other than ERROR is reported as a connection problem instead of opening the retry
     * dialog.
     */
    private void onManualLoginResult(Result result) {
        if(Result.SUCCESS.equals(result)) {
            onLoginSuccess();
        } else {
            LoadingDialog.dismissCurrent();
            if(Result.ERROR.equals(result)) {
                ToastHelper.showToast(this, R.string.msg_login_fail, ToastHelper.ToastType.ERROR);
            } else {
                ToastHelper.showToast(this, R.string.msg_cannot_connect_server, ToastHelper.ToastType.ERROR);
            }
        }
    }

    /**
     * Called by the ad listener, possibly off the main thread, so navigation is posted to
     * the main handler.
     */
    private void goToMainAfterAd() {
        Telsafen.getInstance().clearAdListener();
        handler.removeCallbacksAndMessages(null);
        handler.post(this::goToMain);
    }

    /**
     * Fallback 5 s after login success: it goes to main only if the ad is still loading.
     * goToMainAfterAd cancels it when the ad callback comes first, and the callback is released
     * here.
     */
    private void checkAdAndGo() {
        Telsafen.getInstance().clearAdListener();
        if(Telsafen.getInstance().isAdLoading()) {
            goToMain();
        }
    }

    private void onRetryClick(Dialog dialog, View view) {
        dialog.dismiss();
        signIn();
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background, then removes this screen so it is not kept
        // behind it.
        moveTaskToBack(true);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the layout's views are
        // created.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // A launcher intent arriving on an existing task would stack a second login screen, so
        // this copy closes without signing in.
        if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }

        bindViews();
        signIn();
    }

    private void login(String username, String password) {
        // TextUtils.isEmpty treats null and "" alike. If either field is empty, only a warning
        // toast is shown and no request is made.
        if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            LoadingDialog.show(this, R.string.msg_signing_in);
            new UserService().login(username, password, this::onManualLoginResult);
        } else {
            ToastHelper.showToast(this, R.string.msg_login_empty, ToastHelper.ToastType.WARNING);
        }
    }

    private void onLoginSuccess() {
        new UpdateChecker().startUpdate();
        // Ad users whose ad is loading wait for the ad callback or the 5 s timeout before the
        // main screen; everyone else goes straight in.
        if(MainActivity.getCurrentUser().isDisplayAd() && Telsafen.getInstance().isAdLoading()) {
            Telsafen.getInstance().setAdListener(this::goToMainAfterAd);
            handler.postDelayed(this::checkAdAndGo, 5000);
        } else {
            goToMain();
        }
    }

    /**
     * Reached from a successful login, the ad callback or the fallback. It starts MainActivity
     * with CLEAR_TOP and NEW_TASK, closes the loading dialog and finishes this screen, so login is
     * not left on the back stack.
     */
    private void goToMain() {
        MainActivity.clearAdTimestamp();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        LoadingDialog.dismissCurrent();
        finish();
    }

    private void goToRegister() {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    private void showLoginFailDialog() {
        // FAILURE arrives asynchronously, so the dialog is shown only while the activity is
        // resumed; otherwise the failure passes with no message.
        if(isActivityResumed()) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.login_try_again_dialog);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            Button tryAgainButton = dialog.findViewById(R.id.tryAgainButton);
            Button otherAccountButton = dialog.findViewById(R.id.otherAccountButton);
            // Try again dismisses the dialog and repeats the automatic sign-in. The other-account
            // button only dismisses, leaving the fields for a manual login.
            tryAgainButton.setOnClickListener(view -> onRetryClick(dialog, view));
            otherAccountButton.setOnClickListener(view -> dialog.dismiss());

            dialog.show();
            final WindowManager.LayoutParams lp;
            Window window = dialog.getWindow();
            // These adjustments are made after show(). The null background drops the default
            // dialog frame, and MATCH_PARENT stretches the dialog to full width.
            if(window != null) {
                window.setBackgroundDrawable(null);
                lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
            }
        }
    }
}

/*
 * Shows the site's password-reset web form in a WebView, with native request and cancel buttons.
 * The page stays hidden and the request button disabled until the form finishes loading; a tap
 * then runs the page's sendRequest script and hides the page again. The next page to finish
 * decides the outcome: the login page means success, any other page failure, and each load error
 * shows a connection message; all of these close the screen. WebView state is saved and restored,
 * so a recreated activity skips the initial load.
 */
package org.telsafen.telsafen.gui.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.telsafen.telsafen.R;
import org.telsafen.telsafen.gui.widget.ButtonEx;
import org.telsafen.telsafen.gui.widget.LoadingDialog;
import org.telsafen.telsafen.gui.widget.ToastHelper;
import org.telsafen.telsafen.gui.widget.WebViewEx;

public class ResetPasswordActivity extends ResumeTrackingActivity {
    
    private WebViewEx webView;
    private ButtonEx requestButton;
    
    /**
     * Listeners and the WebView client are installed on every create; the initial load runs only
     * when there is no saved state.
     */
    private void setupWebView(Bundle savedInstanceState) {
        this.webView = findViewById(R.id.contentWebView);
        this.requestButton = findViewById(R.id.requestButton);
        this.requestButton.setOnClickListener(this::onRequestClicked);
        findViewById(R.id.cancelButton).setOnClickListener(this::onCancelClicked);

        this.webView.setWebViewClient(new WebViewClient() {
            
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ResetPasswordActivity.this.onPageLoaded(url);
            }
            
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                onLoadFailed();
            }
            
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                onLoadFailed();
            }
            
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                onLoadFailed();
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                onLoadFailed();
            }
        });

        //load or restore state
        if (savedInstanceState == null) {
            requestButton.setEnabled(false);
            LoadingDialog.show(this, R.string.msg_loading);

            this.webView.setVisibility(View.INVISIBLE);
            this.webView.loadUrl("https://portal.example/users/request-reset-password");
        }
    }
    
    private void onRequestClicked(View view) {
        submitResetRequest();
    }
    
    private void onCancelClicked(View view) {
        finish();
    }
    
    /**
     * Dismisses the dialog before finishing so it does not outlive the activity.
     */
    private void onLoadFailed() {
        LoadingDialog.dismissCurrent();
        ToastHelper.showToast(this, R.string.msg_cannot_connect_server, ToastHelper.ToastType.ERROR);
        finish();
    }
    
    /**
     * URLs are compared exactly, so a trailing slash or query string falls to the failure branch.
     */
    private void onPageLoaded(String url) {
        LoadingDialog.dismissCurrent();

        if (TextUtils.equals(url, "https://portal.example/users/request-reset-password")) {
            webView.callJs("adjustForMobileApp");
            requestButton.setEnabled(true);
            // Revealed only after the adjustment script has been asked to run.
            webView.setVisibility(View.VISIBLE);

        } else if (TextUtils.equals(url, "https://portal.example/users/login")) {
            ToastHelper.showToastWithLength(this, R.string.msg_reset_pasasword_success, ToastHelper.ToastType.SUCCESS, true);
            finish();

        } else {
            ToastHelper.showToast(this, R.string.msg_reset_pasasword_fail, ToastHelper.ToastType.ERROR);
            finish();
        }
    }
    
    /**
     * The dialog stays up until the next finished page or load error dismisses it.
     */
    private void submitResetRequest() {
        webView.callJs("sendRequest");
        LoadingDialog.show(this, R.string.msg_processing);
        webView.setVisibility(View.INVISIBLE);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        setupWebView(savedInstanceState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the WebView's history so the form reappears without the initial load.
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }
}

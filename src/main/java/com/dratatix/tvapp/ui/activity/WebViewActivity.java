/*
 * Shows one web page, whose URL comes from the Constants.KEY_URL intent extra, in a full-screen
 * WebView. JavaScript alerts become modal dialogs, and a progress dialog covers page loading. A
 * load error, the back key or the home item closes the activity instead of stepping through page
 * history.
 */
package com.dratatix.tvapp.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.util.Constants;

public class WebViewActivity extends Activity {
    private WebView mWebView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.us_activity_web_view);

        Bundle extras = getIntent().getExtras();
        // A missing extras bundle, a missing key or a null value all leave url null.
        if (extras != null && extras.containsKey(Constants.KEY_URL)) {
            url = extras.getString(Constants.KEY_URL);
        }

        if (url == null) {
            Toast.makeText(this, "No Url to load", Toast.LENGTH_LONG).show();
            finish();
            // Returning here keeps the rest of onCreate from touching the web view after finish().
            return;
        }
        mWebView = findViewById(R.id.web_view);
        mWebView.setWebViewClient(new CustomWebViewClient(this));
        mWebView.setWebChromeClient(new WebChromeClient() {

            // Returning true tells the WebView the alert is handled; script stays paused until
            // result.confirm() runs, and making the dialog non-cancelable leaves the OK button as
            // the only way to close it.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(WebViewActivity.this)
                        .setTitle("Alert !")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }

        });
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        if (url != null)
            mWebView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action bar's home item, which closes the page.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling goBack on the WebView, so back always leaves the activity
        // rather than returning to an earlier page.
        finish();
        super.onBackPressed();
    }

    private class CustomWebViewClient extends WebViewClient {
        ProgressDialog mProgressDialog;
        private Context mContext;

        public CustomWebViewClient(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load followed links itself, inside this activity.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgressBar();
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hideProgressBar();
            // Any load error the WebView reports here hides the progress dialog and closes the
            // page.
            onBackPressed();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgressBar();
        }

        private void showProgressBar() {
            // Showing a dialog on a finishing or destroyed activity, or dismissing one on a
            // destroyed activity, can throw or leak its window, so those are skipped.
            if (WebViewActivity.this == null || WebViewActivity.this.isFinishing()
                    || WebViewActivity.this.isDestroyed()) {
                return;
            }
            // Only one dialog is created per client; later calls do nothing while the field is
            // non-null.
            if (mProgressDialog == null) {
                // Indeterminate and cancelable, so the user can dismiss it with back while the
                // page loads.
                mProgressDialog = ProgressDialog.show(mContext, "",
                        "Please wait..", true, true);
                mProgressDialog.show();
            }
        }

        private void hideProgressBar() {
            if (WebViewActivity.this == null || WebViewActivity.this.isDestroyed()) {
                return;
            }
            // Dismissing only a showing dialog keeps repeated finish and error callbacks from
            // acting on one already closed.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

    }
}

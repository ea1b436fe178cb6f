/*
 * Intro screen with three buttons. Sign in and sign up open their screens and leave this one on
 * the stack, while skip records the choice, opens home and closes the intro.
 */
package com.dratatix.tvapp.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.enums.ScreenType;
import com.dratatix.tvapp.util.NavigationUtils;
import com.dratatix.tvapp.util.PreferenceUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * First-run intro for a signed-out user: sign in, sign up, or skip to home. Skipping stores
 * pref_key_skip_intro_page, so the splash goes straight home afterwards.
 */
public class IntroActivity extends FragmentActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped so that the Calligraphy default font set up in the application
        // applies to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.action_sign_in).setOnClickListener(v -> NavigationUtils.navigateToSignIn(this, ScreenType.SIGNIN_FROM_INTRO.getValue()));
        findViewById(R.id.action_sign_up).setOnClickListener(v -> NavigationUtils.navigateToSignUp(this));
        // Finishing after going home takes the intro off the back stack, so back from home does
        // not return here.
        findViewById(R.id.action_skip).setOnClickListener(v -> {
            PreferenceUtils.instance(this).setBooleanPreference("pref_key_skip_intro_page", true);
            NavigationUtils.navigateToHome(this);
            finish();
        });
        // Sign in holds the first focus for the remote.
        findViewById(R.id.action_sign_in).requestFocus();
    }
}

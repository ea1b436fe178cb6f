/*
 * Hosts one screen at a time in a single container, picking the first screen from a screen type
 * carried in the launching intent's extras and falling back to sign-in when it is absent or
 * unknown. addFragment maps each screen type to a fragment. Most types replace the container
 * without a back stack entry, while the forgot-password and country screens are added on top with
 * a back stack entry. onBackPressed chooses, by the visible fragment's class and the stored screen
 * type, whether to finish, open home, set a result or pop. The callOnResume flag lets the back
 * stack listener call onResume on the fragment uncovered by that pop. Key-down events are handed
 * to the visible fragment before normal dispatch.
 */
package com.dratatix.tvapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.enums.ScreenType;
import com.dratatix.tvapp.ui.fragment.BaseFragment;
import com.dratatix.tvapp.ui.fragment.common.CountrySelectionFragment;
import com.dratatix.tvapp.ui.fragment.common.UpdateMobileNumberFragment;
import com.dratatix.tvapp.ui.fragment.packages.PackageLandingFragment;
import com.dratatix.tvapp.ui.fragment.payment.PaymentInfoFragment;
import com.dratatix.tvapp.ui.fragment.search.SearchFragment;
import com.dratatix.tvapp.ui.fragment.settings.account.ChangePasswordFragment;
import com.dratatix.tvapp.ui.fragment.settings.language.LanguageFragment;
import com.dratatix.tvapp.ui.fragment.signin.ForgotPasswordFragment;
import com.dratatix.tvapp.ui.fragment.signin.SignInWithEmailFragment;
import com.dratatix.tvapp.ui.fragment.signup.OTPVerificationFragment;
import com.dratatix.tvapp.ui.fragment.signup.SignUpFragment;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;

import java.util.Objects;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FragmentHelperActivity extends FragmentActivity {
    private ProgressBar progressBar;
    private FragmentManager fragmentManager;
    /**
     * Checked first in onBackPressed; while true, the back key does nothing here.
     */
    private boolean disableBackPress = false;
    /**
     * Set once in initActivity and changed only by updateScreenType; after initActivity it is
     * never null unless null is passed in.
     */
    private ScreenType mScreenType;
    /**
     * Set by onBackPressed and cleared by the back stack listener, so only changes caused by a
     * back press trigger the manual onResume.
     */
    private boolean callOnResume = false;
    /**
     * Holds the fragment hidden under the country list until back shows it again.
     */
    private Fragment currentFragment;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_fragment_helper);
        initActivity();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the custom fonts it injects apply to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        super.onActivityResult(requestCode, resultCode, intentData);
        switch (requestCode) {
            case Constants.REQUEST_CODE_CARD_DETAILS:
                break;
        }
    }

    /**
     * Must run after setContentView, because it looks up the progress bar and the listener targets
     * the fragment_helper_layout container.
     */
    private void initActivity() {
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        fragmentManager = getSupportFragmentManager();
        try {
            // With no extras, requireNonNull throws and the catch picks SIGNIN; a string that
            // getType does not match falls to the null check below.
            mScreenType = ScreenType.getType(Objects.requireNonNull(getIntent().getExtras()).getString(Constants.SCREEN_TYPE));
        } catch (Exception e) {
            mScreenType = ScreenType.SIGNIN;
        }
        if (mScreenType == null) {
            mScreenType = ScreenType.SIGNIN;
        }
        addFragment(mScreenType);

        // A popped fragment that was added on top leaves the fragment beneath in place, so that
        // fragment is told to resume by hand here.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (callOnResume) {
                    fragmentManager.findFragmentById(R.id.fragment_helper_layout).onResume();
                    callOnResume = false;
                }
            }
        });

    }

    /**
     * Public so hosted fragments can end the loading state; addFragment hides it itself only for
     * the package, country and language screens.
     */
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (!disableBackPress) {
            callOnResume = true;
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_helper_layout);

            if (fragment != null) {
                // Back from OTP verification never returns to an earlier step; it opens home and
                // closes this activity.
                if (fragment instanceof OTPVerificationFragment) {
                    NavigationUtils.navigateToHome(this);
                    finish();
                    return;
                } else if (fragment instanceof LanguageFragment) {
                    // LanguageFragment is always given SIGNUP as its own type, so only this
                    // activity's stored type, possibly changed through updateScreenType, decides
                    // between returning RESULT_OK and opening home.
                    if (mScreenType.equals(ScreenType.SETTINGS)) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        NavigationUtils.navigateToHome(this);
                        finish();
                    }
                    return;
                } else if (fragment instanceof UpdateMobileNumberFragment) {
                    // For the other two mobile types this branch does nothing, and the
                    // pop-or-default step below runs.
                    if (mScreenType != null && mScreenType.equals(ScreenType.GET_OTP_FOR_LEBARA)) {
                        finish();
                        return;
                    }
                } else if (fragment instanceof SignInWithEmailFragment) {
                    if (mScreenType != null && mScreenType.equals(ScreenType.SIGNIN_SESSION_EXPIRE)) {
                        NavigationUtils.navigateToHome(this);
                        finish();
                        return;
                    }
                }else if (fragment instanceof PaymentInfoFragment) {
                    // There is no return here, so after finish is requested the pop-or-default
                    // step below still runs.
                    setResult(RESULT_CANCELED);
                    finish();
                }else if (fragment instanceof CountrySelectionFragment) {
                    // Shows the fragment hidden under the country list before the pop below
                    // removes the list.
                    hideShowPrevsFragment(true);
                }
            }
            // Replaced screens are never on the back stack, so with no added screen above them
            // back falls to the default behaviour.
            if (fragmentManager.getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * Only affects later back-press decisions; the fragment on screen stays the same.
     */
    public void updateScreenType(ScreenType type) {
        mScreenType = type;
    }

    /**
     * Callers must pass a type that has a case here; any other type shows the progress bar and
     * adds no fragment.
     */
    public void addFragment(final ScreenType type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread so the method can be called from a background thread.
                // The bar stays visible until a branch below or a fragment calls hideProgressBar.
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        switch (type) {
            case SIGNIN:
            case SIGNIN_FROM_INTRO:
            case SIGNIN_SESSION_EXPIRE:
            case SIGNIN_PLAYER_DIALOG:
            case SIGNIN_PACKAGE_DIALOG:
                SignInWithEmailFragment signInWithEmailFragment = new SignInWithEmailFragment();
                // Each sign-in variant gets the launching extras unchanged, so the fragment can
                // tell which variant it is from them.
                signInWithEmailFragment.setArguments(getIntent().getExtras());
                fragmentManager.beginTransaction().replace(R.id.fragment_helper_layout, signInWithEmailFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                break;
            case FORGOT_PASSWORD:
                // Added rather than replaced, so the sign-in fragment stays underneath. The back
                // stack entry is named with the type's value, and a back press pops it.
                fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).add(R.id.fragment_helper_layout, new ForgotPasswordFragment()).addToBackStack(ScreenType.FORGOT_PASSWORD.getValue()).commit();
                break;

            case SIGNUP:
                fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.fragment_helper_layout, new SignUpFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                break;
            case SUBSCRIBE_PLAYER_DIALOG:
                PackageLandingFragment packageLandingFragment = new PackageLandingFragment();
                packageLandingFragment.setArguments(getIntent().getExtras());
                fragmentManager.beginTransaction().replace(R.id.fragment_helper_layout, packageLandingFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                hideProgressBar();
                break;

            case SHOW_COUNTRIES:
                // Because commit only schedules the add, the lookup in hideShowPrevsFragment still
                // finds the fragment shown before the list and hides that one.
                fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).add(R.id.fragment_helper_layout, new CountrySelectionFragment()).addToBackStack(ScreenType.SHOW_COUNTRIES.getValue()).commit();
                hideProgressBar();
                hideShowPrevsFragment(false);
                break;
            case OTP_VERIFY:
                fragmentManager.beginTransaction().replace(R.id.fragment_helper_layout, new OTPVerificationFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                break;
            case MOBILE_VERIFY:
            case UPDATE_MOBILE:
            case GET_OTP_FOR_LEBARA:
                UpdateMobileNumberFragment updateMobileNumberFragment = new UpdateMobileNumberFragment();
                Bundle bundle = getIntent().getExtras();
                // Writes the exact type into the bundle, so the fragment can tell which of the
                // three mobile flows started it even when the extras held another value.
                bundle.putString(Constants.SCREEN_TYPE, type.getValue());
                updateMobileNumberFragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.fragment_helper_layout, updateMobileNumberFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                break;
            case SUBSCRIBE_YUPPFLIX_WITH_CARD:
            case UPDATE_CARD_DETAILS:
            case BUY_MOVIE_WITH_CARD:
                PaymentInfoFragment paymentInfoFragment = new PaymentInfoFragment();
                paymentInfoFragment.setArguments(getIntent().getExtras());
                fragmentManager.beginTransaction().replace(R.id.fragment_helper_layout, paymentInfoFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                break;
            case UPDATE_PASSWORD:
                fragmentManager.beginTransaction().replace(R.id.fragment_helper_layout, new ChangePasswordFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                break;
            case SEARCH:
                fragmentManager.beginTransaction().replace(R.id.fragment_helper_layout, new SearchFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                break;
            case LANGUAGES:
                LanguageFragment languageFragment = new LanguageFragment();
                Bundle bundle1 = new Bundle();
                // The argument is always SIGNUP whatever type opened this screen; back-press
                // handling instead uses the activity's stored type.
                bundle1.putString(Constants.SCREEN_TYPE, ScreenType.SIGNUP.getValue());
                languageFragment.setArguments(bundle1);
                fragmentManager.beginTransaction().replace(R.id.fragment_helper_layout, languageFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                hideProgressBar();
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Assumes every fragment placed in this container extends BaseFragment. Only key-down
            // events are forwarded, and the event still reaches the default dispatch afterwards.
            BaseFragment visibleFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_helper_layout);
            visibleFragment.onKeyDown(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Hiding first records the fragment beneath; both act only while a previous fragment is
     * recorded, and showing it clears the record so the same fragment is not shown twice.
     */
    private void hideShowPrevsFragment(boolean isShow) {
        if (!isShow) {
            // Only the hide call records a fragment; the show call relies on the one recorded
            // earlier.
            currentFragment = fragmentManager.findFragmentById(R.id.fragment_helper_layout);
        }
        if (currentFragment != null) {
            if (isShow) {
                fragmentManager.beginTransaction().show(currentFragment).commit();
                currentFragment = null;
            } else {
                fragmentManager.beginTransaction().hide(currentFragment).commit();
            }
        }

    }
}

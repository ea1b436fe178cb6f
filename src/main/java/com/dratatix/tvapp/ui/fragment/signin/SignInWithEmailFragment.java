/*
 * Runs a two-step sign-in form on a TV screen, where text comes from an on-screen keyboard rather
 * than a soft keyboard. onAttach caches resources, preferences and the screen type.
 * onActivityCreated binds views in setupFragment and then runs setupUI and setupListener, and
 * onResume loads the dialing code of the chosen or located country. The username step shows the
 * e-mail keyboard and the password step shows the qwerty keyboard; the visibility of
 * userNameFocusIndicator marks the active step and steers key input, validation and both action
 * buttons. The right button submits through makeLoginRequest, whose result leads to doNavigation,
 * a verification dialog, a device delink screen or an error popup.
 */
package com.dratatix.tvapp.ui.fragment.signin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dratatix.tvapp.OttApplication;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.enums.DialogType;
import com.dratatix.tvapp.enums.ScreenType;
import com.dratatix.tvapp.ui.activity.FragmentHelperActivity;
import com.dratatix.tvapp.ui.fragment.BaseFragment;
import com.dratatix.tvapp.ui.interfaces.DialogListener;
import com.dratatix.tvapp.util.AnalyticsUtils;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;
import com.dratatix.tvapp.util.PreferenceUtils;
import com.dratatix.tvapp.util.UiUtils;
import com.dratatix.tvapp.util.Utils;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.Preferences.PreferenceManager;
import com.evberen.ottsdk.managers.User.UserManager;
import com.evberen.ottsdk.model.Country;
import com.evberen.ottsdk.model.User;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Receives on-screen keyboard presses through onKeyClick and writes them into the username or
 * password field itself, rebuilding the field's text by string concatenation on every key.
 */
public class SignInWithEmailFragment extends BaseFragment implements KeyboardHelper.OnKeyClickListener {
    /**
     * Holds the typeface the password field had when setupUI ran. It is applied again after every
     * input-type change from the show-password checkbox, so toggling visibility keeps the field's
     * look.
     */
    private Typeface passwordFieldTypeFace;
    private FragmentActivity mActivity;
    private Resources mResources;
    private RelativeLayout mainLayout;
    private EditText userNameField;
    private TextView passwordField, passwordErrorField, countryMobileCode, message, userNameFieldLabel, passwordFieldLabel, userNameErrorField, inputFieldHint;
    private View view;
    private Button action_left, action_right, action_forget_device, action_change_country_code, action_forget_password, action_sign_up;
    private AppCompatImageView userNameFocusIndicator, passwordFocusIndicator, countryFlagIcon;
    private RelativeLayout keyboardLayout, nonLinkedUserContainer, linkedUserContainer, countryCodeContainer;
    private RecyclerView emailKeyboard, qwertyKeyboard;
    // "1" signs in with an e-mail address, "2" with a mobile number
    private String signInWith = "1", userName, userPassword, updateMobileNumber, proceedMobileNumber;
    /**
     * callSignInAPI is false while a login request is pending, so further right-button presses on
     * the password step send no second request; the failure and non-success branches set it back
     * to true. When isHomeRefreshRequired is true, doNavigation goes home whatever the screen
     * type.
     */
    private boolean callSignInAPI = true, isHomeRefreshRequired = false;
    private LinearLayout show_password_checkbox_container, signup_layout;
    private CheckBox show_password_checkbox, remember_me_checkbox;
    private RelativeLayout.LayoutParams keyboardLayoutLayoutParams;
    /**
     * The two heights are pixel values from dimension resources, truncated to int. The taller one
     * is used while the e-mail keyboard is shown, the shorter one while the qwerty keyboard is
     * shown.
     */
    private int text_field_background_normal, text_field_background_focused, keyboardLayoutHeightWithoutEmailKeyboard, keyboardLayoutHeightWithEmailKeyboard, COLOR_FOCUSED, COLOR_NORMAL;
    private LinearLayout keyboardView;
    /**
     * Read from the "saveLogin" preference in setupFragment. When true, the stored username and
     * password are filled in, setupListener advances straight to the password step, and the left
     * button gets the Previous label.
     */
    private boolean saveLogin;
    private String action_previous, action_cancel, enter_your_email, action_next, enter_your_password, action_sing_in;
    /**
     * Screen type from the fragment arguments, SIGNIN when missing or unknown. It decides where
     * the left button and a successful sign-in lead.
     */
    private ScreenType mScreenType;
    private PreferenceUtils preferenceUtils;

    private OttSDK oTtSDKInstance;
    private PreferenceManager preferenceManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        mResources = getResources();
        preferenceUtils = PreferenceUtils.instance(mActivity);
        oTtSDKInstance = OttSDK.getInstance();
        preferenceManager = oTtSDKInstance.getPreferenceManager();
        keyboardLayoutHeightWithEmailKeyboard = (int) mResources.getDimension(R.dimen.keyboard_background_image_max_height);
        keyboardLayoutHeightWithoutEmailKeyboard = (int) mResources.getDimension(R.dimen.keyboard_background_image_height);
        // getArguments can be null or lack the key, and any exception while reading it falls back
        // to SIGNIN. A null result from getType is handled by the check below.
        try {
            mScreenType = ScreenType.getType(getArguments().getString(Constants.SCREEN_TYPE));
        } catch (Exception e) {
            mScreenType = ScreenType.SIGNIN;
        }
        if (mScreenType == null) {
            mScreenType = ScreenType.SIGNIN;
        }
        // Button and hint labels are cached once because the action listener swaps them back and
        // forth each time the form changes step.
        action_previous = getString(R.string.action_previous);
        action_cancel = getString(R.string.action_cancel);
        enter_your_email = getString(R.string.enter_your_email);
        action_next = getString(R.string.action_next);
        enter_your_password = getString(R.string.enter_your_password);
        action_sing_in = getString(R.string.action_sing_in);
        // These hold drawable resource ids, which setBackgroundResource takes directly.
        text_field_background_normal = R.drawable.text_field_background_normal;
        text_field_background_focused = R.drawable.text_field_background_focused;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept in a field because onActivityCreated binds the views from it
        // rather than from getView.
        view = inflater.inflate(R.layout.fragment_signin_with_email, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupFragment must run first, because setupUI and setupListener, called through
        // requestLinkedUserDetails, use the views, keyboards and colours it assigns.
        setupFragment(view);
        requestLinkedUserDetails();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The country preferences are read again on every resume. The root is made visible again
        // because the sign-up, country and forgot-password actions set it to INVISIBLE when they
        // add another screen.
        getCountryList();
        Objects.requireNonNull(getView()).setVisibility(View.VISIBLE);
    }

    private void requestLinkedUserDetails() {
        // setupUI must come before setupListener. setupListener may simulate a right-button press
        // on a prefilled username, and that press swaps out the e-mail keyboard setupUI added.
        setupUI();
        setupListener();
    }

    @SuppressLint("SetTextI18n")
    private void setupFragment(View view) {
        initBasicViews(view);

        setOnKeyClickListener(this);

        mainLayout = view.findViewById(R.id.main_layout);

        userNameFocusIndicator = view.findViewById(R.id.userNameFocusIndicator);
        passwordFocusIndicator = view.findViewById(R.id.passwordFocusIndicator);
        inputFieldHint = view.findViewById(R.id.inputFieldHint);

        nonLinkedUserContainer = view.findViewById(R.id.nonLinkedUserContainer);
        linkedUserContainer = view.findViewById(R.id.linkedUserContainer);

        countryFlagIcon = view.findViewById(R.id.countryFlagIcon);

        countryCodeContainer = view.findViewById(R.id.countryCodeContainer);
        countryCodeContainer.setBackground(VectorDrawableCompat.create(getResources(), R.drawable.bg_country_code, null));

        countryMobileCode = view.findViewById(R.id.countryMobileCode);

        userNameFieldLabel = view.findViewById(R.id.userNameFieldLabel);
        passwordFieldLabel = view.findViewById(R.id.passwordFieldLabel);

        userNameField = view.findViewById(R.id.userNameField);
        passwordField = view.findViewById(R.id.passwordField);

        userNameErrorField = view.findViewById(R.id.userNameErrorField);
        passwordErrorField = view.findViewById(R.id.passwordErrorField);

        message = view.findViewById(R.id.message);

        action_left = view.findViewById(R.id.action_left);
        action_right = view.findViewById(R.id.action_right);
        action_forget_device = view.findViewById(R.id.action_forget_device);
        action_change_country_code = view.findViewById(R.id.action_change_country_code);
        action_forget_password = view.findViewById(R.id.action_forget_password);
        action_sign_up = view.findViewById(R.id.action_sign_up);
        signup_layout = view.findViewById(R.id.signup_layout);

        keyboardLayout = view.findViewById(R.id.keyboardLayout);
        keyboardLayout.setBackground(VectorDrawableCompat.create(mResources, R.drawable.background_keyboard_container, null));
        // The same LayoutParams object is kept so that later height changes edit the params
        // already attached to keyboardLayout.
        keyboardLayoutLayoutParams = (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
        keyboardView = view.findViewById(R.id.keyboardView);
        // 3 = e-mail keyboard, 2 = qwerty keyboard
        emailKeyboard = UiUtils.getKeyBoardHelperWithCustomKeyBoardColors(mActivity, this).requestKeyboard(3);
        // Each keyboard RecyclerView is built once here and then swapped in and out of
        // keyboardView, so no keyboard is recreated on step changes.
        qwertyKeyboard = UiUtils.getKeyBoardHelperWithCustomKeyBoardColors(mActivity, this).requestKeyboard(2);

        show_password_checkbox_container = view.findViewById(R.id.show_password_checkbox_container);
        show_password_checkbox = view.findViewById(R.id.show_password_checkbox);
        remember_me_checkbox = view.findViewById(R.id.remember_me_checkbox);
        if(preferenceUtils == null) { preferenceUtils = PreferenceUtils.instance(getActivity()); }
        saveLogin = preferenceUtils.getBooleanPreference("saveLogin");
        // The text watcher is attached only later in setupListener, so setting the saved username
        // here does not run it. The sign-in mode comes instead from the SIGN_IN_WITH_MOBILE_NUMBER
        // flag stored at the last submit.
        if (saveLogin) {
            if (preferenceUtils.getBooleanPreference("SIGN_IN_WITH_MOBILE_NUMBER")) {
                action_change_country_code.setVisibility(View.VISIBLE);
                signInWith = "2";
            } else {
                signInWith = "1";
            }
            // Restores the values the right-button handler stored when remember-me was checked.
            userNameField.setText(preferenceUtils.getStringPreference("username"));
            passwordField.setText(preferenceUtils.getStringPreference("password"));
            remember_me_checkbox.setChecked(true);
        }

        COLOR_FOCUSED = mResources.getColor(R.color.header_edit_text_color_focused);
        COLOR_NORMAL = mResources.getColor(R.color.header_edit_text_color_normal);

        // These labels also serve as tags: the verification dialog listener compares a button's
        // tag with updateMobileNumber to choose between updating and verifying the number.
        updateMobileNumber = getString(R.string.action_update);
        proceedMobileNumber = getString(R.string.action_proceed);
    }

    @SuppressLint("SetTextI18n")
    private void setupUI() {
        keyboardView.addView(emailKeyboard);
        // Focus goes to the keyboard so remote navigation starts on its keys rather than on the
        // text fields.
        emailKeyboard.requestFocus();

        countryCodeContainer.setVisibility(View.GONE);
        inputFieldHint.setText(getString(R.string.enter_your_email_or_mobile));
        inputFieldHint.setTextColor(COLOR_FOCUSED);
        userNameFieldLabel.setTextColor(COLOR_FOCUSED);
        passwordFieldLabel.setTextColor(COLOR_NORMAL);

        userNameErrorField.setVisibility(View.INVISIBLE);
        passwordErrorField.setVisibility(View.INVISIBLE);

        action_forget_device.setVisibility(View.GONE);
        action_change_country_code.setVisibility(View.GONE);

        show_password_checkbox_container.setVisibility(View.GONE);

        if(oTtSDKInstance == null) { oTtSDKInstance = OttSDK.getInstance(); }
        if(preferenceManager == null) { preferenceManager = oTtSDKInstance.getPreferenceManager(); }

        // An already stored logged-in user is logged out through the SDK. On success the stored
        // user and preferred languages are cleared; a failure is ignored. Only when no user is
        // stored do the non-linked container, label, message and sign-up button become visible
        // here.
        if (preferenceManager.getLoggedUser() != null){
            action_forget_device.setVisibility(View.GONE);
            oTtSDKInstance.getUserManager().logout(new UserManager.UserCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    if (preferenceManager != null){
                        preferenceManager.setLoggedInUser("");
                        preferenceManager.setPreferedLanguages("");
                    }
                }

                @Override
                public void onFailure(com.evberen.ottsdk.model.Error error) {

                }
            });
        }else{
            linkedUserContainer.setVisibility(View.GONE);
            nonLinkedUserContainer.setVisibility(View.VISIBLE);
            userNameFieldLabel.setVisibility(View.VISIBLE);
            message.setText(getString(R.string.dont_have_an_account));
            action_sign_up.setVisibility(View.VISIBLE);
        }

        String showSignup = oTtSDKInstance.getApplicationManager().getAppConfigurations().getShowSignup();
        // Sign-up stays visible unless the configuration value is "false", ignoring case. A null
        // or any other value keeps it.
        if (showSignup != null && showSignup.equalsIgnoreCase("false")){
            signup_layout.setVisibility(View.GONE);
        }

        passwordFieldTypeFace = passwordField.getTypeface();
        mainLayout.setVisibility(View.VISIBLE);
        ((FragmentHelperActivity) mActivity).hideProgressBar();
    }

    private void setupListener() {
        // Attached after setupFragment has filled in saved credentials, so the watcher reacts only
        // to later edits.
        userNameField.addTextChangedListener(userNameTextWatcher);

        action_left.setOnClickListener(actionOnClickListener);
        action_right.setOnClickListener(actionOnClickListener);
        action_forget_device.setOnClickListener(actionOnClickListener);
        action_change_country_code.setOnClickListener(actionOnClickListener);
        action_forget_password.setOnClickListener(actionOnClickListener);
        action_sign_up.setOnClickListener(actionOnClickListener);

        show_password_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean showPassword) {
                // The checked and unchecked states map to two different text variations, each
                // combined with TYPE_CLASS_TEXT before being set on the field.
                int inputType;
                if (showPassword) {
                    inputType = 0x0090;
                } else {
                    inputType = 0x0080;
                }

                passwordField.setInputType(inputType | InputType.TYPE_CLASS_TEXT);
                // setInputType can change the field's typeface, so the one captured in setupUI is
                // applied again right after.
                passwordField.setTypeface(passwordFieldTypeFace);
            }
        });

        // A prefilled username, such as one restored from a saved login, is submitted at once
        // through the right-button handler, which validates it and on success switches to the
        // password step. The left label is then set from saveLogin even if that validation failed.
        if (userNameField.length() > 0) {
            actionOnClickListener.onClick(action_right);
            if (saveLogin) {
                action_left.setText(action_previous);
            } else {
                action_left.setText(action_cancel);
            }
        }
    }

    @SuppressLint({"SetTextI18n"})
    private void getCountryList(){
        if(oTtSDKInstance == null) { oTtSDKInstance = OttSDK.getInstance(); }
        if(preferenceManager == null) { preferenceManager = oTtSDKInstance.getPreferenceManager(); }

        List<Country> countries = preferenceManager.getCountriesList();

        PreferenceUtils preferenceUtils = PreferenceUtils.instance(mActivity);
        String countryName = preferenceUtils.getStringPreference("pref_key_country_name");
        // An empty stored value, as onDestroy leaves it, means no country has been chosen, so the
        // device location is used.
        if(countryName.isEmpty()) { countryName = preferenceManager.getLocationCountryName(); }
        String countryCode = preferenceUtils.getStringPreference("pref_key_country_code");
        if(countryCode.isEmpty()) { countryCode = preferenceManager.getLocationCountryCode(); }
        Country countryObject = countries.get(Utils.getCountryObjectIndex(countries, countryName, countryCode));

        // This preference is what the right-button handler prefixes to a mobile number at submit.
        // A country change therefore affects only requests sent after the next resume.
        this.preferenceUtils.setStringPreference("pref_key_mobile_code", countryObject.getIsdCode()+"");
        countryMobileCode.setText("+"+countryObject.getIsdCode());
        Glide.with(mActivity).load(countryObject.getIconUrl()).into(countryFlagIcon);
    }

    /**
     * Decides the sign-in mode after each edit of the username field and shows the country code
     * controls only for mobile numbers.
     */
    private TextWatcher userNameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The pattern needs one or more characters, each a digit, '/' or '+'. So "+4479"
            // selects mobile mode, "ann1" selects e-mail mode, and an emptied field also falls
            // back to e-mail mode.
            if ((s.toString()).matches("[0-9/+]+")) {
                countryCodeContainer.setVisibility(View.VISIBLE);
                signInWith = "2";
                action_change_country_code.setVisibility(View.VISIBLE);
            } else {
                countryCodeContainer.setVisibility(View.GONE);
                signInWith = "1";
                action_change_country_code.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) { }
    };

    /**
     * Checks only the field of the current step, found from userNameFocusIndicator. The username
     * must pass Utils.validateEmail, or as a mobile number have a length within the inclusive min
     * and max integer resources; the password length must lie within its own min and max. A
     * failure gives the field the error background, shows its error label and returns false;
     * success hides both error labels.
     */
    private boolean validateFields() {
        if (userNameFocusIndicator.getVisibility() == View.VISIBLE) {
            if (signInWith.equalsIgnoreCase("1")) {
                if (!Utils.validateEmail(userNameField.getText().toString())) {
                    userNameField.setBackgroundResource(R.drawable.text_field_background_error);
                    userNameErrorField.setText(getString(R.string.errorWrongEmailField));
                    userNameErrorField.setVisibility(View.VISIBLE);
                    return false;
                }
            }else if (signInWith.equalsIgnoreCase("2")) {
                String mobileNumber = userNameField.getText().toString();
                if (mobileNumber.length() < mResources.getInteger(R.integer.mobile_number_length_min) || mobileNumber.length() > mResources.getInteger(R.integer.mobile_number_length_max)) {
                    userNameField.setBackgroundResource(R.drawable.text_field_background_error);
                    userNameErrorField.setText(getString(R.string.error_valid_mobile_number));
                    userNameErrorField.setVisibility(View.VISIBLE);
                    return false;
                }
            }
        } else{
            // The password error label is only made visible here; its text is not set in this
            // method.
            if (passwordField.getText().length() < mResources.getInteger(R.integer.password_length_min) || passwordField.getText().length() > mResources.getInteger(R.integer.password_length_max)) {
                passwordField.setBackgroundResource(R.drawable.text_field_background_error);
                passwordErrorField.setVisibility(View.VISIBLE);
                return false;
            }
        }

        userNameErrorField.setVisibility(View.INVISIBLE);
        passwordErrorField.setVisibility(View.INVISIBLE);

        return true;
    }

    @Override
    public void onKeyClick(Keyboard.Key key) {
        // Routes by the first code of the pressed key. Any key not handled specially appends its
        // label to whichever field has the focus indicator.
        switch (key.codes[0]) {
            case -5:
                // delete key
                if (userNameFocusIndicator.getVisibility() == View.VISIBLE) {
                    deleteCharacter(userNameField);
                } else {
                    deleteCharacter(passwordField);
                }
                break;
            // Keys with these codes are ignored and change no text.
            case -1:
            case 123123:
                break;
            case 54319:
            case 54320:
            case 54321:
                // e-mail domain keys replace any domain already typed
                String userName = userNameField.getText().toString();
                // Only an '@' after the first character counts. "ann@x" with a domain key labelled
                // L becomes "ann" followed by L, while a lone leading "@" is kept and the label is
                // appended after it. Domain keys always edit the username field, even on the
                // password step.
                if (userName.lastIndexOf('@') > 0) {
                    userNameField.setText(userName.substring(0, userName.lastIndexOf('@')));
                }
                setText(userNameField, key.label);
                break;
            // Code 32 appends a literal space rather than the key's label.
            case 32:
                if (userNameFocusIndicator.getVisibility() == View.VISIBLE) {
                    setText(userNameField, " ");
                } else {
                    setText(passwordField, " ");
                }
                break;
            default:
                if (userNameFocusIndicator.getVisibility() == View.VISIBLE) {
                    setText(userNameField, key.label);
                } else {
                    setText(passwordField, key.label);
                }
        }
    }

    @SuppressLint("SetTextI18n")
    private void setText(TextView textView, CharSequence label) {
        textView.setText(textView.getText().toString() + label);
    }

    @SuppressLint("SetTextI18n")
    private void setText(EditText editText, CharSequence label) {
        editText.setText(editText.getText().toString() + label);
        // Moves the cursor to the end so the caret follows the newly appended text.
        editText.setSelection(editText.getText().length());
    }

    /**
     * Removes the last character; empty text is left unchanged.
     */
    private void deleteCharacter(TextView textView) {
        String text = textView.getText().toString();
        if (text.length() > 0) {
            textView.setText(text.substring(0, text.length() - 1));
        }
    }

    private void deleteCharacter(EditText editText) {
        String text = editText.getText().toString();
        if (text.length() > 0) {
            editText.setText(text.substring(0, text.length() - 1));
        }
        // The cursor is placed at the end even when nothing was deleted.
        editText.setSelection(editText.getText().length());
    }

    /**
     * Handles all six action buttons by view id. The left and right buttons move the form between
     * its two steps; the others open dialogs or other screens.
     */
    private View.OnClickListener actionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_left:
                    if(preferenceManager == null) {
                        if(oTtSDKInstance == null) { oTtSDKInstance = OttSDK.getInstance(); }
                        preferenceManager = oTtSDKInstance.getPreferenceManager();
                    }
                    // With no stored logged-in user and the password step active, the left button
                    // returns to the username step, restoring the e-mail keyboard, its taller
                    // height, the hint and the labels. Otherwise it closes the activity, going
                    // home first when the screen type marks an expired session.
                    if (preferenceManager.getLoggedUser() == null && userNameFocusIndicator.getVisibility() != View.VISIBLE){
                        userNameField.setBackgroundResource(text_field_background_focused);
                        passwordField.setBackgroundResource(text_field_background_normal);
                        passwordFocusIndicator.setVisibility(View.INVISIBLE);
                        userNameFocusIndicator.setVisibility(View.VISIBLE);
                        action_left.setText(action_cancel);
                        keyboardView.removeAllViews();
                        keyboardView.addView(emailKeyboard);
                        keyboardLayoutLayoutParams.height = keyboardLayoutHeightWithEmailKeyboard;
                        inputFieldHint.setText(enter_your_email);
                        action_right.setText(action_next);
                        show_password_checkbox_container.setVisibility(View.GONE);
                        // The country code button comes back only in mobile mode, since the
                        // password step hid it.
                        if(signInWith.equalsIgnoreCase("2")) {
                            action_change_country_code.setVisibility(View.VISIBLE);
                        }
                        userNameFieldLabel.setTextColor(COLOR_FOCUSED);
                        passwordFieldLabel.setTextColor(COLOR_NORMAL);
                    }else{
                        if (mScreenType.equals(ScreenType.SIGNIN_SESSION_EXPIRE)){
                            NavigationUtils.navigateToHome(getActivity());
                            mActivity.finish();
                        }else{
                            mActivity.finish();
                        }
                    }
                    break;
                case R.id.action_right:
                    // On the username step, a valid entry switches to the password step; on the
                    // password step, a valid entry is submitted.
                    if (validateFields()) {
                        if (passwordFocusIndicator.getVisibility() == View.VISIBLE) {
                            userPassword = passwordField.getText().toString();
                            userName = userNameField.getText().toString();

                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides any system soft keyboard, since input here comes from the
                            // on-screen keyboard.
                            inputMethodManager.hideSoftInputFromWindow(userNameField.getWindowToken(), 0);

                            // With remember-me checked, the flag, username and password are stored
                            // for the next visit. Unchecked, the flag is cleared and both values
                            // are emptied.
                            if (remember_me_checkbox.isChecked()) {
                                if(preferenceUtils == null) { preferenceUtils = PreferenceUtils.instance(getActivity()); }
                                preferenceUtils.setBooleanPreference("saveLogin", true);
                                preferenceUtils.setStringPreference("username", userName);
                                preferenceUtils.setStringPreference("password", userPassword);
                            } else {
                                preferenceUtils.setBooleanPreference("saveLogin", false);
                                preferenceUtils.setStringPreference("username", "");
                                preferenceUtils.setStringPreference("password", "");
                            }

                            // Mobile numbers are sent with the selected country's dialing code
                            if (signInWith.equalsIgnoreCase("2")) {
                                // The dialing code saved by getCountryList is prefixed after the
                                // remember-me values are stored, so the saved username keeps the
                                // bare number. "7911123456" with code "44" is sent as
                                // "447911123456".
                                userName = preferenceUtils.getStringPreference("pref_key_mobile_code") + userName;
                                preferenceUtils.setBooleanPreference("SIGN_IN_WITH_MOBILE_NUMBER", true);
                            } else {
                                preferenceUtils.setBooleanPreference("SIGN_IN_WITH_MOBILE_NUMBER", false);
                            }

                            // Skipped while an earlier request is still pending.
                            if (callSignInAPI){
                                showProgress(true);
                                makeLoginRequest();
                            }
                        } else {
                            // Leaves the username step: the password field is highlighted, the
                            // qwerty keyboard is shown at its shorter height, the show-password
                            // option appears and the right button is relabelled for signing in.
                            userName = userNameField.getText().toString();
                            userNameField.setBackgroundResource(text_field_background_normal);
                            passwordField.setBackgroundResource(text_field_background_focused);
                            passwordFocusIndicator.setVisibility(View.VISIBLE);
                            userNameFocusIndicator.setVisibility(View.INVISIBLE);
                            action_left.setText(action_previous);
                            keyboardView.removeAllViews();
                            keyboardView.addView(qwertyKeyboard);
                            show_password_checkbox_container.setVisibility(View.VISIBLE);
                            action_change_country_code.setVisibility(View.GONE);

                            keyboardLayoutLayoutParams.height = keyboardLayoutHeightWithoutEmailKeyboard;
                            inputFieldHint.setText(enter_your_password);
                            action_right.setText(action_sing_in);

                            userNameFieldLabel.setTextColor(COLOR_NORMAL);
                            passwordFieldLabel.setTextColor(COLOR_FOCUSED);
                        }
                    }
                    break;
                case R.id.action_forget_device:
                    // Any button of the forget-device dialog turns off pref_key_reload_data, goes
                    // home and closes this activity.
                    NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FORGET_DEVICE_MESSAGE, null, new DialogListener() {
                        @Override
                        public void onButtonClicked(Button button) {
                            PreferenceUtils.instance(mActivity).setBooleanPreference("pref_key_reload_data", false);
                            NavigationUtils.navigateToHome(getActivity());
                            mActivity.finish();
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                    break;
                case R.id.action_sign_up:
                    // Each of these three actions adds another screen to the host activity and
                    // hides this root; onResume makes it visible again.
                    showProgress(true);
                    ((FragmentHelperActivity) mActivity).addFragment(ScreenType.SIGNUP);
                    Objects.requireNonNull(getView()).setVisibility(View.INVISIBLE);
                    break;
                case R.id.action_change_country_code:
                    ((FragmentHelperActivity) mActivity).addFragment(ScreenType.SHOW_COUNTRIES);
                    Objects.requireNonNull(getView()).setVisibility(View.INVISIBLE);
                    break;
                case R.id.action_forget_password:
                    ((FragmentHelperActivity) mActivity).addFragment(ScreenType.FORGOT_PASSWORD);
                    Objects.requireNonNull(getView()).setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    /**
     * Shared by every verification dialog this fragment opens. buttonClicked records whether a
     * button was pressed, so dismissing after a choice does not also navigate. It is never reset,
     * so after one button press, later dismissals do not navigate either.
     */
    private DialogListener mobileVerificationDialogListener = new DialogListener() {
        boolean buttonClicked = false;

        @Override
        public void onButtonClicked(Button button) {
            buttonClicked = true;
            // The tag must be a String. A tag equal to the update label opens the update-mobile
            // screen; any other tag opens verification. Either way the activity result is set to
            // RESULT_OK.
            String action = (String) button.getTag();
            if (action.equalsIgnoreCase(updateMobileNumber)) {
                ((FragmentHelperActivity) mActivity).updateScreenType(ScreenType.UPDATE_MOBILE);
                ((FragmentHelperActivity) mActivity).addFragment(ScreenType.UPDATE_MOBILE);
            } else {
                ((FragmentHelperActivity) mActivity).updateScreenType(ScreenType.MOBILE_VERIFY);
                ((FragmentHelperActivity) mActivity).addFragment(ScreenType.MOBILE_VERIFY);
            }

            mActivity.setResult(Activity.RESULT_OK);
        }

        @Override
        public void onDismiss() {
            // Dismissing without a choice completes sign-in as if no verification were needed.
            if (!buttonClicked) {
                doNavigation();
            }
        }

    };

    /**
     * Sends userName and userPassword, as set by the right-button handler, to the SDK login.
     * Status 1 counts as success and is tracked in analytics; status 2 with at least one package
     * leads to device delinking; any other status shows the returned message in a failure popup.
     */
    private void makeLoginRequest() {
        showProgress(true);
        // Cleared before the call so repeated presses cannot start a second request. Each
        // non-success path below sets it back to true; status 1 does not.
        callSignInAPI = false;
        if(oTtSDKInstance == null) { oTtSDKInstance = OttSDK.getInstance(); }
        if(preferenceManager == null) { preferenceManager = OttSDK.getInstance().getPreferenceManager(); }

        oTtSDKInstance.getUserManager().login(userName, userPassword, new UserManager.UserCallback<User>() {
            @Override
            public void onSuccess(User user) {
                if ("viewlistfiretv".equalsIgnoreCase("teleupbrazilandroidtv") || "viewlistfiretv".equalsIgnoreCase("teleupbrazilfiretv")) {
                    if (user != null) {
                        String language = user.getAttributes().getDisplayLanguage();
                        if (language != null && !language.equalsIgnoreCase("")) {
                            PreferenceUtils preferenceUtils = PreferenceUtils.instance(SignInWithEmailFragment.this.getContext());
                            if (language.equalsIgnoreCase("ENG")) {
                                isHomeRefreshRequired = true;
                                OttApplication.setLocaleEnglish(getContext());
                                preferenceUtils.setIntLanguagePreference(Constants.LANGUAGE_SELECTED, 1);
                            } else if (language.equalsIgnoreCase("POT")) {
                                OttApplication.setLocalePortugueseBrazil(getContext());
                                preferenceUtils.setIntLanguagePreference(Constants.LANGUAGE_SELECTED, 0);
                                isHomeRefreshRequired = true;
                            }
                        }
                    }
                }

                if (user.getStatus() == 1) {
                    AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.SIGNIN_FORM, null, 0, user, null, null, AnalyticsUtils.SCREEN_SOURCE_SIGN_IN);
                    // OTP support is read from the app configuration and is on only when the value
                    // equals "true", ignoring case. With it off, a successful sign-in navigates at
                    // once.
                    boolean isOTPSupported = oTtSDKInstance.getApplicationManager().getAppConfigurations().getIsOTPSupported().equalsIgnoreCase("true");
                    if (isOTPSupported){
                        boolean isMobileVerify = user.getIsPhoneNumberVerified();
                        boolean isEmailVerify = user.getIsEmailVerified();

                        // A verified phone number or a verified e-mail is enough to continue.
                        if (isMobileVerify || isEmailVerify) {
                            doNavigation();
                        } else {
                            String mobileNumber = user.getPhoneNumber();
                            if (!isMobileVerify && !isEmailVerify) {
                                String message;
                                String actionLabel;
                                // With no phone number on the account, the dialog asks for one and
                                // carries the update label. Otherwise it asks to verify the number
                                // and carries the proceed label, which the dialog listener tells
                                // apart.
                                if (mobileNumber == null || mobileNumber.isEmpty()) {
                                    message = getString(R.string.before_subscribe_update_mobile_number);
                                    actionLabel = updateMobileNumber;
                                } else {
                                    message = getString(R.string.before_subscribe_verify_mobile_number);
                                    actionLabel = proceedMobileNumber;
                                }

                                HashMap<String, String> data = new HashMap<String, String>();
                                data.put("dialog_key_message", message);
                                data.put("dialog_key_action_label", actionLabel);

                                NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_MOBILE_VERIFICATION, data, mobileVerificationDialogListener);
                            } else {
                                doNavigation();
                            }
                        }
                    }else{
                        doNavigation();
                    }
                } else if (user.getStatus() == 2 && user.getPackages().size() > 0) {
                    showProgress(false);
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("dialog_key_message", user.getMessage());
                    data.put("dialog_key_action_label", getString(R.string.ok));
                    NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_POPUP_MESSAGE, data, new DialogListener() {
                        @Override
                        public void onButtonClicked(Button button) {
                            showProgress(true);
                            Bundle item = mActivity.getIntent().getExtras();
                            item.putParcelable(Constants.INPUT_STRING, (Parcelable) user);
                            mActivity.getIntent().putExtra(Constants.ITEM, item);
                            mActivity.getIntent().putExtra(Constants.ITEM_NAME, userPassword);
                            ((FragmentHelperActivity) mActivity).addFragment(ScreenType.DELINK_DEVICE_SIGNIN);
                            Objects.requireNonNull(getView()).setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onDismiss() {
                        }
                    });
                    // Re-enabled right after the popup is shown, before the user answers it.
                    callSignInAPI = true;
                } else {
                    // Every other status, including 2 with an empty package list, ends in a
                    // failure popup showing the server message.
                    showProgress(false);
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("dialog_key_message", user.getMessage());
                    NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, data, null);
                    callSignInAPI = true;
                }
            }

            @Override
            public void onFailure(com.evberen.ottsdk.model.Error error) {
                // A request error shows its message and allows the next right-button press to send
                // a new request.
                showProgress(false);
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("dialog_key_message", error.getMessage());
                NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, data, new DialogListener() {
                    @Override
                    public void onButtonClicked(Button button) {
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
                callSignInAPI = true;

            }
        });
    }


    /**
     * Goes home and closes when a home refresh was flagged, or when the screen was opened from the
     * intro, a session expiry or a player dialog. Otherwise it sets RESULT_OK for the calling
     * activity and closes.
     */
    private void doNavigation() {

        if (isHomeRefreshRequired || mScreenType.equals(ScreenType.SIGNIN_FROM_INTRO) || mScreenType.equals(ScreenType.SIGNIN_SESSION_EXPIRE) || mScreenType.equals(ScreenType.SIGNIN_PLAYER_DIALOG)) {
            NavigationUtils.navigateToHome(getActivity());
            mActivity.finish();
        } else {
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mActivity != null){
            PreferenceUtils preferenceUtils = PreferenceUtils.instance(mActivity);
            preferenceUtils.setStringPreference("pref_key_country_name","");

            preferenceUtils.setStringPreference("pref_key_country_code","");
        }
    }
}

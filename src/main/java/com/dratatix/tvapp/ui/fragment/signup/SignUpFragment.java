/*
 * Runs a three-step sign-up form for email, mobile number and password, typed through on-screen
 * keyboards rather than the system input method. Which step is current is held only by which of
 * the three focus indicator images is visible. The button listener, the step methods, validation
 * and key handling all read that visibility to decide what to do. moveFocusTo() and the two
 * performClick methods move the form forward and back, swapping the attached keyboard and field
 * highlights. The last step registers the user through the OTT SDK, and getCountryList() supplies
 * the dialling code that is stored in preferences and prefixed to the number.
 */
package com.dratatix.tvapp.ui.fragment.signup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.enums.DialogType;
import com.dratatix.tvapp.enums.ScreenType;
import com.dratatix.tvapp.ui.activity.FragmentHelperActivity;
import com.dratatix.tvapp.ui.fragment.BaseFragment;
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

/**
 * Acts as the key listener for all three keyboard helpers, so every on-screen key press ends up in
 * onKeyClick().
 */
public class SignUpFragment extends BaseFragment implements KeyboardHelper.OnKeyClickListener {
    private LinearLayout promotional_term_layout;
    private AppCompatImageView emailFocusIndicator, mobileNumberFocusIndicator, passwordFocusIndicator;
    private TextView countryMobileCode, emailFieldLabel, mobileNumberFieldLabel, mobileNumberField,
            passwordFieldLabel, passwordField, emailErrorField, mobileNumberErrorField, passwordErrorField, inputFieldHint;
    private EditText emailField;
    private CheckBox promotional_term_checkbox, show_password_checkbox;
    private TextView promotional_term;
    private LinearLayout show_password_checkbox_container;
    private Button action_left, action_right, action_change_country_code, action_sign_in;
    private Activity mActivity;
    /**
     * Step ids passed to moveFocusTo(); only these three values have a case there, so any other
     * value changes nothing.
     */
    private final int REQUEST_FOCUS_TO_EMAIL = 1, REQUEST_FOCUS_TO_MOBILE_NUMBER = 2, REQUEST_FOCUS_TO_PASSWORD = 3;
    private Resources mResources;
    private LinearLayout keyboardView;
    private RecyclerView emailKeyboard, numericKeyboard, qwertyKeyboard;
    /**
     * Set while leaving the email step: true when any email text was entered, false when it was
     * empty. The mobile step reads it to decide whether a number is required.
     */
    private boolean isEmailData;
    private PreferenceUtils preferenceUtils;
    /**
     * Keyboard container heights: the taller one is used while the email keyboard is shown, the
     * shorter one for the numeric and qwerty steps.
     */
    private int keyboardLayoutHeightWithEmailKeyboard, keyboardLayoutHeightWithoutEmailKeyboard;
    /**
     * Kept from setupFragment() so moveFocusTo() can change the keyboard container height in
     * place.
     */
    private RelativeLayout.LayoutParams keyboardLayoutLayoutParams;
    /**
     * Label colours: the current step's label gets COLOR_FOCUSED, the other two get COLOR_NORMAL.
     */
    private int COLOR_FOCUSED, COLOR_NORMAL;
    private AppCompatImageView countryFlagIcon;
    /**
     * Kept from onCreateView() because the views are looked up later, in onActivityCreated().
     */
    private View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Activity, resources and preference helper are cached here because the listeners and
        // lifecycle callbacks below use them.
        mActivity = getActivity();
        mResources = getResources();
        preferenceUtils = PreferenceUtils.instance(mActivity);
        // Dimension values come back as floats and are truncated to whole pixels.
        keyboardLayoutHeightWithEmailKeyboard = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_max_height);
        keyboardLayoutHeightWithoutEmailKeyboard = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_height);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_signup, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after onActivityCreated() has bound the views, so the flag and
        // code are refreshed when the user comes back from another screen such as the country
        // list.
        getCountryList();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: setupFragment() finds the views and builds the keyboards that setupUI()
        // and setupListener() then use.
        setupFragment(view);
        setupUI();
        setupListener();
    }

    @SuppressLint("SetTextI18n")
    private void setupFragment(View view) {
        initBasicViews(view);
        setOnKeyClickListener(this);
        Resources resources = getResources();
        promotional_term_layout = view.findViewById(R.id.promotional_term_layout);
        emailFocusIndicator = view.findViewById(R.id.emailFocusIndicator);
        mobileNumberFocusIndicator = view.findViewById(R.id.mobileNumberFocusIndicator);
        passwordFocusIndicator = view.findViewById(R.id.passwordFocusIndicator);
        countryFlagIcon = view.findViewById(R.id.countryFlagIcon);
        inputFieldHint = view.findViewById(R.id.inputFieldHint);
        RelativeLayout countryCode = view.findViewById(R.id.countryCodeContainer);
        countryCode.setBackground(VectorDrawableCompat.create(resources, R.drawable.bg_country_code, null));

        countryMobileCode = view.findViewById(R.id.countryMobileCode);
        emailFieldLabel = view.findViewById(R.id.emailFieldLabel);
        emailField = view.findViewById(R.id.emailField);
        mobileNumberFieldLabel = view.findViewById(R.id.mobileNumberFieldLabel);
        mobileNumberField = view.findViewById(R.id.mobileNumberField);
        passwordFieldLabel = view.findViewById(R.id.passwordFieldLabel);
        passwordField = view.findViewById(R.id.passwordField);
        emailErrorField = view.findViewById(R.id.emailErrorField);
        mobileNumberErrorField = view.findViewById(R.id.mobileNumberErrorField);
        passwordErrorField = view.findViewById(R.id.passwordErrorField);
        promotional_term = view.findViewById(R.id.promotional_term);
        promotional_term_checkbox = view.findViewById(R.id.promotional_term_checkbox);
        show_password_checkbox_container = view.findViewById(R.id.show_password_checkbox_container);
        show_password_checkbox = view.findViewById(R.id.show_password_checkbox);
        action_left = view.findViewById(R.id.action_left);
        action_right = view.findViewById(R.id.action_right);
        action_change_country_code = view.findViewById(R.id.action_change_country_code);
        action_sign_in = view.findViewById(R.id.action_sign_in);

        // The password label is formatted with the min and max password lengths, the same
        // resources validateFields() checks against.
        passwordFieldLabel.setText(getString(R.string.create_your_password,
                resources.getInteger(R.integer.password_length_min),
                resources.getInteger(R.integer.password_length_max)));

        RelativeLayout keyboardLayout = view.findViewById(R.id.keyboardLayout);
        keyboardLayout.setBackground(VectorDrawableCompat.create(resources, R.drawable.background_keyboard_container, null));

        keyboardLayoutLayoutParams = (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();

        // Container that holds exactly one keyboard at a time; the step methods remove all
        // children and add the keyboard for the new step.
        keyboardView = view.findViewById(R.id.keyboardView);

        // keyboard types: 3 = email, 2 = qwerty, 1 = numeric
        emailKeyboard = UiUtils.getKeyBoardHelperWithCustomKeyBoardColors(mActivity, this).requestKeyboard(3);
        // Each keyboard comes from its own helper instance built with this fragment as listener,
        // so keys from all three reach onKeyClick().
        qwertyKeyboard = UiUtils.getKeyBoardHelperWithCustomKeyBoardColors(mActivity, this).requestKeyboard(2);
        numericKeyboard = UiUtils.getKeyBoardHelperWithCustomKeyBoardColors(mActivity, this).requestKeyboard(1);

        // The form starts on the email step, so only the email keyboard is attached at first.
        keyboardView.addView(emailKeyboard);

        COLOR_FOCUSED = resources.getColor(R.color.header_edit_text_color_focused);
        COLOR_NORMAL = resources.getColor(R.color.header_edit_text_color_normal);


    }

    private void setupUI() {
        // Sets the starting state of the email step: email hint and label highlighted,
        // country-code button and show-password box hidden, progress bar dismissed.
        emailKeyboard.requestFocus();
        inputFieldHint.setText(getString(R.string.enter_your_email));
        action_change_country_code.setVisibility(View.INVISIBLE);
        show_password_checkbox_container.setVisibility(View.INVISIBLE);

        emailFieldLabel.setTextColor(COLOR_FOCUSED);
        mobileNumberFieldLabel.setTextColor(COLOR_NORMAL);
        passwordFieldLabel.setTextColor(COLOR_NORMAL);
        promotionalTermTextFocused(false);
        ((FragmentHelperActivity) mActivity).hideProgressBar();
    }


    /**
     * Rebuilds the promotional-term text with the phrase "Terms and Conditions." coloured. Focus
     * only changes the clickable span's drawing: the focused span keeps the default underline, the
     * unfocused one turns it off. Neither span's onClick does anything, because clicks are handled
     * by the TextView's own click listener.
     */
    private void promotionalTermTextFocused(boolean isFocuseed){
        String str =  getResources().getString(R.string.accept_promotional_term);
        SpannableString ss = new SpannableString(str);

        ClickableSpan clickableSpanFocused = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
            @Override
            public void onClick(View textView) {

            }
        };

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(View widget) {
            }
        };
        // If the resource text does not contain this exact phrase, indexOf returns -1 and setSpan
        // throws. The catch then swallows it, and the TextView keeps its previous text.
        String spannedStr = "Terms and Conditions.";
        int spannedStartLength = spannedStr.length();
        int clickableStartIndex = str.indexOf(spannedStr);
        try{
            if(isFocuseed){
                // The clickable span runs from the phrase to the end of the string, while the
                // colour covers only the phrase's own length. For example, a 60-character string
                // with the phrase at index 39 is coloured from 39 to 60.
                ss.setSpan(clickableSpanFocused, clickableStartIndex, str.length(),0);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.us_bloodOrange)), clickableStartIndex, clickableStartIndex+spannedStartLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else {
                ss.setSpan(clickableSpan, clickableStartIndex, str.length(),0);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.us_bloodOrange)), clickableStartIndex, clickableStartIndex+spannedStartLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            promotional_term.setText(ss, TextView.BufferType.SPANNABLE);
        }catch(Exception e){
        }

    }


    private void setupListener() {
        action_left.setOnClickListener(actionOnClickListener);
        action_right.setOnClickListener(actionOnClickListener);
        action_change_country_code.setOnClickListener(actionOnClickListener);
        action_sign_in.setOnClickListener(actionOnClickListener);

        promotional_term_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });


        // On a remote-driven screen, focus moving onto or off the text redraws it with or without
        // the underline.
        promotional_term.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                promotionalTermTextFocused(hasFocus);
            }
        });


        promotional_term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup reads its message and button label from these keys; the raw HashMap is
                // passed straight to NavigationUtils.showDialog().
                HashMap bundle = new HashMap<>();
                bundle.put("dialog_key_message", getString(R.string.promotional_term));
                bundle.put("dialog_key_action_label", getString(R.string.action_close));
                NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_POPUP_MESSAGE, bundle, null);

            }
        });

        show_password_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 128 is InputType.TYPE_TEXT_VARIATION_PASSWORD, which masks characters, and 144
                // is TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, which shows them. Either is combined
                // with TYPE_CLASS_TEXT below.
                int inputType = 128;
                if(isChecked){
                    inputType = 144;
                }
                passwordField.setInputType(inputType | InputType.TYPE_CLASS_TEXT);
                // Changing to a password input type can switch the TextView's typeface, so copying
                // the mobile field's typeface keeps the two fields looking the same.
                passwordField.setTypeface(mobileNumberField.getTypeface());
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void getCountryList() {
        // Picks the country whose dialling code is shown. A name or code saved in preferences
        // wins; if either is empty, the SDK's location value is used for that part.
        PreferenceManager preferenceManager = OttSDK.getInstance().getPreferenceManager();
        List<Country> countriesList = preferenceManager.getCountriesList();
        String countryName = "";
        String countryCode = "";

        if (PreferenceUtils.instance(mActivity).getStringPreference("pref_key_country_name").isEmpty()) {
            countryName = preferenceManager.getLocationCountryName();
        } else {
            countryName = PreferenceUtils.instance(mActivity).getStringPreference("pref_key_country_name");
        }

        if (PreferenceUtils.instance(mActivity).getStringPreference("pref_key_country_code").isEmpty()) {
            countryCode = preferenceManager.getLocationCountryCode();
        } else {
            countryCode = PreferenceUtils.instance(mActivity).getStringPreference("pref_key_country_code");
        }

        // The country list is indexed directly with the result, so the list must be non-empty and
        // the returned index in range.
        int countryIndex = Utils.getCountryObjectIndex(countriesList, countryName, countryCode);

        Country country = countriesList.get(countryIndex);
        // Saved as text because registration later reads it back and prefixes it to the typed
        // mobile number.
        preferenceUtils.setStringPreference("pref_key_mobile_code", country.getIsdCode()+"");
        countryMobileCode.setText("+" + country.getIsdCode());
        // Glide loads the flag image asynchronously into the flag view.
        Glide.with(mActivity).load(country.getIconUrl()).into(countryFlagIcon);


    }

    /**
     * Action click listener, for all buttons
     */
    private View.OnClickListener actionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Buttons are told apart by view id. The left and right buttons mean different things
            // on each step, decided by which focus indicator is visible.
            switch (v.getId()) {
                case R.id.action_left:
                    // On the email step the left button is labelled cancel by moveFocusTo() and
                    // closes the activity. On later steps it goes back one step.
                    if (emailFocusIndicator.getVisibility() == View.VISIBLE) { //mean email field is focused
                        mActivity.finish();
                    } else {
                        performClickOnActionLeft();
                    }
                    break;
                case R.id.action_right:
                    // Validation covers only the current step. The right button either advances
                    // or, on the password step, registers.
                    if (validateFields()) {
                        if (passwordFocusIndicator.getVisibility() == View.VISIBLE) { //mean password field is focused
                            showProgress(true);
                            final OttSDK instance = OttSDK.getInstance();
                            // The mobile argument is empty when no number was typed; otherwise it
                            // is the stored dialling code followed by the digits, for example code
                            // 44 and "7700" give "447700". The empty string and the two nulls fill
                            // the remaining registerUser parameters.
                            instance.getUserManager().registerUser(emailField.getText().toString(), mobileNumberField.getText().toString().isEmpty() ? "" : preferenceUtils.getStringPreference("pref_key_mobile_code") + mobileNumberField.getText().toString(), passwordField.getText().toString(), "", null,null, new UserManager.UserCallback<User>() {
                                @Override
                                public void onSuccess(User user) {
                                    // OTP verification follows only when the created user has a
                                    // phone number and the app configuration's OTP flag equals
                                    // "true", ignoring case. Otherwise the user goes straight to
                                    // home.
                                    if (!user.getPhoneNumber().isEmpty() && instance.getApplicationManager().getAppConfigurations().getIsOTPSupported().equalsIgnoreCase("true")) {
                                        ((FragmentHelperActivity) mActivity).addFragment(ScreenType.OTP_VERIFY);
                                    } else {
                                        // Finishing the activity after navigating home removes the
                                        // sign-up screens from the back stack.
                                        NavigationUtils.navigateToHome(getActivity());
                                        mActivity.finish();
                                    }
                                }
                                @Override
                                public void onFailure(com.evberen.ottsdk.model.Error error) {
                                    // The progress indicator is hidden only on failure. On success
                                    // the screen is replaced, so it is left as is.
                                    showProgress(false);
                                    HashMap map = new HashMap<>();
                                    map.put("dialog_key_message",error.getMessage());
                                    NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP,map,null);
                                }

                            });
                        } else {
                            performClickOnActionRight();
                        }
                    }
                    break;
                case R.id.action_change_country_code:
                    ((FragmentHelperActivity) mActivity).addFragment(ScreenType.SHOW_COUNTRIES);
                    break;
                case R.id.action_sign_in:
                    // Shows progress before adding the sign-in screen.
                    showProgress(true);
                    ((FragmentHelperActivity) mActivity).addFragment(ScreenType.SIGNIN);
                    break;
            }
        }
    };

    /**
     * Steps back one field. From mobile it returns to email and shows the promotional term again.
     * From password it returns to mobile. Either way the right button becomes "next" again and all
     * error messages are hidden.
     */
    private void performClickOnActionLeft() {
        if (mobileNumberFocusIndicator.getVisibility() == View.VISIBLE) { //mean mobile number field is focused
            moveFocusTo(REQUEST_FOCUS_TO_EMAIL);
            mobileNumberField.setBackgroundResource(R.drawable.text_field_background_normal);
            mobileNumberFocusIndicator.setVisibility(View.INVISIBLE);
            promotional_term_layout.setVisibility(View.VISIBLE);
            emailFieldLabel.setTextColor(COLOR_FOCUSED);
            mobileNumberFieldLabel.setTextColor(COLOR_NORMAL);
            passwordFieldLabel.setTextColor(COLOR_NORMAL);


        } else {
            // Reached only from the password step, because the email step finishes the activity
            // before this method is called. moveFocusTo() puts the numeric keyboard back.
            moveFocusTo(REQUEST_FOCUS_TO_MOBILE_NUMBER);
            passwordField.setBackgroundResource(R.drawable.text_field_background_normal);
            passwordFocusIndicator.setVisibility(View.INVISIBLE);
            inputFieldHint.setText(getString(R.string.enter_your_mobile));
            emailFieldLabel.setTextColor(COLOR_NORMAL);
            mobileNumberFieldLabel.setTextColor(COLOR_FOCUSED);
            passwordFieldLabel.setTextColor(COLOR_NORMAL);

        }
        // Undoes the sign-up label that moveFocusTo() set on the password step.
        action_right.setText(getText(R.string.action_next));
        emailErrorField.setVisibility(View.INVISIBLE);
        mobileNumberErrorField.setVisibility(View.INVISIBLE);
        passwordErrorField.setVisibility(View.INVISIBLE);
    }

    /**
     * Steps forward once validateFields() has passed. Email goes to mobile, hiding the promotional
     * term. Mobile goes to password; the password step is handled by the caller, so nothing
     * happens here.
     */
    private void performClickOnActionRight() {
        if (emailFocusIndicator.getVisibility() == View.VISIBLE) {//mean email field is focused

            emailFocusIndicator.setVisibility(View.INVISIBLE);
            emailField.setBackgroundResource(R.drawable.text_field_background_normal);
            action_left.setText(getString(R.string.action_previous));
            moveFocusTo(REQUEST_FOCUS_TO_MOBILE_NUMBER);
            inputFieldHint.setText(getString(R.string.enter_your_mobile));
            promotional_term_layout.setVisibility(View.GONE);
            emailFieldLabel.setTextColor(COLOR_NORMAL);
            mobileNumberFieldLabel.setTextColor(COLOR_FOCUSED);
            passwordFieldLabel.setTextColor(COLOR_NORMAL);

        } else if (mobileNumberFocusIndicator.getVisibility() == View.VISIBLE) {//mean mobile number field is focused
            // moveFocusTo() does not swap keyboards for the password step, so the qwerty keyboard
            // is attached here, after the call.
            moveFocusTo(REQUEST_FOCUS_TO_PASSWORD);
            inputFieldHint.setText(getString(R.string.enter_your_password));
            mobileNumberField.setBackgroundResource(R.drawable.text_field_background_normal);
            mobileNumberFocusIndicator.setVisibility(View.INVISIBLE);
            keyboardView.removeAllViews();
            keyboardView.addView(qwertyKeyboard);
            emailFieldLabel.setTextColor(COLOR_NORMAL);
            mobileNumberFieldLabel.setTextColor(COLOR_NORMAL);
            passwordFieldLabel.setTextColor(COLOR_FOCUSED);
        }
    }

    /**
     * Highlights the target field, shows its focus indicator and adjusts the buttons. Email and
     * mobile also swap the attached keyboard and set the container height. Since the focus
     * indicators hold the current step, callers must hide the old step's indicator, which happens
     * here only when moving to password.
     */
    private void moveFocusTo(int fieldId) {
        switch (fieldId) {
            case REQUEST_FOCUS_TO_EMAIL:
                emailField.setBackgroundResource(R.drawable.text_field_background_focused);
                inputFieldHint.setText(getString(R.string.enter_your_email));
                keyboardView.removeAllViews();
                keyboardView.addView(emailKeyboard);
                // Only the layout params object is changed here; the new height takes effect the
                // next time the container is laid out.
                keyboardLayoutLayoutParams.height = keyboardLayoutHeightWithEmailKeyboard;
                action_left.setText(getString(R.string.action_cancel));
                emailFocusIndicator.setVisibility(View.VISIBLE);
                action_change_country_code.setVisibility(View.INVISIBLE);
                break;

            case REQUEST_FOCUS_TO_MOBILE_NUMBER:
                mobileNumberField.setBackgroundResource(R.drawable.text_field_background_focused);
                mobileNumberFocusIndicator.setVisibility(View.VISIBLE);
                keyboardView.removeAllViews();
                keyboardView.addView(numericKeyboard);
                keyboardLayoutLayoutParams.height = keyboardLayoutHeightWithoutEmailKeyboard;
                action_change_country_code.setVisibility(View.VISIBLE);
                show_password_checkbox_container.setVisibility(View.INVISIBLE);
                break;
            // Hides the mobile indicator itself and relabels the right button to sign up, which
            // makes the next right press register instead of advance.
            case REQUEST_FOCUS_TO_PASSWORD:
                passwordField.setBackgroundResource(R.drawable.text_field_background_focused);
                passwordFocusIndicator.setVisibility(View.VISIBLE);
                mobileNumberFocusIndicator.setVisibility(View.INVISIBLE);
                action_right.setText(getString(R.string.action_sing_up));
                action_change_country_code.setVisibility(View.INVISIBLE);
                show_password_checkbox_container.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Checks only the field of the current step and shows its error on failure. When it passes,
     * all three error fields are hidden.
     */
    private boolean validateFields() {
        // the visible focus indicator tells which field is currently focused, see moveFocusTo()
        if (emailFocusIndicator.getVisibility() == View.VISIBLE) { //mean email field is focused
            // An empty email is accepted. It just makes the mobile number mandatory on the next
            // step.
            if (emailField.getText().toString().isEmpty()) {
                isEmailData = false;
            } else {
                // An invalid email shows the email error and keeps the form on the email step.
                if (!Utils.validateEmail(emailField.getText().toString())) {
                    displayEmailError();
                    isEmailData = true;
                    return false;
                }
                isEmailData = true;
            }
        } else if (mobileNumberFocusIndicator.getVisibility() == View.VISIBLE) { //mean mobile number field is focused
            // No email was given, so a mobile number is required. Its length must be between the
            // min and max resources, both inclusive. For example, with min 7 and max 11, lengths 7
            // to 11 pass.
            if (!isEmailData) {
                // For example, with min 7 and max 11, an empty field (length 0) fails here because
                // a number is required when no email was given.
                if (mobileNumberField.length() > mResources.getInteger(R.integer.mobile_number_length_max) ||
                        mobileNumberField.length() < mResources.getInteger(R.integer.mobile_number_length_min)) {
                    displayMobileError();
                    return false;
                }
            } else {
                // With an email present the number is optional. Length 0 passes, but any other
                // length must still be within min and max, so with min 7 a 5-digit number fails.
                if (mobileNumberField.length() != 0 && (mobileNumberField.length() > mResources.getInteger(R.integer.mobile_number_length_max) ||
                        mobileNumberField.length() < mResources.getInteger(R.integer.mobile_number_length_min))) {
                    displayMobileError();
                    return false;
                }
            }
        } else if (passwordFocusIndicator.getVisibility() == View.VISIBLE) {
            // Both bounds are inclusive and match the values shown in the password label.
            if (passwordField.getText().length() < mResources.getInteger(R.integer.password_length_min) ||
                    passwordField.getText().length() > mResources.getInteger(R.integer.password_length_max)) {
                passwordErrorField.setVisibility(View.VISIBLE);
                passwordField.setBackgroundResource(R.drawable.text_field_background_error);
                return false;
            }
        }

        // Reached for every step that passes, including the case where no indicator is visible.
        emailErrorField.setVisibility(View.INVISIBLE);
        mobileNumberErrorField.setVisibility(View.INVISIBLE);
        passwordErrorField.setVisibility(View.INVISIBLE);
        return true;
    }

    private void displayEmailError() {
        emailErrorField.setVisibility(View.VISIBLE);
        emailField.setBackgroundResource(R.drawable.text_field_background_error);
    }

    private void displayMobileError() {
        mobileNumberErrorField.setVisibility(View.VISIBLE);
        mobileNumberField.setBackgroundResource(R.drawable.text_field_background_error);
    }

    @Override
    public void onKeyClick(Keyboard.Key primaryKey) {
        // Only the key's first code is used. Each branch acts on the field whose focus indicator
        // is visible.
        switch (primaryKey.codes[0]) {
            case Keyboard.KEYCODE_DELETE: //-5
                if (emailFocusIndicator.getVisibility() == View.VISIBLE) {
                    deleteCharacter(emailField);
                } else if (mobileNumberFocusIndicator.getVisibility() == View.VISIBLE) {
                    deleteCharacter(mobileNumberField);
                } else if (passwordFocusIndicator.getVisibility() == View.VISIBLE) {
                    deleteCharacter(passwordField);
                }
                break;

            // Shift is ignored here.
            case Keyboard.KEYCODE_SHIFT: //-1
                break;

            // Space is appended to the email or password field only; on the mobile step it is
            // dropped.
            case 32:  // Space Bar
                if (emailFocusIndicator.getVisibility() == View.VISIBLE) {
                    setText(emailField, " ");
                } else if (passwordFocusIndicator.getVisibility() == View.VISIBLE) {
                    setText(passwordField, " ");
                }
                break;
            case 54319:
            case 54320:
            case 54321: // email domain keys: replace any typed domain with the key's label
                {
                    // Cuts the text at the last '@' before appending the key's label, so "ab@x"
                    // becomes "ab" plus the label. A '@' at index 0 is not cut, so "@x" just gets
                    // the label appended.
                    String emailFieldText = emailField.getText().toString();
                    int index = emailFieldText.lastIndexOf('@');
                    if (index > 0) {
                        emailFieldText = emailFieldText.substring(0, emailFieldText.lastIndexOf('@'));
                        emailField.setText(emailFieldText);
                    }
                    setText(emailField, primaryKey.label);
                }
                break;

            // This key code is ignored.
            case 123123:
                break;

            // Any other key appends its label to the field of the current step.
            default:
                if (emailFocusIndicator.getVisibility() == View.VISIBLE) {
                    setText(emailField, primaryKey.label);
                } else if (mobileNumberFocusIndicator.getVisibility() == View.VISIBLE) {
                    if ("viewlistfiretv".equalsIgnoreCase("moraandroidtv") || "viewlistfiretv".equalsIgnoreCase("morafiretv")) {
                        if (validateFieldsWithRegx(mobileNumberField.getText().toString(), primaryKey.codes[0])) {
                            setText(mobileNumberField, primaryKey.label);
                        }
                    } else {
                        setText(mobileNumberField, primaryKey.label);
                    }
                } else if (passwordFocusIndicator.getVisibility() == View.VISIBLE) {
                    setText(passwordField, primaryKey.label);
                }
        }
    }

    /**
     * Returns true for codes 48 to 57 and 7 to 16 and false for all others, so only those keys
     * would reach the mobile field on this path.
     */
    private boolean validateFieldsWithRegx(String label, int code) {
        if ( code == 48|| code == 49
                || code ==50 || code == 51 || code == 52 || code ==53 || code == 54 || code ==55 || code == 56 || code ==57 || code == 7 || code ==8 || code == 9 || code ==10|| code == 11 || code ==12|| code == 13 || code ==14|| code == 15 || code ==16) {
            return true;
        } else {
            return false;
        }

    }

    @SuppressLint("SetTextI18n")
    private void setText(TextView textView, CharSequence code) {
        textView.setText(textView.getText().toString() + code);
    }

    @SuppressLint("SetTextI18n")
    private void setText(EditText editText, CharSequence code) {
        editText.setText(editText.getText().toString() + code);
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

    /**
     * EditText version for the email field. The cursor is put back at the end even when nothing
     * was deleted.
     */
    private void deleteCharacter(EditText editText) {
        String text = editText.getText().toString();
        if (text.length() > 0) {
            editText.setText(text.substring(0, text.length() - 1));
        }
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mActivity!=null){
            PreferenceUtils.instance(mActivity).setStringPreference("pref_key_country_name", "");
            PreferenceUtils.instance(mActivity).setStringPreference("pref_key_country_code", "");
        }

    }
}

/*
 * Collects card payment details on a TV screen one field at a time through an on-screen keyboard,
 * then submits them and polls for the order result. The current step is not stored in a variable:
 * it is whichever indicator image is visible, plus cardExpirationMonthFieldFocused to tell month
 * from year. onKeyClick, isValidated and the button listener all test the indicators in the same
 * order, so the earliest visible one wins. The right button validates the current field and calls
 * moveFocusTo to advance, and the left button steps back or leaves. At the last step placeOrderId
 * sends the data, CheckOrderStatus starts transactionAction, and getOrderStatus ends the polling
 * on a final status or opens PaymentSuccessFragment.
 */
package com.dratatix.tvapp.ui.fragment.packages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.fragment.BaseFragment;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.UiUtils;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.Payment.PaymentManager;
import com.evberen.ottsdk.managers.Preferences.PreferenceManager;
import com.evberen.ottsdk.model.payments.OrderIdResponse;
import com.evberen.ottsdk.model.payments.OrderStatusResponse;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each keyboard helper built in setupFragment gets this fragment as its OnKeyClickListener, so key
 * presses on all four keyboards arrive in onKeyClick.
 */
public class PackagePaymentInfoFragment extends BaseFragment implements
        KeyboardHelper.OnKeyClickListener {

    /**
     * Names are 1 to 50 characters, each a word character (letter, digit, underscore) or a space,
     * matched against the whole text. "John Smith" passes; "O'Brien" fails on the apostrophe.
     */
    private static final String nameRegx = "[\\w ]{1,50}";
    /**
     * A card number must be 15 or 16 digits and nothing else, so "4111111111111111" (16 digits)
     * passes while a 14-digit entry fails. No checksum is computed.
     */
    private static final String cardRegx = "[\\d]{15,16}";
    /**
     * A CVV must be 3 or 4 digits, so "123" and "1234" pass and "12" fails.
     */
    private static final String cvvRegx = "[\\d]{3,4}";
    /**
     * A zip code must be 2 to 10 word characters with no spaces, so "12345" passes and "AB1 2CD"
     * fails. The space key can still append a space to the zip field, and the pattern then rejects
     * it.
     */
    private static final String zipRegx = "[\\w]{2,10}";
    /**
     * These are the step ids passed to moveFocusTo, numbered 1 to 7 in field order, and only their
     * distinctness matters. They are final fields with constant initializers, so they are
     * compile-time constants and can serve as case labels.
     */
    private final int REQUEST_FOCUS_TO_NAME_ON_CARD = 1;
    private final int REQUEST_FOCUS_TO_CARD_NUMBER = REQUEST_FOCUS_TO_NAME_ON_CARD + 1;
    private final int REQUEST_FOCUS_TO_EXPIRATION_MONTH = REQUEST_FOCUS_TO_CARD_NUMBER + 1;
    private final int REQUEST_FOCUS_TO_EXPIRATION_YEAR = REQUEST_FOCUS_TO_EXPIRATION_MONTH + 1;
    private final int REQUEST_FOCUS_TO_CVV = REQUEST_FOCUS_TO_EXPIRATION_YEAR + 1;
    private final int REQUEST_FOCUS_TO_ZIPCODE = REQUEST_FOCUS_TO_CVV + 1;
    private final int REQUEST_FOCUS_TO_ADDRESS = REQUEST_FOCUS_TO_ZIPCODE + 1;
    /**
     * Host activity captured in onAttach. setupFragment and setupUI read resources and create
     * keyboard helpers through it.
     */
    private Activity mActivity;
    private View view;
    /**
     * Each input has a label, a value TextView that onKeyClick fills instead of a system editor,
     * and an error text that isValidated shows and the button handlers hide. inputFieldHint is a
     * single prompt line that moveFocusTo rewrites for each step.
     */
    private TextView nameOnCardFieldLabel, cardNumberFieldLabel,
            expirationMonthFieldLabel, cvvFieldLabel,
            zipCodeFieldLabel, addressFieldLabel,
            inputFieldHint,
            nameOnCardField, cardNumberField, expirationMonthField,
            expirationYearField, cvvField, zipCodeField,
            addressField,
            nameOnCardErrorField, cardNumberErrorField,
            cardExpirationDateErrorField, cardCVVErrorField,
            zipCodErrorField, addressErrorField;
    /**
     * The visibility of these images is the step state. moveFocusTo makes the target step's
     * indicator VISIBLE, and either moveFocusTo or the button handler sets the previous one
     * INVISIBLE.
     */
    private AppCompatImageView nameOnCardIndicator, cardNumberIndicator, expirationDateIndicator,
            cvvIndicator, zipCodeIndicator, addressIndicator;
    private RelativeLayout keyboardLayout;
    private Button action_left, action_right;
    /**
     * Holds one keyboard at a time. Each moveFocusTo case removes all children and then adds the
     * keyboard suited to the new step.
     */
    private LinearLayout keyboardView;
    /**
     * The four keyboard grids are built once in setupFragment and reused by swapping them in and
     * out of keyboardView.
     */
    private RecyclerView qwertyKeyboard, monthKeyboard, yearKeyboard, numericKeyboard;
    /**
     * Label colours: white marks the current step's label and manatee marks the others.
     */
    private int COLOR_WHITE, COLOR_MANATEE;
    /**
     * Copied from the fragment arguments in onAttach. mPurchaseId, gateWay and currency go into
     * the order request; amount, package, currency and currency type are passed on to
     * PaymentSuccessFragment.
     */
    private String mPurchaseId;
    /**
     * Polling state shared by transactionAction and getOrderStatus. isTransactionDone stops the
     * next poll, transactionStatuCheckDuration counts the 10000 ms waits already scheduled against
     * Constants.TIME_OUT_DURATION, orderId is the order being polled, and handler queues the polls
     * so onDestroy can cancel them.
     */
    public boolean isTransactionDone = false;
    private long transactionStatuCheckDuration = 0;
    private String orderId = "";
    private final Handler handler = new Handler();
    private String gateWay = "";
    private String currency = "";
    private double selected_amount;
    private String selected_package;
    private String currencyType;

    /**
     * cardExpirationMonthFieldFocused splits the shared expiration step: it is true while the
     * month is entered and false for the year, and moveFocusTo sets it. When set, the two
     * visibility flags stop the CVV and zip steps from advancing to zip and address, change when
     * the order is placed, and addressFieldVisible also decides whether isValidated checks the
     * address.
     */
    private boolean cardExpirationMonthFieldFocused = false, zipCodeFieldVisible = false,
            addressFieldVisible = false;
    private ScrollView scroll_view_all;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are read before the view exists. Each lookup has its own try block, so a null
        // arguments bundle leaves that field at its default instead of crashing. A missing key
        // gives null for strings and 0.0 for the amount.
        mActivity = getActivity();
        Bundle bundle = getArguments();
        try {
            mPurchaseId = bundle.getString(Constants.PACKAGE_SELECTED_PURCHASE_ID);
        } catch (Exception e) {
        }
        try {
            gateWay = bundle.getString(Constants.PACKAGE_SELECTED_PAYMENT_GET_WAY_CODE);
        } catch (Exception e) {
        }
        try {
            currency = bundle.getString(Constants.PACKAGE_SELECTED_CURRENCY);
        } catch (Exception e) {
        }
        try {
            selected_amount = bundle.getDouble(Constants.PACKAGE_SELECTED_AMOUNT);
        } catch (Exception e) {
        }
        try {
            selected_package = bundle.getString(Constants.PACKAGE_SELECTED_ITEM);
        } catch (Exception e) {
        }
        try {
            currencyType = bundle.getString(Constants.PACKAGE_SELECTED_CURRENCY_TYPE);
        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroy() {
        // Drops any pending status poll so transactionAction cannot run after the fragment is
        // destroyed.
        handler.removeCallbacks(transactionAction);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onActivityCreated passes it to setupFragment.
        view = inflater.inflate(R.layout.us_fragment_package_payment_info, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here. setupFragment finds the views and builds the keyboards, setupUI
        // styles them and hides the progress shown just before, and setupListener wires the
        // buttons last, once every view field is set.
        setupFragment(view);
        showProgress(true);
        setupUI();
        setupListener();
    }

    private void setupFragment(View view) {
        initBasicViews(view);
        setOnKeyClickListener(this);
        Resources resources = getResources();
        scroll_view_all = view.findViewById(R.id.scroll_view_all);
        nameOnCardIndicator = view.findViewById(R.id.nameOnCardIndicator);
        cardNumberIndicator = view.findViewById(R.id.cardNumberIndicator);
        expirationDateIndicator = view.findViewById(R.id.expirationDateIndicator);
        cvvIndicator = view.findViewById(R.id.cvvIndicator);
        zipCodeIndicator = view.findViewById(R.id.zipCodeIndicator);
        addressIndicator = view.findViewById(R.id.addressIndicator);

        nameOnCardFieldLabel = view.findViewById(R.id.nameOnCardFieldLabel);
        cardNumberFieldLabel = view.findViewById(R.id.cardNumberFieldLabel);
        expirationMonthFieldLabel = view.findViewById(R.id.expirationMonthFieldLabel);
        cvvFieldLabel = view.findViewById(R.id.cvvFieldLabel);
        zipCodeFieldLabel = view.findViewById(R.id.zipCodeFieldLabel);
        addressFieldLabel = view.findViewById(R.id.addressFieldLabel);
        inputFieldHint = view.findViewById(R.id.inputFieldHint);

        nameOnCardField = view.findViewById(R.id.nameOnCardField);
        cardNumberField = view.findViewById(R.id.cardNumberField);
        expirationMonthField = view.findViewById(R.id.expirationMonthField);
        expirationYearField = view.findViewById(R.id.expirationYearField);
        cvvField = view.findViewById(R.id.cvvField);
        zipCodeField = view.findViewById(R.id.zipCodeField);
        addressField = view.findViewById(R.id.addressField);

        nameOnCardErrorField = view.findViewById(R.id.nameOnCardErrorField);
        cardNumberErrorField = view.findViewById(R.id.cardNumberErrorField);
        cardExpirationDateErrorField = view.findViewById(R.id.cardExpirationDateErrorField);
        cardCVVErrorField = view.findViewById(R.id.cardCVVErrorField);
        zipCodErrorField = view.findViewById(R.id.zipCodErrorField);
        addressErrorField = view.findViewById(R.id.addressErrorField);

        action_left = view.findViewById(R.id.action_left);
        action_right = view.findViewById(R.id.action_right);

        keyboardLayout = view.findViewById(R.id.keyboardLayout);
        keyboardLayout.setBackground(VectorDrawableCompat.create(resources,
                R.drawable.background_keyboard_container, null));

        keyboardView = view.findViewById(R.id.keyboardView);

        // A separate helper instance builds each keyboard, and all of them report to onKeyClick.
        // Only the qwerty grid is attached now because the screen starts on the name step.
        qwertyKeyboard = UiUtils.getKeyBoardHelperWithCustomKeyBoardColors(mActivity, this).requestKeyboard(2);
        monthKeyboard = UiUtils.getKeyBoardHelperWithCustomKeyBoardColors(mActivity, this).requestKeyboard(4);
        yearKeyboard = UiUtils.getKeyBoardHelperWithCustomKeyBoardColors(mActivity, this).requestKeyboard(5);
        numericKeyboard = UiUtils.getKeyBoardHelperWithCustomKeyBoardColors(mActivity, this).requestKeyboard(1);

        keyboardView.addView(qwertyKeyboard);

        COLOR_WHITE = resources.getColor(R.color.white);
        COLOR_MANATEE = resources.getColor(R.color.us_manatee);
    }

    private void setupUI() {
        // The keyboard gets focus through a Runnable posted with Constants.DEFAULT_WAIT_300 rather
        // than at once, so the request runs after the current setup pass. The same delayed request
        // follows every keyboard swap and validation error below.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                qwertyKeyboard.requestFocus();
            }
        }, Constants.DEFAULT_WAIT_300);
        action_left.setText(getString(R.string.action_cancel));
        // Both checks set the same height, so the keyboard container gets the fixed background
        // height whenever either optional field flag is clear.
        if (!zipCodeFieldVisible)
            ((RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams()).height = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_height);
        if (!addressFieldVisible)
            ((RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams()).height = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_height);
        // Sets up the name step's hint and white label directly, without calling moveFocusTo.
        inputFieldHint.setText(getString(R.string.enter_your_name_as_on_your_card));
        showProgress(false);
        // Makes the scroll container unable to take D-pad focus itself.
        scroll_view_all.setFocusable(false);
        nameOnCardFieldLabel.setTextColor(COLOR_WHITE);
        cardNumberFieldLabel.setTextColor(COLOR_MANATEE);
        expirationMonthFieldLabel.setTextColor(COLOR_MANATEE);
        cvvFieldLabel.setTextColor(COLOR_MANATEE);
        zipCodeFieldLabel.setTextColor(COLOR_MANATEE);
    }

    private void setupListener() {
        action_left.setOnClickListener(actionOnClickListener);
        action_right.setOnClickListener(actionOnClickListener);
        // Only action_right gets a key listener. Left makes action_left focusable again (the name
        // step disables it) and moves focus there, and right is consumed so focus stays on
        // action_right. Other keys and key-up events return false and get default handling.
        action_right.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT: {
                            action_left.setFocusable(true);
                            PackagePaymentInfoFragment.this.action_left.requestFocus();
                            return true;
                        }

                        case KeyEvent.KEYCODE_DPAD_RIGHT: {
                            action_right.setFocusable(true);

                            PackagePaymentInfoFragment.this.action_right.requestFocus();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Shared by both buttons and switched on the clicked view's id.
     */
    private View.OnClickListener actionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = (view.getId());
            switch (viewId) {
                case R.id.action_left:
                    // On the name step the left button leaves the screen through the activity's
                    // back handling. On any other step it moves back one field and resets the
                    // field background and indicator of the step being left. The final else covers
                    // the card-number step and returns to the name.
                    if (nameOnCardIndicator.getVisibility() == View.VISIBLE) {
                        getActivity().onBackPressed();
                    } else if (zipCodeIndicator.getVisibility() == View.VISIBLE) {
                        moveFocusTo(REQUEST_FOCUS_TO_CVV);
                        zipCodeField.setBackgroundResource
                                (R.drawable.text_field_background_normal);
                        zipCodeIndicator.setVisibility(View.INVISIBLE);
                        action_right.setText(getString(R.string.action_next));
                    } else if (cvvIndicator.getVisibility() == View.VISIBLE) {
                        moveFocusTo(REQUEST_FOCUS_TO_EXPIRATION_YEAR);
                        cvvIndicator.setVisibility(View.INVISIBLE);
                        cvvField.setBackgroundResource
                                (R.drawable.text_field_background_normal);
                        action_right.setText(getString(R.string.action_next));
                    } else if (expirationDateIndicator.getVisibility() == View.VISIBLE &&
                            !cardExpirationMonthFieldFocused) {
                        moveFocusTo(REQUEST_FOCUS_TO_EXPIRATION_MONTH);
                        expirationYearField.setBackgroundResource
                                (R.drawable.text_field_background_normal);
                    } else if (expirationDateIndicator.getVisibility() == View.VISIBLE &&
                            cardExpirationMonthFieldFocused) {
                        moveFocusTo(REQUEST_FOCUS_TO_CARD_NUMBER);
                        expirationDateIndicator.setVisibility(View.INVISIBLE);
                        expirationMonthField.setBackgroundResource
                                (R.drawable.text_field_background_normal);
                    } else if (zipCodeIndicator.getVisibility() == View.VISIBLE) {
                        moveFocusTo(REQUEST_FOCUS_TO_CVV);
                        zipCodeIndicator.setVisibility(View.INVISIBLE);
                        zipCodeField.setBackgroundResource(R.drawable.text_field_background_normal);
                        action_right.setText(getString(R.string.action_next));
                    } else if (addressIndicator.getVisibility() == View.VISIBLE) {
                        moveFocusTo(REQUEST_FOCUS_TO_ZIPCODE);
                        addressIndicator.setVisibility(View.INVISIBLE);
                        addressField.setBackgroundResource
                                (R.drawable.text_field_background_normal);
                        action_right.setText(getString(R.string.action_next));
                    } else {
                        moveFocusTo(REQUEST_FOCUS_TO_NAME_ON_CARD);
                        cardNumberIndicator.setVisibility(View.INVISIBLE);
                        cardNumberField.setBackgroundResource
                                (R.drawable.text_field_background_normal);
                    }
                    // Stepping back clears the error texts left by a failed validation.
                    nameOnCardErrorField.setVisibility(View.GONE);
                    cardNumberErrorField.setVisibility(View.GONE);
                    cardExpirationDateErrorField.setVisibility(View.GONE);
                    cardCVVErrorField.setVisibility(View.GONE);
                    zipCodErrorField.setVisibility(View.GONE);
                    break;
                case R.id.action_right:
                    // The right button acts only when the current field passes isValidated. On
                    // failure, isValidated has already shown the error and sent focus back to the
                    // keyboard.
                    if (isValidated()) {
                        // The confirm test comes first, so on the address step the order is placed
                        // instead of moving on. The remaining branches advance name, card number,
                        // month, year, CVV, zip and address in that order.
                        if ((addressIndicator.getVisibility() == View.VISIBLE && !addressFieldVisible)
                                || (zipCodeFieldVisible &&
                                addressIndicator.getVisibility() == View.VISIBLE)) {
                            placeOrderId();
                        } else if (nameOnCardIndicator.getVisibility() == View.VISIBLE) {
                            moveFocusTo(REQUEST_FOCUS_TO_CARD_NUMBER);
                            nameOnCardIndicator.setVisibility(View.INVISIBLE);
                            action_left.setText(getString(R.string.action_previous));
                            nameOnCardField.setBackgroundResource
                                    (R.drawable.text_field_background_normal);
                        } else if (cardNumberIndicator.getVisibility() == View.VISIBLE) {
                            moveFocusTo(REQUEST_FOCUS_TO_EXPIRATION_MONTH);
                            cardNumberIndicator.setVisibility(View.INVISIBLE);
                            cardNumberField.setBackgroundResource
                                    (R.drawable.text_field_background_normal);

                        } else if (expirationDateIndicator.getVisibility() == View.VISIBLE &&
                                cardExpirationMonthFieldFocused) {
                            moveFocusTo(REQUEST_FOCUS_TO_EXPIRATION_YEAR);
                            expirationMonthField.setBackgroundResource
                                    (R.drawable.text_field_background_normal);
                        } else if (cvvIndicator.getVisibility() == View.VISIBLE
                                && !zipCodeFieldVisible) {
                            moveFocusTo(REQUEST_FOCUS_TO_ZIPCODE);
                        } else if (zipCodeIndicator.getVisibility() == View.VISIBLE
                                && !addressFieldVisible) {
                            moveFocusTo(REQUEST_FOCUS_TO_ADDRESS);
                        } else {
                            moveFocusTo(REQUEST_FOCUS_TO_CVV);
                            expirationDateIndicator.setVisibility(View.INVISIBLE);
                            expirationYearField.setBackgroundResource
                                    (R.drawable.text_field_background_normal);
                        }
                    }
                    break;
            }
        }
    };

    @SuppressLint("SetTextI18n")
    private boolean isValidated() {
        if (nameOnCardIndicator.getVisibility() == View.VISIBLE) {
            if (nameOnCardField.getText().length() < 1) {
                nameOnCardField.setBackgroundResource
                        (R.drawable.text_field_background_error);
                nameOnCardErrorField.setText
                        (R.string.please_enter_your_name_on_card);
                nameOnCardErrorField.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        qwertyKeyboard.requestFocus();
                    }
                }, Constants.DEFAULT_WAIT_300);
                return false;
            }

            if (!validateFieldsWithRegx(nameOnCardField.getText().toString(), nameRegx)) {
                nameOnCardField.setBackgroundResource
                        (R.drawable.text_field_background_error);
                nameOnCardErrorField.setText
                        (R.string.please_enter_valid_name);
                nameOnCardErrorField.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        qwertyKeyboard.requestFocus();
                    }
                }, Constants.DEFAULT_WAIT_300);
                return false;
            }
        } else if (cardNumberIndicator.getVisibility() == View.VISIBLE) {
            if (cardNumberField.getText().length() < 1) {
                cardNumberField.setBackgroundResource
                        (R.drawable.text_field_background_error);
                cardNumberErrorField.setText
                        (R.string.please_enter_your_card_number);
                cardNumberErrorField.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        numericKeyboard.requestFocus();
                    }
                }, Constants.DEFAULT_WAIT_300);
                return false;
            }

            if (!validateFieldsWithRegx(cardNumberField.getText().toString(), cardRegx)) {
                cardNumberField.setBackgroundResource
                        (R.drawable.text_field_background_error);
                cardNumberErrorField.setText
                        (R.string.please_enter_valid_card_number);
                cardNumberErrorField.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        numericKeyboard.requestFocus();
                    }
                }, Constants.DEFAULT_WAIT_300);
                return false;
            }
        } else if (expirationDateIndicator.getVisibility() == View.VISIBLE) {
            // Month and year are only checked for being non-empty, because onKeyClick replaces
            // each with a single key label instead of appending. cardExpirationMonthFieldFocused
            // decides which of the two is checked.
            if (cardExpirationMonthFieldFocused && expirationMonthField.getText().length() < 1) {
                expirationMonthField.setBackgroundResource
                        (R.drawable.text_field_background_error);
                cardExpirationDateErrorField.setText("Please enter your card expiration month");
                cardExpirationDateErrorField.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        monthKeyboard.requestFocus();
                    }
                }, Constants.DEFAULT_WAIT_300);
                return false;
            } else if (!cardExpirationMonthFieldFocused && expirationYearField.getText().length() < 1) {
                expirationYearField.setBackgroundResource
                        (R.drawable.text_field_background_error);
                cardExpirationDateErrorField.setText("Please enter your card expiration year");
                cardExpirationDateErrorField.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        yearKeyboard.requestFocus();
                    }
                }, Constants.DEFAULT_WAIT_300);
                return false;
            }
        } else if (cvvIndicator.getVisibility() == View.VISIBLE) {
            if (cvvField.getText().length() < 1) {
                cvvField.setBackgroundResource
                        (R.drawable.text_field_background_error);
                cardCVVErrorField.setText("Please enter your CVV");
                cardCVVErrorField.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        numericKeyboard.requestFocus();
                    }
                }, Constants.DEFAULT_WAIT_300);
                return false;
            }
            if (!validateFieldsWithRegx(cvvField.getText().toString(), cvvRegx)) {
                cvvField.setBackgroundResource
                        (R.drawable.text_field_background_error);
                cardCVVErrorField.setText("Please enter a valid CVV");
                cardCVVErrorField.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        numericKeyboard.requestFocus();
                    }
                }, Constants.DEFAULT_WAIT_300);
                return false;
            }
        } else if (zipCodeIndicator.getVisibility() == View.VISIBLE) {
            if (zipCodeField.getText().length() < 1) {
                zipCodeField.setBackgroundResource
                        (R.drawable.text_field_background_error);
                zipCodErrorField.setText("Please enter your zip code");
                zipCodErrorField.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        qwertyKeyboard.requestFocus();
                    }
                }, Constants.DEFAULT_WAIT_300);
                return false;
            }
            if (!validateFieldsWithRegx(zipCodeField.getText().toString(), zipRegx)) {
                zipCodeField.setBackgroundResource
                        (R.drawable.text_field_background_error);
                zipCodErrorField.setText("Please enter a valid zip code");
                zipCodErrorField.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        qwertyKeyboard.requestFocus();
                    }
                }, Constants.DEFAULT_WAIT_300);
                return false;
            }
        } else if (addressFieldVisible) {
            if (addressIndicator.getVisibility() == View.VISIBLE &&
                    addressField.getText().length() < 1) {
                addressField.setBackgroundResource
                        (R.drawable.text_field_background_error);
                addressErrorField.setText("Please enter your address");
                addressErrorField.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        qwertyKeyboard.requestFocus();
                    }
                }, Constants.DEFAULT_WAIT_300);
                return false;
            }
        }
        // Reached when the current step passed or matched no branch. All six error texts are
        // hidden before returning true.
        nameOnCardErrorField.setVisibility(View.GONE);
        cardNumberErrorField.setVisibility(View.GONE);
        cardExpirationDateErrorField.setVisibility(View.GONE);
        cardCVVErrorField.setVisibility(View.GONE);
        zipCodErrorField.setVisibility(View.GONE);
        addressErrorField.setVisibility(View.GONE);
        return true;
    }

    /**
     * Matcher.matches needs the whole value to fit the pattern, so "4111 1111 1111 1111" fails
     * cardRegx even though it holds 16 digits. The pattern is compiled again on each call.
     */
    private boolean validateFieldsWithRegx(String value, String regx) {
        return Pattern.compile(regx)
                .matcher(value)
                .matches();
    }

    // Accepts the character codes '0'..'9' and the KeyEvent digit key codes
    private boolean validateFieldsWithRegx(String value, int keyCode) {
        // The value argument is not read; only the key code decides, so this filters a single key
        // press before it is appended. Code 55 and KeyEvent.KEYCODE_7 both pass, while any letter
        // key's code fails.
        if ((keyCode != 48 &&
                keyCode != 49 &&
                keyCode != 50 &&
                keyCode != 51 &&
                keyCode != 52 &&
                keyCode != 53 &&
                keyCode != 54 &&
                keyCode != 55 &&
                keyCode != 56 &&
                keyCode != 57) && (
                keyCode != KeyEvent.KEYCODE_1 &&
                        keyCode != KeyEvent.KEYCODE_2 &&
                        keyCode != KeyEvent.KEYCODE_3 &&
                        keyCode != KeyEvent.KEYCODE_4 &&
                        keyCode != KeyEvent.KEYCODE_5 &&
                        keyCode != KeyEvent.KEYCODE_6 &&
                        keyCode != KeyEvent.KEYCODE_7 &&
                        keyCode != KeyEvent.KEYCODE_8 &&
                        keyCode != KeyEvent.KEYCODE_9 &&
                        keyCode != KeyEvent.KEYCODE_0
        )) {
            return false;
        }
        return true;
    }

    /**
     * Makes focusTo the current step. It shows that step's indicator and focused background, swaps
     * in its keyboard, rewrites the hint, colours its label white and the others manatee, and
     * focuses the keyboard after the delay. Only the address and zip cases also clear the previous
     * step's indicator; callers clear it for the other moves, so normally one indicator is left
     * visible. An id matching no case changes nothing.
     */
    private void moveFocusTo(int focusTo) {
        switch (focusTo) {
            case REQUEST_FOCUS_TO_ADDRESS:
                zipCodeIndicator.setVisibility(View.INVISIBLE);
                zipCodeField.setBackgroundResource
                        (R.drawable.text_field_background_normal);
                keyboardView.removeAllViews();
                keyboardView.addView(qwertyKeyboard);
                addressField.setBackgroundResource
                        (R.drawable.text_field_background_focused);
                addressIndicator.setVisibility(View.VISIBLE);
                inputFieldHint.setText(getString(R.string.enter_your_address));
                // The right button becomes the confirm action only when addressFieldVisible is
                // clear, in step with the first half of the order condition in the click handler.
                if (!addressFieldVisible) {
                    action_right.setText(getString(R.string.confirm));
                }
                nameOnCardFieldLabel.setTextColor(COLOR_MANATEE);
                cardNumberFieldLabel.setTextColor(COLOR_MANATEE);
                expirationMonthFieldLabel.setTextColor(COLOR_MANATEE);
                addressFieldLabel.setTextColor(COLOR_WHITE);
                cvvFieldLabel.setTextColor(COLOR_MANATEE);
                zipCodeFieldLabel.setTextColor(COLOR_MANATEE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        qwertyKeyboard.requestFocus();
                    }
                }, Constants.DEFAULT_WAIT_300);
                break;

            case REQUEST_FOCUS_TO_ZIPCODE:
                zipCodeIndicator.setVisibility(View.VISIBLE);
                zipCodeField.setBackgroundResource
                        (R.drawable.text_field_background_focused);
                keyboardView.removeAllViews();
                keyboardView.addView(qwertyKeyboard);
                cvvIndicator.setVisibility(View.INVISIBLE);
                cvvField.setBackgroundResource
                        (R.drawable.text_field_background_normal);
                action_right.setText(getString(R.string.action_next));
                inputFieldHint.setText(getString(R.string.enter_your_zip_code));
                nameOnCardFieldLabel.setTextColor(COLOR_MANATEE);
                cardNumberFieldLabel.setTextColor(COLOR_MANATEE);
                expirationMonthFieldLabel.setTextColor(COLOR_MANATEE);
                cvvFieldLabel.setTextColor(COLOR_MANATEE);
                zipCodeFieldLabel.setTextColor(COLOR_WHITE);
                addressFieldLabel.setTextColor(COLOR_MANATEE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        qwertyKeyboard.requestFocus();
                    }
                }, Constants.DEFAULT_WAIT_300);
                break;

            case REQUEST_FOCUS_TO_NAME_ON_CARD:
                nameOnCardIndicator.setVisibility(View.VISIBLE);
                nameOnCardField.setBackgroundResource
                        (R.drawable.text_field_background_focused);
                keyboardView.removeAllViews();
                keyboardView.addView(qwertyKeyboard);
                // Back on the first step, the left button reads Cancel again and is made
                // unfocusable, with focus parked on action_right. Pressing left on action_right
                // makes it focusable again.
                action_left.setText(getString(R.string.action_cancel));
                action_right.requestFocus();
                action_left.setFocusable(false);

                inputFieldHint.setText(getString(R.string.enter_your_name_as_on_your_card));
                nameOnCardFieldLabel.setTextColor(COLOR_WHITE);
                cardNumberFieldLabel.setTextColor(COLOR_MANATEE);
                expirationMonthFieldLabel.setTextColor(COLOR_MANATEE);
                cvvFieldLabel.setTextColor(COLOR_MANATEE);
                zipCodeFieldLabel.setTextColor(COLOR_MANATEE);
                addressFieldLabel.setTextColor(COLOR_MANATEE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        qwertyKeyboard.requestFocus();
                    }
                }, Constants.DEFAULT_WAIT_300);
                break;

            case REQUEST_FOCUS_TO_CARD_NUMBER:
                cardNumberIndicator.setVisibility(View.VISIBLE);
                cardNumberField.setBackgroundResource
                        (R.drawable.text_field_background_focused);
                inputFieldHint.setText(getString(R.string.enter_your_card_number));
                keyboardView.removeAllViews();
                keyboardView.addView(numericKeyboard);
                // Leaving the name step restores the left button's focusability, which the name
                // case removes.
                action_left.setFocusable(true);

                nameOnCardFieldLabel.setTextColor(COLOR_MANATEE);
                cardNumberFieldLabel.setTextColor(COLOR_WHITE);
                expirationMonthFieldLabel.setTextColor(COLOR_MANATEE);
                cvvFieldLabel.setTextColor(COLOR_MANATEE);
                zipCodeFieldLabel.setTextColor(COLOR_MANATEE);
                addressFieldLabel.setTextColor(COLOR_MANATEE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        numericKeyboard.requestFocus();
                    }
                }, Constants.DEFAULT_WAIT_300);
                break;

            case REQUEST_FOCUS_TO_EXPIRATION_MONTH:
                expirationDateIndicator.setVisibility(View.VISIBLE);
                expirationMonthField.setBackgroundResource
                        (R.drawable.text_field_background_focused);
                keyboardView.removeAllViews();
                keyboardView.addView(monthKeyboard);
                inputFieldHint.setText(getString(R.string.enter_your_card_expiration_month));
                // Marks the month half of the shared expiration step. onKeyClick, isValidated and
                // both button handlers read this flag to choose month or year.
                cardExpirationMonthFieldFocused = true;

                nameOnCardFieldLabel.setTextColor(COLOR_MANATEE);
                cardNumberFieldLabel.setTextColor(COLOR_MANATEE);
                expirationMonthFieldLabel.setTextColor(COLOR_WHITE);
                cvvFieldLabel.setTextColor(COLOR_MANATEE);
                zipCodeFieldLabel.setTextColor(COLOR_MANATEE);
                addressFieldLabel.setTextColor(COLOR_MANATEE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        monthKeyboard.requestFocus();
                    }
                }, Constants.DEFAULT_WAIT_300);
                break;

            case REQUEST_FOCUS_TO_EXPIRATION_YEAR:
                expirationDateIndicator.setVisibility(View.VISIBLE);
                expirationYearField.setBackgroundResource
                        (R.drawable.text_field_background_focused);
                keyboardView.removeAllViews();
                keyboardView.addView(yearKeyboard);
                inputFieldHint.setText(getString(R.string.enter_your_card_expiration_year));
                // Year half of the same step. The label stays white because month and year share
                // expirationMonthFieldLabel.
                cardExpirationMonthFieldFocused = false;

                nameOnCardFieldLabel.setTextColor(COLOR_MANATEE);
                cardNumberFieldLabel.setTextColor(COLOR_MANATEE);
                expirationMonthFieldLabel.setTextColor(COLOR_WHITE);
                cvvFieldLabel.setTextColor(COLOR_MANATEE);
                zipCodeFieldLabel.setTextColor(COLOR_MANATEE);
                addressFieldLabel.setTextColor(COLOR_MANATEE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        yearKeyboard.requestFocus();
                    }
                }, Constants.DEFAULT_WAIT_300);
                break;

            case REQUEST_FOCUS_TO_CVV:
                cvvIndicator.setVisibility(View.VISIBLE);
                cvvField.setBackgroundResource
                        (R.drawable.text_field_background_focused);
                keyboardView.removeAllViews();
                keyboardView.addView(numericKeyboard);
                inputFieldHint.setText(getString(R.string.enter_your_card_cvv));
                // Resets the right button to Next, so arriving here never leaves the confirm text
                // on it.
                action_right.setText(getString(R.string.action_next));

                nameOnCardFieldLabel.setTextColor(COLOR_MANATEE);
                cardNumberFieldLabel.setTextColor(COLOR_MANATEE);
                expirationMonthFieldLabel.setTextColor(COLOR_MANATEE);
                cvvFieldLabel.setTextColor(COLOR_WHITE);
                zipCodeFieldLabel.setTextColor(COLOR_MANATEE);
                addressFieldLabel.setTextColor(COLOR_MANATEE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        numericKeyboard.requestFocus();
                    }
                }, Constants.DEFAULT_WAIT_300);
                break;
        }
    }

    @Override
    public void onKeyClick(Keyboard.Key key) {
        switch (key.codes[0]) {
            case Keyboard.KEYCODE_SHIFT:
                break;
            case Keyboard.KEYCODE_DELETE:
                if (nameOnCardIndicator.getVisibility() == View.VISIBLE) {
                    deleteCharacter(nameOnCardField);
                } else if (cardNumberIndicator.getVisibility() == View.VISIBLE) {
                    deleteCharacter(cardNumberField);
                } else if (expirationDateIndicator.getVisibility() == View.VISIBLE) {
                    if (cardExpirationMonthFieldFocused) {
                        deleteCharacter(expirationMonthField);
                    } else {
                        deleteCharacter(expirationYearField);
                    }
                } else if (cvvIndicator.getVisibility() == View.VISIBLE) {
                    deleteCharacter(cvvField);
                } else if (zipCodeIndicator.getVisibility() == View.VISIBLE) {
                    deleteCharacter(zipCodeField);
                } else if (addressIndicator.getVisibility() == View.VISIBLE) {
                    deleteCharacter(addressField);
                }
                break;
            // A space is never added to the card, expiration or CVV fields. In the zip field it is
            // appended but later fails zipRegx.
            case 32:
                if (nameOnCardIndicator.getVisibility() == View.VISIBLE) {
                    setText(nameOnCardField, " ");
                } else if (zipCodeIndicator.getVisibility() == View.VISIBLE) {
                    setText(zipCodeField, " ");
                } else if (addressIndicator.getVisibility() == View.VISIBLE) {
                    setText(addressField, " ");
                }
                break;
            case 123123:
                break;
            // The key's label, not its code, is what goes into the field.
            default:
                if (nameOnCardIndicator.getVisibility() == View.VISIBLE) {
                    setText(nameOnCardField, key.label);
                } else if (cardNumberIndicator.getVisibility() == View.VISIBLE) {
                    // Some build variants accept digit keys only
                    if (("viewlistfiretv".equalsIgnoreCase("moraandroidtv") || "viewlistfiretv".equalsIgnoreCase("morafiretv"))) {

                        if (validateFieldsWithRegx(cardNumberField.getText().toString(), key.codes[0])) {
                            setText(cardNumberField, key.label);
                        }
                    } else {
                        setText(cardNumberField, key.label);
                    }
                } else if (expirationDateIndicator.getVisibility() == View.VISIBLE) {
                    // Month and year hold a single choice, so the field is cleared before
                    // appending and each press replaces the previous value. The month tag takes
                    // key.text.
                    if (cardExpirationMonthFieldFocused) {
                        expirationMonthField.setText("");
                        setText(expirationMonthField, key.label);
                        expirationMonthField.setTag(key.text);
                    } else {
                        // The year tag keeps the last two characters of the label, so a "2027" key
                        // gives the tag "27".
                        expirationYearField.setText("");
                        setText(expirationYearField, key.label);
                        expirationYearField.setTag(key.label.subSequence
                                (key.label.length() - 2, key.label.length()));
                    }
                } else if (cvvIndicator.getVisibility() == View.VISIBLE) {
                    // Same conditional digit filter as for the card number.
                    if (("viewlistfiretv".equalsIgnoreCase("moraandroidtv") || "viewlistfiretv".equalsIgnoreCase("morafiretv"))) {

                        if (validateFieldsWithRegx(cvvField.getText().toString(), key.codes[0])) {
                            setText(cvvField, key.label);
                        }

                    } else {
                        setText(cvvField, key.label);
                    }
                } else if (zipCodeIndicator.getVisibility() == View.VISIBLE) {
                    setText(zipCodeField, key.label);
                } else if (addressIndicator.getVisibility() == View.VISIBLE) {
                    setText(addressField, key.label);
                }
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    private void setText(TextView textView, CharSequence text) {
        textView.setText(textView.getText().toString() + text);

    }

    /**
     * Backspace for a TextView. On empty text it does nothing, so substring never gets a negative
     * end.
     */
    private void deleteCharacter(TextView textView) {
        String text = textView.getText().toString();
        if (text.length() > 0) {
            textView.setText(text.substring(0, text.length() - 1));
        }
    }

    /**
     * Builds the order request from the collected fields and sends it through the SDK's payment
     * manager; the returned order id starts the status polling. Progress is shown before the call
     * and hidden on failure; on success it stays up while polling runs.
     */
    private void placeOrderId() {
        showProgress(true);
        JSONObject jsonBody = new JSONObject();
        OttSDK ott = OttSDK.getInstance();
        PreferenceManager preferenceManager = ott.getPreferenceManager();
        try {
            // The request carries the entered card number and CVV text along with the package id,
            // gateway and currency from the arguments.
            jsonBody.put("packages", mPurchaseId);
            jsonBody.put("gateway", gateWay);
            jsonBody.put("cvv", cvvField.getText().toString());
            jsonBody.put("card_number", cardNumberField.getText().toString());
            // Expiration is sent as MM/YY: getMonth turns the month label into two digits and the
            // year keeps its last two characters, so "Dec" and "2027" become "12/27". This needs
            // the year text to have at least two characters.
            String rawExpirationYear = expirationYearField.getText().toString();
            String expirationYear = rawExpirationYear.substring(rawExpirationYear.length() - 2);
            jsonBody.put("expiration_date", getMonth(expirationMonthField.getText().toString()) +
                    "/" + expirationYear);
            jsonBody.put("currency", currency);
            jsonBody.put("address", addressField.getText().toString());
            jsonBody.put("first_name", nameOnCardField.getText().toString());
            jsonBody.put("last_name", nameOnCardField.getText().toString());
            jsonBody.put("zip_code", zipCodeField.getText());

            // Country and city come from the SDK's stored IP information and are added only when
            // present and non-empty.
            if (preferenceManager != null && preferenceManager.getIpInfo() != null) {
                String country = preferenceManager.getIpInfo().getCountryCode();
                if (country != null && !country.isEmpty())
                    jsonBody.put("country", country);
                String city = preferenceManager.getIpInfo().getCity();
                if (city != null && !city.isEmpty())
                    jsonBody.put("city", city);
            }
        } catch (JSONException e) {
        }
        ott.getPaymentManager().getEncryptedOrderId(jsonBody,
                new PaymentManager.PaymentCallback<OrderIdResponse>() {
                    @Override
                    public void onSuccess(OrderIdResponse orderIdResponse) {
                        // The order id from a non-null response is handed to CheckOrderStatus,
                        // which starts polling.
                        if (orderIdResponse != null) {
                            CheckOrderStatus(orderIdResponse.getOrderId());
                        }
                    }

                    @Override
                    public void onFailure(com.evberen.ottsdk.model.Error error) {
                        // If the order cannot be created, progress is hidden and the SDK's error
                        // message is shown; no polling starts.
                        showProgress(false);
                        Toast.makeText(getActivity(), error.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    private String getCardType(String cardNumber) {
        if (cardNumber == null || cardNumber.length() < 13) {
            return "";
        }
        String card = cardNumber.substring(0, 4);
        if (Pattern.compile("^4.*")
                .matcher(card)
                .matches()) {
            return "visa";
        } else if (Pattern.compile("^5[1-5].*")
                .matcher(card)
                .matches()) {
            return "mastercard";
        } else if (Pattern.compile("^3[47].*")
                .matcher(card)
                .matches()) {
            return "amex";
        } else if (Pattern.compile("^(6011|622(12[6-9]|1[3-9][0-9]|[2-8][0-9]{2}|9[0-1]" +
                "[0-9]|92[0-5]|64[4-9])|65).*")
                .matcher(card)
                .matches()) {
            return "discover";
        } else if (Pattern.compile("^36.*")
                .matcher(card)
                .matches()) {
            return "diners";
        } else if (Pattern.compile("^30[0-5].*")
                .matcher(card)
                .matches()) {
            return "diners - darte blanche";
        } else if (Pattern.compile("^35(2[89]|[3-8][0-9]).*")
                .matcher(card)
                .matches()) {
            return "jcb";
        } else if (Pattern.compile("^(4026|417500|4508|4844|491(3|7)).*")
                .matcher(card)
                .matches()) {
            return "visa electron";
        } else {
            return "";
        }

    }

    /**
     * Starts polling for orderId. It resets the elapsed count and the done flag, then schedules
     * the first transactionAction run after 1000 ms. A null or empty id returns at once and
     * schedules nothing.
     */
    public void CheckOrderStatus(String orderId) {
        if (orderId == null || orderId.length() < 1) {
            return;
        }
        transactionStatuCheckDuration = 0;
        isTransactionDone = false;
        this.orderId = orderId;
        handler.postDelayed(transactionAction, 1000);

    }

    /**
     * One poll step that re-posts itself every 10000 ms. While not done and under
     * Constants.TIME_OUT_DURATION, each run sends one status request and adds 10000 to the elapsed
     * count. Once done or at the limit it stops, and only reaching the limit shows the timeout
     * message. With a limit of 30000, requests go out about 1 s, 11 s and 21 s after
     * CheckOrderStatus, and the run at 31 s reports the timeout.
     */
    public final Runnable transactionAction = new Runnable() {
        @Override
        public void run() {
            // If the fragment is no longer attached, polling is marked done, progress is hidden
            // and further runs are cancelled.
            if (getActivity() == null) {
                isTransactionDone = true;
                showProgress(false);
                handler.removeCallbacks(this);
                return;
            }

            if (!isTransactionDone && transactionStatuCheckDuration < Constants.TIME_OUT_DURATION) {
                getOrderStatus(orderId);
                transactionStatuCheckDuration += 10000;
                handler.postDelayed(this, 10000);

            } else {
                // The flag is cleared before deciding and set again only for a timeout.
                isTransactionDone = false;
                handler.removeCallbacks(this);
                if (transactionStatuCheckDuration >= Constants.TIME_OUT_DURATION) {
                    isTransactionDone = true;
                    showProgress(false);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.error_payment_time_out, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    /**
     * Asks the SDK for one order's status; the reply decides whether transactionAction keeps
     * polling. S opens PaymentSuccessFragment, P keeps polling and shows the server message, and F
     * stops with the message. Any other status matches no case and leaves polling running.
     */
    private void getOrderStatus(String orderIdValue) {
        showProgress(true);
        OttSDK.getInstance().getPaymentManager().getOrderStatus(orderIdValue,
                new PaymentManager.PaymentCallback<OrderStatusResponse>() {

                    @Override
                    public void onSuccess(OrderStatusResponse orderStatusResponse) {
                        // If the fragment was detached while the request was in flight, polling
                        // ends without showing anything.
                        if (getActivity() == null) {
                            isTransactionDone = true;
                            showProgress(false);
                            handler.removeCallbacks(transactionAction);
                            return;
                        }
                        // The status is upper-cased before comparing, so "s" and "S" are treated
                        // alike.
                        switch (orderStatusResponse.getStatus().toUpperCase()) {
                            case "S":
                                isTransactionDone = true;
                                showProgress(false);
                                handler.removeCallbacks(transactionAction);
                                // The success screen is added over this fragment in
                                // R.id.main_browse_fragment and put on the back stack. It receives
                                // the package, amount, currency and currency type read in
                                // onAttach.
                                PaymentSuccessFragment successFragment = new PaymentSuccessFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString(Constants.PACKAGE_SELECTED_ITEM,
                                        selected_package);
                                bundle.putString(Constants.PACKAGE_SELECTED_CURRENCY_TYPE,
                                        currencyType);
                                bundle.putDouble(Constants.PACKAGE_SELECTED_AMOUNT,
                                        selected_amount);
                                bundle.putString(Constants.PACKAGE_SELECTED_CURRENCY,
                                        currency);
                                successFragment.setArguments(bundle);
                                getActivity().getSupportFragmentManager().beginTransaction().add
                                        (R.id.main_browse_fragment,
                                                successFragment, "package_payment_subscription_success_fragment")
                                        .addToBackStack("package_payment_subscription_success_fragment").commit();
                                break;
                            // Pending: the flag stays false, so the already scheduled
                            // transactionAction run polls again, and the server message is shown
                            // on each pending reply.
                            case "P":
                                isTransactionDone = false;
                                Toast.makeText(getActivity(), orderStatusResponse.getMessage(), Toast.LENGTH_LONG).show();
                                break;
                            // Failure reported by the server ends polling, hides progress and
                            // shows the server's message.
                            case "F":
                                showProgress(false);
                                isTransactionDone = true;
                                handler.removeCallbacks(transactionAction);
                                Toast.makeText(
                                        getActivity(),
                                        orderStatusResponse.getMessage(), Toast.LENGTH_LONG).show();
                                break;
                        }

                    }

                    @Override
                    public void onFailure(com.evberen.ottsdk.model.Error error) {
                        showProgress(false);
                        isTransactionDone = true;
                        if (getActivity() == null) {
                            isTransactionDone = true;
                            handler.removeCallbacks(transactionAction);
                            return;
                        }
                        Toast.makeText(getActivity(), R.string.sry_transaction_failed, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Maps a month name to its two-digit number by its first three letters, case-sensitively:
     * "Dec" or "December" gives "12". Any other text, including empty or "dec", gives "", and the
     * date is then sent as "/YY".
     */
    private String getMonth(String month) {
        if (month.startsWith("Jan")) {
            return "01";
        } else if (month.startsWith("Feb")) {
            return "02";
        } else if (month.startsWith("Mar")) {
            return "03";
        } else if (month.startsWith("Apr")) {
            return "04";
        } else if (month.startsWith("May")) {
            return "05";
        } else if (month.startsWith("Jun")) {
            return "06";
        } else if (month.startsWith("Jul")) {
            return "07";
        } else if (month.startsWith("Aug")) {
            return "08";
        } else if (month.startsWith("Sep")) {
            return "09";
        } else if (month.startsWith("Oct")) {
            return "10";
        } else if (month.startsWith("Nov")) {
            return "11";
        } else if (month.startsWith("Dec")) {
            return "12";
        }
        return "";
    }

    private void setDummyData() {
        nameOnCardField.setText("xyz");
        cardNumberField.setText("4111111111111111");
        expirationMonthField.setText("Dec");
        expirationYearField.setText("2021");
        cvvField.setText("123");
        zipCodeField.setText("12345");
        addressField.setText("221 sample road testville");
        cardNumberIndicator.setVisibility(View.INVISIBLE);
        cardNumberField.setBackgroundResource
                (R.drawable.text_field_background_normal);
        moveFocusTo(REQUEST_FOCUS_TO_ADDRESS);
    }
}

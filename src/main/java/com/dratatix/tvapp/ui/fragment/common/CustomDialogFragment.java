/*
 * Builds and shows the app's modal dialogs from one DialogFragment. A caller passes a DialogType,
 * an optional map of string-keyed options and a listener to newInstance, and onCreateDialog
 * switches on the type to a private builder. That builder inflates a layout in the full-screen
 * style, fills it from the map and wires its buttons. The type travels in the fragment arguments,
 * while the map and listener sit in static fields that every instance reads. Most button handlers
 * pass the pressed Button to the listener's onButtonClicked and then close the dialog, and
 * onDismiss stops any countdown and calls the listener's onDismiss.
 */
package com.dratatix.tvapp.ui.fragment.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.enums.DialogType;
import com.dratatix.tvapp.enums.ScreenType;
import com.dratatix.tvapp.ui.interfaces.DialogListener;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;
import com.evberen.ottsdk.OttSDK;

import java.util.HashMap;

/**
 * Instances must come from newInstance: onAttach reads the type from the arguments Bundle, and in
 * this class only newInstance sets that Bundle.
 */
public class CustomDialogFragment extends DialogFragment {

    /**
     * Holds the most recently built Dialog. Every builder overwrites it and button handlers close
     * it through this field. onCreateDialog returns it unchanged when the type has no case.
     */
    private Dialog dialog;
    /**
     * Host activity, captured in onAttach(Context). Builders use it for Glide requests, resources,
     * display metrics and navigation, so they rely on onAttach running before onCreateDialog,
     * which the fragment lifecycle guarantees.
     */
    private FragmentActivity mActivity;
    /**
     * Read from the arguments in onAttach. A null value here makes the switch in onCreateDialog
     * throw NullPointerException.
     */
    private DialogType dialogType;
    /**
     * Static, so all instances share it: each newInstance call replaces it, and any dialog still
     * open then reports clicks and dismissals to the newest listener. It is not stored in the
     * arguments, so a fragment the framework recreates sees whatever value the class holds at that
     * moment. Every use is null-checked, so a null value just skips the callbacks.
     */
    static DialogListener mListener;
    /**
     * Raw options map, static like mListener and replaced on each newInstance call. Builders look
     * up fixed string keys and cast values to String or CharSequence, so a value of another type
     * throws ClassCastException. Flag values are compared as text, such as "true".
     */
    private static HashMap inputHashMap;
    /**
     * Only the player interaction builder creates this timer. onDismiss and that dialog's two
     * button handlers cancel it, so onFinish cannot report a click after the dialog has closed.
     */
    private CountDownTimer countDownTimer;

    /**
     * The type goes into the arguments Bundle as a Serializable so it survives fragment
     * recreation. The input map and listener go straight into the static fields, before the
     * fragment is ever shown. A null input is allowed: each builder that reads the map checks for
     * null and otherwise keeps the layout's own text.
     */
    public static CustomDialogFragment newInstance(DialogType type, HashMap input, DialogListener listener) {
        CustomDialogFragment f = new CustomDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(Constants.DIALOG_TYPE, type);

        inputHashMap = input;
        mListener = listener;
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Captured here so the builders can use the activity without calling getActivity() each
        // time; while attached, both refer to the same object.
        mActivity = getActivity();
        // getArguments() is null unless the fragment came from newInstance, and in that case this
        // line throws NullPointerException.
        dialogType = (DialogType) getArguments().getSerializable(Constants.DIALOG_TYPE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The Dialog made by the superclass is discarded; each case below builds its own.
        super.onCreateDialog(savedInstanceState);
        // Switching on a null dialogType throws NullPointerException. The sign-in failure and
        // subscription-needed types share one builder, which tells them apart by the
        // dialog_error_code map entry rather than by the type.
        switch (dialogType) {
            case DIALOG_ALERT_MESSAGE:
                return alertMessageDialog();
            case DIALOG_PAYMENT_SUCCESS:
                return paymentSuccessDialog();
            case DIALOG_ITEM_PAYMENT_MESSAGE:
                return itemPaymentMessageDialog();
            case DIALOG_SUCCESS_POPUP:
                return popupSuccessMessageDialog();
            case DIALOG_FAILURE_POPUP:
                return popupFailureMessageDialog();
            case DIALOG_SIGNIN_FAILURE_POPUP:
            case DIALOG_SUBSCRIPTION_NEED_POPUP:
                return popupSigninFailureMessageDialog();
            case DIALOG_CANCEL_SUBSCRIPTION:
                return cancelSubscriptionDialog();
            case DIALOG_DO_YOU_WANT_CANCEL_SUBSCRIPTION:
                return doYouWantCancelSubscriptionDialog();
            case DIALOG_DO_YOU_WANT_CANCEL_SUCCESS_SUBSCRIPTION:
                return doYouWantCancelSuccessSubscriptionDialog();
            case DIALOG_MOBILE_VERIFICATION:
                return mobileVerificationDialog();
            case DIALOG_POPUP_MESSAGE:
                return popupMessageDialog();
            case DIALOG_DETAIL_POPUP_MESSAGE:
                return popupDetailMessageDialog();
            case DIALOG_PLAYER_INTERACTION_MESSAGE:
                return playerInteractionDialog();
            case DIALOG_FORGET_DEVICE_SIGNOUT:
                return forgetDeviceSignOutDialog();
            case DIALOG_FORGET_DEVICE_MESSAGE:
                return forgetDeviceMessageDialog();
            case DIALOG_STREAM_MESSAGE:
                return getStreamDialog();
            case DIALOG_INFO_MESSAGE:
                return infoMessageDialog();
            case DIALOG_PROGRESS_MESSAGE:
                return progressMessageDialog();
            case DIALOG_THEATRE_PAYMENT_MESSAGE:
                return theatrePaymentMessageDialog();
            case DIALOG_LEBARA_THANK_YOU:
                return lebaraThankYouDialog();
            case DIALOG_LEBARA_WELCOME:
                return lebaraWelcomeDialog();
            case DIALOG_LEBARA_TOLL_FREE_NO:
                return lebaraTollFreeNumbersDialog();
            case DIALOG_TV_GUIDE_UPCOMING_PROGRAM:
                return tvGuideUpComingProgramDialog();
        }
        // Reached only for a type with no case. It returns whatever the field holds, which is null
        // on a fresh instance.
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the player interaction countdown so its onFinish cannot call onButtonClicked after
        // the dialog is gone. The timer is null for every other type.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs on every close: a button calling dismiss(), a handler calling dialog.cancel(), or
        // the user backing out. The support DialogFragment registers itself as its dialog's
        // dismiss listener, so each of these routes ends here.
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    /**
     * Single-button alert. The layout supplies default text and dialog_key_message replaces it,
     * while a dialog_key_is_background_transparent of "true" removes the layout's background.
     * Cancelability keeps the defaults of the style and fragment, so closing it without the button
     * still ends in onDismiss.
     */
    private Dialog alertMessageDialog() {
        dialog = new Dialog(getActivity(), R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.us_dialog_alert_message);
        if (dialog.getWindow() != null) {
            // Clears the window background so only the layout's own drawn area covers the screen
            // behind it.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView alert_message = dialog.findViewById(R.id.alert_message);

        if (inputHashMap != null) {
            // Boolean.parseBoolean returns true only for "true" in any case, so values such as
            // "yes" or "1" leave the background in place. The cast throws if the value is not a
            // String.
            if (inputHashMap.containsKey("dialog_key_is_background_transparent") &&
                    Boolean.parseBoolean((String) inputHashMap.get("dialog_key_is_background_transparent"))) {
                dialog.findViewById(R.id.alert_message_dialog_layout).setBackground(null);
            }
            if (inputHashMap.containsKey("dialog_key_message")) {
                alert_message.setText((CharSequence) inputHashMap.get("dialog_key_message"));
            }
        }

        Button action_okay = dialog.findViewById(R.id.action_okay);
        action_okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The listener receives the Button itself. This button gets no tag here, so
                    // callers tell it apart by its id or by which dialog they opened.
                    mListener.onButtonClicked(action_okay);
                }
                // dismiss() closes through the fragment, which removes it from the FragmentManager
                // as well as closing the Dialog.
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Confirmation with a heading, an optional sub-heading and one OK button. The sub-heading view
     * is made visible only when dialog_key_payment_sub_heading is present. Back and outside taps
     * are disabled, so the button is the only way to close it.
     */
    private Dialog paymentSuccessDialog() {
        dialog = new Dialog(getActivity(), R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.us_dialog_payment_success);
        if (dialog.getWindow() != null) {
            // Stretches the window to the whole display so the layout's root fills the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView heading = dialog.findViewById(R.id.payment_success_heading);
        TextView sub_heading = dialog.findViewById(R.id.payment_success_sub_heading);

        if (inputHashMap != null) {
            if (inputHashMap.containsKey("dialog_key_is_background_transparent") &&
                    Boolean.parseBoolean((String) inputHashMap.get("dialog_key_is_background_transparent"))) {
                // Uses the same alert_message_dialog_layout id as the alert builder, so this
                // layout must define that id or this line throws NullPointerException when the
                // flag is true.
                dialog.findViewById(R.id.alert_message_dialog_layout).setBackground(null);
            }
            if (inputHashMap.containsKey("dialog_key_payment_heading")) {
                heading.setText((CharSequence) inputHashMap.get("dialog_key_payment_heading"));
            }
            if (inputHashMap.containsKey("dialog_key_payment_sub_heading")) {
                sub_heading.setText((CharSequence) inputHashMap.get("dialog_key_payment_sub_heading"));
                sub_heading.setVisibility(View.VISIBLE);
            }
        }

        final Button action_okay = dialog.findViewById(R.id.action_okay);
        // The tag is the localized OK label, so a listener can compare getTag() with
        // getString(R.string.action_okay) to find out which button fired.
        action_okay.setTag(getString(R.string.action_okay));
        action_okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClicked(action_okay);
                }
                dismiss();
            }
        });

        // Both calls are needed. setCanceledOnTouchOutside covers taps outside the window, and the
        // fragment's setCancelable, which the DialogFragment copies onto its dialog, covers the
        // back key.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    /**
     * Purchase prompt with a full-screen background image, a poster, a heading that names the
     * title, and one buy button whose label dialog_key_action_label can replace.
     */
    private Dialog theatrePaymentMessageDialog() {
        dialog = new Dialog(getActivity(), R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.us_dialog_theatre_payment_message);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final ImageView movie_poster = dialog.findViewById(R.id.movie_poster);
        final ImageView background_image = dialog.findViewById(R.id.background_image);
        TextView theater_heading = dialog.findViewById(R.id.theater_heading);
        final Button action_buy = dialog.findViewById(R.id.action_buy);

        if (inputHashMap != null) {
            if (inputHashMap.containsKey("dialog_key_movie_background_image_url")) {
                // The background is requested at the display's pixel size and center-cropped, for
                // example 1920 by 1080 on such a screen, so the image fills the window without
                // stretching.
                DisplayMetrics displaymetrics = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                // A SimpleTarget is used because the image is applied with setBackground rather
                // than loaded into an ImageView. The callback runs later, when loading finishes,
                // so the dialog first appears without the background.
                Glide.with(mActivity)
                        .load((CharSequence) inputHashMap.get("dialog_key_movie_background_image_url"))
                        .centerCrop()
                        .into(new SimpleTarget<GlideDrawable>(displaymetrics.widthPixels, displaymetrics.heightPixels) {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                background_image.setBackground(resource);
                            }
                        });
            }
            if (inputHashMap.containsKey("dialog_key_movie_name")) {
                // Appends the title to whatever heading text the layout provides: layout text T
                // and name X give T 'X' ?. The value is joined by string concatenation, so unlike
                // the cast keys it may be of any type.
                theater_heading.setText(theater_heading.getText().toString() + " '" + inputHashMap.get("dialog_key_movie_name") + "' ?");
            }
            if (inputHashMap.containsKey("dialog_key_image_url")) {
                // The poster is loaded straight into its ImageView, which sets the target size for
                // the request.
                Glide.with(mActivity)
                        .load((CharSequence) inputHashMap.get("dialog_key_image_url"))
                        .into(movie_poster);
            }
            if (inputHashMap.containsKey("dialog_key_action_label")) {
                action_buy.setText((CharSequence) inputHashMap.get("dialog_key_action_label"));
            }
        }

        // Reports the untagged buy button and then dismisses. This dialog keeps the default cancel
        // settings.
        action_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClicked(action_buy);
                }
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Text-only confirm/cancel prompt on the shared dialog_message_popup layout. The image is
     * hidden, the cancel button is made visible, and both buttons carry localized tags so the
     * listener can tell them apart.
     */
    private Dialog itemPaymentMessageDialog() {
        dialog = new Dialog(getActivity(), R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.dialog_message_popup);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        AppCompatImageView dialogImage = dialog.findViewById(R.id.dialog_image);
        dialogImage.setVisibility(View.GONE);
        TextView dialogMessage = dialog.findViewById(R.id.dialog_message);
        Button dialogAction = dialog.findViewById(R.id.action_okay);
        dialogAction.setTag(getString(R.string.action_okay));
        Button dialogAction2 = dialog.findViewById(R.id.action_cancel);
        dialogAction2.setTag(getString(R.string.action_cancel));
        dialogAction2.setVisibility(View.VISIBLE);

        if (inputHashMap != null && inputHashMap.containsKey("dialog_key_message")) {
            dialogMessage.setText((CharSequence) inputHashMap.get("dialog_key_message"));
        }

        dialogAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClicked(dialogAction);
                }
                // dialog.cancel() closes the Dialog directly. The DialogFragment, registered as
                // its cancel and dismiss listener, then runs onCancel and onDismiss and removes
                // itself.
                dialog.cancel();
            }
        });

        dialogAction2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClicked(dialogAction2);
                }
                dialog.cancel();
            }
        });

        // Cancelable only when dialog_key_set_cancelable is the text true in any case, for example
        // TRUE. A missing key or any other text locks the dialog so a button must be used, and a
        // non-String value throws ClassCastException.
        if (inputHashMap != null && inputHashMap.containsKey("dialog_key_set_cancelable") &&
                ((String) inputHashMap.get("dialog_key_set_cancelable")).equalsIgnoreCase("true")) {
            dialog.setCanceledOnTouchOutside(true);
            setCancelable(true);
        } else {
            dialog.setCanceledOnTouchOutside(false);
            setCancelable(false);
        }

        return dialog;
    }

    /**
     * Success variant of the shared popup: the success icon, the message, and an OK button that
     * dialog_key_action_label can relabel. The cancel button is tagged and wired, but nothing here
     * changes its visibility, so the layout decides whether it shows.
     */
    private Dialog popupSuccessMessageDialog() {
        dialog = new Dialog(getActivity(), R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.dialog_message_popup);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        AppCompatImageView dialogImage = dialog.findViewById(R.id.dialog_image);
        dialogImage.setBackgroundResource(R.drawable.us_ic_success);
        TextView dialogMessage = dialog.findViewById(R.id.dialog_message);
        final Button dialogAction = dialog.findViewById(R.id.action_okay);
        dialogAction.setTag(getString(R.string.action_okay));
        final Button actionCancel = dialog.findViewById(R.id.action_cancel);
        actionCancel.setTag(getString(R.string.action_cancel));

        if (inputHashMap != null) {
            if (inputHashMap.containsKey("dialog_key_message")) {
                dialogMessage.setText((CharSequence) inputHashMap.get("dialog_key_message"));
            }
            if (inputHashMap.containsKey("dialog_key_action_label")) {
                dialogAction.setText((CharSequence) inputHashMap.get("dialog_key_action_label"));
            }
        }

        dialogAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClicked(dialogAction);
                }
                dialog.cancel();
            }
        });

        actionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClicked(actionCancel);
                }
                dialog.cancel();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    /**
     * Failure variant with the red cancel icon and one button. No tag is set on that button here,
     * so a listener sees only whatever tag the layout declares.
     */
    private Dialog popupFailureMessageDialog() {
        dialog = new Dialog(getActivity(), R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.dialog_message_popup);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        AppCompatImageView dialogImage = dialog.findViewById(R.id.dialog_image);
        dialogImage.setBackgroundResource(R.drawable.us_ic_red_cancel);
        TextView dialogMessage = dialog.findViewById(R.id.dialog_message);

        Button dialogAction = dialog.findViewById(R.id.action_okay);
        if (inputHashMap != null) {
            if (inputHashMap.containsKey("dialog_key_message")) {
                dialogMessage.setText((CharSequence) inputHashMap.get("dialog_key_message"));
            }
            if (inputHashMap.containsKey("dialog_key_action_label")) {
                dialogAction.setText((CharSequence) inputHashMap.get("dialog_key_action_label"));
            }
        }

        dialogAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClicked(dialogAction);
                }
                dialog.cancel();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    /**
     * Two-button failure prompt shared by the sign-in failure and subscription-needed types. The
     * OK button notifies the listener and then navigates: to package landing when
     * dialog_error_code equals 402 ignoring case, and to sign-in for anything else, including a
     * missing code. The cancel button notifies the listener, closes, and can finish the host
     * activity.
     */
    private Dialog popupSigninFailureMessageDialog() {
        dialog = new Dialog(getActivity(), R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.dialog_message_popup);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        AppCompatImageView dialogImage = dialog.findViewById(R.id.dialog_image);
        dialogImage.setBackgroundResource(R.drawable.us_ic_red_cancel);
        TextView dialogMessage = dialog.findViewById(R.id.dialog_message);

        final Button dialogAction = dialog.findViewById(R.id.action_okay);
        Button actionCancel = dialog.findViewById(R.id.action_cancel);

        // Defaults to the empty string, so with the key absent the comparison in the OK handler
        // falls through to the sign-in branch.
        String errorCode = "";
        if (inputHashMap != null) {
            errorCode = inputHashMap.containsKey("dialog_error_code") ? (String) inputHashMap.get("dialog_error_code") : "";
        }
        actionCancel.setVisibility(View.VISIBLE);
        if (inputHashMap != null) {
            if (inputHashMap.containsKey("dialog_key_message")) {
                dialogMessage.setText((CharSequence) inputHashMap.get("dialog_key_message"));
            }
            if (inputHashMap.containsKey("dialog_key_action_label")) {
                dialogAction.setText((CharSequence) inputHashMap.get("dialog_key_action_label"));
            }
        }

        // Copied into an effectively final local because the anonymous listener below cannot
        // capture errorCode, which is reassigned above.
        String finalErrorCode = errorCode;
        dialogAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before navigation and before the close, and it has no way to
                // stop either one.
                if (mListener != null) {
                    mListener.onButtonClicked(dialogAction);
                }
                // 402: subscription required, otherwise sign-in required
                if (finalErrorCode.equalsIgnoreCase("402")) {
                    NavigationUtils.navigateToPackageLanding(mActivity, ScreenType.SUBSCRIBE_PLAYER_DIALOG.getValue());
                } else {
                    NavigationUtils.navigateToSignIn(mActivity, ScreenType.SIGNIN_PACKAGE_DIALOG.getValue());
                }
                dismiss();
                dialog.cancel();
            }
        });

        actionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClicked(actionCancel);
                }
                dialog.cancel();
                // Unlike the other flags, this one is compared with equals on the raw value, so
                // only the lower-case text true finishes the activity.
                if (inputHashMap != null && inputHashMap.containsKey("dialog_activity_finish") && inputHashMap.get("dialog_activity_finish").equals("true")) {
                    getActivity().finish();
                }
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    /**
     * General text popup. The image is hidden, and dialog_key_action_label and
     * dialog_key_action_label2 set the two button labels and also become their tags, so a listener
     * identifies a button by the label text it was given. The second button appears only when
     * label2 is present.
     */
    private Dialog popupMessageDialog() {
        dialog = new Dialog(getActivity(), R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.dialog_message_popup);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        AppCompatImageView dialogImage = dialog.findViewById(R.id.dialog_image);
        dialogImage.setVisibility(View.GONE);
        TextView dialogMessage = dialog.findViewById(R.id.dialog_message);
        Button dialogAction = dialog.findViewById(R.id.action_okay);
        Button dialogAction2 = dialog.findViewById(R.id.action_cancel);
        if (inputHashMap != null) {
            if (inputHashMap.containsKey("dialog_key_message")) {
                dialogMessage.setText((CharSequence) inputHashMap.get("dialog_key_message"));
            }
            if (inputHashMap.containsKey("dialog_key_action_label")) {
                dialogAction.setText((CharSequence) inputHashMap.get("dialog_key_action_label"));
                // The tag is the map value itself rather than a resource string, for example a
                // label Retry yields tag Retry.
                dialogAction.setTag(inputHashMap.get("dialog_key_action_label"));

                dialogAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onButtonClicked(dialogAction);
                        }
                        dialog.cancel();
                    }
                });

            }
            if (inputHashMap.containsKey("dialog_key_action_label2")) {

                dialogAction2.setVisibility(View.VISIBLE);
                dialogAction2.setText((CharSequence) inputHashMap.get("dialog_key_action_label2"));
                dialogAction2.setTag(inputHashMap.get("dialog_key_action_label2"));
                dialogAction2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onButtonClicked(dialogAction2);
                        }
                        dialog.cancel();
                    }
                });
            } else {
                // The cancelable flag is read only on this branch. With two buttons, or with a
                // null map, the dialog keeps the default cancel settings.
                dialogAction2.setVisibility(View.GONE);
                if (inputHashMap.containsKey("dialog_key_set_cancelable") &&
                        ((String) inputHashMap.get("dialog_key_set_cancelable")).equalsIgnoreCase("true")) {
                    dialog.setCanceledOnTouchOutside(true);
                    setCancelable(true);
                } else {
                    dialog.setCanceledOnTouchOutside(false);
                    setCancelable(false);
                }
            }
        }


        // Set after the map checks, so this is the handler in effect for the first button in every
        // case, including a null map or a missing label. It behaves like the one set inside the
        // label check.
        dialogAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClicked(dialogAction);
                }
                dialog.cancel();
            }
        });

        return dialog;
    }

    /**
     * Uses the same option keys and button rules as popupMessageDialog, on the detail layout, with
     * a message body that can scroll.
     */
    private Dialog popupDetailMessageDialog() {
        dialog = new Dialog(getActivity(), R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.dialog_detail_message_popup);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        AppCompatImageView dialogImage = dialog.findViewById(R.id.dialog_image);
        dialogImage.setVisibility(View.GONE);
        TextView dialogMessage = dialog.findViewById(R.id.dialog_message);
        // ScrollingMovementMethod lets a message longer than the view scroll inside the TextView
        // by key or touch, instead of being clipped.
        dialogMessage.setMovementMethod(new ScrollingMovementMethod());
        Button dialogAction = dialog.findViewById(R.id.action_okay);
        Button dialogAction2 = dialog.findViewById(R.id.action_cancel);
        if (inputHashMap != null) {
            if (inputHashMap.containsKey("dialog_key_message")) {
                dialogMessage.setText((CharSequence) inputHashMap.get("dialog_key_message"));
            }
            if (inputHashMap.containsKey("dialog_key_action_label")) {
                dialogAction.setText((CharSequence) inputHashMap.get("dialog_key_action_label"));
                dialogAction.setTag(inputHashMap.get("dialog_key_action_label"));

                dialogAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onButtonClicked(dialogAction);
                        }
                        dialog.cancel();
                    }
                });

            }
            if (inputHashMap.containsKey("dialog_key_action_label2")) {

                dialogAction2.setVisibility(View.VISIBLE);
                dialogAction2.setText((CharSequence) inputHashMap.get("dialog_key_action_label2"));
                dialogAction2.setTag(inputHashMap.get("dialog_key_action_label2"));
                dialogAction2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onButtonClicked(dialogAction2);
                        }
                        dialog.cancel();
                    }
                });
            } else {
                dialogAction2.setVisibility(View.GONE);
                if (inputHashMap.containsKey("dialog_key_set_cancelable") &&
                        ((String) inputHashMap.get("dialog_key_set_cancelable")).equalsIgnoreCase("true")) {
                    dialog.setCanceledOnTouchOutside(true);
                    setCancelable(true);
                } else {
                    dialog.setCanceledOnTouchOutside(false);
                    setCancelable(false);
                }
            }
        }


        dialogAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClicked(dialogAction);
                }
                dialog.cancel();
            }
        });

        return dialog;
    }


    /**
     * Continue/cancel prompt with a live countdown. The message is rewritten on each tick with the
     * seconds left, and when time runs out the cancel button is reported to the listener as if it
     * had been pressed. Either press cancels the timer before notifying, so the timer cannot
     * report a second button after a press.
     */
    private Dialog playerInteractionDialog() {
        dialog = new Dialog(getActivity(), R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.dialog_message_popup);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        AppCompatImageView dialogImage = dialog.findViewById(R.id.dialog_image);
        dialogImage.setVisibility(View.GONE);
        TextView dialogMessage = dialog.findViewById(R.id.dialog_message);
        Button dialogAction = dialog.findViewById(R.id.action_okay);
        Button dialogAction2 = dialog.findViewById(R.id.action_cancel);
        // The first button is relabelled and tagged with the continue string from resources. The
        // second keeps its layout text but is tagged with the cancel string, which is also the
        // button the timeout reports.
        dialogAction.setText(getString(R.string.continue_text));
        dialogAction.setTag(getString(R.string.continue_text));
        dialogAction2.setTag(getString(R.string.action_cancel));
        dialogAction2.setVisibility(View.VISIBLE);

        // Counts down and reports the cancel button when time runs out
        countDownTimer = new CountDownTimer(Constants.PLAYER_INTERACTION_POP_UP_TIMER, Constants.PLAYER_INTERACTION_POP_UP_TIMER_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time, for example 29,999 ms left shows 29.
                // That number fills the format argument of the player_interaction string.
                String text = getString(R.string.player_interaction, millisUntilFinished / 1000);
                dialogMessage.setText(text, TextView.BufferType.SPANNABLE);
            }

            @Override
            public void onFinish() {
                if (mListener != null) {
                    mListener.onButtonClicked(dialogAction2);
                }
                // The timeout closes through dialog.cancel like a press does, so onDismiss still
                // notifies the listener.
                dialog.cancel();
            }
        }.start();

        dialogAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelled first, so a press just before expiry cannot be followed by the timer's
                // own onFinish report.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (mListener != null) {
                    mListener.onButtonClicked(dialogAction);
                }
                dialog.cancel();
            }
        });

        dialogAction2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (mListener != null) {
                    mListener.onButtonClicked(dialogAction2);
                }
                dialog.cancel();
            }
        });
        return dialog;
    }

    /**
     * Informational screen built like the payment success one, reading the same
     * dialog_key_payment_heading and dialog_key_payment_sub_heading keys. Its button is untagged
     * and its cancel settings keep their defaults.
     */
    private Dialog infoMessageDialog() {
        dialog = new Dialog(getActivity(), R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.us_dialog_info_message);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView heading = dialog.findViewById(R.id.heading);
        TextView sub_heading = dialog.findViewById(R.id.sub_heading);

        if (inputHashMap != null) {
            if (inputHashMap.containsKey("dialog_key_is_background_transparent") &&
                    Boolean.parseBoolean((String) inputHashMap.get("dialog_key_is_background_transparent"))) {
                dialog.findViewById(R.id.alert_message_dialog_layout).setBackground(null);
            }
            if (inputHashMap.containsKey("dialog_key_payment_heading")) {
                heading.setText((CharSequence) inputHashMap.get("dialog_key_payment_heading"));
            }
            if (inputHashMap.containsKey("dialog_key_payment_sub_heading")) {
                sub_heading.setText((CharSequence) inputHashMap.get("dialog_key_payment_sub_heading"));
                sub_heading.setVisibility(View.VISIBLE);
            }
        }

        Button action_okay = dialog.findViewById(R.id.action_okay);
        action_okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClicked(action_okay);
                }
                dismiss();
            }
        });
        return dialog;

    }

    /**
     * Blocking message with no buttons. Back and outside taps are disabled, so the caller must
     * close it by dismissing the fragment. Only the heading and the transparency flag are read
     * from the map.
     */
    private Dialog progressMessageDialog() {
        dialog = new Dialog(getActivity(), R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.us_dialog_progress_message);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView heading = dialog.findViewById(R.id.heading);

        if (inputHashMap != null) {
            if (inputHashMap.containsKey("dialog_key_is_background_transparent") &&
                    Boolean.parseBoolean((String) inputHashMap.get("dialog_key_is_background_transparent"))) {
                dialog.findViewById(R.id.alert_message_dialog_layout).setBackground(null);
            }
            if (inputHashMap.containsKey("dialog_key_payment_heading")) {
                heading.setText((CharSequence) inputHashMap.get("dialog_key_payment_heading"));
            }
        }
        // Both the dialog and the fragment are set to not cancelable, so the value the
        // DialogFragment later copies onto the dialog agrees with this one.
        dialog.setCancelable(false);
        setCancelable(false);
        return dialog;

    }


    /**
     * Inflates the layout and nothing more: no map entries are read and no listeners are attached
     * here. Closing relies on the default back and outside-tap behaviour.
     */
    private Dialog cancelSubscriptionDialog() {
        dialog = new Dialog(getActivity(), R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.us_dialog_cancel_subscription);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dialog;
    }

    /**
     * Yes/No confirmation. Yes carries the yes tag and is reported to the listener. No only
     * cancels, so the listener learns of it only through onDismiss.
     */
    private Dialog doYouWantCancelSubscriptionDialog() {
        dialog = new Dialog(getActivity(), R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.us_dialog_do_you_want_cancel_subscription);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        AppCompatImageView dialogImage = dialog.findViewById(R.id.dialog_image);
        TextView dialogMessage = dialog.findViewById(R.id.are_you_wish_to_cancel_subs_textView);
        final Button dialogAction = dialog.findViewById(R.id.action_okay);
        dialogAction.setTag(getString(R.string.action_yes));
        final Button actionCancelSubs = dialog.findViewById(R.id.action_cancel);
        actionCancelSubs.setTag(getString(R.string.action_no));
        // Puts the initial focus on No, so pressing select as soon as the dialog opens does not
        // take the Yes action.
        actionCancelSubs.requestFocus();

        if (inputHashMap != null && inputHashMap.containsKey("dialog_key_do_you_want_cancel_heading_heading")) {
            // The text is the resource sentence followed directly by the map value, with no
            // separator added here: resource S and value V give SV.
            dialogMessage.setText(getResources().getString(R.string.are_you_sure_you_wish_to_cancel) + (CharSequence) inputHashMap.get("dialog_key_do_you_want_cancel_heading_heading"));
        }

        dialogAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClicked(dialogAction);
                }
                dialog.cancel();
            }
        });

        actionCancelSubs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    /**
     * Confirmation shown after cancelling. It sets the success artwork, appends the map value to
     * the resource sentence in the same way as the previous builder, and offers one OK button
     * tagged with the OK string.
     */
    private Dialog doYouWantCancelSuccessSubscriptionDialog() {
        dialog = new Dialog(getActivity(), R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.us_dialog_do_you_want_cancel_success_subscription);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        AppCompatImageView dialogImage = dialog.findViewById(R.id.dialog_image);
        ImageView background_image = dialog.findViewById(R.id.background_image);
        background_image.setImageResource(R.drawable.ic_cancel_subscription_succes_icon);
        TextView dialogMessage = dialog.findViewById(R.id.are_you_wish_to_cancel_subs_textView);
        final Button dialogAction = dialog.findViewById(R.id.action_okay);
        dialogAction.setTag(getString(R.string.action_okay));
        if (inputHashMap != null && inputHashMap.containsKey("dialog_key_do_you_want_cancel_success_heading_heading")) {
            dialogMessage.setText(getResources().getString(R.string.you_are_no_longer_subscribed_to_the) + (CharSequence) inputHashMap.get("dialog_key_do_you_want_cancel_success_heading_heading"));
        }


        dialogAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClicked(dialogAction);
                }
                dialog.cancel();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    /**
     * Single-button message on the shared popup layout. The button's label and tag both come from
     * dialog_key_action_label, and cancelability keeps its defaults.
     */
    private Dialog mobileVerificationDialog() {
        dialog = new Dialog(getActivity(), R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.dialog_message_popup);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        AppCompatImageView dialogImage = dialog.findViewById(R.id.dialog_image);
        dialogImage.setVisibility(View.GONE);
        TextView dialogMessage = dialog.findViewById(R.id.dialog_message);
        Button dialogAction = dialog.findViewById(R.id.action_okay);

        if (inputHashMap != null) {
            if (inputHashMap.containsKey("dialog_key_message")) {
                dialogMessage.setText((CharSequence) inputHashMap.get("dialog_key_message"));
            }
            if (inputHashMap.containsKey("dialog_key_action_label")) {
                dialogAction.setText((CharSequence) inputHashMap.get("dialog_key_action_label"));
                dialogAction.setTag(inputHashMap.get("dialog_key_action_label"));
            }
        }

        dialogAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClicked(dialogAction);
                }
                dialog.cancel();
            }
        });

        return dialog;
    }

    /**
     * Two-choice sign-out screen. Each button is tagged with its own localized string, so the
     * listener can tell the got-it button from the delink button, and then the fragment is
     * dismissed. Back and outside taps are disabled.
     */
    private Dialog forgetDeviceSignOutDialog() {
        dialog = new Dialog(getActivity(), R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.us_dialog_forget_device_signout);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        Button action_okay = dialog.findViewById(R.id.action_okay);
        action_okay.setTag(mActivity.getResources().getString(R.string.action_okay_got_it));
        final Button action_forget_me_on_this_device = dialog.findViewById(R.id.action_forget_me_on_this_device);
        action_forget_me_on_this_device.setTag(mActivity.getResources().getString(R.string.action_delink_your_account_from_this_device));

        action_okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClicked(action_okay);
                }
                dismiss();
            }
        });

        action_forget_me_on_this_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClicked(action_forget_me_on_this_device);
                }
                dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    /**
     * Single acknowledgement screen for the forget-device flow. The button carries the got-it tag,
     * and nothing is read from the map.
     */
    private Dialog forgetDeviceMessageDialog() {
        dialog = new Dialog(getActivity(), R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.us_dialog_forget_device_message);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        Button action_okay = dialog.findViewById(R.id.action_okay);
        action_okay.setTag(mActivity.getResources().getString(R.string.action_okay_got_it));
        action_okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClicked(action_okay);
                }
                dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    /**
     * Appends text to what the view already shows, for example 12 plus 3 gives 123. The result is
     * set as a plain String, so any spans on the view are dropped.
     */
    @SuppressLint("SetTextI18n")
    private void setText(TextView textView, CharSequence text) {
        String numberText = textView.getText().toString() + text;
        textView.setText(numberText);
    }

    /**
     * Removes the last character, for example 123 becomes 12. An empty view is left untouched,
     * which avoids calling substring with a negative end.
     */
    private void deleteCharacter(TextView textView) {
        String originalString = textView.getText().toString();
        if (originalString.length() > 0) {
            originalString = originalString.substring(0, originalString.length() - 1);
            textView.setText(originalString);
        }
    }

    /**
     * Screen shown when a preview ends. It shows a thumbnail, a heading giving the preview length
     * from getDuration, and a sub-heading chosen from the login state and two flags. Sign in and
     * sign up navigate away without notifying the listener, while continue browsing notifies it.
     */
    private Dialog getStreamDialog() {
        dialog = new Dialog(getActivity(), R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.us_dialog_stream_message);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        TextView stream_heading = dialog.findViewById(R.id.stream_heading);

        if (inputHashMap != null) {
            if (inputHashMap.containsKey("dialog_key_image_url")) {
                Glide.with(mActivity).load(inputHashMap.get("dialog_key_image_url")).
                        into((ImageView) dialog.findViewById(R.id.thumbnail_image));
            }
            if (inputHashMap.containsKey("dialog_key_message")) {
                // Here dialog_key_message holds a number of seconds as text, not display text.
                // getDuration turns it into words for the heading's format argument, and a
                // non-numeric value throws NumberFormatException.
                stream_heading.setText(getString(R.string.ten_minutes_preview_ended,
                        getDuration((String) inputHashMap.get("dialog_key_message"))));
            }

            TextView stream_sub_heading = dialog.findViewById(R.id.stream_sub_heading);
            // Logged in means the OttSDK preference manager currently returns a user. The result
            // is read once and drives all four branches below.
            boolean is_logged_in = OttSDK.getInstance().getPreferenceManager().getLoggedUser() != null;
            // Both flags must be present for any sub-heading to be chosen; otherwise the
            // sub-heading and the pre-login buttons stay as the layout declares them. Each flag
            // counts as true only for the text true in any case.
            if (inputHashMap.containsKey("dialog_key_stream_is_live") && inputHashMap.containsKey("dialog_key_stream_is_otp")) {
                boolean isLive = ((String) inputHashMap.get("dialog_key_stream_is_live")).equalsIgnoreCase("true");
                boolean isOTP = ((String) inputHashMap.get("dialog_key_stream_is_otp")).equalsIgnoreCase("true");
                // Four cases. Logged in and live gives the live OTP or live subscribe text, and
                // logged in and not live gives the plain versions; both hide the pre-login
                // buttons. Logged out shows a sign-in text, live or not, with the pre-login
                // buttons visible. For example, logged in, live true and otp false gives
                // subscribe_to_plans_live.
                if (is_logged_in && isLive) {
                    stream_sub_heading.setText(getString(isOTP ? R.string.verify_otp_live : R.string.subscribe_to_plans_live));
                    ((LinearLayout) dialog.findViewById(R.id.pre_login_action_layout)).setVisibility(View.GONE);
                } else if (is_logged_in && !isLive) {
                    stream_sub_heading.setText(getString(isOTP ? R.string.verify_otp : R.string.subscribe_to_plans));
                    ((LinearLayout) dialog.findViewById(R.id.pre_login_action_layout)).setVisibility(View.GONE);
                } else if (!is_logged_in && isLive) {
                    stream_sub_heading.setText(getString(R.string.sign_in_to_your_evberen_account_live));
                    ((LinearLayout) dialog.findViewById(R.id.pre_login_action_layout)).setVisibility(View.VISIBLE);
                    if (OttSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
                        ((Button) dialog.findViewById(R.id.action_sign_up)).setVisibility(View.GONE);
                    }
                } else if (!is_logged_in && !isLive) {
                    stream_sub_heading.setText(getString(R.string.sign_in_to_your_evberen_account));
                    ((LinearLayout) dialog.findViewById(R.id.pre_login_action_layout)).setVisibility(View.VISIBLE);
                    if (OttSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
                        ((Button) dialog.findViewById(R.id.action_sign_up)).setVisibility(View.GONE);
                    }
                }

                // Made visible only inside this block, after one of the four branches, which
                // together cover every combination, has set its text.
                stream_sub_heading.setVisibility(View.VISIBLE);
            }
        }


        AppCompatButton action_sign_in = dialog.findViewById(R.id.action_sign_in);
        AppCompatButton action_sign_up = dialog.findViewById(R.id.action_sign_up);
        AppCompatButton action_continue_browsing = dialog.findViewById(R.id.action_continue_browsing);
        action_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation starts before dismiss(). Neither sign-in nor sign-up reports to the
                // listener, which hears of the close only through onDismiss.
                NavigationUtils.navigateToSignIn(mActivity, ScreenType.SIGNIN_PLAYER_DIALOG.getValue());
                dismiss();
            }
        });
        action_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.navigateToSignUp(mActivity);
                dismiss();
            }
        });
        action_continue_browsing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClicked(action_continue_browsing);
                }
                dismiss();
            }
        });

        // Same cancelable rule as the item payment prompt, checked here after all buttons are
        // wired.
        if (inputHashMap != null && inputHashMap.containsKey("dialog_key_set_cancelable") &&
                ((String) inputHashMap.get("dialog_key_set_cancelable")).equalsIgnoreCase("true")) {
            dialog.setCanceledOnTouchOutside(true);
            setCancelable(true);
        } else {
            dialog.setCanceledOnTouchOutside(false);
            setCancelable(false);
        }
        return dialog;
    }

    /**
     * Thank-you screen with a single next button, focused on open and reported to the listener
     * with its next tag. Unlike most builders, this one can be closed by back or by an outside
     * tap.
     */
    private Dialog lebaraThankYouDialog() {
        dialog = new Dialog(mActivity, R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.us_dialog_lebara_thank_you_screen);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        AppCompatButton action_next = dialog.findViewById(R.id.action_next);
        action_next.setTag(mActivity.getResources().getString(R.string.action_next));
        action_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClicked(action_next);
                }
                dismiss();
            }
        });
        action_next.requestFocus();

        dialog.setCanceledOnTouchOutside(true);
        setCancelable(true);
        return dialog;
    }

    /**
     * Welcome screen with a continue button, a toll-free numbers link that opens another dialog,
     * and a terms link that opens a web view. Both links are TextViews restyled by
     * highlightedTextFocused on every focus change. Back and outside taps are disabled.
     */
    private Dialog lebaraWelcomeDialog() {
        dialog = new Dialog(mActivity, R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.us_dialog_lebara_welcome);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        AppCompatButton action_continue = dialog.findViewById(R.id.action_continue);
        action_continue.setTag(mActivity.getResources().getString(R.string.action_continue));
        action_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClicked(action_continue);
                }
                dismiss();
            }
        });

        TextView toll_free_no = dialog.findViewById(R.id.toll_free_no);
        TextView terms_text = dialog.findViewById(R.id.terms_text);
        // Styles both links in the unfocused state before any focus event arrives, so they look
        // like links from the start.
        highlightedTextFocused(toll_free_no, false);
        highlightedTextFocused(terms_text, false);
        toll_free_no.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                highlightedTextFocused(toll_free_no, hasFocus);
            }
        });
        terms_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                highlightedTextFocused(terms_text, hasFocus);
            }
        });

        toll_free_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the toll-free numbers dialog with no options map and the same listener.
                // Nothing here closes this welcome dialog, so it stays open underneath.
                NavigationUtils.showDialog(mActivity, DialogType.DIALOG_LEBARA_TOLL_FREE_NO, null, mListener);
            }
        });

        terms_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationUtils.navigateToWebView(getString(R.string.terms_condition_url), mActivity);
            }
        });

        // Continue takes the initial focus, so the links are reached only by moving focus.
        action_continue.requestFocus();

        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    /**
     * Re-wraps the view's whole text in a ClickableSpan plus a us_bloodOrange ForegroundColorSpan.
     * Because it rebuilds from getText().toString(), earlier spans are dropped, and repeated focus
     * changes do not pile up spans. The focused span keeps ClickableSpan's default drawing, which
     * underlines, while the unfocused one turns the underline off, so focus shows as an underline.
     */
    private void highlightedTextFocused(TextView textView, boolean isFocused) {
        String text = textView.getText().toString();
        SpannableString spannableString = new SpannableString(text);

        // The empty onClick leaves click handling to the TextView's own OnClickListener.
        ClickableSpan clickableSpanFocused = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
            }
        };

        ClickableSpan clickableSpanUnFocused = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
            }

            @Override
            public void updateDrawState(@NonNull TextPaint textPaint) {
                textPaint.setUnderlineText(false);
            }
        };

        // The spans cover the full text, from 0 to its length; an empty text gives a zero-length
        // range.
        int start = 0, end = text.length();
        if (isFocused) {
            spannableString.setSpan(clickableSpanFocused, start, end, 0);
            spannableString.setSpan(
                    new ForegroundColorSpan(getResources().
                            getColor(R.color.us_bloodOrange)), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(clickableSpanUnFocused, start, end, 0);
            spannableString.setSpan(
                    new ForegroundColorSpan(getResources().
                            getColor(R.color.us_bloodOrange)), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Lists numbers from its layout. The close button, focused on open, only dismisses, so despite
     * its cancel tag the listener hears only onDismiss. Cancelability keeps its defaults.
     */
    private Dialog lebaraTollFreeNumbersDialog() {
        dialog = new Dialog(mActivity, R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.us_dialog_lebara_toll_free_numbers);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        AppCompatButton button = dialog.findViewById(R.id.action_close);
        button.setTag(mActivity.getResources().getString(R.string.action_cancel));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        button.requestFocus();

        return dialog;
    }

    /**
     * Upcoming-programme prompt with a message and an image that Glide loads from
     * dialog_key_image_url. The second button is hidden, leaving OK as the only visible choice,
     * and back and outside taps are disabled.
     */
    private Dialog tvGuideUpComingProgramDialog() {
        dialog = new Dialog(mActivity, R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.us_dialog_tv_guide_upcoming_program);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        AppCompatImageView dialogImage = dialog.findViewById(R.id.dialog_image);
        TextView dialogMessage = dialog.findViewById(R.id.dialog_message);
        Button dialogAction = dialog.findViewById(R.id.action_okay);
        dialogAction.setTag(getString(R.string.action_okay));
        Button dialogAction2 = dialog.findViewById(R.id.action_cancel);
        dialogAction2.setTag(getString(R.string.action_cancel));
        dialogAction2.setVisibility(View.GONE);

        if (inputHashMap != null) {
            if (inputHashMap.containsKey("dialog_key_message")) {
                dialogMessage.setText((CharSequence) inputHashMap.get("dialog_key_message"));
            }
            if (inputHashMap.containsKey("dialog_key_image_url")) {
                Glide.with(mActivity).load(inputHashMap.get("dialog_key_image_url")).into(dialogImage);
            }
        }

        dialogAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClicked(dialogAction);
                }
                dialog.cancel();
            }
        });

        dialogAction2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClicked(dialogAction2);
                }
                dialog.cancel();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    /**
     * Converts a count of seconds, given as text, into words. Hours come from integer division by
     * 3600 and minutes from the remainder divided by 60; leftover seconds are ignored. For
     * example, 3600 gives 1 hours and 1800 gives 30 minutes. Long.parseLong throws
     * NumberFormatException on non-numeric input, and the int cast keeps only the low 32 bits of
     * very large values.
     */
    private String getDuration(String input) {
        int time = (int) Long.parseLong(input);
        String duration = "";
        int hours = time / 3600;
        int minutes = (time - (hours * 3600)) / 60;

        if (hours > 0) {
            duration = duration.concat(hours + " hours");
        }
        if (minutes > 0) {
            duration = duration.concat(minutes + " minutes");
        }

        // An input under 60 seconds, zero or negative leaves both parts empty, so the fixed 10
        // minutes text is returned instead of an empty string; for example, 45 gives 10 minutes.
        if (duration.isEmpty()) {
            return "10 minutes";
        }
        return duration;
    }

    /**
     * Replaces DialogFragment.show with a transaction committed through commitAllowingStateLoss,
     * so showing after the host's state is saved does not throw. Any IllegalStateException raised
     * by the transaction is swallowed, and the dialog is then not shown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction parentFragmentTransaction = manager.beginTransaction();
            // Adding with a tag and no container view is how a DialogFragment is attached; the
            // fragment then creates and shows its Dialog during its own lifecycle.
            parentFragmentTransaction.add(this, tag);
            parentFragmentTransaction.commitAllowingStateLoss();
        } catch (IllegalStateException ignored) {
        }
    }
}

/*
 * Runs a three-step password change on a TV screen, with text typed through an on-screen keyboard:
 * current password, then new password, then confirmation. The active step is not stored in a
 * variable. It is read back from which focus indicator is visible, and the key handler, the action
 * buttons and the validation all branch on that. The right button validates the active field and
 * advances. At the confirmation step it checks that both new entries match, then asks the SDK's
 * user manager to change the password for the logged-in user's email. The left button steps back,
 * or closes the activity at the first step.
 */
package com.dratatix.tvapp.ui.fragment.settings.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.enums.DialogType;
import com.dratatix.tvapp.ui.activity.FragmentHelperActivity;
import com.dratatix.tvapp.ui.fragment.BaseFragment;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;
import com.dratatix.tvapp.util.UiUtils;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.User.UserManager;

import java.util.HashMap;

public class ChangePasswordFragment extends BaseFragment implements KeyboardHelper.OnKeyClickListener{

	/**
	 * Host activity captured in onAttach; it must be a FragmentHelperActivity, since
	 * onActivityCreated casts it to hide the progress bar.
	 */
	private Activity mActivity;
	/**
	 * Step codes passed to requestFocus; they only select a switch branch and are never stored.
	 */
	private final int REQUEST_FOCUS_TO_CURRENT_PASSWORD = 1;
	private final int REQUEST_FOCUS_TO_NEW_PASSWORD = 2;
	private final int REQUEST_FOCUS_TO_CONFIRM_PASSWORD = 3;
	private View view;
	private TextView currentPasswordField, currentPasswordFieldLabel, currentPasswordErrorField;
	private TextView newPasswordField, newPasswordFieldLabel, newPasswordErrorField;
	private TextView confirmPasswordField, confirmPasswordFieldLabel, confirmPasswordErrorField;
	private AppCompatImageView currentPasswordFocusIndicator, newPasswordFocusIndicator, confirmPasswordFocusIndicator;
	private TextView inputFieldHint;
	private RecyclerView qwertyKeyboard;
	private AppCompatButton action_left, action_right;
	/**
	 * Label text colours for the active and inactive fields, read from resources in setupFragment
	 * and needed later by setupUI and requestFocus.
	 */
	private int COLOR_FOCUSED, COLOR_NORMAL;
	private LinearLayout keyboardView;
	private RelativeLayout keyboardLayout;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = getActivity();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			  Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_change_password,
				container, false);

		return view;

	}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initBasicViews(view);
		setOnKeyClickListener(this);
		setupFragment(view);
		setupUI();
		setupListener();
		((FragmentHelperActivity) mActivity).hideProgressBar();
	}

	@SuppressLint("StringFormatInvalid")
	private void setupFragment(View view) {
		currentPasswordFocusIndicator = view.findViewById(R.id.currentPasswordFocusIndicator);
		newPasswordFocusIndicator = view.findViewById(R.id.newPasswordFocusIndicator);
		confirmPasswordFocusIndicator = view.findViewById(R.id.confirmPasswordFocusIndicator);
		inputFieldHint = view.findViewById(R.id.inputFieldHint);
		currentPasswordFieldLabel = view.findViewById(R.id.currentPasswordFieldLabel);
		currentPasswordField = view.findViewById(R.id.currentPasswordField);
		currentPasswordErrorField = view.findViewById(R.id.currentPasswordErrorField);
		newPasswordFieldLabel = view.findViewById(R.id.newPasswordFieldLabel);
		newPasswordField = view.findViewById(R.id.newPasswordField);
		newPasswordErrorField = view.findViewById(R.id.newPasswordErrorField);
		confirmPasswordFieldLabel = view.findViewById(R.id.confirmPasswordFieldLabel);
		confirmPasswordField = view.findViewById(R.id.confirmPasswordField);
		confirmPasswordErrorField = view.findViewById(R.id.confirmPasswordErrorField);
		action_left = view.findViewById(R.id.action_left);
		action_right = view.findViewById(R.id.action_right);

		// The new-password label is formatted with the minimum and maximum length from resources,
		// the same bounds that isAnyFieldEmpty enforces.
		newPasswordFieldLabel.setText(getString(R.string.new_password,
				getResources().getInteger(R.integer.password_length_min), getResources().getInteger(R.integer.password_length_max)));
		keyboardLayout = view.findViewById(R.id.keyboardLayout);
		keyboardLayout.setBackground(VectorDrawableCompat.create(getResources(), R.drawable.background_keyboard_container, null));
		((RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams()).height = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_height);

		keyboardView = view.findViewById(R.id.keyboardView);
		// This fragment is passed to the helper as the key listener; the RecyclerView built from
		// it is added to keyboardView in setupUI.
		KeyboardHelper keyboardHelper = UiUtils.getKeyBoardHelperWithCustomKeyBoardColors(mActivity, this);
		qwertyKeyboard = keyboardHelper.requestKeyboard(2);
		COLOR_FOCUSED = getResources().getColor(R.color.header_edit_text_color_focused);
		COLOR_NORMAL = getResources().getColor(R.color.header_edit_text_color_normal);
	}

	private void setupUI() {
		keyboardView.addView(qwertyKeyboard);
		// Focus is requested through a Handler after Constants.DEFAULT_WAIT_300, so it runs on the
		// main thread later, after the keyboard has been added above, not within this call.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				qwertyKeyboard.requestFocus();
			}
		}, Constants.DEFAULT_WAIT_300);
		// The first step is shown only by the hint and the label colours; no focus indicator is
		// changed here.
		inputFieldHint.setText(getString(R.string.enter_current_password));
		currentPasswordFieldLabel.setTextColor(COLOR_FOCUSED);
		newPasswordFieldLabel.setTextColor(COLOR_NORMAL);
		confirmPasswordFieldLabel.setTextColor(COLOR_NORMAL);
	}

	private void setupListener() {
		action_left.setOnClickListener(actionOnClickListener);
		action_right.setOnClickListener(actionOnClickListener);
	}

	/**
	 * One listener serves both action buttons, branching on the view id and then on which
	 * indicator is visible to learn the current step.
	 */
	private View.OnClickListener actionOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()){
				case R.id.action_left:
					// Left at the current-password step cancels by closing the activity; at the
					// new-password step it returns to the current one; otherwise, at confirmation,
					// it returns to the new step.
					if (currentPasswordFocusIndicator.getVisibility() == View.VISIBLE) {
						mActivity.finish();
					} else if(newPasswordFocusIndicator.getVisibility() == View.VISIBLE){
						requestFocus(REQUEST_FOCUS_TO_CURRENT_PASSWORD);
					} else{
						// requestFocus for the new step does not touch the confirmation indicator,
						// so it is hidden here and the right button's label goes from save back to
						// next.
						requestFocus(REQUEST_FOCUS_TO_NEW_PASSWORD);
						confirmPasswordField.setBackgroundResource(R.drawable.text_field_background_normal);
						confirmPasswordFocusIndicator.setVisibility(View.INVISIBLE);
						action_right.setText(getString(R.string.action_next));
					}
					break;
				case R.id.action_right:
					// Nothing happens unless the active field passes validation, which also shows
					// or clears the error fields.
					if(!isAnyFieldEmpty()){
						if (confirmPasswordFocusIndicator.getVisibility() == View.VISIBLE) {
							String newPassword = newPasswordField.getText().toString(), confirmPassword = confirmPasswordField.getText().toString();
							// A mismatch only shows the confirmation error; the SDK is called only
							// when both new entries are equal, with progress shown until its
							// callback runs.
							if(newPassword.equals(confirmPassword)){
								confirmPasswordErrorField.setVisibility(View.INVISIBLE);
								showProgress(true);
								OttSDK.getInstance().getUserManager().changePassword(OttSDK.getInstance().getPreferenceManager().getLoggedUser().getEmail(),
										currentPasswordField.getText().toString(), newPassword, updatePasswordResponseListener);
							} else{
								confirmPasswordErrorField.setVisibility(View.VISIBLE);
							}
						} else if(currentPasswordFocusIndicator.getVisibility() == View.VISIBLE){
							// requestFocus for the new step leaves the current indicator visible,
							// so it is hidden here; otherwise onKeyClick, which checks the current
							// field first, would keep typing into it.
							requestFocus(REQUEST_FOCUS_TO_NEW_PASSWORD);
							currentPasswordFocusIndicator.setVisibility(View.INVISIBLE);
							currentPasswordField.setBackgroundResource(R.drawable.text_field_background_normal);
							action_left.setText(getString(R.string.action_previous));
						} else{
							// From the new step, moving on is further gated by the minimum-length
							// check inside requestFocus.
							requestFocus(REQUEST_FOCUS_TO_CONFIRM_PASSWORD);
						}
					}
					break;
			}
		}
	};

	/**
	 * On success the SDK's response string is shown as a toast and the activity closed; on failure
	 * the error message goes to a failure dialog under dialog_key_message and the screen stays
	 * open.
	 */
	private UserManager.UserCallback<String> updatePasswordResponseListener = new UserManager.UserCallback<String>() {
		@Override
		public void onSuccess(String response) {
			showProgress(false);
			Toast.makeText(mActivity, response, Toast.LENGTH_SHORT).show();
			mActivity.finish();
		}

		@Override
		public void onFailure(com.evberen.ottsdk.model.Error error) {
			showProgress(false);
			HashMap data = new HashMap<>();
			data.put("dialog_key_message", error.getMessage());
			NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, data, null);
		}
	};

	/**
	 * Validates only the active step and returns true when it must not advance, showing the
	 * matching error. For instance, if the bounds were 6 and 20, a 5-character current password
	 * shows its error and returns true, while a 6-character one passes. When nothing fails, all
	 * three error fields are hidden.
	 */
	private boolean isAnyFieldEmpty(){
		if(currentPasswordFocusIndicator.getVisibility() == View.VISIBLE &&
				(currentPasswordField.getText().length() < getResources().getInteger(R.integer.password_length_min) ||
					currentPasswordField.getText().length() > getResources().getInteger(R.integer.password_length_max))){
			currentPasswordErrorField.setVisibility(View.VISIBLE);
			return true;
		}
		// The confirmation check sits in an else branch, so it runs only when the new-password
		// indicator is hidden.
		if(newPasswordFocusIndicator.getVisibility() == View.VISIBLE){
			if(newPasswordField.getText().length() < getResources().getInteger(R.integer.password_length_min) ||
					newPasswordField.getText().length() > getResources().getInteger(R.integer.password_length_max)){
				newPasswordErrorField.setText(getString(R.string.error_valid_password));
				newPasswordErrorField.setVisibility(View.VISIBLE);
				return true;
			} else if(newPasswordField.getText().toString().equals(currentPasswordField.getText().toString())){
				newPasswordErrorField.setText(getString(R.string.errorNewPasswordShouldNotSame));
				newPasswordErrorField.setVisibility(View.VISIBLE);
				return true;
			}
		} else if(confirmPasswordFocusIndicator.getVisibility() == View.VISIBLE){
			// Only emptiness is checked for confirmation here; the match against the new password
			// happens in the click handler.
			if(confirmPasswordField.getText().length() < 1){
				confirmPasswordErrorField.setVisibility(View.VISIBLE);
				return true;
			}
		}
		currentPasswordErrorField.setVisibility(View.INVISIBLE);
		newPasswordErrorField.setVisibility(View.INVISIBLE);
		confirmPasswordErrorField.setVisibility(View.INVISIBLE);

		return false;
	}

	/**
	 * Switches the visible step by showing the target indicator and focused background, setting
	 * the hint and colouring the labels. Not every branch hides the indicator being left: the
	 * new-password branch hides none, so callers hide it themselves.
	 */
	private void requestFocus(int field){
		switch (field){
			case REQUEST_FOCUS_TO_CURRENT_PASSWORD:
				inputFieldHint.setText(getString(R.string.enter_current_password));
				currentPasswordFocusIndicator.setVisibility(View.VISIBLE);
				currentPasswordField.setBackgroundResource(R.drawable.text_field_background_focused);
				newPasswordFocusIndicator.setVisibility(View.INVISIBLE);
				newPasswordField.setBackgroundResource(R.drawable.text_field_background_normal);
				// Back at the first step the left button reads cancel again, matching the finish
				// branch in the click handler.
				action_left.setText(getString(R.string.action_cancel));
				currentPasswordFieldLabel.setTextColor(COLOR_FOCUSED);
				newPasswordFieldLabel.setTextColor(COLOR_NORMAL);
				confirmPasswordFieldLabel.setTextColor(COLOR_NORMAL);
				break;
			case REQUEST_FOCUS_TO_NEW_PASSWORD:
				inputFieldHint.setText(getString(R.string.enter_new_password));
				newPasswordFocusIndicator.setVisibility(View.VISIBLE);
				newPasswordField.setBackgroundResource(R.drawable.text_field_background_focused);
				currentPasswordFieldLabel.setTextColor(COLOR_NORMAL);
				newPasswordFieldLabel.setTextColor(COLOR_FOCUSED);
				confirmPasswordFieldLabel.setTextColor(COLOR_NORMAL);
				break;
			case REQUEST_FOCUS_TO_CONFIRM_PASSWORD:
				// Entering confirmation requires the new password to reach the minimum length;
				// below it only a toast appears and the indicators stay on the new step.
				if(newPasswordField.length() >= getResources().getInteger(R.integer.password_length_min)){
					inputFieldHint.setText(getString(R.string.enter_your_re_password));
					confirmPasswordFocusIndicator.setVisibility(View.VISIBLE);
					confirmPasswordField.setBackgroundResource(R.drawable.text_field_background_focused);
					newPasswordFocusIndicator.setVisibility(View.INVISIBLE);
					newPasswordField.setBackgroundResource(R.drawable.text_field_background_normal);
					action_right.setText(getString(R.string.action_save));
				} else{
					Toast.makeText(mActivity, getString(R.string.errorPasswordLengthField, getResources().getInteger(R.integer.password_length_min)),
							Toast.LENGTH_SHORT).show();
				}
				currentPasswordFieldLabel.setTextColor(COLOR_NORMAL);
				newPasswordFieldLabel.setTextColor(COLOR_NORMAL);
				confirmPasswordFieldLabel.setTextColor(COLOR_FOCUSED);
				break;
		}
	}

	@Override
	public void onKeyClick(Keyboard.Key key) {
		// Only the key's first code is read. Delete removes the last character, code 32 appends a
		// space, code 123123 is ignored, and any other key appends its label. The target is the
		// first field with a visible indicator, checked in the order current, new, confirm.
		switch (key.codes[0]) {
			case Keyboard.KEYCODE_DELETE:
				if(currentPasswordFocusIndicator.getVisibility() == View.VISIBLE){
					deleteCharacter(currentPasswordField);
				} else if (newPasswordFocusIndicator.getVisibility() == View.VISIBLE){
					deleteCharacter(newPasswordField);
				} else if(confirmPasswordFocusIndicator.getVisibility() == View.VISIBLE){
					deleteCharacter(confirmPasswordField);
				}
				break;
			case 32:
				if(currentPasswordFocusIndicator.getVisibility() == View.VISIBLE){
					setText(currentPasswordField, " ");
				} else if(newPasswordFocusIndicator.getVisibility() == View.VISIBLE){
					setText(newPasswordField, " ");
				} else if(confirmPasswordFocusIndicator.getVisibility() == View.VISIBLE){
					setText(confirmPasswordField, " ");
				}
				break;
			case 123123:
				break;
			default:
				if(currentPasswordFocusIndicator.getVisibility() == View.VISIBLE){
					setText(currentPasswordField, key.label);
				} else if(newPasswordFocusIndicator.getVisibility() == View.VISIBLE){
					setText(newPasswordField, key.label);
				} else if(confirmPasswordFocusIndicator.getVisibility() == View.VISIBLE){
					setText(confirmPasswordField, key.label);
				}
				break;
		}
	}

	/**
	 * Appends to the field's existing text instead of replacing it; a null label would append the
	 * string "null".
	 */
	@SuppressLint("SetTextI18n")
	private void setText(TextView field, CharSequence text) {
		field.setText(field.getText().toString() + text);
	}

	/**
	 * Drops the last character, so "abc" becomes "ab"; an empty field is left unchanged.
	 */
	private void deleteCharacter(TextView field) {
		String text = field.getText().toString();
		if (text.length() > 0) {
			field.setText(text.substring(0, text.length() - 1));
		}
	}
}

package com.dratatix.tvapp.ui.interfaces;

import android.widget.Button;

/**
 * Callbacks of the dialogs built by CustomDialogFragment.
 */
public interface DialogListener {

    void onButtonClicked(Button button);

    void onDismiss();
}

package com.dratatix.tvapp.data.listener;

import android.widget.Button;

/**
 * A button inside a list row was clicked; position is the row's adapter position.
 */
public interface OnButtonClickListener {

    void onButtonClicked(Button button, int position);
}

package com.evberen.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.support.v7.widget.RecyclerView;

/**
 * Builds the on-screen keyboards. Each requestKeyboard call returns a new keyboard view that sends
 * its non-modifier key presses to the listener. Types: 1 numeric, 2 qwerty, 3 e-mail, 4 expiration
 * month, 5 expiration year, 7 search.
 */
public class KeyboardHelper {

    private final Context mContext;
    private final OnKeyClickListener onKeyClickListener;
    private int keyDrawable = R.drawable.tv_key_board_key_background;
    private int keyPressDrawable = R.drawable.key_press_gradient;
    private int keyLabelDefaultTextColor, keyLabelFocusedTextColor;

    public KeyboardHelper(Context context, OnKeyClickListener onKeyClickListener) {
        this.mContext = context;
        this.onKeyClickListener = onKeyClickListener;
    }

    /**
     * Drawable resources for a key at rest and while pressed, for the keyboards requested after.
     */
    public void setKeyDrawable(int keyDrawable, int keyPressDrawable) {
        this.keyDrawable = keyDrawable;
        this.keyPressDrawable = keyPressDrawable;
    }

    /**
     * Colour resources for key labels and icons, unfocused and focused, for the keyboards
     * requested after. 0 keeps the layout's own colours.
     */
    public void setKeyLabelTextColor(int keyLabelDefaultTextColor, int keyLabelFocusedTextColor) {
        this.keyLabelDefaultTextColor = keyLabelDefaultTextColor;
        this.keyLabelFocusedTextColor = keyLabelFocusedTextColor;
    }

    public RecyclerView requestKeyboard(int keyboardType) {
        CustomKeyboardView keyboardView = new CustomKeyboardView(mContext, onKeyClickListener);
        keyboardView.setKeyDrawable(keyDrawable, keyPressDrawable);
        keyboardView.setKeyLabelTextColor(keyLabelDefaultTextColor, keyLabelFocusedTextColor);
        return keyboardView.loadKeyboard(keyboardType, new Keyboard(mContext, getKeyboardLayout(keyboardType)));
    }

    private static int getKeyboardLayout(int keyboardType) {
        switch (keyboardType) {
            case 1:
                return R.xml.numeric_keys;
            case 2:
                return R.xml.character_keys;
            case 3:
                return R.xml.email_keys;
            case 4:
                return R.xml.month_keys;
            case 5:
                return R.xml.year_keys;
            case 7:
                return R.xml.search_character_keys;
            default:
                throw new IllegalArgumentException("No keyboard of type " + keyboardType);
        }
    }

    public interface OnKeyClickListener {
        void onKeyClick(Keyboard.Key key);
    }
}

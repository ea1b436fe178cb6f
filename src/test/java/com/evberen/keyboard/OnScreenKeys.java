package com.evberen.keyboard;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Test helper: presses on-screen keys as a remote does, by moving focus to the key and sending
 * D-pad centre down and up through the window. The main looper is not run, so what the key press
 * posts waits for the test's own idle().
 */
public final class OnScreenKeys {

    private OnScreenKeys() {
    }

    /** The key view whose shown label is the given text, or null. */
    public static View find(RecyclerView keyboard, String label) {
        for (int r = 0; r < keyboard.getChildCount(); r++) {
            RecyclerView row = keyboard.getChildAt(r).findViewById(R.id.keyboardRow);
            for (int k = 0; k < row.getChildCount(); k++) {
                View key = row.getChildAt(k);
                TextView keyLabel = key.findViewById(R.id.keyLabel);
                if (label.contentEquals(keyLabel.getText())) return key;
            }
        }
        return null;
    }

    public static void press(RecyclerView keyboard, String label) {
        View key = find(keyboard, label);
        if (key == null) throw new AssertionError("no key " + label);
        key.requestFocus();
        View root = key.getRootView();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
    }

    /** Presses one key for each character of the text. */
    public static void type(RecyclerView keyboard, String text) {
        for (char c : text.toCharArray()) press(keyboard, String.valueOf(c));
    }
}

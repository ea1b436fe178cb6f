/*
 * Base fragment that gives subclasses a shared progress spinner and error panel, plus a mapping
 * from hardware key events to soft-keyboard keys. initBasicViews must be called with the inflated
 * layout before any show method, because those methods act on the views it looks up, and any view
 * the layout lacks stays null. Every show method returns early when the fragment is detached and
 * posts its view changes to the UI thread, so it can be called from background callbacks. The
 * error panel's retry button hides the panel, shows the spinner and then calls the supplied
 * ErrorCallback.
 */
package com.dratatix.tvapp.ui.fragment;

import android.inputmethodservice.Keyboard;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.interfaces.ErrorCallback;
import com.evberen.keyboard.KeyboardHelper;

public class BaseFragment extends Fragment {
    private FrameLayout progressBarLayout;
    /**
     * Public, unlike the other views, and null until initBasicViews finds it.
     */
    public ProgressBar mProgressBar;
    private TextView progressInLineStatus;
    private TextView errorSubT;
    private TextView errorTitle;
    private RelativeLayout errorLayout;
    private Button action_try_again;

    public BaseFragment() {
        // Required empty public constructor
    }


    /**
     * Looks up each shared view by id in the given root; call it from onCreateView before any show
     * method, otherwise those methods see null fields.
     */
    public void initBasicViews(View view) {
        progressBarLayout = view.findViewById(R.id.progressBarLayout);
        mProgressBar = view.findViewById(R.id.progressBar);
        progressInLineStatus = view.findViewById(R.id.progressInLineStatus);
        errorLayout = view.findViewById(R.id.errorLayout);
        errorTitle = view.findViewById(R.id.errortitle);
        errorSubT = view.findViewById(R.id.errorsubtitle);
        action_try_again = view.findViewById(R.id.action_try_again);
    }


    /**
     * Receiver for the keys built in onKeyDown; while it is null nothing is forwarded.
     */
    private KeyboardHelper.OnKeyClickListener mOnKeyClickListener;
    /**
     * Turns a key event into the text the key would type: the listed shifted digits and
     * punctuation map to their symbols, and every other key falls back to its display label.
     */
    private String processKey(KeyEvent event) {
        CharSequence charSequence = null;
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_1 && event.isShiftPressed()) {
            charSequence = "!";
        } else if (keyCode == KeyEvent.KEYCODE_ALT_LEFT && event.isShiftPressed()) {
            charSequence = "";
        } else if (keyCode == KeyEvent.KEYCODE_2 && event.isShiftPressed()) {
            charSequence = "@";
        } else if (keyCode == KeyEvent.KEYCODE_3 && event.isShiftPressed()) {
            charSequence = "#";
        } else if (keyCode == KeyEvent.KEYCODE_5 && event.isShiftPressed()) {
            charSequence = "%";
        } else if (keyCode == KeyEvent.KEYCODE_1 && event.isShiftPressed()) {
            charSequence = "?";
        } else if (keyCode == KeyEvent.KEYCODE_4 && event.isShiftPressed()) {
            charSequence = "$";
        } else if (keyCode == KeyEvent.KEYCODE_7 && event.isShiftPressed()) {
            charSequence = "&";
        } else if (keyCode == KeyEvent.KEYCODE_8 && event.isShiftPressed()) {
            charSequence = "*";
        } else if (keyCode == KeyEvent.KEYCODE_0 && event.isShiftPressed()) {
            charSequence = ")";
        } else if (keyCode == KeyEvent.KEYCODE_9 && event.isShiftPressed()) {
            charSequence = "(";
        } else if (keyCode == KeyEvent.KEYCODE_SLASH && event.isShiftPressed()) {
            charSequence = "?";
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_EQUALS && event.isShiftPressed()) {
            charSequence = "+";
        } else if (keyCode == KeyEvent.KEYCODE_APOSTROPHE && event.isShiftPressed()) {
            charSequence = "\"";
        } else if (keyCode == KeyEvent.KEYCODE_SEMICOLON && event.isShiftPressed()) {
            charSequence = ":";
        } else {
            // Letters come out in lower case unless caps lock is on; shift is not checked here, so
            // shift+A without caps lock still gives "a".
            charSequence = String.valueOf(event.getDisplayLabel());
            if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
                if (!event.isCapsLockOn())
                    charSequence = charSequence.toString().toLowerCase();
            }
        }
        // Every branch above assigns a value, so charSequence is never null at this point.
        return charSequence.toString();
    }

    public void setOnKeyClickListener(KeyboardHelper.OnKeyClickListener onKeyClickListener) {
        mOnKeyClickListener = onKeyClickListener;
    }

    public void onKeyDown(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (("viewlistfiretv".equalsIgnoreCase("moraandroidtv")||"viewlistfiretv".equalsIgnoreCase("morafiretv"))) {
            // Digits, letters, period, delete, equals, slash, minus, apostrophe, semicolon and
            // space qualify, and only while a listener is registered.
            if (((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) ||
                    (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) ||
                    keyCode == KeyEvent.KEYCODE_PERIOD ||
                    keyCode == KeyEvent.KEYCODE_DEL ||
                    keyCode == KeyEvent.KEYCODE_EQUALS ||
                    keyCode == KeyEvent.KEYCODE_SLASH ||
                    keyCode == KeyEvent.KEYCODE_MINUS ||
                    keyCode == KeyEvent.KEYCODE_APOSTROPHE ||
                    keyCode == KeyEvent.KEYCODE_SEMICOLON ||
                    keyCode == KeyEvent.KEYCODE_SPACE) && mOnKeyClickListener != null) {
                // A Keyboard.Key needs a Row and a Row needs a Keyboard, so a Keyboard is inflated
                // from the qwerty XML on each qualifying press just to build one key.
                Keyboard keyboard = new Keyboard(getActivity(), R.xml.keyboard_qwerty);
                Keyboard.Row row = new Keyboard.Row(keyboard);
                Keyboard.Key key = new Keyboard.Key(row);
                // Delete becomes the soft keyboard's delete code; most other keys keep their
                // KeyEvent code.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    key.codes = new int[]{Keyboard.KEYCODE_DELETE};
                } else if (keyCode == KeyEvent.KEYCODE_D) {
                    key.codes = new int[]{100};
                } else {
                    key.codes = new int[]{keyCode};
                }
                // The label carries the character computed by processKey for this event.
                key.label = processKey(event);
                mOnKeyClickListener.onKeyClick(key);
            }
        }
    }

    /**
     * The show flag drives only the panel's visibility; title, subtitle and retry handler are set
     * either way, and each call replaces the previous retry handler.
     */
    public void showBaseErrorLayout(final boolean show, final String title, final String subTitle, final ErrorCallback mErrorCallback) {
        // Without an activity there is no UI thread to post to, so the call is dropped.
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorLayout != null)
                    errorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                errorTitle.setText(title);
                errorSubT.setText(subTitle);
                action_try_again.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry swaps the panel for the spinner before the callback runs, so the
                        // callback starts with the progress state already on screen.
                        showErrorView(false);
                        showProgress(true);
                        if(mErrorCallback!=null){
                            mErrorCallback.onRetryClicked();
                        }
                    }
                });
                // Focus moves to the retry button so a D-pad press can trigger it at once.
                action_try_again.requestFocus();
            }
        });
    }

    /**
     * Shows or hides only the spinner and clears the inline status text; the overlay background is
     * reset to transparent before the UI work is posted.
     */
    public void showProgress(final boolean show) {
        if (getActivity() == null)
            return;
        if (progressBarLayout != null)
            progressBarLayout.setBackgroundColor(getResources().getColor(R.color.us_transparent));
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressBar != null)
                    mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                if (progressInLineStatus != null)
                    progressInLineStatus.setText("");
            }
        });
    }

    /**
     * Like showProgress(boolean), but sets the inline status text and, when that text view exists,
     * switches the overlay from transparent to its own background colour.
     */
    public void showProgress(final String progressInLineStatusText, final boolean show) {
        if (getActivity() == null)
            return;
        if (progressBarLayout != null)
            progressBarLayout.setBackgroundColor(getResources().getColor(R.color.us_transparent));
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressBar != null)
                    mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                if (progressInLineStatus != null) {
                    progressInLineStatus.setText(progressInLineStatusText);
                    progressBarLayout.setBackgroundColor(getResources().getColor(R.color.us_progress_bar_layout_background));
                }
            }
        });
    }

    /**
     * Toggles only the error panel; unlike showBaseErrorLayout it leaves the texts and the retry
     * handler untouched.
     */
    public void showErrorView(final boolean show) {
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorLayout != null) {
                    errorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

}

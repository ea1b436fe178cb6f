/*
 * Shows an Android keyboard as a vertical RecyclerView of rows, each row a horizontal RecyclerView
 * of Keyboard.Key views, with the layout chosen by an integer keyboard type. loadKeyboard stores
 * the keys, sets up the row count and the other key sets, then attaches KeyboardAdapter. Binding
 * each row calls seekRow and then getRowKeys, which slice mKeys through the shared
 * startIndex/endIndex cursor. KeyAdapter draws each key and handles D-pad/Enter presses, either
 * passing the Key to the OnKeyClickListener or running one of the three toggle methods. The
 * toggles relabel views that are already on screen and reuse the same cursor fields.
 */
package com.evberen.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

class CustomKeyboardView extends RecyclerView {

    private final String TAG = CustomKeyboardView.class.getSimpleName();
    private Context mContext;
    private int keyboardType;
    private KeyboardAdapter keyboardAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Half-open cursor [startIndex, endIndex) into a key list. getRowKeys, seekRow and both set
     * toggles read and overwrite it, so its value only holds until the next of those calls.
     */
    private int startIndex;
    private int endIndex;
    private List<Key> mKeys,
            mSpecialKeys,
            mCharKeys,
            mNumericKeys,
            mSearchCharKeys,
            mModifierKeys;
    private Keyboard mKeyboard;

    private int ROWS;
    /**
     * Scratch array shared between getRowKeys and KeyAdapter. A type 5 row writes its three years
     * here, and the KeyAdapter built right after copies them.
     */
    int[] years = new int[3];
    private int currentYear;
    /**
     * Mode flags flipped by the toggle methods. Each one records which label set or case the
     * attached key views show right now.
     */
    private boolean areKeysCapital = false;
    private boolean areKeysSpecial = false;
    private boolean areKeysNumeric = false;
    private Resources resources;
    /**
     * Color resource ids. 0 means unset, so onBindViewHolder and the focus listener leave the
     * label colors alone.
     */
    private int keyLabelDefaultTextColor, keyLabelFocusedTextColor;
    /**
     * Drawable resource ids for the normal and pressed key background. The constructor gives
     * defaults, and setKeyDrawable can replace them.
     */
    private int keyDrawable, keyPressDrawable;
    private boolean isKeyPressed = false;
    private KeyboardHelper.OnKeyClickListener onKeyClickListener;

    /**
     * Sets the default drawables and a vertical layout manager. Setters called after this but
     * before loadKeyboard take effect on the first bind, because binding reads the fields then.
     */
    CustomKeyboardView(Context context, KeyboardHelper.OnKeyClickListener onKeyClickListener) {
        super(context);
        this.mContext = context;
        resources = getResources();
        keyDrawable = R.drawable.tv_key_board_key_background;
        keyPressDrawable = R.drawable.key_press_gradient;
        linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        try {
            this.onKeyClickListener = onKeyClickListener;
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
        setLayoutManager(linearLayoutManager);
    }

    /**
     * Only stores the ids. Keys already bound keep their old background until they are rebound or
     * pressed.
     */
    void setKeyDrawable(int keyDrawable, int keyPressDrawable) {
        this.keyDrawable = keyDrawable;
        this.keyPressDrawable = keyPressDrawable;
    }

    /**
     * Both values are color resource ids passed later to Resources.getColor, not ARGB values.
     */
    void setKeyLabelTextColor(int keyLabelDefaultTextColor, int keyLabelFocusedTextColor) {
        this.keyLabelDefaultTextColor = keyLabelDefaultTextColor;
        this.keyLabelFocusedTextColor = keyLabelFocusedTextColor;
    }

    /**
     * Order matters here: mKeys and currentYear must be set before initializeRows and before the
     * adapter is attached, because binding reads them. Returns this so the call can be chained
     * after construction.
     */
    CustomKeyboardView loadKeyboard(int keyboardType, Keyboard keyboard) {
        this.mKeyboard = keyboard;
        this.keyboardType = keyboardType;
        mKeys = mKeyboard.getKeys();

        // Only type 5 needs the year. Other types leave currentYear at 0, and they never read
        // years.
        if (keyboardType == 5) {
            Calendar rightNow = Calendar.getInstance();
            rightNow.setTimeInMillis(System.currentTimeMillis());
            currentYear = rightNow.get(Calendar.YEAR);
        }

        initializeRows();

        // A fresh adapter on each call, so loading another keyboard rebinds every row from the new
        // ROWS and keys.
        keyboardAdapter = new KeyboardAdapter(mContext);
        setAdapter(keyboardAdapter);

        return this;
    }

    /**
     * Sets ROWS, which KeyboardAdapter.getItemCount returns, and the starting cursor. Types 2, 3
     * and 7 also load the alternate key sets the toggles swap in. A type outside 1 to 7 matches no
     * case, so ROWS keeps its previous value (0 on first load) and getRowKeys returns null.
     */
    private void initializeRows() {
        switch (keyboardType) {
            case 1:
                startIndex = 0;
                endIndex = 3;
                ROWS = 4;
                break;

            case 2:
                startIndex = 0;
                endIndex = 10;
                ROWS = 5;

                // Types 2 and 3 both load the same two sets. toggleSpecialCase switches the first
                // four rows between them.
                mSpecialKeys = new Keyboard(mContext, R.xml.special_character_keys).getKeys();
                mCharKeys = new Keyboard(mContext, R.xml.character_keys).getKeys();
                break;

            case 4:
                startIndex = 0;
                endIndex = 3;
                ROWS = 4;
                break;

            case 3:
                startIndex = 0;
                endIndex = 10;
                ROWS = 6;

                mSpecialKeys = new Keyboard(mContext, R.xml.special_character_keys).getKeys();
                mCharKeys = new Keyboard(mContext, R.xml.character_keys).getKeys();
                break;

            case 5:
                startIndex = 0;
                endIndex = 3;
                ROWS = 4;
                break;

            case 6:
                startIndex = 0;
                endIndex = 19;
                ROWS = 3;
                break;

            case 7:
                startIndex = 0;
                endIndex = 26;
                ROWS = 2;

                mSearchCharKeys = new Keyboard(mContext, R.xml.search_character_keys).getKeys();
                mNumericKeys = new Keyboard(mContext, R.xml.numeric_character_keys).getKeys();
                break;
        }
    }

    /**
     * Returns a subList view of mKeys for one row, then moves the cursor to the next row. Callers
     * normally position the cursor with seekRow first, so the move only matters for calls made in
     * sequence. Returns null for an unknown type.
     */
    private List<Key> getRowKeys(int rowNum) {
        List<Key> rowKeys = null;

        switch (keyboardType) {
            case 1:
                // Rows 0 to 2 take three keys each (0-2, 3-5, 6-8). Row 3 takes everything from
                // index 9 to the end, so a longer XML only grows the last row.
                rowKeys = (rowNum < 3) ? mKeys.subList(startIndex, endIndex) : mKeys.subList(startIndex, mKeys.size());
                startIndex = endIndex;
                endIndex = endIndex + 3;
                break;

            case 2:
                // Rows 0 to 2 take ten keys each (0-29), row 3 takes the fixed range 30-38, and
                // row 4 takes 39 to the end. The fixed bounds expect at least 39 keys in mKeys.
                if (rowNum < 3) rowKeys = mKeys.subList(startIndex, endIndex);
                else if (rowNum == 3) rowKeys = mKeys.subList(30, 39);
                else if (rowNum == 4) rowKeys = mKeys.subList(39, mKeys.size());
                startIndex = endIndex;
                endIndex = endIndex + 10;
                break;

            case 4:
                rowKeys = mKeys.subList(startIndex, endIndex);
                startIndex = endIndex;
                endIndex = endIndex + 3;
                break;

            case 3:
                // Same first four rows as type 2, then row 4 is the three keys 39-41 and row 5 is
                // 42 to the end. With ROWS = 6 that is six rows.
                if (rowNum < 3) rowKeys = mKeys.subList(startIndex, endIndex);
                else if (rowNum == 3) rowKeys = mKeys.subList(30, 39);
                else if (rowNum == 4) rowKeys = mKeys.subList(39, 42);
                else if (rowNum == 5) rowKeys = mKeys.subList(42, mKeys.size());
                startIndex = endIndex;
                endIndex = endIndex + 10;
                break;

            case 5:
                rowKeys = mKeys.subList(startIndex, endIndex);
                startIndex = endIndex;
                endIndex = endIndex + 3;
                // Fills years with three consecutive values for this row. If currentYear is Y,
                // row 0 writes Y..Y+2 and row 1 writes Y+3..Y+5.
                for (int i = 0; i < years.length; i++) years[i] = currentYear + rowNum * years.length + i;
                break;

            case 6:
                rowKeys = mKeys.subList(startIndex, endIndex);
                startIndex = endIndex;
                endIndex = endIndex + 19;
                // After row 1 the next sequential slice runs to the end of the list. This matches
                // what seekRow does for row 2.
                if (rowNum == 1) endIndex = mKeys.size();
                break;

            case 7:
                rowKeys = mKeys.subList(startIndex, endIndex);
                startIndex = endIndex;
                // Type 7 has two rows: keys 0-25, then 26 to the end.
                endIndex = mKeys.size();
                break;
        }

        return rowKeys;
    }

    /**
     * Moves the cursor to the range of rowNum, so getRowKeys returns that row's slice.
     */
    private void seekRow(int rowNum) {
        // Row width by type: 10 for types 2 and 3, 19 for 6, 26 for 7, and 3 for the rest. Type 3
        // row 1, for example, gives startIndex 10 and endIndex 20.
        int step = (keyboardType == 2 || keyboardType == 3) ? 10 : keyboardType == 6 ? 19 : keyboardType == 7 ? 26 : 3;
        startIndex = rowNum * step;
        // The last row of types 6 and 7 runs to mKeys.size(). For type 6 row 2 that gives [38,
        // size).
        endIndex = ((keyboardType == 6 && rowNum == 2) || (keyboardType == 7 && rowNum == 1)) ? mKeys.size() : startIndex + step;
    }

    /**
     * Flips the case of the shown labels on the attached row views at child indices 1 to 3,
     * leaving child 0 as it is. Only the TextView text changes; the Key objects pick up the new
     * text when pressed, through the copy in onKey.
     */
    private void toggleKeyCase() {
        try {
            if (keyboardAdapter != null) {
                // Indexes are layout manager child positions, meaning attached views, not adapter
                // positions. Inside each row, getItemCount is used as the child count.
                for (int i = 1; i < 4; i++) {
                    RecyclerView keyboardRow = (RecyclerView) linearLayoutManager.getChildAt(i);
                    LinearLayoutManager rowKeysLayoutManager = (LinearLayoutManager) keyboardRow.getLayoutManager();
                    for (int j = 0; j < rowKeysLayoutManager.getItemCount(); j++) {
                        TextView keyLabel = rowKeysLayoutManager.getChildAt(j).findViewById(R.id.keyLabel);
                        if (!areKeysCapital) keyLabel.setText(keyLabel.getText().toString().toUpperCase());
                        else keyLabel.setText(keyLabel.getText().toString().toLowerCase());
                    }
                }

                // The flag flips only after every label is rewritten. If an exception comes first,
                // the catch below leaves the flag unchanged.
                areKeysCapital = !areKeysCapital;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Types 2 and 3 only. Relabels the first four rows from mSpecialKeys or mCharKeys in place and
     * sets the modifier key's own text to the name of the other set. Rows 0 to 2 use ten-key
     * slices, and row 3 takes the slice from 30 to mSpecialKeys.size().
     */
    private void toggleSpecialCase(TextView modifierKey) {
        try {
            if (keyboardAdapter != null && mSpecialKeys != null && (keyboardType == 3 || keyboardType == 2)) {
                startIndex = 0;
                endIndex = 10;
                // Switching back restores the labels from mCharKeys, as they stand in that list,
                // so the earlier case flip no longer applies.
                if (areKeysSpecial) {
                    modifierKey.setText("!#$");
                    for (int i = 0; i < 4; i++) {
                        RecyclerView keyboardRow = (RecyclerView) linearLayoutManager.getChildAt(i);
                        LinearLayoutManager rowKeysLayoutManager = (LinearLayoutManager) keyboardRow.getLayoutManager();
                        List<Key> rowKeys = mCharKeys.subList(startIndex, endIndex);
                        for (int j = 0; j < rowKeysLayoutManager.getItemCount(); j++) {
                            View view = rowKeysLayoutManager.getChildAt(j);
                            TextView keyLabel = view.findViewById(R.id.keyLabel);
                            keyLabel.setText(rowKeys.get(j).label);
                        }
                        startIndex = endIndex;
                        if (i != 2) endIndex = endIndex + 10;
                        else endIndex = mSpecialKeys.size();
                    }

                    areKeysSpecial = false;
                    // Clearing areKeysCapital keeps the next toggleKeyCase call in step with the
                    // freshly restored labels.
                    areKeysCapital = false;
                } else if (!areKeysSpecial) {
                    modifierKey.setText("abc");
                    for (int i = 0; i < 4; i++) {
                        RecyclerView keyboardRow = (RecyclerView) linearLayoutManager.getChildAt(i);
                        LinearLayoutManager rowKeysLayoutManager = (LinearLayoutManager) keyboardRow.getLayoutManager();
                        List<Key> rowKeys = mSpecialKeys.subList(startIndex, endIndex);
                        for (int j = 0; j < rowKeysLayoutManager.getItemCount(); j++) {
                            View view = rowKeysLayoutManager.getChildAt(j);
                            TextView keyLabel = view.findViewById(R.id.keyLabel);
                            if (!areKeysSpecial) keyLabel.setText(rowKeys.get(j).label);
                            else keyLabel.setText(keyLabel.getText().toString().toLowerCase());
                        }
                        startIndex = endIndex;
                        if (i != 2) endIndex = endIndex + 10;
                        else endIndex = mSpecialKeys.size();
                    }

                    areKeysSpecial = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 7 only. Swaps row 0's labels between mSearchCharKeys and mNumericKeys, slice 0-25 of
     * each. The modifier key is relabeled to the other mode.
     */
    private void toggleNumericAndAlphabetKeys(TextView modifierKey) {
        try {
            if (keyboardAdapter != null && mNumericKeys != null && keyboardType == 7) {
                startIndex = 0;
                endIndex = 26;
                if (areKeysNumeric) {
                    modifierKey.setText("123");
                    RecyclerView keyboardRow = (RecyclerView) linearLayoutManager.getChildAt(0);
                    LinearLayoutManager rowKeysLayoutManager = (LinearLayoutManager) keyboardRow.getLayoutManager();
                    List<Key> rowKeys = mSearchCharKeys.subList(startIndex, endIndex);
                    for (int j = 0; j < rowKeysLayoutManager.getItemCount(); j++) {
                        View view = rowKeysLayoutManager.getChildAt(j);
                        TextView keyLabel = view.findViewById(R.id.keyLabel);
                        keyLabel.setText(rowKeys.get(j).label);
                        // Undoes the hiding done by the numeric branch below. Without this,
                        // placeholder positions would stay invisible after switching back.
                        view.setFocusable(true);
                        view.setFocusableInTouchMode(true);
                        view.setVisibility(View.VISIBLE);
                    }

                    areKeysNumeric = false;
                } else {
                    modifierKey.setText("abc");
                    RecyclerView keyboardRow = (RecyclerView) linearLayoutManager.getChildAt(0);
                    LinearLayoutManager rowKeysLayoutManager = (LinearLayoutManager) keyboardRow.getLayoutManager();
                    List<Key> rowKeys = mNumericKeys.subList(startIndex, endIndex);
                    for (int j = 0; j < rowKeysLayoutManager.getItemCount(); j++) {
                        View view = rowKeysLayoutManager.getChildAt(j);
                        TextView keyLabel = view.findViewById(R.id.keyLabel);
                        keyLabel.setText(rowKeys.get(j).label);
                        // keys with code 540 are placeholders and stay hidden
                        if (rowKeys.get(j).codes[0] == 540) {
                            view.setFocusable(false);
                            view.setFocusableInTouchMode(false);
                            view.setVisibility(View.INVISIBLE);
                        }
                    }

                    areKeysNumeric = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Outer adapter: one item per row. Each bound row gets its own KeyAdapter over that row's
     * slice.
     */
    private class KeyboardAdapter extends RecyclerView.Adapter<ViewHolder> {

        private final Context mContext;

        KeyboardAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getItemCount() {
            // ROWS comes from initializeRows, so loadKeyboard must run before the RecyclerView
            // asks for the count.
            return ROWS;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Each bind builds a new KeyAdapter from the slice of this position, moving
            // getRowKeys' cursor to the row first.
            KeyboardViewHolder itemHolder = (KeyboardViewHolder) holder;
            seekRow(position);
            List<Key> rowKeys = getRowKeys(position);
            KeyAdapter keyAdapter = new KeyAdapter(rowKeys);
            itemHolder.keyboardRow.setAdapter(keyAdapter);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row view carries a nested RecyclerView with id keyboardRow. The holder below
            // gives it a horizontal layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_keyboard_row, parent, false);
            return new KeyboardViewHolder(view);
        }

        class KeyboardViewHolder extends ViewHolder {
            private RecyclerView keyboardRow;

            KeyboardViewHolder(View itemView) {
                super(itemView);

                keyboardRow = itemView.findViewById(R.id.keyboardRow);
                keyboardRow.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            }
        }
    }

    private class KeyAdapter extends RecyclerView.Adapter<ViewHolder> {

        private List<Key> rowKeys;
        /**
         * The field initializer runs inside the constructor, right after getRowKeys has filled
         * years for this row. So each row keeps its own copy. With currentYear Y, row 2 shows Y+6,
         * Y+7 and Y+8.
         */
        private final int[] rowYears = years.clone();

        KeyAdapter(List<Key> rowKeys) {
            this.rowKeys = rowKeys;
        }

        @Override
        public int getItemCount() {
            return rowKeys.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            KeyViewHolder keyViewHolder = (KeyViewHolder) holder;
            // Views are recycled, so focus and visibility are reset on every bind. Otherwise a
            // view hidden for a placeholder at one position would stay hidden at another.
            keyViewHolder.itemView.setFocusable(true);
            keyViewHolder.itemView.setFocusableInTouchMode(true);
            keyViewHolder.itemView.setVisibility(View.VISIBLE);

            Key key = rowKeys.get(position);
            if (key.icon != null) {

                // For icon keys, a non-empty label is used as a drawable resource name looked up
                // in this package. If the label is empty, key.icon itself becomes the background.
                if (key.label != null && key.label.length() > 0)
                    keyViewHolder.keyIcon.setImageResource(getResources().getIdentifier(key.label.toString(), "drawable", getContext().getPackageName()));
                else keyViewHolder.keyIcon.setBackgroundDrawable(key.icon);

                keyViewHolder.keyIcon.setVisibility(View.VISIBLE);
            } else {
                // Type 5 labels come from years as they stood when the row was bound, not from
                // the key.
                if (keyboardType == 5)
                    keyViewHolder.keyLabel.setText("" + rowYears[position]);
                else keyViewHolder.keyLabel.setText(key.label);
                keyViewHolder.keyIcon.setVisibility(View.GONE);
            }

            // For type 3, keys with codes 54320, 54319 or 54321 get the key_label_size dimension.
            // Every other key is set back to the size measured when the holder was created, so a
            // recycled holder loses any earlier override.
            if (keyboardType == 3) {
                int keyCode = key.codes[0];
                if (keyCode == 54320 || keyCode == 54319 || keyCode == 54321)
                    keyViewHolder.keyLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.key_label_size));
                else keyViewHolder.keyLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyViewHolder.defaultLabelSize);
            } else if (keyboardType == 4) {
                // Type 4 keys show a second line of text from key.text under the label.
                keyViewHolder.keySupportLabel.setText(key.text);
                keyViewHolder.keySupportLabel.setVisibility(View.VISIBLE);
            } else if ((keyboardType == 6 || keyboardType == 7) && key.codes[0] == 540) {
                keyViewHolder.itemView.setFocusable(false);
                keyViewHolder.itemView.setFocusableInTouchMode(false);
                keyViewHolder.itemView.setVisibility(View.INVISIBLE);
            }

            // Size and a uniform margin come from the Key's width, height and gap as parsed from
            // the keyboard XML, in pixels.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(key.width, key.height);
            params.setMargins(key.gap, key.gap, key.gap, key.gap);
            keyViewHolder.key_layout.setLayoutParams(params);

            // An id of 0 or less skips the call, so the layout's own background stays.
            if (keyDrawable > 0)
                keyViewHolder.key_layout.setBackground(resources.getDrawable(keyDrawable));

            // The icon is tinted only when it is visible, so hidden icons keep their filter.
            if (keyLabelDefaultTextColor > 0) {
                keyViewHolder.keyLabel.setTextColor(resources.getColor(keyLabelDefaultTextColor));
                keyViewHolder.keySupportLabel.setTextColor(resources.getColor(keyLabelDefaultTextColor));
                if (keyViewHolder.keyIcon.getVisibility() == View.VISIBLE)
                    keyViewHolder.keyIcon.setColorFilter(resources.getColor(keyLabelDefaultTextColor));
            }

            // Setting this listener replaces the scaleListener installed in the holder
            // constructor. It calls scaleListener itself first so type 7 keys still scale on
            // focus.
            keyViewHolder.itemView.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    keyViewHolder.scaleListener.onFocusChange(v, hasFocus);
                    if (hasFocus) {
                        if (keyLabelFocusedTextColor > 0) {
                            keyViewHolder.keyLabel.setTextColor(resources.getColor(keyLabelFocusedTextColor));
                            keyViewHolder.keySupportLabel.setTextColor(resources.getColor(keyLabelFocusedTextColor));
                            if (keyViewHolder.keyIcon.getVisibility() == View.VISIBLE)
                                keyViewHolder.keyIcon.setColorFilter(resources.getColor(keyLabelFocusedTextColor));
                        }
                    } else {
                        if (keyLabelDefaultTextColor > 0) {
                            keyViewHolder.keyLabel.setTextColor(resources.getColor(keyLabelDefaultTextColor));
                            keyViewHolder.keySupportLabel.setTextColor(resources.getColor(keyLabelDefaultTextColor));
                            if (keyViewHolder.keyIcon.getVisibility() == View.VISIBLE)
                                keyViewHolder.keyIcon.setColorFilter(resources.getColor(keyLabelDefaultTextColor));
                        }
                    }
                }
            });
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_key, parent, false);
            return new KeyViewHolder(view);
        }

        class KeyViewHolder extends ViewHolder {
            private RelativeLayout key_layout;
            private AppCompatImageView keyIcon;
            private TextView keyLabel, keySupportLabel;
            private float defaultLabelSize;
            private OnFocusChangeListener scaleListener;

            KeyViewHolder(View itemView) {
                super(itemView);
                key_layout = itemView.findViewById(R.id.key_layout);
                keyIcon = itemView.findViewById(R.id.keyIcon);
                keyLabel = itemView.findViewById(R.id.keyLabel);
                keySupportLabel = itemView.findViewById(R.id.keySupportLabel);
                // Taken from the inflated layout before any bind changes it. This is the size type
                // 3 restores for ordinary keys.
                defaultLabelSize = keyLabel.getTextSize();

                itemView.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only D-pad center and Enter are handled. The key is read from the row
                        // slice at the holder's current adapter position.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            Key key = rowKeys.get(getAdapterPosition());
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                itemView.setBackground(getResources().getDrawable(keyPressDrawable));
                                // Copies the shown text of a text key into the shared Key, so the
                                // listener gets the label after case or set changes. The Key object
                                // itself is changed.
                                if (key.icon == null) key.label = keyLabel.getText();
                                // Modifier keys never reach the listener. Code -1 flips case,
                                // 123123 swaps the special set, and 123125 swaps numeric and
                                // alphabet. A modifier with any other code does nothing.
                                if (key.modifier) {
                                    if (key.codes[0] == -1)
                                        toggleKeyCase();
                                    else if (key.codes[0] == 123123)
                                        toggleSpecialCase(keyLabel);
                                    else if (key.codes[0] == 123125)
                                        toggleNumericAndAlphabetKeys(keyLabel);
                                } else if (onKeyClickListener != null) onKeyClickListener.onKeyClick(key);

                            } else {
                                // Any non-DOWN action, in practice the key release, puts back the
                                // normal background.
                                itemView.setBackground(resources.getDrawable(keyDrawable));
                            }
                        }
                        // Returning false lets the event go on to other handlers, including
                        // default focus handling.
                        return false;
                    }
                });

                // Kept in a field so the per-bind focus listener can chain to it.
                itemView.setOnFocusChangeListener(scaleListener = new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Only type 7 keys scale and rise. For other types this listener does
                        // nothing, and only the color logic applies.
                        if (keyboardType == 7) {
                            if (hasFocus) {
                                ViewCompat.setElevation(itemView, 1.0f);
                                v.animate()
                                        .scaleX(1.1f)
                                        .scaleY(1.1f)
                                        .setDuration(250)
                                        .start();
                            } else {
                                v.animate()
                                        .scaleX(1.0f)
                                        .scaleY(1.0f)
                                        .setDuration(250)
                                        .start();
                                ViewCompat.setElevation(itemView, 0.0f);
                            }
                        }
                    }
                });
            }
        }
    }
}

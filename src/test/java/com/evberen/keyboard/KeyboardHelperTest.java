/*
 * Checks the on-screen keyboards that KeyboardHelper builds, running under Robolectric in a
 * landscape TV-sized configuration. show builds one keyboard type, puts it in the activity and
 * runs the main looper, and the tests then press keys through OnScreenKeys. Every key the helper's
 * listener receives goes into the shared sent list, and sentText joins their labels. Mode keys
 * such as Shift, the symbol toggle, "abc" and "123" change which keys are shown but never reach
 * the listener, as the expected strings show.
 */
package com.evberen.keyboard;

import static com.dratatix.tvapp.AppTestSupport.zoneWhereItIsNow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The keyboards that sign in, sign up, change password, card payment and search type with. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class KeyboardHelperTest {

    private Activity activity;
    /**
     * Keys delivered to every KeyboardHelper this test built, in press order; tests clear it
     * before switching keyboards when they check indexes.
     */
    private final List<Keyboard.Key> sent = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The looper runs before returning so the rows exist as child views, since OnScreenKeys.find
     * walks the laid-out children to locate keys by label.
     */
    private RecyclerView show(int type) {
        RecyclerView keyboard = new KeyboardHelper(activity, key -> sent.add(key)).requestKeyboard(type);
        LinearLayout holder = new LinearLayout(activity);
        holder.addView(keyboard);
        activity.setContentView(holder);
        shadowOf(Looper.getMainLooper()).idle();
        return keyboard;
    }

    /**
     * Joins labels rather than codes, so a press of "Space" then "Delete" reads as "SpaceDelete"
     * in the expected text.
     */
    private String sentText() {
        StringBuilder text = new StringBuilder();
        for (Keyboard.Key key : sent) text.append(key.label);
        return text.toString();
    }

    @Test
    public void qwertyShiftAndSymbolKeysChangeWhatIsTypedAndAreNotSent() {
        // Of the nine presses here only seven reach the listener: a, 1, B, 1, "(", Space and
        // Delete. So Space is at index 5 and Delete at index 6.
        RecyclerView qwerty = show(2);
        OnScreenKeys.type(qwerty, "a1");
        OnScreenKeys.press(qwerty, "Shift");
        OnScreenKeys.type(qwerty, "B1");
        OnScreenKeys.press(qwerty, "!#$");
        OnScreenKeys.press(qwerty, "(");
        OnScreenKeys.press(qwerty, "abc");
        OnScreenKeys.press(qwerty, "Space");
        OnScreenKeys.press(qwerty, "Delete");
        assertEquals("a1B1(SpaceDelete", sentText());
        // 32 is the character code of a space.
        assertEquals(32, sent.get(5).codes[0]);
        assertEquals(Keyboard.KEYCODE_DELETE, sent.get(6).codes[0]);
        // the symbol key shows its mode again and the rows their letters
        assertNotNull(OnScreenKeys.find(qwerty, "!#$"));
        assertNotNull(OnScreenKeys.find(qwerty, "q"));

        sent.clear();
        // On the email keyboard a key can send a whole domain as one key; after "x" and "@" it is
        // at index 2.
        RecyclerView email = show(3);
        OnScreenKeys.type(email, "x@");
        OnScreenKeys.press(email, "@gmail.com");
        assertEquals("x@@gmail.com", sentText());
        assertEquals(54319, sent.get(2).codes[0]);

        sent.clear();
        // Digit keys send their character code, so '9' arrives as the code of that character.
        RecyclerView numeric = show(1);
        OnScreenKeys.type(numeric, "90");
        OnScreenKeys.press(numeric, "Delete");
        assertEquals('9', sent.get(0).codes[0]);
        assertEquals('0', sent.get(1).codes[0]);
        assertEquals(Keyboard.KEYCODE_DELETE, sent.get(2).codes[0]);
    }

    @Test
    public void shiftAfterASymbolAndBackRoundTripStillTypesCapitals() {
        RecyclerView qwerty = show(2);
        OnScreenKeys.press(qwerty, "Shift");
        OnScreenKeys.press(qwerty, "!#$");
        OnScreenKeys.press(qwerty, "abc");
        OnScreenKeys.press(qwerty, "Shift");
        // type looks the key up by its shown label, so "Q" is found only if Shift after the symbol
        // round trip shows capitals again.
        OnScreenKeys.type(qwerty, "Q");
        assertEquals("Q", sentText());
    }

    @Test
    public void searchNumberKeySwapsTheLetterRowAndHidesPlaceholders() {
        // On the search keyboard "123" swaps the letter row for digits.
        RecyclerView search = show(7);
        OnScreenKeys.press(search, "123");
        assertNull(OnScreenKeys.find(search, "a"));
        RecyclerView firstRow = search.getChildAt(0).findViewById(R.id.keyboardRow);
        // In number mode the first row's child at position 10 is a placeholder. It is invisible
        // and not focusable, so D-pad focus can't land on it. "abc" brings it back.
        View placeholder = firstRow.getChildAt(10);
        assertEquals(View.INVISIBLE, placeholder.getVisibility());
        assertFalse(placeholder.isFocusable());
        OnScreenKeys.press(search, "7");
        OnScreenKeys.press(search, "abc");
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        OnScreenKeys.press(search, "k");
        OnScreenKeys.press(search, "Clear");
        assertEquals("7kClear", sentText());
        // The third key sent is Clear.
        assertEquals(123124, sent.get(2).codes[0]);
    }

    @Test
    public void expirationKeysGiveMonthNamesWithNumbersAndTheComingYears() {
        // Each month key shows its month number as a second label and sends that number as its
        // text, while its label stays the month name.
        RecyclerView months = show(4);
        View december = OnScreenKeys.find(months, "Dec");
        assertEquals("12", ((TextView) december.findViewById(R.id.keySupportLabel)).getText().toString());
        OnScreenKeys.press(months, "Dec");
        assertEquals("12", sent.get(0).text.toString());

        // At noon on the device clock the year can't turn between building the keys and reading it.
        TimeZone deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(zoneWhereItIsNow(12, 0));
        try {
            // The years keyboard offers the current year through eleven years ahead. Both ends are
            // pressed, and sent still holds "Dec", giving for example "Dec20262037".
            RecyclerView years = show(5);
            int year = Calendar.getInstance().get(Calendar.YEAR);
            OnScreenKeys.press(years, String.valueOf(year));
            OnScreenKeys.press(years, String.valueOf(year + 11));
            assertEquals("Dec" + year + (year + 11), sentText());
        } finally {
            // Restores the zone so later tests in the same JVM see the original default.
            TimeZone.setDefault(deviceZone);
        }
    }
}

/*
 * Prints a text picture of the home screen. It starts the backend, follows the app to MainActivity
 * through AppTestSupport.startHome, then walks each ListRow of the top page. A row is named by its
 * header or, without one, by the type of its first item, and the titles of all its items are
 * listed. The dump ends with the focused view's class, resource id and first text. The server is
 * stopped in a finally block, so its port is freed even when the home never shows.
 */
package com.dratatix.tvapp;

import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratatix.tvapp.ui.activity.MainActivity;
import com.evberen.ottsdk.model.Banner;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ottbackend.OttBackendServer;

/**
 * The README's start command (not part of the test run): the host's part only. It starts the
 * stand-in backend, launches SplashActivity under Robolectric, lets the app run to MainActivity's
 * home and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // startBackend must come before startHome: it sets ottsdk.init.url and drops the SDK
        // singletons that the app will build anew.
        OttBackendServer server = AppTestSupport.startBackend();
        try {
            MainActivity main = AppTestSupport.startHome();
            StringBuilder out = new StringBuilder("\nHome screen (backend " + server.baseUrl() + ")\n");
            // rows is not null here, because startHome returned only once the top page had more
            // than zero rows.
            ObjectAdapter rows = AppTestSupport.rows(AppTestSupport.pageOnTop(main));
            for (int i = 0; i < rows.size(); i++) {
                ListRow row = (ListRow) rows.get(i);
                ObjectAdapter items = row.getAdapter();
                // A header name wins; otherwise the first item's type decides. For example, a
                // headerless row of cards at index 3 prints as "Row 3". An empty headerless row
                // also falls to "Row i".
                String name = row.getHeaderItem() != null ? row.getHeaderItem().getName()
                        : items.size() > 0 && items.get(0) instanceof Banner ? "Banners"
                        : items.size() > 0 && items.get(0) instanceof Menu ? "Menu" : "Row " + i;
                List<String> titles = new ArrayList<>();
                for (int j = 0; j < items.size(); j++) {
                    titles.add(title(items.get(j)));
                }
                // The name and its colon are left-aligned in 22 columns, so the titles of all rows
                // start in the same column.
                out.append(String.format("  %-22s %s%n", name + ":", String.join(" | ", titles)));
            }
            // findFocus on the decor view gives the focused descendant, or null when nothing has
            // focus, which describe prints as "none".
            out.append("  Focused view: ").append(describe(main.getWindow().getDecorView().findFocus())).append('\n');
            System.out.println(out);
        } finally {
            server.stop();
        }
    }

    /**
     * Menus show their display text, cards their display title and banners their target path;
     * anything else falls back to String.valueOf.
     */
    private static String title(Object item) {
        if (item instanceof Menu) {
            return ((Menu) item).getDisplayText();
        }
        if (item instanceof Card) {
            return ((Card) item).getDisplay().getTitle();
        }
        if (item instanceof Banner) {
            return ((Banner) item).getTarget().getPath();
        }
        return String.valueOf(item);
    }

    private static String describe(View view) {
        if (view == null) {
            return "none";
        }
        // A view with no id gets no "#" part; otherwise its resource entry name is shown.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = firstText(view);
        Class<?> type = view.getClass();
        // An anonymous subclass has an empty simple name, so the loop climbs to the first named
        // superclass.
        while (type.isAnonymousClass()) {
            type = type.getSuperclass();
        }
        return type.getSimpleName() + id + (text == null ? "" : " \"" + text + "\"");
    }

    /**
     * Depth-first and pre-order: the view itself comes first, then each child in order. The first
     * non-empty TextView text wins, and null means none was found.
     */
    private static String firstText(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}

/*
 * Filters the app's menu list and adds entries to it using app configuration from OttSDK, then
 * wraps the list in an adapter drawn by MenuPresenter. The loop walks the list with an Iterator so
 * that entries can be removed in place. After the loop, a TV Guide entry and possibly a Pricing
 * entry are inserted at fixed positions. The caller's own list is edited, so a later call sees the
 * result of this one.
 */
package com.dratatix.tvapp.data.factory;

import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.Presenter;

import com.dratatix.tvapp.ui.presenter.MenuPresenter;
import com.dratatix.tvapp.util.ClientConfiguration;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.model.Menu;
import com.evberen.ottsdk.model.user.Configs;

import java.util.Iterator;
import java.util.List;

public class MenuRowAdapter implements RowAdapter {
    private final List<Menu> menuList;

    MenuRowAdapter(List<Menu> menuList) {
        this.menuList = menuList;
    }

    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean isViewAll) {
        Presenter posterPresenter = new MenuPresenter();
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(posterPresenter);
        boolean isPricingAvailable = false;
        boolean isSettingsMenuAvailable = false;
        // The tvguide and showPackages flags are read once; a null flag neither removes an entry
        // nor inserts one, although the device test can still remove pricing.
        Configs details = OttSDK.getInstance().getApplicationManager().getAppConfigurations();
        String showTVGuide = details.getTvguide();
        String showPricing = details.getShowPackages();
        Iterator<Menu> iterator = menuList.iterator();
        while (iterator.hasNext()) {
            Menu next = iterator.next();
            String code = next.getCode();

            // Codes are used without a null check, so a menu whose code is null throws
            // NullPointerException.
            if (code.equalsIgnoreCase("Home"))
                iterator.remove();
            else if (next.getCode().equalsIgnoreCase("tv_guide")) {
                // Entries already coded tv_guide, such as one inserted by an earlier call on the
                // same list, are left in place.
                continue;
            }
            else if (code.equalsIgnoreCase("catchup"))
                iterator.remove();
            else if (code.equalsIgnoreCase("tvguide")) {
                    if (showTVGuide != null && !showTVGuide.equalsIgnoreCase("true") && !"viewlistfiretv".equalsIgnoreCase("aasthaandroidtv") && !"viewlistfiretv".equalsIgnoreCase("aasthafiretv"))
                        iterator.remove();

                    if ("viewlistfiretv".equalsIgnoreCase("aasthaandroidtv") || "viewlistfiretv".equalsIgnoreCase("aasthafiretv")) {
                        next.setCode("live_channels");
                        next.setDisplayText("catchup");
                        next.setIsClickable(true);
                        next.setTargetPath("catchup1");
                    }
                }
                else if (code.equalsIgnoreCase("pricing")) {
                    if ((showPricing != null && !showPricing.equalsIgnoreCase("true")) || ClientConfiguration.DEVICE_ID != Device.FIRETV || "viewlistfiretv".equalsIgnoreCase("aasthaandroidtv") || "viewlistfiretv".equalsIgnoreCase("aasthafiretv"))
                        iterator.remove();
                    // This is set even when the entry was just removed, so the pricing insertion
                    // below is skipped whenever the list held a pricing code.
                    isPricingAvailable = true;
                } else if (code.equalsIgnoreCase("settings")) {
                // keep only the first settings entry
                if (isSettingsMenuAvailable)
                    iterator.remove();

                // Only the first settings entry is kept.
                isSettingsMenuAvailable = true;
            }
        }

        if (showTVGuide != null && showTVGuide.equalsIgnoreCase("true")) {
            Menu tvGuide = new Menu();
            tvGuide.setCode("tv_guide");
            tvGuide.setTargetPath("tvguide");
            tvGuide.setDisplayText("TV Guide");
            // Index 2 needs at least two entries left after the loop, or add throws
            // IndexOutOfBoundsException; for example, [Home, Movies, Settings, Settings, Live]
            // becomes [Movies, Settings, Live] and then [Movies, Settings, TV Guide, Live].
            menuList.add(2, tvGuide);
            if ("viewlistfiretv".equalsIgnoreCase("aasthaandroidtv") || "viewlistfiretv".equalsIgnoreCase("aasthafiretv")) {
                Menu catchup = new Menu();
                catchup.setCode("catch-up");
                catchup.setDisplayText("catchup");
                catchup.setIsClickable(true);
                catchup.setTargetPath("catchup1");
            }
        }
        // Pricing is added only on devices other than FIRETV, only when showPackages is "true",
        // and only when the list had no pricing code. Index 3 needs at least three entries.
        if (ClientConfiguration.DEVICE_ID != Device.FIRETV && !"viewlistfiretv".equalsIgnoreCase("aasthaandroidtv") && !"viewlistfiretv".equalsIgnoreCase("aasthafiretv") && !isPricingAvailable && (showPricing != null && showPricing.equalsIgnoreCase("true"))) {
            Menu pricing = new Menu();
            pricing.setCode("pricing");
            pricing.setTargetPath("pricing");
            pricing.setDisplayText("Pricing");
            menuList.add(3, pricing);
        }
        adapter.addAll(0, menuList);
        return adapter;
    }

}

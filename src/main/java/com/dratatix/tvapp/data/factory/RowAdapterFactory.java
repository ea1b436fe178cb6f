/*
 * Maps a row's header type to the RowAdapter that turns the row's data into a Leanback adapter.
 * The header's type string is converted to a PosterType, and a switch picks the concrete adapter
 * class and hands it the row's data list. Callers get null when no adapter can be made, so they
 * must check for it.
 */
package com.dratatix.tvapp.data.factory;

import android.content.Context;
import android.util.Log;

import com.dratatix.tvapp.enums.PosterType;
import com.dratatix.tvapp.ui.widget.helper.ListRowWithControls;

public class RowAdapterFactory extends AbstractAdapterFactory {

    public RowAdapterFactory(Context context) {
    }

    @Override
    public RowAdapter getRowAdapter(ListRowWithControls listRowWithControls) {

        // Any exception, such as a null header or an unmapped type string, is logged, and the
        // method returns null.
        try {
            PosterType posterType = PosterType.getPosterType(listRowWithControls.getHeaderItem().getType());

            // A PosterType not listed here leaves the switch without a return, so control reaches
            // the null return below. COMMON_POSTER and CONTENT_PAN_POSTER both give a
            // CommonRowAdapter.
            switch (posterType) {
                case PINUP_POSTER:
                    return new PinUpRowAdapter(listRowWithControls.getData());
                case LIVE_POSTER:
                    return new LiveRowAdapter(listRowWithControls.getData());
                case BANNER:
                    return new BannerRowAdapter(listRowWithControls.getData());
                case MENU_POSTER:
                    return new MenuRowAdapter(listRowWithControls.getData());
                case CONTENT_POSTER:
                    return new ContentRowAdapter(listRowWithControls.getData());
                case ROLLER_POSTER:
                    return new RollerRowAdapter(listRowWithControls.getData());
                case ICON_POSTER:
                    return new IconRowAdapter(listRowWithControls.getData());
                case SHEET_POSTER:
                    return new SheetRowAdapter(listRowWithControls.getData());
                case COMMON_POSTER:
                    return new CommonRowAdapter(listRowWithControls.getData());
                case CONTENT_PAN_POSTER:
                    return new CommonRowAdapter(listRowWithControls.getData());


            }
        } catch (Exception ex) {
            Log.e("RowAdapterFactory", "Cannot create row adapter", ex);
        }
        return null;

    }


}

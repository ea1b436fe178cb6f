/*
 * Builds sheet cards for a row and binds either a catalog Card (image, title, first subtitle) or
 * the string "viewAll", which switches the card to the view-all tile. The isViewAll flag is read
 * only when a holder is created, so it must be set before the row creates its views. Cards created
 * while the flag is true use the view-all width and height dimensions, and cards already made keep
 * their size. Resources, the Glide RequestManager and the media manager are reloaded into fields
 * on every creation and shared by all later binds.
 */
package com.dratatix.tvapp.ui.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.widget.SheetCardView;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.ottsdk.model.Card;

public class SheetPresenter extends Presenter {
    private Drawable mDefaultCardImage;
    /**
     * Holds Color.TRANSPARENT, copied in onCreateViewHolder and used as the bound card's
     * background.
     */
    private int TRANSPARENT;
    private Drawable us_item_app_focused_state;
    private Drawable card_default_state;
    private RequestManager mGlide;
    private boolean isViewAll = false;
    private MediaCatalogManager mMediaCatalogManager;

    /**
     * Only holders created after this call see the new value.
     */
    public void isViewAll(boolean viewAll){
        isViewAll = viewAll;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        mMediaCatalogManager = OttSDK.getInstance().getMediaManager();
        Resources res = parent.getResources();
        TRANSPARENT = Color.TRANSPARENT;
        mDefaultCardImage = res.getDrawable(R.drawable.common_default_card);
        us_item_app_focused_state = res.getDrawable(R.drawable.us_item_app_focused_state);
        card_default_state = res.getDrawable(R.drawable.card_default_state);
        Context context = parent.getContext();
        mGlide = Glide.with(context);
        SheetCardView cardView = new SheetCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
                findViewById(R.id.focus_overlay).setBackground(selected? us_item_app_focused_state:card_default_state);
            }
        };
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        if(isViewAll){
            // getDimension returns a float and the cast truncates it, for example 240.7 becomes
            // 240.
            int width = (int) res.getDimension(R.dimen.sheet_card_live_view_all_width);
            int height = (int) res.getDimension(R.dimen.sheet_card_live_view_all_height);
            cardView.changeCardDimensions(width,height);
        }

        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        SheetCardView cardView = (SheetCardView) viewHolder.view;
        if (item instanceof Card) {
            Card.PosterDisplay display =  ((Card) item).getDisplay();
            // The image URL goes through the media manager as is; Glide shows the default drawable
            // while loading or if the load fails.
            mGlide.load(mMediaCatalogManager.getImageAbsolutePath(display.getImageUrl()))
                            .error(mDefaultCardImage)
                            .placeholder(mDefaultCardImage)
            .into(cardView.getTVShowCardImageView());
            cardView.getTVShowCardImageView().setVisibility(View.VISIBLE);

                cardView.setBackgroundColor(TRANSPARENT);
             cardView.setTVShowCardTitle(display.getTitle());
            cardView.setTVShowCardSubTitle(display.getSubtitle1());
            // Clears view-all state that a recycled card may carry from an earlier "viewAll" item.
            cardView.hideViewAll();
        } else if (item instanceof String && ((String) item).equalsIgnoreCase("viewAll")) {
            cardView.showViewAll();
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        SheetCardView cardView = (SheetCardView) viewHolder.view;
        // Releases the image when the card leaves the row.
        cardView.setTVShowCardImage(null);
    }
}

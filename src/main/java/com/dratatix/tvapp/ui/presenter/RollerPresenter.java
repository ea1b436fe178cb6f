/*
 * Builds focusable cards for a row and fills each from either a catalog Card or the string
 * "viewAll". Card items get their title and an image that Glide loads from the media manager's
 * absolute path, with a default drawable while loading or on failure. The "viewAll" string turns
 * the card into the view-all tile. The drawables and manager are fields refilled on each
 * onCreateViewHolder, so binding relies on at least one holder having been created.
 */
package com.dratatix.tvapp.ui.presenter;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.widget.RollerCardView;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.ottsdk.model.Card;

public class RollerPresenter extends Presenter {
    private Drawable mDefaultCardImage;
    private MediaCatalogManager mImageManager;
    private Drawable us_item_app_focused_state;
    private Drawable card_default_state;
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        Resources res = parent.getResources();
        mDefaultCardImage = res.getDrawable(R.drawable.roller_default_card);
        mImageManager = OttSDK.getInstance().getMediaManager();
        us_item_app_focused_state = res.getDrawable(R.drawable.us_item_app_focused_state);
        card_default_state = res.getDrawable(R.drawable.card_default_state);

        // Swaps the focus_overlay background between the focused and default drawables as the
        // card's selection changes.
        RollerCardView cardView = new RollerCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
                findViewById(R.id.focus_overlay).setBackground(selected? us_item_app_focused_state:card_default_state);
            }
        };
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        RollerCardView cardView = (RollerCardView) viewHolder.view;

        if (item instanceof Card) {
            // Clears any view-all state left on a recycled card before showing the item.
            cardView.hideViewAll();

              cardView.setCardTitle(((Card) item).getDisplay().getTitle());

            Glide.with(viewHolder.view.getContext())
                    .load(mImageManager.getImageAbsolutePath(((Card) item).getDisplay().getImageUrl()))
                    .centerCrop()
                    .error(mDefaultCardImage)
                    .placeholder(mDefaultCardImage)
                    .crossFade()
                    .into(cardView.getMovieImageView());

            cardView.setBackgroundColor(Color.TRANSPARENT);
            cardView.getMovieImageView().setVisibility(View.VISIBLE);
        }else if(item instanceof String && ((String) item).equalsIgnoreCase("viewAll")){
            cardView.showViewAll();
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        RollerCardView cardView = (RollerCardView) viewHolder.view;
        // Remove references to images so that the garbage collector can free up memory
        cardView.setMovieImage(null);
    }
}

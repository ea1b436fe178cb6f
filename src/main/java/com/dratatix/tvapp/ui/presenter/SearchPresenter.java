/*
 * Fills search-result cards from catalog Card items: the first marker, the title, the first
 * subtitle and an image. Images load through one Glide RequestManager and the media manager's
 * absolute path, with a default drawable as placeholder and on error. A missing URL shows that
 * drawable directly. Fields are set anew in each onCreateViewHolder, so mGlide follows the context
 * of the most recent parent. Items that are not Cards are ignored when binding.
 */
package com.dratatix.tvapp.ui.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.widget.SearchCardView;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.ottsdk.model.Card;

public class SearchPresenter extends Presenter {
    private RequestManager mGlide;
    private Drawable mDefaultCardImage;
    private Drawable us_item_app_focused_state;
    private Drawable card_default_state;
    private MediaCatalogManager mMediaCatalogManager;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        Resources res = parent.getResources();
        mMediaCatalogManager = OttSDK.getInstance().getMediaManager();

        mDefaultCardImage = res.getDrawable(R.drawable.pinup_default_card);
        us_item_app_focused_state = res.getDrawable(R.drawable.us_item_app_focused_state);
        card_default_state = res.getDrawable(R.drawable.card_default_state);

        mGlide = Glide.with(context);

        SearchCardView cardView = new SearchCardView(context) {
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
                // Focus highlight: a selected card gets the focused drawable on focus_overlay,
                // others the default one.
                findViewById(R.id.focus_overlay).setBackground(selected? us_item_app_focused_state:card_default_state);
            }
        };
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        if (item instanceof Card) {
            Card card = (Card) item;
            SearchCardView cardView = (SearchCardView) viewHolder.view;
            Card.PosterDisplay display = card.getDisplay();
            // set markers
            if(display.getMarkers().size()>0){
                Card.PosterDisplay.Marker marker = display.getMarkers().get(0);
                // The marker's value and both colours are passed on as the marker gives them.
                cardView.setMarker(marker.getValue(), marker.getBgColor(), marker.getTextColor());
            } else {
                // No markers: an empty, transparent marker, so a recycled view drops the last one.
                cardView.setMarker("", "00000000", "00000000");
            }

            cardView.setContentTitle(display.getTitle());

            cardView.setContentSubTitle(display.getSubtitle1());
            ImageView contentImageView=cardView.getContentImageView();
            String imageUrl = display.getImageUrl();
            // Both null and "" count as no image.
            if(imageUrl == null || imageUrl.equalsIgnoreCase("")){
                // Cancels any load still bound to this recycled view, so it cannot replace the
                // default drawable afterwards.
                Glide.clear(contentImageView);
                contentImageView.setImageDrawable(mDefaultCardImage);
            }else{
                mGlide.load(mMediaCatalogManager.getImageAbsolutePath(imageUrl))
                        .centerCrop()
                        .placeholder(mDefaultCardImage)
                        .error(mDefaultCardImage)
                        .into(contentImageView);
            }
            cardView.setBackgroundColor(Color.TRANSPARENT);
            cardView.getContentImageView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        SearchCardView cardView = (SearchCardView) viewHolder.view;
        // Remove references to images so that the garbage collector can free up memory
        cardView.setContentImage(null);
        // Also drops the channel icon, which binding here never sets.
        cardView.setContentChannelIconImage(null);
    }
}

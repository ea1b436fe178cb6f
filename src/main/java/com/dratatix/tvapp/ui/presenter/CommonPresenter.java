/*
 * Builds focusable poster cards for Leanback rows. A card shows either a catalog Card, with its
 * title and a Picasso-loaded image, or the string "viewAll", which turns it into a view-all tile.
 * Each onCreateViewHolder call loads the drawables and the SDK media manager into fields. The bind
 * step and each card's selection override read those fields. isViewAll must be set before cards
 * are created, because it only resizes cards at creation time.
 */
package com.dratatix.tvapp.ui.presenter;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.widget.CommonCardView;
import com.squareup.picasso.Picasso;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.ottsdk.model.Card;

/**
 * Presenter that uses the generic {@link com.dratatix.tvapp.ui.widget.CommonCardView }
 * for displaying cards.
 */
public class CommonPresenter extends Presenter  {

    private Drawable mDefaultCardImage;
    private MediaCatalogManager mImageManager;
    private Drawable us_item_app_focused_state,card_default_state;
    /**
     * When true, newly created cards take the grid width and height from resources; cards that
     * already exist keep their size.
     */
    private boolean isViewAll=false;

    public void isViewAll(boolean viewall){
        isViewAll=viewall;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Resources res = parent.getResources();
        mDefaultCardImage = res.getDrawable(R.drawable.common_default_card);
        mImageManager =  OttSDK.getInstance().getMediaManager();
        us_item_app_focused_state = res.getDrawable(R.drawable.us_item_app_focused_state);
        card_default_state = res.getDrawable(R.drawable.card_default_state);
        // Selected cards show the focused overlay and unselected ones the default state drawable.
        // The fields are read when selection changes, so they hold whatever the most recent
        // onCreateViewHolder loaded.
        final CommonCardView cardView = new CommonCardView(parent.getContext()){
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
                findViewById(R.id.focus_overlay).setBackground(
                        selected ? us_item_app_focused_state : card_default_state);
            }

        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        if(isViewAll){
            cardView.changeCardDimensions((int)parent.getResources().getDimension(R.dimen.card_grid_width),(int)parent.getResources().getDimension(R.dimen.card_grid_height));

        }

        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        if(item instanceof Card){

            Card category = (Card) item;
            CommonCardView cardView = (CommonCardView) viewHolder.view;

            // A recycled card may have been a view-all tile or a premium card, so both states are
            // reset before the new content is set.
            cardView.hideViewAll();
            cardView.isPremium(false,false);
            cardView.setChannelTitle(category.getDisplay().getTitle());

            ImageView channelImageView = cardView.getChannelImageView();
            String image_url = category.getDisplay().getImageUrl();
            // Only a non-null, non-empty URL triggers a Picasso load, and the transparent
            // background is applied only in that case.
            if(image_url!=null && !image_url.equalsIgnoreCase("")){

                Picasso.get().load(mImageManager.getImageAbsolutePath(image_url)).placeholder(mDefaultCardImage)
                    .error(mDefaultCardImage).into(channelImageView);

                cardView.setBackgroundColor(Color.TRANSPARENT);
            }

            channelImageView.setVisibility(View.VISIBLE);
        }else if (item instanceof String) {
            if(((String)item).equalsIgnoreCase("viewAll")){
                CommonCardView cardView = (CommonCardView) viewHolder.view;
                cardView.showViewAll();
            }
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder holder) {
        CommonCardView cardView = (CommonCardView) holder.view;
        // Releases the poster image when the card leaves the row.
        cardView.setChannelImage(null);
    }

}

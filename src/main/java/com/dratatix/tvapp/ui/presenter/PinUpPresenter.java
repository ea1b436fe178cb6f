/*
 * Builds pinned-up channel cards. Each card shows a title and a Picasso-loaded channel image with
 * a red marker, or becomes a view-all tile when bound to the string "viewAll". onCreateViewHolder
 * stores the default image, the focus drawables and the SDK media manager in fields. Later binds
 * and each card's selection override use those fields. isViewAll, when set before cards are
 * created, sizes them with the grid dimensions.
 */
package com.dratatix.tvapp.ui.presenter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.widget.PinUpCardView;
import com.squareup.picasso.Picasso;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.ottsdk.model.Card;

public class PinUpPresenter extends Presenter {

    /**
     * These drawables are shared by all cards from this presenter and replaced on each
     * onCreateViewHolder call.
     */
    private Drawable us_item_app_focused_state,mDefaultCardImage,card_default_state;
    /**
     * Read only in onCreateViewHolder, so changing it affects only cards created afterwards.
     */
    private boolean isViewAll=false;
    private MediaCatalogManager mMediaCatalogManager;

    public void isViewAll(boolean viewall){
        isViewAll= viewall;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        Resources res = parent.getResources();
        mMediaCatalogManager =  OttSDK.getInstance().getMediaManager();
        mDefaultCardImage = res.getDrawable(R.drawable.pinup_default_card);

        us_item_app_focused_state = res.getDrawable(R.drawable.us_item_app_focused_state);
        card_default_state = res.getDrawable(R.drawable.card_default_state);

        final PinUpCardView cardView = new PinUpCardView(parent.getContext()){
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
            cardView.changeCardDimensions((int)res.getDimension(R.dimen.card_grid_width),(int)res.getDimension(R.dimen.card_grid_height));

        }

        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        if(item instanceof Card){

            Card card = (Card) item;
            PinUpCardView cardView = (PinUpCardView) viewHolder.view;
            Card.PosterDisplay display = card.getDisplay();

            // Clears view-all state a recycled card may carry and resets the subscription flag
            // before the title is set.
            cardView.hideViewAll();
            cardView.setChannelTitle(display.getTitle());


            cardView.hideSubscribed(false);


            ImageView channelImageView = cardView.getChannelImageView();
            // Made visible before the load starts so the placeholder shows while Picasso fetches
            // the image.
            channelImageView.setVisibility(View.VISIBLE);

            //Load Channel Image with Picasso
            String image_url = display.getImageUrl ();
            // showRedMarker runs only when an image URL is present; a null or empty URL falls to
            // the default-image branch.
            if(image_url!=null && !image_url.equalsIgnoreCase("") ){
                Picasso.get().load(mMediaCatalogManager.getImageAbsolutePath(display.getImageUrl())).placeholder(mDefaultCardImage)
                .error(mDefaultCardImage).into(channelImageView);
                cardView.showRedMarker();
            } else{
                // With no URL, any pending Picasso request for this view is cancelled, so it
                // cannot overwrite the default image set next.
                Picasso.get().cancelRequest(channelImageView);
                channelImageView.setImageDrawable(mDefaultCardImage);
            }

        }else if (item instanceof String) {
            if(((String)item).equalsIgnoreCase("viewAll")){
                PinUpCardView cardView = (PinUpCardView) viewHolder.view;
                cardView.showViewAll();
            }
        }


    }

    @Override
    public void onUnbindViewHolder(ViewHolder holder) {
        PinUpCardView cardView = (PinUpCardView) holder.view;
        // Releases the channel image when the card leaves the row.
        cardView.setChannelImage(null);

    }

}

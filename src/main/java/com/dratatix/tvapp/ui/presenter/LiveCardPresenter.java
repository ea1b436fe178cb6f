/*
 * Builds live channel cards. Each card shows a channel title, a LIVE marker, a Glide-loaded
 * channel image and an optional channel icon, or becomes a view-all tile when bound to the string
 * "viewAll". onCreateViewHolder loads the default and focus drawables and the SDK media manager
 * into fields. Those fields are shared by every card and read again by binds and selection
 * changes. isViewAll must be set before cards are created, because it resizes the card and its
 * left strip only at creation.
 */
package com.dratatix.tvapp.ui.presenter;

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
import com.dratatix.tvapp.ui.widget.LiveCardView;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.ottsdk.model.Card;

import java.util.List;

public class LiveCardPresenter extends Presenter {
    private Drawable mDefaultCardImage;
    /**
     * Overlay drawables for the focused and unfocused states. Each card's setSelected override
     * reads them.
     */
    private Drawable us_item_app_focused_state,card_default_state;
    private MediaCatalogManager mMediaCatalogManager;
    private boolean isViewAll=false;

    public void isViewAll(boolean viewall){
        isViewAll=viewall;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Resources res = parent.getResources();
        mMediaCatalogManager =  OttSDK.getInstance().getMediaManager();
        mDefaultCardImage = res.getDrawable(R.drawable.live_default_card);
        us_item_app_focused_state = res.getDrawable(R.drawable.us_item_app_focused_state);
        card_default_state = res.getDrawable(R.drawable.card_default_state);

       // The selection override reads the presenter's fields at call time, showing the focused
       // drawable when selected and the default state drawable otherwise.
       final LiveCardView cardView = new LiveCardView(parent.getContext()){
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
            // In view-all mode the card width, the card height and the left strip width all come
            // from the live view-all dimensions.
            cardView.changeCardDimensions((int)res.getDimension(R.dimen.card_live_view_all_width),(int)res.getDimension(R.dimen.card_live_view_all_height),(int)res.getDimension(R.dimen.card_live_view_all_left_strip_width));

        }


        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        if(item instanceof Card){
            Card card = (Card) item;
            LiveCardView cardView = (LiveCardView) viewHolder.view;

            Card.PosterDisplay display = card.getDisplay();

            // Clears a view-all overlay a recycled card may carry before channel content is
            // written into it.
            cardView.hideViewAll();
            cardView.setChannelTitle(display.getTitle());


            cardView.hideSubscribed(false);


            ImageView channelImageView = cardView.getChannelImageView();
            ImageView channelIconImageView = cardView.getChannelIconImageView();
            // A RequestManager is taken from the card's own context on every bind instead of being
            // kept in a field.
            RequestManager mGlide = Glide.with(viewHolder.view.getContext());

            //Update markers details on the layout
            List<Card.PosterDisplay.Marker> markers = display.getMarkers();
            int markerSize = markers.size();
            // Stops at the first marker whose type is "badge" and value is "LIVE" (both any case)
            // after calling hideLive(true). Each earlier non-matching marker calls
            // hideLive(false). Example: [badge:NEW, badge:live] gives hideLive(false), then
            // hideLive(true). hideLive(false) is called first, so with no markers the LIVE marker
            // is off.
            cardView.hideLive(false);
            for(int i=0; i<markerSize; i++) {
                Card.PosterDisplay.Marker marker = markers.get(i);
                //Show Live layout if marker type is badge
                if(marker.getMarkerType().equalsIgnoreCase("badge") && marker.getValue().equalsIgnoreCase("LIVE")){
                   cardView.hideLive(true);
                   break;
                } else {
                    cardView.hideLive(false);
                }
            }

            //Load Channel Image with Glide Manager
            String image_url = display.getImageUrl();
            // With a null or empty URL, Glide.clear cancels any load still pending for this view,
            // so it cannot overwrite the default image set on the next line.
            if(image_url!=null && !image_url.equalsIgnoreCase("")){
                mGlide.load(mMediaCatalogManager.getImageAbsolutePath(display.getImageUrl()))
                        .placeholder(mDefaultCardImage)
                        .error(mDefaultCardImage)
                        .into(channelImageView);
            } else {
                Glide.clear(channelImageView);
                channelImageView.setImageDrawable(mDefaultCardImage);
            }

            //Load Channel Icon Image with Glide Manager
            String channelIcon = display.getParentIcon();
            // The icon is skipped when it is empty or equals the channel image URL, ignoring case.
            // For example, if image and icon are both "ch1.png", only the channel image is loaded.
            if(channelIcon!=null && !channelIcon.equalsIgnoreCase("") && !channelIcon.equalsIgnoreCase(image_url)) {
                mGlide.load(mMediaCatalogManager.getImageAbsolutePath(channelIcon))
                        .into(channelIconImageView);
                channelIconImageView.setVisibility(View.VISIBLE);
            }

            cardView.setBackgroundColor(Color.TRANSPARENT);
            channelImageView.setVisibility(View.VISIBLE);
        }else if (item instanceof String) {
            if(((String)item).equalsIgnoreCase("viewAll")){
                LiveCardView cardView = (LiveCardView) viewHolder.view;
                cardView.showViewAll();
            }
        }

    }

    @Override
    public void onUnbindViewHolder(ViewHolder holder) {
        LiveCardView cardView = (LiveCardView) holder.view;
        cardView.setChannelImage(null);
        // Both the channel image and the channel icon are released when the card leaves the row.
        cardView.setChannelIconImage(null);
    }

}

/*
 * Builds EPG program cards. Each card shows a Glide-loaded program image, an optional badge image,
 * a badge text marker, a title and a subtitle, or becomes a view-all tile when bound to the string
 * "viewAll". onCreateViewHolder stores the drawables, the SDK media manager and a Glide
 * RequestManager in fields. onBindViewHolder and each card's selection override then use those
 * fields, so a bind relies on an earlier create. isViewAll only affects cards created after it is
 * set.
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
import com.dratatix.tvapp.ui.widget.ContentCardView;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.ottsdk.model.Card;

import java.util.List;

/**
 * Presenter class used to display EPG Program content cards.
 */
public class ContentPresenter extends Presenter {

    /**
     * Glide request manager tied to the context of the parent from the latest onCreateViewHolder.
     * Every bind issues its image loads through it.
     */
    private RequestManager mGlide;

    private Drawable mDefaultCardImage,us_item_app_focused_state,card_default_state;
    private boolean isViewAll=false;
    private MediaCatalogManager mMediaCatalogManager;

    public void isViewAll(boolean viewall){
        isViewAll=viewall;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        mMediaCatalogManager =  OttSDK.getInstance().getMediaManager();

        Resources res = parent.getResources();
        mDefaultCardImage = res.getDrawable(R.drawable.common_default_card);
        us_item_app_focused_state = res.getDrawable(R.drawable.us_item_app_focused_state);
        card_default_state = res.getDrawable(R.drawable.card_default_state);

        //Prepare Glide ImageManager
        mGlide = Glide.with(context);

        final ContentCardView cardView = new ContentCardView(context){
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
            // In view-all mode cards take the live view-all width and height from resources
            // instead of their default size.
            cardView.changeCardDimensions((int)parent.getResources().getDimension(R.dimen.card_live_view_all_width),(int)parent.getResources().getDimension(R.dimen.card_live_view_all_height));

        }

        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        if(item instanceof Card){

            Card card = (Card) item;
            ContentCardView cardView = (ContentCardView) viewHolder.view;

            // The image URL, badge icon, markers, title and subtitle all come from this display
            // object.
            Card.PosterDisplay display = card.getDisplay();

            //Load EPG Program Image with Glide Manager
            mGlide.load(mMediaCatalogManager.getImageAbsolutePath(display.getImageUrl()))
                    .crossFade()
                    .error(mDefaultCardImage)
                    .placeholder(mDefaultCardImage)
                    .into(cardView.getEPGProgramImageView());

            //Load Program Badge Image with Glide Manager
            String programBadge = display.getParentIcon();
            // The badge image is requested and made visible only when the parent icon string has
            // characters. Glide shows a thumbnail at 0.1 of full size while the full image loads,
            // with a cross-fade.
            if (!programBadge.isEmpty()) {
                mGlide.load(mMediaCatalogManager.getImageAbsolutePath(programBadge))
                        .crossFade().thumbnail( 0.1f )
                        .into(cardView.getBadgeImageView());
                cardView.getBadgeImageView().setVisibility(View.VISIBLE);
            }

            //Update markers details on the layout
            List<Card.PosterDisplay.Marker> markers = display.getMarkers();

            // The marker area, indicator background and status text are reset before the markers
            // are scanned. A recycled card therefore shows no marker left from a previous program
            // unless a badge marker is found below.
            cardView.setEPGLayoutVisibility(View.GONE);
            cardView.setEPGIndicatorLayoutBackground(Color.TRANSPARENT);
            cardView.setEpgStatus("");

            // Each marker of type "badge" (any case) shows the marker area and sets its value.
            // With several badge markers the last one wins: for example, [badge:NEW, badge:HD]
            // ends up showing HD.
            for(int i=0; i<markers.size(); i++) {
                Card.PosterDisplay.Marker marker = markers.get(i);

                //Set Badge Marker
                if(marker.getMarkerType().equalsIgnoreCase("badge")) {
                    cardView.setEPGLayoutVisibility(View.VISIBLE);
                    cardView.setBadgeMarker(marker.getValue());
                }

            }

            //Set EPG Program Title and Sub Title
            cardView.setEPGProgramTitle(display.getTitle());
            cardView.setEPGProgramSubTitle(display.getSubtitle1());


            //Show EPG Program Image layout
            cardView.getEPGProgramImageView().setVisibility(View.VISIBLE);

            // Clears the view-all overlay that a recycled card may still carry from an earlier
            // "viewAll" bind.
            cardView.hideViewAll();
        }else if (item instanceof String) {
            if(((String)item).equalsIgnoreCase("viewAll")){
                ContentCardView cardView = (ContentCardView) viewHolder.view;
                cardView.showViewAll();
            }
        }


    }

    @Override
    public void onUnbindViewHolder(ViewHolder holder) {
        ContentCardView cardView = (ContentCardView) holder.view;
        // Both the program image and the badge image are cleared when the card leaves the row.
        cardView.setEPGProgramImage(null);
        cardView.setBadgeImage(null);

    }


}

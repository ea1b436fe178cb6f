/*
 * Builds focusable banner cards for a Leanback row and fills each one with a banner image loaded
 * by Picasso. onCreateViewHolder loads the default drawable, the focus drawable and the SDK media
 * manager into fields. onBindViewHolder then uses those fields to resolve the image path and start
 * the load, so a bind depends on an earlier create, which the Presenter contract provides.
 */
package com.dratatix.tvapp.ui.presenter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.widget.BannerCardView;
import com.squareup.picasso.Picasso;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.ottsdk.model.Banner;

/**
 * Presenter that uses the generic {@link com.dratatix.tvapp.ui.widget.BannerCardView }
 * for displaying banners.
 */
public class BannerPresenter extends Presenter {

    /**
     * Shown while the banner image loads and when the load fails. It is reloaded on each
     * onCreateViewHolder call and shared by all cards this presenter builds.
     */
    private Drawable mDefaultCardImage;
    private MediaCatalogManager mImageManager;
    private Drawable us_item_app_focused_state;


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Resources res = parent.getResources();
        mDefaultCardImage = res.getDrawable(R.drawable.banner_default_card);
        mImageManager =  OttSDK.getInstance().getMediaManager();
        us_item_app_focused_state = res.getDrawable(R.drawable.us_item_app_focused_state);
        // The anonymous subclass swaps the focus overlay on selection: the focused drawable when
        // selected, and no background at all otherwise.
        final BannerCardView cardView = new BannerCardView(parent.getContext()){
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
                findViewById(R.id.focus_overlay).setBackground(
                        selected ? us_item_app_focused_state : null);
            }

        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Items bound here must be Banner instances; any other type fails this cast with a
        // ClassCastException.
        Banner category = (Banner) item;
        BannerCardView cardView = (BannerCardView) viewHolder.view;

        ImageView channelImageView = cardView.getBannerImageView();
        String image_url = category.getImageUrl();
        // A null or empty URL starts no request. Otherwise the media manager turns the relative
        // URL into an absolute path before Picasso loads it, using the default card both as
        // placeholder and on error.
        if(image_url!=null && !image_url.equalsIgnoreCase("")){

            Picasso.get().load(mImageManager.getImageAbsolutePath(category.getImageUrl()))
                    .error(mDefaultCardImage)
                    .placeholder(mDefaultCardImage)
                    .into(channelImageView);

        }
        channelImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder holder) {
        BannerCardView cardView = (BannerCardView) holder.view;
        cardView.setBackground(null);
    }

}

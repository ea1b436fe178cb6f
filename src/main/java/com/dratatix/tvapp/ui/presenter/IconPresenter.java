/*
 * onCreateViewHolder stores the default drawable and the SDK media manager in fields that every
 * later bind uses. onBindViewHolder fills the card from a Card item, or shows the view-all art for
 * the "viewAll" marker. An item that is neither leaves the recycled view as it was. Unbind clears
 * the image, so a reused card never shows old art.
 */
package com.dratatix.tvapp.ui.presenter;

import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.widget.IconCardView;
import com.squareup.picasso.Picasso;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.ottsdk.model.Card;

/**
 * Presenter that uses {@link com.dratatix.tvapp.ui.widget.IconCardView} for round icon cards: the
 * image, the title and the first subtitle as description. The "viewAll" tile shows the view-all
 * art and no text.
 */
public class IconPresenter extends Presenter {

    /**
     * Replaced on each onCreateViewHolder call and shared by all binds, which need at least one
     * view holder to have been created first.
     */
    private Drawable mDefaultCardImage;
    private MediaCatalogManager mImageManager;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        mDefaultCardImage = parent.getResources().getDrawable(R.drawable.common_default_card);
        mImageManager = OttSDK.getInstance().getMediaManager();
        IconCardView cardView = new IconCardView(parent.getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        IconCardView cardView = (IconCardView) viewHolder.view;
        if (item instanceof Card) {
            Card card = (Card) item;
            cardView.setCastTitle(card.getDisplay().getTitle());
            cardView.setCastDescription(card.getDisplay().getSubtitle1());
            ImageView avatar = cardView.getAvatarImageView();
            avatar.setVisibility(View.VISIBLE);
            String imageUrl = card.getDisplay().getImageUrl();
            if (imageUrl != null && !imageUrl.isEmpty()) {
                // The card's image path is turned into a full address by the media manager. The
                // default image shows while the image loads and stays if the load fails.
                Picasso.get().load(mImageManager.getImageAbsolutePath(imageUrl)).placeholder(mDefaultCardImage)
                        .error(mDefaultCardImage).into(avatar);
            } else {
                // Cancelling a pending load on this recycled view stops an older image from
                // replacing the default once it arrives.
                Picasso.get().cancelRequest(avatar);
                avatar.setImageDrawable(mDefaultCardImage);
            }
        } else if ("viewAll".equalsIgnoreCase(String.valueOf(item))) {
            cardView.setCastTitle("");
            cardView.hideCastDescription();
            // Cancelled so an in-flight load from the card this view last showed does not replace
            // the view-all art.
            Picasso.get().cancelRequest(cardView.getAvatarImageView());
            cardView.setAvatarImage(R.drawable.pinup_card_view_all, false);
        }
    }

    /**
     * Clears the image so a recycled card does not keep the previous item's art until its next
     * bind.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder holder) {
        ((IconCardView) holder.view).getAvatarImageView().setImageDrawable(null);
    }
}

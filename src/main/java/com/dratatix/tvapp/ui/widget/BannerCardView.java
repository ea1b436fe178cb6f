package com.dratatix.tvapp.ui.widget;

import android.content.Context;
import android.support.v17.leanback.widget.BaseCardView;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.dratatix.tvapp.R;

/**
 * Card of the home banner row: one wide image under a focus overlay (card_banner).
 */
public class BannerCardView extends BaseCardView {

    private final ImageView mBannerImage;

    public BannerCardView(Context context) {
        super(context, null, R.attr.imageCardViewStyle);
        LayoutInflater.from(context).inflate(R.layout.card_banner, this);
        mBannerImage = findViewById(R.id.banner_image);
    }

    public ImageView getBannerImageView() {
        return mBannerImage;
    }
}

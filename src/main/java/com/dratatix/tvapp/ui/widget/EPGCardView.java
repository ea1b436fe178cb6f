/*
 * Builds a focusable leanback card for a guide entry: a poster area holding the program image, a
 * focus overlay, a premium tag, and an info area with a title, a subtitle and a badge icon, all
 * inflated from one layout. Construction keeps the child views in fields and applies an optional
 * info-area background from the styled attributes. Callers drive the selected look through
 * updateSelection, size the poster area with changeCardDimensions and fill content through the
 * setters, most of which skip when their child is missing. The program image fades in through
 * fadeIn and the attach and detach callbacks, so a fade asked for while detached starts on attach.
 */
package com.dratatix.tvapp.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v17.leanback.widget.BaseCardView;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatix.tvapp.R;

public class EPGCardView  extends BaseCardView {

    private FrameLayout mPosterField;
    private ImageView mEPGProgramImage;
    private FrameLayout focusOverlay;
    private TextView mTagPremium;
    private ViewGroup mInfoArea;
    private TextView mEPGProgramTitle;
    private TextView mEPGProgramSubTitle;
    private ImageView mBadgeImage;
    /**
     * Set in onAttachedToWindow and cleared in onDetachedFromWindow; decides whether fadeIn
     * animates.
     */
    private boolean mAttachedToWindow;

    public EPGCardView(Context context) {
        this(context, null);
    }


    public EPGCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    @Deprecated
    public EPGCardView(Context context, int themeResId) {
        // Applies the theme by wrapping the context, then takes the one-argument path with no XML
        // attributes.
        this(new ContextThemeWrapper(context, themeResId));
    }

    public EPGCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildEPGProgram(attrs, defStyleAttr, R.style
                .Widget_Leanback_ImageCardView);
    }

    private void buildEPGProgram(AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        setFocusable(true);
        setFocusableInTouchMode(true);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Must come before the lookups: inflating with this card as root is what makes the
        // children findable.
        inflater.inflate(R.layout.us_card_epg, this);

        TypedArray card_epg = getContext().obtainStyledAttributes(attrs,
                R.styleable.lbImageCardView, defStyleAttr, defStyleRes);

        focusOverlay = findViewById(R.id.focus_overlay);
        mPosterField = findViewById(R.id.poster_field);
        mEPGProgramImage = findViewById(R.id.epg_program_image);
        // Hidden but still taking space until an image is set, unless the layout already supplies
        // one.
        if (mEPGProgramImage.getDrawable() == null) {
            mEPGProgramImage.setVisibility(View.INVISIBLE);
        }
        mTagPremium = findViewById(R.id.tag_premium);

        mInfoArea = findViewById(R.id.info_field);
        mEPGProgramTitle = findViewById(R.id.epg_program_title);
        mEPGProgramSubTitle = findViewById(R.id.epg_program_sub_title);
        mBadgeImage = findViewById(R.id.epg_channel_icon);

        // Index 0 of the obtained attributes; null keeps the layout's background.
        Drawable infoAreaBackground =
                card_epg.getDrawable(0);
        if (infoAreaBackground != null) {
            setInfoAreaBackground(infoAreaBackground);
        }

        card_epg.recycle();
    }


    /**
     * The caller passes the focus state; a hidden overlay uses GONE, so it takes no space.
     */
    public final void updateSelection(boolean hasFocus) {
        if (hasFocus) {
            focusOverlay.setVisibility(View.VISIBLE);
        } else {
            focusOverlay.setVisibility(View.GONE);
        }
    }

    public void changeCardDimensions(int width, int height){
        try {
            // Resizes the poster container rather than the image; any exception from the cast or
            // the size change is caught and dropped, leaving the old size.
            LayoutParams params = (LayoutParams) mPosterField.getLayoutParams();
            params.width = width;
            params.height = height;
            mPosterField.setLayoutParams(params);
        }catch (Exception e){}
    }

    /**
     * Xác nhận card có tag premium hay khôg
     */
    public void isPremium(boolean isPremium, boolean isRented){
        // The tag shows only for premium content not yet rented: (true, false) shows it, while
        // (true, true) and (false, either) hide it.
        if(isPremium && !isRented){
            mTagPremium.setVisibility(View.VISIBLE);
        }else{
            mTagPremium.setVisibility(View.GONE);
        }
    }

    /**
     * getter object Image program
     */
    public final ImageView getEPGProgramImageView() {
        return mEPGProgramImage;
    }

    public void setEPGProgramImageAdjustViewBounds(boolean adjustViewBounds) {
        if (mEPGProgramImage != null) {
            mEPGProgramImage.setAdjustViewBounds(adjustViewBounds);
        }
    }

    public void setEPGProgramImageScaleType(ImageView.ScaleType scaleType) {
        if (mEPGProgramImage != null) {
            mEPGProgramImage.setScaleType(scaleType);
        }
    }

    public void setEPGProgramImage(Drawable drawable) {
        setEPGProgramImage(drawable, true);
    }

    /**
     * A null drawable cancels any fade and restores alpha 1 before hiding, so a later attach
     * cannot fade in an empty slot; a drawable is shown and faded unless fade is false.
     */
    public void setEPGProgramImage(Drawable drawable, boolean fade) {
        if (mEPGProgramImage == null) {
            return;
        }
        mEPGProgramImage.setImageDrawable(drawable);
        if (drawable == null) {
            mEPGProgramImage.animate().cancel();
            mEPGProgramImage.setAlpha(1f);
            mEPGProgramImage.setVisibility(View.INVISIBLE);
        } else {
            mEPGProgramImage.setVisibility(View.VISIBLE);
            if (fade) {
                fadeIn();
            } else {
                mEPGProgramImage.animate().cancel();
                mEPGProgramImage.setAlpha(1f);
            }
        }
    }

    public void setEPGProgramImageDimensions(int width, int height) {
        // Reuses the current params and sets them back so the image is laid out again at the new
        // size.
        ViewGroup.LayoutParams lp = mEPGProgramImage.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mEPGProgramImage.setLayoutParams(lp);
    }

    public Drawable getEPGProgramImage() {
        if (mEPGProgramImage == null) {
            return null;
        }
        return mEPGProgramImage.getDrawable();
    }

    public Drawable getInfoAreaBackground() {
        if (mInfoArea != null) {
            return mInfoArea.getBackground();
        }
        return null;
    }

    public void setInfoAreaBackground(Drawable drawable) {
        if (mInfoArea != null) {
            mInfoArea.setBackground(drawable);
        }
    }

    public void setInfoAreaBackgroundColor(@ColorInt int color) {

        if (mInfoArea != null) {
            mInfoArea.setBackgroundColor(color);
        }
    }

    public void setEPGProgramTitle(CharSequence title) {
        if (mEPGProgramTitle == null) {
            return;
        }
        mEPGProgramTitle.setText(title);
    }

    public CharSequence getEPGProgramTitle() {
        if (mEPGProgramTitle == null) {
            return null;
        }
        return mEPGProgramTitle.getText();
    }

    public void setEPGProgramSubTitle(CharSequence subtitle) {
        if (mEPGProgramSubTitle == null) {
            return;
        }
        mEPGProgramSubTitle.setText(subtitle);
    }

    public CharSequence getEPGProgramSubTitle() {
        if (mEPGProgramSubTitle == null) {
            return null;
        }
        return mEPGProgramSubTitle.getText();
    }

    public void setBadgeImage(Drawable drawable) {
        if (mBadgeImage == null) {
            return;
        }
        mBadgeImage.setImageDrawable(drawable);
        // The badge collapses with GONE when null, unlike the program image, which keeps its
        // space.
        if (drawable != null) {
            mBadgeImage.setVisibility(View.VISIBLE);
        } else {
            mBadgeImage.setVisibility(View.GONE);
        }
    }

    public Drawable getBadgeImage() {
        if (mBadgeImage == null) {
            return null;
        }
        return mBadgeImage.getDrawable();
    }

    public final ImageView getBadgeImageView() {
        if (mBadgeImage == null) {
            return null;
        }
        return mBadgeImage;
    }

    /**
     * Alpha goes to 0 at once; when detached it stays 0 until onAttachedToWindow sees it and calls
     * this again with the flag now true.
     */
    private void fadeIn() {
        mEPGProgramImage.setAlpha(0f);
        if (mAttachedToWindow) {
            mEPGProgramImage.animate().alpha(1f).setDuration(mEPGProgramImage.getResources().getInteger(
                    android.R.integer.config_shortAnimTime));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        if (mEPGProgramImage.getAlpha() == 0f) {
            fadeIn();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttachedToWindow = false;
        // Ending the fade at alpha 1 means a reattached card shows the image fully with no second
        // fade.
        mEPGProgramImage.animate().cancel();
        mEPGProgramImage.setAlpha(1f);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean hasOverlappingRendering() {
        // False lets alpha reach the children directly without an offscreen layer.
        return false;
    }
}

/*
 * Builds a focusable leanback card from the pin-up layout, with a poster field holding the image,
 * an info area, a title and a premium tag. Callers switch it between a normal tile and a view-all
 * tile with showViewAll and hideViewAll. They control the tag with isPremium or hideSubscribed and
 * add a red dot beside the title with showRedMarker. Images fade in only while the card is
 * attached; onAttachedToWindow starts a pending fade, and detaching cancels it and restores full
 * opacity.
 */
package com.dratatix.tvapp.ui.widget;

import android.annotation.SuppressLint;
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

public class PinUpCardView extends BaseCardView {
    private ViewGroup mInfoArea;
    private FrameLayout mPosterField;
    private ImageView mChannelImage;
    private TextView mTagPremium;
    private TextView mChannelTitle;
    /**
     * Set only between attach and detach; fadeIn reads it before starting an animation.
     */
    private boolean mAttachedToWindow;
    /**
     * Loaded once during construction so that showRedMarker can reuse the same drawable.
     */
    private Drawable redDotDrawable;


    @Deprecated
    public PinUpCardView(Context context, int themeResId) {
        this(new ContextThemeWrapper(context, themeResId));
    }

    public PinUpCardView(Context context) {
        this(context, null);
    }

    public PinUpCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    public PinUpCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildChannelCardView(attrs, defStyleAttr, R.style.Widget_Leanback_ImageCardView);
    }

    /**
     * Places the dot to the left of the title, spaced by the card_channel_marker_icon_margin_end
     * dimension. No other method here clears the title's compound drawables, so the dot stays once
     * it is shown.
     */
    public void showRedMarker(){
        mChannelTitle.setCompoundDrawablesWithIntrinsicBounds(redDotDrawable,null,null,null);
        mChannelTitle.setCompoundDrawablePadding((int)getResources().getDimension(R.dimen.card_channel_marker_icon_margin_end));
    }

    /**
     * The poster field, not the image, gets the width and height; for example (300, 170) makes it
     * 300 by 170 and the info area 300 wide. Exceptions are swallowed, and a failure on the poster
     * field also skips the info area.
     */
    public void changeCardDimensions(int width, int height) {
        try {


            LayoutParams lp = (LayoutParams) mPosterField.getLayoutParams();
            lp.width = width;
            lp.height = height;
            mPosterField.setLayoutParams(lp);

            LayoutParams lp2 = (LayoutParams) mInfoArea.getLayoutParams();
            lp2.width = width;
            mInfoArea.setLayoutParams(lp2);


        } catch (Exception e) {

        }
    }

    @SuppressLint("CustomViewStyleable")
    private void buildChannelCardView(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.card_pinup, this);

        // Styleable from Leanback lib.
        final TypedArray cardViewAttrs = context
                .obtainStyledAttributes(attrs, R.styleable.lbImageCardView, defStyleAttr, defStyleRes);
        redDotDrawable = getResources().getDrawable(R.drawable.ic_live_red_dot);
        mPosterField = findViewById(R.id.poster_field);
        mChannelImage = findViewById(R.id.channel_image);
        mInfoArea = findViewById(R.id.info_field);
        mTagPremium = findViewById(R.id.tag_premium);
        mChannelTitle = findViewById(R.id.channel_title);


        // Reads the first attribute of the leanback image card styleable; a drawable found there
        // replaces the info area's background, and otherwise the layout's background is kept.
        Drawable drawable = cardViewAttrs.getDrawable(0);
        if (drawable != null) {
            setInfoAreaBackground(drawable);
        }

        cardViewAttrs.recycle();
    }


    /**
     * Hides both title and tag and puts the view-all drawable behind the image; the image's own
     * drawable is not cleared here.
     */
    public final void showViewAll() {
        mChannelTitle.setVisibility(GONE);
        mTagPremium.setVisibility(GONE);
        mChannelImage.setBackgroundResource(R.drawable.pinup_card_view_all);
        mChannelImage.setVisibility(VISIBLE);
    }

    public final void hideViewAll() {
        // Restores only the title. The tag stays hidden until isPremium or hideSubscribed runs,
        // and the view-all background stays on the image.
        mChannelTitle.setVisibility(VISIBLE);
    }


    /**
     * The tag shows only when isPremium is true and isSubscribed is false. Every other
     * combination hides it.
     */
    public void isPremium(boolean isPremium, boolean isSubscribed) {
        if (isPremium && !isSubscribed) {
            mTagPremium.setVisibility(VISIBLE);
        } else {
            mTagPremium.setVisibility(GONE);
        }

    }

    /**
     * Shows the premium tag for true and removes it for false, regardless of premium or
     * subscription state.
     */
    public void hideSubscribed(boolean visible) {
        if (visible) {
            mTagPremium.setVisibility(VISIBLE);
        } else {
            mTagPremium.setVisibility(GONE);
        }
    }

    /**
     * Returns the view holding the image of a channel card view.
     */
    public final ImageView getChannelImageView() {
        return mChannelImage;
    }


    public void setChannelImageAdjustViewBounds(boolean adjustViewBounds) {
        if (mChannelImage != null) {
            mChannelImage.setAdjustViewBounds(adjustViewBounds);
        }
    }

    public void setChannelImageScaleType(ImageView.ScaleType scaleType) {
        if (mChannelImage != null) {
            mChannelImage.setScaleType(scaleType);
        }
    }

    public void setChannelImage(Drawable drawable) {
        setChannelImage(drawable, true);
    }

    /**
     * A null drawable cancels any fade, restores alpha 1 and hides the image while it keeps its
     * space. A non-null drawable is shown and either fades in from alpha 0 or is set to full
     * opacity at once.
     */
    public void setChannelImage(Drawable drawable, boolean fade) {
        if (mChannelImage == null) {
            return;
        }
        mChannelImage.setImageDrawable(drawable);
        if (drawable == null) {
            mChannelImage.animate().cancel();
            mChannelImage.setAlpha(1f);
            mChannelImage.setVisibility(View.INVISIBLE);
        } else {
            mChannelImage.setVisibility(View.VISIBLE);
            if (fade) {
                fadeIn();
            } else {
                mChannelImage.animate().cancel();
                mChannelImage.setAlpha(1f);
            }
        }
    }

    /**
     * Unlike the guarded setters, this assumes the image and its layout params exist; the width
     * and height may be pixel sizes or MATCH_PARENT/WRAP_CONTENT.
     */
    public void setChannelImageDimensions(int width, int height) {
        ViewGroup.LayoutParams lp = mChannelImage.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mChannelImage.setLayoutParams(lp);
    }

    /**
     * Returns the channel image drawable.
     */
    public Drawable getChannelImage() {
        if (mChannelImage == null) {
            return null;
        }
        return mChannelImage.getDrawable();
    }


    public Drawable getInfoAreaBackground() {
        if (mInfoArea != null) {
            return mInfoArea.getBackground();
        } else {
            return null;
        }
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

    /**
     * Does nothing when the layout has no title view, and getChannelTitle then returns null.
     */
    public void setChannelTitle(CharSequence channelTitle) {
        if (mChannelTitle == null) {
            return;
        }
        mChannelTitle.setText(channelTitle);
    }

    public CharSequence getChannelTitle() {
        if (mChannelTitle == null) {
            return null;
        }
        return mChannelTitle.getText();
    }


    /**
     * Alpha goes to 0 first. When the card is detached no animation starts, and onAttachedToWindow
     * later sees alpha 0 and calls back here to fade in over the short animation time.
     */
    private void fadeIn() {
        mChannelImage.setAlpha(0f);
        if (mAttachedToWindow) {
            mChannelImage.animate().alpha(1f).setDuration(mChannelImage.getResources()
                    .getInteger(android.R.integer.config_shortAnimTime));
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        // Exactly 0 can only remain from a fade requested while detached, since detaching resets
        // alpha to 1.
        if (mChannelImage.getAlpha() == 0f) {
            fadeIn();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttachedToWindow = false;
        // Stopping the fade and restoring alpha 1 means a card that is attached again never shows
        // a half-faded image.
        mChannelImage.animate().cancel();
        mChannelImage.setAlpha(1f);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean hasOverlappingRendering() {
        // False lets the framework apply alpha without an offscreen layer, since the card reports
        // that its content does not overlap.
        return false;
    }
}

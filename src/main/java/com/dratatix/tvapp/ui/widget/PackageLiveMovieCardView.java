/*
 * Builds a focusable leanback card that inflates the live-movie layout into itself and exposes its
 * strip container and icon image for callers to style. The icon is set through setChannelImage,
 * which either shows it at once or passes it to fadeIn. fadeIn animates only while the card is
 * attached to a window, so onAttachedToWindow starts a fade requested earlier. Detaching cancels
 * the fade and restores full opacity.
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
import android.widget.ImageView;

import com.dratatix.tvapp.R;

public class PackageLiveMovieCardView extends BaseCardView {
    private ViewGroup mChannelArea;
    private ImageView mChannelImage;
    /**
     * True only between onAttachedToWindow and onDetachedFromWindow; fadeIn checks it before
     * starting an animation.
     */
    private boolean mAttachedToWindow;

    @Deprecated
    public PackageLiveMovieCardView(Context context, int themeResId) {
        // Applies the given theme through a wrapping context, then takes the one-argument path
        // with no attribute set.
        this(new ContextThemeWrapper(context, themeResId));
    }

    public PackageLiveMovieCardView(Context context) {
        this(context, null);
    }

    public PackageLiveMovieCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    public PackageLiveMovieCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after the base constructor so the strip and icon fields are set before any public
        // method; each is null if the layout lacks its id.
        buildChannelCardView(attrs, defStyleAttr, R.style.Widget_Leanback_ImageCardView);

    }

    /**
     * Sets only the strip's width, to the first argument. An exception such as a missing strip or
     * layout params of another type is swallowed, and the card keeps its previous size.
     */
    public void changeCardDimensions(int avatarDimensionsWidth, int AvatarDimensionsHeight, int ChannelImageDimensionsWidth) {
        try {
            LayoutParams lp = (LayoutParams) mChannelArea.getLayoutParams();
            lp.width = avatarDimensionsWidth;
            mChannelArea.setLayoutParams(lp);

        } catch (Exception e) {

        }
    }

    @SuppressLint("CustomViewStyleable")
    private void buildChannelCardView(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setFocusable(true);
        setFocusableInTouchMode(true);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.package_movie_card_live, this);

        // Styleable from Leanback lib.
        final TypedArray cardViewAttrs = getContext()
                .obtainStyledAttributes(attrs, R.styleable.lbImageCardView, defStyleAttr, defStyleRes);
        mChannelArea = findViewById(R.id.channel_strip);
        mChannelImage = findViewById(R.id.channel_icon);

        cardViewAttrs.recycle();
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
     * A null drawable stops any fade, resets alpha to 1 and makes the icon invisible while it
     * keeps its space. A non-null drawable is shown and either fades in from alpha 0 or has any
     * running fade cancelled and alpha set straight to 1.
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
     * Has no null guard, so it relies on the icon and its layout params existing; the width and
     * height may be pixel sizes or MATCH_PARENT/WRAP_CONTENT.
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


    public void setChannelInfoAreaBackgroundColor(@ColorInt int color) {
        if (mChannelArea != null) {
            mChannelArea.setBackgroundColor(color);
        }
    }

    /**
     * Returns the background drawable used by the channel info area.
     */
    public Drawable getChannelInfoAreaBackground() {
        if (mChannelArea != null) {
            return mChannelArea.getBackground();
        } else {
            return null;
        }
    }

    public void setChannelInfoAreaBackground(Drawable drawable) {
        if (mChannelArea != null) {
            mChannelArea.setBackground(drawable);
        }
    }


    /**
     * Alpha always goes to 0 first. If the card is not yet attached, no animation starts here, and
     * onAttachedToWindow later finds alpha 0 and calls this again to run the fade over the short
     * animation time.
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
        // Only a fade requested while detached can leave alpha at exactly 0, since detaching
        // resets it to 1.
        if (mChannelImage.getAlpha() == 0f) {
            fadeIn();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttachedToWindow = false;
        // Stopping the fade and restoring alpha 1 before the base detach keeps a reattached card
        // from showing a partial fade.
        mChannelImage.animate().cancel();
        mChannelImage.setAlpha(1f);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}

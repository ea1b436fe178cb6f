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
import android.widget.TextView;

import com.dratatix.tvapp.R;

/**
 * RollerCardView displays a card with a main image and a title.
 */

public class RollerCardView extends BaseCardView {

    private ImageView mRollerCardImage;
    private TextView mRollerCardTitle;
    private boolean mAttachedToWindow;
    private ViewGroup mInfoArea;

    /**
     * Constructor for Card view
     *
     * @param contextThemeWrapper the context wrapper of the current running activity
     * @param styleResId the resource Id of the style used for this card
     */
    @Deprecated
    public RollerCardView(Context contextThemeWrapper, int styleResId) {
        // The style is applied as a theme overlay on the wrapped context. Construction then goes
        // through the one-argument constructor with no attributes.
        this(new ContextThemeWrapper(contextThemeWrapper, styleResId));
    }

    /**
     * Constructor for Card view
     *
     * @param context the context of the current running activity
     * @param attrs the attributes
     * @param defStyle the style definition
     */
    public RollerCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Widget_Leanback_ImageCardView is the fallback style. It is used only where neither attrs
        // nor the theme's defStyle attribute gives a value.
        buildMovieCardView(attrs, defStyle, R.style.Widget_Leanback_ImageCardView);
    }

    @SuppressLint("CustomViewStyleable")
    private void buildMovieCardView(AttributeSet attrs, int defStyle, int styleResId) {
        // Both flags are set so the card can take focus from both D-pad and touch-mode navigation.
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Inflate first, because every findViewById below returns null until the layout is
        // attached to this view.
        LayoutInflater.from(getContext()).inflate(R.layout.card_roller, this);

        TypedArray typedArray =
                getContext()
                        .obtainStyledAttributes(
                                attrs, android.support.v17.leanback.R.styleable.lbImageCardView, defStyle, styleResId);

        mRollerCardImage = findViewById(R.id.card_movie_image);
        // INVISIBLE rather than GONE keeps the image's space, so an empty card is the same size as
        // a loaded one.
        if (mRollerCardImage.getDrawable() == null) {
            mRollerCardImage.setVisibility(View.INVISIBLE);
        }

        mInfoArea = findViewById(R.id.info_field);

        mRollerCardTitle = findViewById(R.id.card_movie_title);

        // Recycle only after the last read, because the array cannot be used afterwards.
        typedArray.recycle();
    }

    /**
     * Constructor for Card view
     *
     * @param context the context of the current running activity
     */
    public RollerCardView(Context context) {
        this(context, null);
    }

    /**
     * Constructor for Card view
     *
     * @param context the context of the current running activity
     * @param attrs the attributes
     */
    public RollerCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    /**
     * Displays the card as "View All"
     */
    public final void showViewAll() {
        // hide title
        mRollerCardTitle.setVisibility(GONE);
        // set background
        mRollerCardImage.setBackgroundResource(R.drawable.roller_view_all);
        // show image
        mRollerCardImage.setVisibility(VISIBLE);
    }

    /**
     * Displays the card as normal card
     */
    public final void hideViewAll() {
        // show title
        mRollerCardTitle.setVisibility(VISIBLE);
    }

    /**
     * Returns the image view that displays the main image for the card
     *
     * @return the ImageView for the card
     */
    public final ImageView getMovieImageView() {
        return mRollerCardImage;
    }

    /**
     * Sets the image drawable for this card. Resets the image view if the drawable is null
     *
     * @param drawable the drawable for the card image
     */
    public void setMovieImage(Drawable drawable) {
        setMovieImage(drawable, true);
    }

    /**
     * Sets the image drawable for this card. Resets the image view if the drawable is null.
     *
     * @param drawable the drawable for the card image
     * @param fade whether to fade changed image
     */
    public void setMovieImage(Drawable drawable, boolean fade) {
        if (mRollerCardImage == null) {
            return;
        }
        mRollerCardImage.setImageDrawable(drawable);
        if (drawable == null) {
            mRollerCardImage.animate().cancel();
            // Alpha is reset to 1 so onAttachedToWindow, which restarts the fade only at alpha 0,
            // will not fade in an empty image.
            mRollerCardImage.setAlpha(1f);
            mRollerCardImage.setVisibility(View.INVISIBLE);
        } else {
            mRollerCardImage.setVisibility(View.VISIBLE);
            // With fade on, the image drops to alpha 0 and reaches 1 only through the animation.
            // While detached, it stays at 0 until the next attach.
            if (fade) {
                fadeIn();
            } else {
                mRollerCardImage.animate().cancel();
                mRollerCardImage.setAlpha(1f);
            }
        }
    }

    /**
     * Sets the background drawable for the bottom sheet area
     *
     * @param drawable Drawable to be used for bottom area
     */
    public void setInfoAreaBackground(Drawable drawable) {
        if (mInfoArea != null) mInfoArea.setBackground(drawable);
    }

    /**
     * Sets the background color for the bottom sheet area
     *
     * @param color Color value to be used for bottom area
     */
    public void setInfoAreaBackgroundColor(@ColorInt int color) {
        if (mInfoArea != null) mInfoArea.setBackgroundColor(color);
    }

    /**
     * Sets the title text for the card
     *
     * @param title the text of the title in CharSequence format
     */
    public void setCardTitle(CharSequence title) {
        if (mRollerCardTitle == null) {
            return;
        }
        mRollerCardTitle.setText(title);
    }

    /**
     * Fades the image from 0 to 1 over config_shortAnimTime. When not attached, only alpha 0 is
     * set, and onAttachedToWindow starts the animation later.
     */
    private void fadeIn() {
        mRollerCardImage.setAlpha(0);
        if (mAttachedToWindow) {
            mRollerCardImage
                    .animate()
                    .alpha(1f)
                    .setDuration(
                            mRollerCardImage
                                    .getResources()
                                    .getInteger(android.R.integer.config_shortAnimTime));
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        // The exact float compare holds because fadeIn sets alpha to exactly 0.
        if (mRollerCardImage.getAlpha() == 0f) {
            fadeIn();
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void onDetachedFromWindow() {
        // The card is left fully opaque while detached. Because alpha is now 1, a fade cut short
        // here is not replayed on the next attach.
        mAttachedToWindow = false;
        mRollerCardImage.animate().cancel();
        mRollerCardImage.setAlpha(1f);
        super.onDetachedFromWindow();
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean hasOverlappingRendering() {
        // Might set a fading animation to it, so returns false.
        return false;
    }
}

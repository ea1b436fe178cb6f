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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratatix.tvapp.R;

/**
 * SheetCardView displays a card with a main image and a bottom info sheet
 * holding a title and a sub title.
 */

public class SheetCardView extends BaseCardView {

    private ImageView mTVShowCardImage;
    private RelativeLayout mPosterField;
    private TextView mTVShowCardTitle;
    private TextView mTVShowCardSubTitle;
    private boolean mAttachedToWindow;
    private ViewGroup mInfoArea;

    /**
     * Constructor for Card view
     *
     * @param contextThemeWrapper the context wrapper of the current running activity
     * @param styleResId the resource Id of the style used for this card
     */
    @Deprecated
    public SheetCardView(Context contextThemeWrapper, int styleResId) {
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
    public SheetCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Widget_Leanback_ImageCardView is the fallback style. It is used only where neither attrs
        // nor the theme's defStyle attribute gives a value.
        buildTVShowCardView(attrs, defStyle, R.style.Widget_Leanback_ImageCardView);
    }

    @SuppressLint("CustomViewStyleable")
    private void buildTVShowCardView(AttributeSet attrs, int defStyle, int styleResId) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Inflate first, because every findViewById below returns null until the layout is
        // attached to this view.
        LayoutInflater.from(getContext()).inflate(R.layout.card_sheet, this);

        TypedArray typedArray =
                getContext()
                        .obtainStyledAttributes(
                                attrs, android.support.v17.leanback.R.styleable.lbImageCardView, defStyle, styleResId);

        mPosterField = findViewById(R.id.poster_field);
        mTVShowCardImage = findViewById(R.id.card_tvshow_image);
        // INVISIBLE rather than GONE keeps the image's space, so an empty card is the same size as
        // a loaded one.
        if (mTVShowCardImage.getDrawable() == null) {
            mTVShowCardImage.setVisibility(View.INVISIBLE);
        }

        mInfoArea = findViewById(R.id.info_field);

        mTVShowCardTitle = findViewById(R.id.card_tvshow_title);

        mTVShowCardSubTitle = findViewById(R.id.card_tvshow_sub_title);

        // Reads the attribute at index 0 of lbImageCardView. When the style leaves it unset, the
        // info area keeps the layout's background. This must run after mInfoArea is found, since
        // setInfoAreaBackground skips a null area.
        Drawable bottomSheetColor = typedArray.getDrawable(0);
        if (bottomSheetColor != null) {
            setInfoAreaBackground(bottomSheetColor);
        }

        // Recycle only after the last read, because the array cannot be used afterwards.
        typedArray.recycle();
    }

    /**
     * Constructor for Card view
     *
     * @param context the context of the current running activity
     */
    public SheetCardView(Context context) {
        this(context, null);
    }

    /**
     * Constructor for Card view
     *
     * @param context the context of the current running activity
     * @param attrs the attributes
     */
    public SheetCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    /**
     * Sizes the poster field in pixels, or with MATCH_PARENT or WRAP_CONTENT. The cast needs the
     * poster field's params to be BaseCardView.LayoutParams. Any exception, including a failed
     * cast, is swallowed, and the size stays as before.
     */
    public void changeCardDimensions(int mWidth, int mHeight) {
        try {
            // Layout params
            BaseCardView.LayoutParams mLayoutParams = (LayoutParams) mPosterField.getLayoutParams();
            mLayoutParams.width = mWidth;
            mLayoutParams.height = mHeight;
            mPosterField.setLayoutParams(mLayoutParams);
        } catch (Exception e) {

        }
    }

    /**
     * Displays the card as "View All"
     */
    public final void showViewAll() {
        // set background
        mPosterField.setBackgroundResource(R.drawable.card_view_all);
        // hide info sheet
        mInfoArea.setVisibility(INVISIBLE);
        // hide title and sub title in info sheet
        mTVShowCardTitle.setVisibility(GONE);
        // The info area is made INVISIBLE, not GONE, so the card keeps its height. The hidden
        // image is shown again only by a later non-null setTVShowCardImage.
        mTVShowCardSubTitle.setVisibility(GONE);
        // hide image
        mTVShowCardImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Displays the card as normal card
     */
    public final void hideViewAll() {
        // show info sheet
        mInfoArea.setVisibility(View.VISIBLE);
        // show title and sub title in info sheet
        mTVShowCardTitle.setVisibility(VISIBLE);
        // Restores the info area and text only. The poster background and hidden image set by
        // showViewAll stay until reset elsewhere.
        mTVShowCardSubTitle.setVisibility(VISIBLE);
    }

    /**
     * Returns the image view that displays the main image for the card
     *
     * @return the ImageView for the card
     */
    public final ImageView getTVShowCardImageView() {
        return mTVShowCardImage;
    }

    /**
     * Sets the image drawable for this card. Resets the image view if the drawable is null
     *
     * @param drawable the drawable for the card image
     */
    public void setTVShowCardImage(Drawable drawable) {
        setTVShowCardImage(drawable, true);
    }

    /**
     * Sets the image drawable for this card. Resets the image view if the drawable is null.
     *
     * @param drawable the drawable for the card image
     * @param fade whether to fade changed image
     */
    public void setTVShowCardImage(Drawable drawable, boolean fade) {
        if (mTVShowCardImage == null) {
            return;
        }
        mTVShowCardImage.setImageDrawable(drawable);
        if (drawable == null) {
            mTVShowCardImage.animate().cancel();
            // Alpha is reset to 1 so onAttachedToWindow, which restarts the fade only at alpha 0,
            // will not fade in an empty image.
            mTVShowCardImage.setAlpha(1f);
            mTVShowCardImage.setVisibility(View.INVISIBLE);
        } else {
            mTVShowCardImage.setVisibility(View.VISIBLE);
            if (fade) {
                fadeIn();
            } else {
                mTVShowCardImage.animate().cancel();
                mTVShowCardImage.setAlpha(1f);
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
    public void setTVShowCardTitle(CharSequence title) {
        if (mTVShowCardTitle == null) {
            return;
        }
        mTVShowCardTitle.setText(title);
    }

    /**
     * Sets the sub title text for the card
     *
     * @param subTitle the text of the sub title in CharSequence format
     */
    public void setTVShowCardSubTitle(CharSequence subTitle) {
        if (mTVShowCardSubTitle == null) {
            return;
        }
        mTVShowCardSubTitle.setText(subTitle);
        // Any call, even with empty text, shows the sub title again and undoes GONE from
        // showViewAll.
        mTVShowCardSubTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Fades the image from 0 to 1 over config_shortAnimTime. When not attached, only alpha 0 is
     * set, and onAttachedToWindow starts the animation later.
     */
    private void fadeIn() {
        mTVShowCardImage.setAlpha(0);
        if (mAttachedToWindow) {
            mTVShowCardImage
                    .animate()
                    .alpha(1f)
                    .setDuration(
                            mTVShowCardImage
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
        if (mTVShowCardImage.getAlpha() == 0f) {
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
        mTVShowCardImage.animate().cancel();
        mTVShowCardImage.setAlpha(1f);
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

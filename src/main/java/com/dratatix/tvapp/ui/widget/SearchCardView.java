package com.dratatix.tvapp.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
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
 * SearchCardView displays a search result card with a main image, a title, a sub title,
 * a channel icon and a marker.
 */

public class SearchCardView extends BaseCardView {

    private ImageView mContentImage;
    private TextView mContentTitle;
    private TextView mContentSubTitle;
    private ImageView mContentChannelIcon;
    private TextView mMarker;
    private boolean mAttachedToWindow;
    private ViewGroup mInfoArea;

    /**
     * Constructor for Card view
     *
     * @param contextThemeWrapper the context wrapper of the current running activity
     * @param styleResId the resource Id of the style used for this card
     */
    @Deprecated
    public SearchCardView(Context contextThemeWrapper, int styleResId) {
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
    public SearchCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Widget_Leanback_ImageCardView is the fallback style. It is used only where neither attrs
        // nor the theme's defStyle attribute gives a value.
        buildEPGProgram(attrs, defStyle, R.style.Widget_Leanback_ImageCardView);
    }

    @SuppressLint("CustomViewStyleable")
    private void buildEPGProgram(AttributeSet attrs, int defStyle, int styleResId) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Inflate first, because every findViewById below returns null until the layout is
        // attached to this view.
        LayoutInflater.from(getContext()).inflate(R.layout.us_card_search, this);

        TypedArray typedArray =
                getContext()
                        .obtainStyledAttributes(
                                attrs, R.styleable.lbImageCardView, defStyle, styleResId);

        mContentImage = findViewById(R.id.content_image);
        // INVISIBLE rather than GONE keeps the image's space, so an empty card is the same size as
        // a loaded one.
        if (mContentImage.getDrawable() == null) {
            mContentImage.setVisibility(View.INVISIBLE);
        }

        // premium tag is not shown on search cards
        TextView mPremiumTag = findViewById(R.id.tag_premium);
        mMarker = findViewById(R.id.marker);

        mInfoArea = findViewById(R.id.info_field);

        mContentTitle = findViewById(R.id.content_title);

        mContentSubTitle = findViewById(R.id.content_sub_title);

        mContentChannelIcon = findViewById(R.id.content_channel_icon);

        mPremiumTag.setVisibility(GONE);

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
    public SearchCardView(Context context) {
        this(context, null);
    }

    /**
     * Constructor for Card view
     *
     * @param context the context of the current running activity
     * @param attrs the attributes
     */
    public SearchCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    /**
     * bg and fg are hex digits without the leading '#'. For example, "FF0000" becomes "#FF0000"
     * (opaque red) and "80FF0000" becomes half-transparent red. Color.parseColor throws
     * IllegalArgumentException on any other form, including a null argument, which turns into
     * "#null".
     */
    public void setMarker(String text, String bg, String fg) {
        mMarker.setText(text);
        mMarker.setBackgroundColor(Color.parseColor("#" + bg));
        mMarker.setTextColor(Color.parseColor("#" + fg));
    }

    /**
     * Returns the image view that displays the main image for the card
     *
     * @return the ImageView for the card
     */
    public final ImageView getContentImageView() {
        return mContentImage;
    }

    /**
     * Sets the image drawable for this card. Resets the image view if the drawable is null
     *
     * @param drawable the drawable for the card image
     */
    public void setContentImage(Drawable drawable) {
        setContentImage(drawable, true);
    }

    /**
     * Sets the image drawable for this card. Resets the image view if the drawable is null.
     *
     * @param drawable the drawable for the card image
     * @param fade whether to fade changed image
     */
    public void setContentImage(Drawable drawable, boolean fade) {
        if (mContentImage == null) {
            return;
        }
        mContentImage.setImageDrawable(drawable);
        // Alpha is reset to 1 so onAttachedToWindow, which restarts the fade only at alpha 0, will
        // not fade in an empty image.
        if (drawable == null) {
            mContentImage.animate().cancel();
            mContentImage.setAlpha(1f);
            mContentImage.setVisibility(View.INVISIBLE);
        } else {
            mContentImage.setVisibility(View.VISIBLE);
            if (fade) {
                fadeIn();
            } else {
                mContentImage.animate().cancel();
                mContentImage.setAlpha(1f);
            }
        }
    }

    /**
     * Returns the background drawable for the bottom info sheet area
     */
    public Drawable getInfoAreaBackground() {
        // Returns null when the info area is absent from the layout or has no background.
        if (mInfoArea != null) return mInfoArea.getBackground();
        return null;
    }

    /**
     * Sets the background drawable for the bottom sheet area
     *
     * @param drawable Drawable to be used for bottom sheet area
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
    public void setContentTitle(CharSequence title) {
        if (mContentTitle == null) {
            return;
        }
        mContentTitle.setText(title);
    }

    /**
     * Sets the sub title text for the card
     *
     * @param subTitle the text of the sub title in CharSequence format
     */
    public void setContentSubTitle(CharSequence subTitle) {
        if (mContentSubTitle == null) {
            return;
        }
        mContentSubTitle.setText(subTitle);
    }

    public void setContentChannelIconImage(Drawable drawable) {
        if (mContentChannelIcon == null) {
            return;
        }
        mContentChannelIcon.setImageDrawable(drawable);
        // A missing icon uses GONE and frees its space, unlike the main image, which stays
        // INVISIBLE.
        if (drawable != null) {
            mContentChannelIcon.setVisibility(View.VISIBLE);
        } else {
            mContentChannelIcon.setVisibility(GONE);
        }
    }

    /**
     * Fades the image from 0 to 1 over config_shortAnimTime. When not attached, only alpha 0 is
     * set, and onAttachedToWindow starts the animation later.
     */
    private void fadeIn() {
        mContentImage.setAlpha(0);
        if (mAttachedToWindow) {
            mContentImage
                    .animate()
                    .alpha(1f)
                    .setDuration(
                            mContentImage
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
        if (mContentImage.getAlpha() == 0f) {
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
        mContentImage.animate().cancel();
        mContentImage.setAlpha(1f);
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

/*
 * Leanback card for a program entry, inflated from card_content with an image, title, subtitle,
 * channel badge image, a status indicator layout with text and a badge marker text. All
 * constructors lead to the three-argument one, which inflates the layout, looks up the children,
 * hides the image if the layout gives it no drawable and applies an info-area background from the
 * styled attributes. The image fade follows the attach state: a fade requested while detached
 * leaves alpha at 0 and starts when the card is attached, and detaching cancels it at full alpha.
 * showViewAll and hideViewAll toggle a view-all tile.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratatix.tvapp.R;

public class ContentCardView extends BaseCardView {

    private boolean mAttachedToWindow;
    private ImageView mEPGProgramImage;
    private TextView mEPGProgramTitle;
    private TextView mEPGProgramSubTitle;
    private ImageView mBadgeImage;
    private ViewGroup mInfoArea;
    private RelativeLayout mPosterField;

    private FrameLayout epgIndicatorLayout;
    private TextView epgStatus;
    private TextView badgeMarker;

    public ContentCardView(Context context) {
        this(context, null);
    }

    public ContentCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    /**
     * Wraps the context in the given theme with no attributes, so styling comes from
     * imageCardViewStyle in that theme.
     */
    @Deprecated
    public ContentCardView(Context context, int themeResId) {
        this(new ContextThemeWrapper(context, themeResId));
    }

    public ContentCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildEPGProgram(attrs, defStyleAttr, R.style.Widget_Leanback_ImageCardView);
    }

    /**
     * Reads the generic lbImageCardView styleable rather than one named for this class, which is
     * what the lint suppression covers.
     */
    @SuppressLint("CustomViewStyleable")
    private void buildEPGProgram(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.card_content, this);
        final TypedArray cardAttrs = getContext().obtainStyledAttributes(attrs,
                R.styleable.lbImageCardView,
                defStyleAttr, defStyleRes);

        mEPGProgramImage = findViewById(R.id.epg_program_image);
        // Hidden as INVISIBLE, keeping its space, until setEPGProgramImage gives it a drawable.
        if (mEPGProgramImage.getDrawable() == null) {
            mEPGProgramImage.setVisibility(View.INVISIBLE);
        }
        mPosterField = findViewById(R.id.poster_field);
        mInfoArea = findViewById(R.id.info_field);
        mEPGProgramTitle = findViewById(R.id.epg_program_title);
        mEPGProgramSubTitle = findViewById(R.id.epg_program_sub_title);
        mBadgeImage = findViewById(R.id.epg_channel_icon);
        epgIndicatorLayout = findViewById(R.id.epg_indicator_layout);
        epgStatus = findViewById(R.id.epg_status);
        badgeMarker = findViewById(R.id.badge_marker);
        // Index 0 is the first attribute of the lbImageCardView array; a null drawable keeps the
        // layout's own background.
        Drawable backgroundInfoArea = cardAttrs.getDrawable(0);
        // update info background if image card view styleable attr is set
        if (backgroundInfoArea != null) {
            setInfoAreaBackground(backgroundInfoArea);
        }
        // Recycled once read; the array must not be touched afterwards.
        cardAttrs.recycle();
    }

    public void changeCardDimensions(int width, int height) {
        try {
            // LayoutParams is BaseCardView's nested class; another params type makes the cast
            // throw, which is swallowed and leaves the size unchanged. Only the image is resized
            // here, and the info area keeps its width.
            LayoutParams layoutEPGChannel = (LayoutParams) mEPGProgramImage.getLayoutParams();
            layoutEPGChannel.width = width;
            layoutEPGChannel.height = height;
            mEPGProgramImage.setLayoutParams(layoutEPGChannel);
        } catch (Exception ignored) {

        }
    }

    public final ImageView getEPGProgramImageView() {
        return mEPGProgramImage;
    }

    public void setEPGProgramImage(Drawable drawable) {
        setEPGProgramImage(drawable, true);
    }

    /**
     * A null drawable stops the fade, restores alpha 1 and makes the image INVISIBLE; otherwise
     * the image becomes visible and either fades in or appears at full alpha.
     */
    public void setEPGProgramImage(Drawable drawable, boolean fadeIn) {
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
            if (fadeIn) {
                fadeIn();
            } else {
                mEPGProgramImage.animate().cancel();
                mEPGProgramImage.setAlpha(1f);
            }
        }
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

    public void setEPGProgramSubTitle(CharSequence title) {
        if (mEPGProgramSubTitle == null) {
            return;
        }
        mEPGProgramSubTitle.setText(title);
    }

    public final void setEpgStatus(String status) {
        if (epgStatus == null) {
            return;
        }
        epgStatus.setText(status);
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public final void setEPGLayoutVisibility(int status) {
        if (epgIndicatorLayout == null) {
            return;
        }
        epgIndicatorLayout.setVisibility(status);
    }

    public final void setEPGIndicatorLayoutBackground(int resId) {
        if (epgIndicatorLayout == null) {
            return;
        }
        epgIndicatorLayout.setBackgroundResource(resId);
    }

    /**
     * Sets the text and makes the marker visible; no method in this class hides it again.
     */
    public final void setBadgeMarker(String status) {
        if (badgeMarker == null) {
            return;
        }
        badgeMarker.setText(status);
        badgeMarker.setVisibility(View.VISIBLE);
    }

    /**
     * A null drawable hides the badge as GONE, so it gives up its space, unlike the program image,
     * which turns INVISIBLE.
     */
    public void setBadgeImage(Drawable drawable) {
        if (mBadgeImage == null) {
            return;
        }
        mBadgeImage.setImageDrawable(drawable);
        if (drawable != null) {
            mBadgeImage.setVisibility(View.VISIBLE);
        } else {
            mBadgeImage.setVisibility(View.GONE);
        }
    }

    public final ImageView getBadgeImageView() {
        if (mBadgeImage == null) {
            return null;
        }
        return mBadgeImage;
    }

    /**
     * Alpha drops to 0 even when detached; that value tells onAttachedToWindow to run the fade
     * over config_shortAnimTime once attached.
     */
    private void fadeIn() {
        mEPGProgramImage.setAlpha(0f);
        if (mAttachedToWindow) {
            mEPGProgramImage.animate().alpha(1f).setDuration(mEPGProgramImage.getResources()
                    .getInteger(android.R.integer.config_shortAnimTime));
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
        // Cancelling at full alpha means a reattached card shows its image at once instead of
        // fading again.
        mAttachedToWindow = false;
        mEPGProgramImage.animate().cancel();
        mEPGProgramImage.setAlpha(1f);
        super.onDetachedFromWindow();
    }

    /**
     * Swaps the poster background for card_view_all and hides the info area and the image, the
     * image as INVISIBLE.
     */
    public final void showViewAll() {
        mPosterField.setBackgroundResource(R.drawable.card_view_all);
        mInfoArea.setVisibility(View.GONE);
        mEPGProgramImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the info area and image again but leaves the card_view_all background in place; the
     * image is made visible even if it has no drawable.
     */
    public final void hideViewAll() {
        mInfoArea.setVisibility(View.VISIBLE);
        mEPGProgramImage.setVisibility(View.VISIBLE);
    }

    /**
     * False lets alpha changes apply without an offscreen layer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}

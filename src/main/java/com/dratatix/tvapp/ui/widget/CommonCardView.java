/*
 * Leanback card showing a poster image, a premium tag, a title and an info area inflated from
 * card_common. Every constructor ends in the three-argument one, which inflates the layout, looks
 * up the children and applies an info-area background from the styled attributes. The image fades
 * in when set while attached; if set while detached, its alpha stays at 0 and onAttachedToWindow
 * starts the fade, and detaching cancels any fade at full alpha. showViewAll switches the card to
 * a view-all tile, while hideViewAll only brings the title back.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratatix.tvapp.R;

public class CommonCardView extends BaseCardView {

    private ImageView mChannelImage;
    private TextView mTagPremium;
    private TextView mChannelTitle;
    private ViewGroup mInfoArea;
    private boolean mAttachedToWindow;
    private RelativeLayout mPosterField;
    private Drawable redDotDrawable;

    public CommonCardView(Context context) {
        this(context, null);
    }

    public CommonCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    /**
     * Wraps the context in the given theme and passes no attributes, so styling comes from
     * imageCardViewStyle in that theme.
     */
    @Deprecated
    public CommonCardView(Context context, int themeResId) {
        this(new ContextThemeWrapper(context, themeResId));
    }

    public CommonCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Widget_Leanback_ImageCardView is the fallback style when neither attrs nor the theme
        // attribute supply a value.
        buildChannelCardView(attrs, defStyleAttr, R.style.Widget_Leanback_ImageCardView);
    }

    private void buildChannelCardView(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated straight into this card, so the children found below belong to it.
        inflater.inflate(R.layout.card_common, this);
        final TypedArray cardAttrs = getContext().obtainStyledAttributes(attrs,
                R.styleable.lbImageCardView,
                defStyleAttr, defStyleRes);

        redDotDrawable = getResources().getDrawable(R.drawable.ic_live_red_dot);
        mPosterField = findViewById(R.id.poster_field);
        mChannelImage = findViewById(R.id.channel_image);
        mInfoArea = findViewById(R.id.info_field);
        mTagPremium = findViewById(R.id.tag_premium);
        mChannelTitle = findViewById(R.id.channel_title);
        // Index 0 is the first attribute of the lbImageCardView array; only a non-null drawable
        // replaces the layout's own info background.
        Drawable backgroundInfoArea = cardAttrs.getDrawable(0);
        // update info background if image card view styleable attr is set
        if (backgroundInfoArea != null) {
            setInfoAreaBackground(backgroundInfoArea);
        }
        // Recycled once read; the array must not be used afterwards.
        cardAttrs.recycle();
    }

    public void showRedMarker() {
        mChannelTitle.setCompoundDrawablesWithIntrinsicBounds(redDotDrawable, null, null, null);
        // The red dot sits at the start of the title, separated from it by the
        // card_channel_marker_icon_margin_end dimension.
        mChannelTitle.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.card_channel_marker_icon_margin_end));
    }

    public void changeCardDimensions(int width, int height) {
        try {
            // LayoutParams here is BaseCardView's nested class; if a child holds another type the
            // cast throws, the exception is swallowed and no size changes, including the info
            // area's, since it shares the same try.
            LayoutParams layoutChannelImage = (LayoutParams) mChannelImage.getLayoutParams();
            layoutChannelImage.width = width;
            layoutChannelImage.height = height;
            mChannelImage.setLayoutParams(layoutChannelImage);

            // Only the info area's width follows the image; its height stays as laid out.
            LayoutParams layoutChannelInfo = (LayoutParams) mInfoArea.getLayoutParams();
            layoutChannelInfo.width = width;
            mInfoArea.setLayoutParams(layoutChannelInfo);
        } catch (Exception ignored) {

        }
    }

    /**
     * Turns the card into a view-all tile: the poster background becomes pinup_card_view_all and,
     * of the views touched here, only the image stays visible.
     */
    public final void showViewAll() {
        mChannelTitle.setVisibility(GONE);
        mTagPremium.setVisibility(GONE);
        mPosterField.setBackgroundResource(R.drawable.pinup_card_view_all);
        mChannelImage.setVisibility(VISIBLE);
        mInfoArea.setVisibility(GONE);
    }

    /**
     * Restores only the title; the premium tag, info area and poster background stay as
     * showViewAll left them.
     */
    public final void hideViewAll() {
        mChannelTitle.setVisibility(VISIBLE);
    }

    /**
     * The tag shows only when isPremium is true and isSubscribed is false; for example, (true,
     * true) and (false, false) both hide it.
     */
    public void isPremium(boolean isPremium, boolean isSubscribed) {
        if (isPremium && !isSubscribed) {
            mTagPremium.setVisibility(VISIBLE);
        } else {
            mTagPremium.setVisibility(GONE);
        }
    }

    public final ImageView getChannelImageView() {
        return mChannelImage;
    }

    public void setChannelImageAdjustViewBounds(boolean adjustBounds) {
        if (mChannelImage != null) {
            mChannelImage.setAdjustViewBounds(adjustBounds);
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
     * A null drawable stops any fade, resets alpha to 1 and hides the image as INVISIBLE so it
     * keeps its space; a drawable makes it visible and either fades it in or shows it at once at
     * full alpha.
     */
    public void setChannelImage(Drawable drawable,
                                boolean fadeIn) {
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
            if (fadeIn) {
                fadeIn();
            } else {
                mChannelImage.animate().cancel();
                mChannelImage.setAlpha(1f);
            }
        }
    }

    /**
     * Sets both sizes on whatever params the image holds, with no type cast, unlike
     * changeCardDimensions.
     */
    public void setChannelImageDimensions(int width, int height) {
        ViewGroup.LayoutParams lp = mChannelImage.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mChannelImage.setLayoutParams(lp);
    }

    public Drawable getChannelImage() {
        if (mChannelImage == null) {
            return null;
        }
        return mChannelImage.getDrawable();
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

    public void setChannelTitle(CharSequence title) {
        if (mChannelTitle == null) {
            return;
        }
        mChannelTitle.setText(title);
    }

    public CharSequence getChannelTitle() {
        if (mChannelTitle == null) {
            return null;
        }
        return mChannelTitle.getText();
    }

    /**
     * Alpha 0 is set even when detached; it marks a pending fade that onAttachedToWindow completes
     * over config_shortAnimTime.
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
        if (mChannelImage.getAlpha() == 0f) {
            fadeIn();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Full alpha on detach means a card reattached later is shown at once instead of fading
        // again.
        mAttachedToWindow = false;
        mChannelImage.animate().cancel();
        mChannelImage.setAlpha(1f);
        super.onDetachedFromWindow();
    }

    /**
     * Returning false lets the framework apply alpha changes without an offscreen layer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}

/*
 * Builds a focusable leanback card from the payment layout, with an image and an info area below
 * it. A drawable from the card style can become the info area's background at construction.
 * changeCardDimensions sizes the image and matches the info area's width to it. Images fade in
 * only while the card is attached; onAttachedToWindow starts a pending fade, and detaching cancels
 * it and restores full opacity.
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

public class PaymentGetWayCardView extends BaseCardView {
    private ViewGroup mInfoArea;
    private ImageView mChannelImage;
    /**
     * Read by fadeIn to decide whether the image can animate now or must wait at alpha 0 for
     * attachment.
     */
    private boolean mAttachedToWindow;

    @Deprecated
    public PaymentGetWayCardView(Context context, int themeResId) {
        this(new ContextThemeWrapper(context, themeResId));
    }

    public PaymentGetWayCardView(Context context) {
        this(context, null);
    }

    public PaymentGetWayCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    public PaymentGetWayCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildChannelCardView(attrs, defStyleAttr, R.style.Widget_Leanback_ImageCardView);

    }

    /**
     * For example, (300, 170) makes the image 300 by 170 and the info area 300 wide, with its
     * height unchanged. Exceptions are swallowed; if the image step fails, the info area is not
     * resized either.
     */
    public void changeCardDimensions(int width, int height) {
        try {


            LayoutParams lp = (LayoutParams) mChannelImage.getLayoutParams();
            lp.width = width;
            lp.height = height;
            mChannelImage.setLayoutParams(lp);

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

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.payment_getway_card, this);

        // Styleable from Leanback lib.
        final TypedArray cardViewAttrs = getContext()
                .obtainStyledAttributes(attrs, R.styleable.lbImageCardView, defStyleAttr, defStyleRes);
        mChannelImage = findViewById(R.id.channel_image);
        mInfoArea = findViewById(R.id.info_field);


        // Reads the first attribute of the leanback image card styleable; when attrs or the theme
        // supply a drawable there, it replaces the info area's background, otherwise the layout's
        // own background remains.
        Drawable drawable = cardViewAttrs.getDrawable(0);
        if (drawable != null) {
            setInfoAreaBackground(drawable);
        }

        cardViewAttrs.recycle();
    }

    /**
     * Returns the view holding the image of a channel card view.
     */
    public final ImageView getChannelImageView() {
        return mChannelImage;
    }


    public void setChannelImage(Drawable drawable) {
        setChannelImage(drawable, true);
    }

    /**
     * A null drawable cancels any fade, restores alpha 1 and hides the image while it keeps its
     * space. A non-null drawable is shown and either fades in from alpha 0 or appears at full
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
     * Sets alpha to 0 every time; the animation back to 1 starts only when attached, otherwise
     * onAttachedToWindow starts it later.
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
        // Alpha of exactly 0 marks a fade requested while detached, because detaching always
        // resets alpha to 1.
        if (mChannelImage.getAlpha() == 0f) {
            fadeIn();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttachedToWindow = false;
        // Cancelling and forcing alpha 1 keeps a reattached card from showing a half-finished
        // fade.
        mChannelImage.animate().cancel();
        mChannelImage.setAlpha(1f);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean hasOverlappingRendering() {
        // False tells the framework that the children do not overlap, so alpha can be applied
        // without an offscreen layer.
        return false;
    }
}

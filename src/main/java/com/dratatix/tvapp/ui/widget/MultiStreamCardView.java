/*
 * Builds a focusable Leanback card for a multi-stream program from the us_card_multistream layout,
 * with a program image, a title, a watching-now label and an info area. Every constructor reaches
 * the three-argument one, which inflates the layout, caches the child views and applies a styled
 * info area background. The program image starts INVISIBLE when the layout gives it no drawable,
 * and it becomes visible once setmMultistreamImage receives one. Image fades depend on
 * mAttachedToWindow, which the attach and detach callbacks keep, so a fade requested before attach
 * runs when the card is attached.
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
import android.widget.TextView;

import com.dratatix.tvapp.R;

public class MultiStreamCardView extends BaseCardView {
    private ImageView mMultistreamImage;
    private ViewGroup mInfoArea;
    private boolean mAttachedToWindow;
    private TextView mProgramTitle;
    private TextView mWatchingNow;

    @Deprecated
    public MultiStreamCardView(Context context, int themeResId) {
        // Wraps the context in the given theme and continues through the one-argument constructor,
        // which supplies null attributes and the imageCardViewStyle default.
        this(new ContextThemeWrapper(context, themeResId));
    }

    public MultiStreamCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildmProgramTitle(attrs, defStyle, R.style.Widget_Leanback_ImageCardView);
    }

    private void buildmProgramTitle(AttributeSet attrs, int defStyle, int defStyleRes) {

        // Make sure the card can be focused.
        setFocusable(true);
        setFocusableInTouchMode(true);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.us_card_multistream
                , this);

        // Attributes are resolved from the XML first, then from the defStyle theme attribute, then
        // from the Leanback image card style; the array is recycled after its first attribute is
        // read.
        TypedArray card_a = getContext().obtainStyledAttributes(attrs, R.styleable.lbImageCardView,
                defStyle, defStyleRes);

        mMultistreamImage = findViewById(R.id.multi_stream_program_image);
        // Hides the image until a drawable arrives, using INVISIBLE so that its space in the card
        // is kept.
        if (mMultistreamImage.getDrawable() == null)
            mMultistreamImage.setVisibility(View.INVISIBLE);
        mWatchingNow = findViewById(R.id.watching_now);
        mInfoArea = findViewById(R.id.info_field);
        mProgramTitle = findViewById(R.id.multi_stream_program_title);
        // Index 0 is the first attribute of the lbImageCardView styleable; a resolved drawable
        // replaces the info area's layout background.
        Drawable drawable = card_a.getDrawable(0);
        if (drawable != null) {
            setInfoAreaBackground(drawable);
        }
        card_a.recycle();

    }

    public MultiStreamCardView(Context context) {
        this(context, null);
    }

    public MultiStreamCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    /**
     * Takes one of the View visibility constants directly; for example, View.GONE removes the
     * label from the layout.
     */
    public void isWatchingNow(int visibility){
        mWatchingNow.setVisibility(visibility);
    }


    /**
     * Resizes only the image. Its layout params must be BaseCardView.LayoutParams, and any
     * exception, such as a failed cast, leaves the size unchanged without reporting it.
     */
    public void changeCardDimensions(int imageCardWidth, int imageCardHeight) {
        try {
            BaseCardView.LayoutParams lp = (BaseCardView.LayoutParams) mMultistreamImage.getLayoutParams();
            lp.width = imageCardWidth;
            lp.height = imageCardHeight;
            mMultistreamImage.setLayoutParams(lp);
        } catch (Exception e) {

        }
    }


    public final ImageView getmMultistreamImageView() {
        return mMultistreamImage;
    }

    public void setmMultistreamImageAdjustViewBounds(boolean adjustViewBounds) {
        if (mMultistreamImage != null)
            mMultistreamImage.setAdjustViewBounds(adjustViewBounds);
    }

    public void setmMultistreamImageScaleType(ImageView.ScaleType scaleType) {
        if (mMultistreamImage != null) {
            mMultistreamImage.setScaleType(scaleType);
        }
    }

    /**
     * Sets the main image.
     *
     * @param drawable The drawable to be used for the main image.
     */
    public void setmMultistreamImage(Drawable drawable) {
        setmMultistreamImage(drawable, true);
    }

    /**
     * Sets the main image.
     *
     * @param drawable The drawable to be used for the main image.
     * @param fade     True to fade-in the image. False for no animation.
     */
    public void setmMultistreamImage(Drawable drawable, boolean fade) {
        if (mMultistreamImage == null) {
            return;
        }
        mMultistreamImage.setImageDrawable(drawable);
        // Show or hide the ImageView if it currently does or does not have a
        // drawable.
        if (drawable == null) {
            mMultistreamImage.animate().cancel();
            mMultistreamImage.setAlpha(1.0f);
            mMultistreamImage.setVisibility(View.INVISIBLE);
        } else {
            mMultistreamImage.setVisibility(View.VISIBLE);
            // With fade true, fadeIn sets the alpha to 0 and animates now if the card is attached,
            // or leaves the animation for onAttachedToWindow.
            if (fade) {
                fadeIn();
            } else {
                mMultistreamImage.animate().cancel();
                mMultistreamImage.setAlpha(1.0f);
            }
        }
    }

    /**
     * Sets the size of the image.
     */
    public void setmMultistreamImageDimensions(int width, int height) {
        // Writes both sizes into the image's existing layout params and reapplies them.
        ViewGroup.LayoutParams lp = mMultistreamImage.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mMultistreamImage.setLayoutParams(lp);
    }

    /**
     * Returns the main image drawable.
     */
    public Drawable getmMultistreamImage() {
        if (mMultistreamImage == null) {
            return null;
        }
        return mMultistreamImage.getDrawable();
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

    public void setmProgramTitle(CharSequence text) {
        if (mProgramTitle == null) {
            return;
        }
        mProgramTitle.setText(text);
    }

    public CharSequence getmProgramTitle() {
        if (mProgramTitle == null) {
            return null;
        }
        return mProgramTitle.getText();
    }

    /**
     * Performs a fade-in animation on the main image.
     */
    private void fadeIn() {
        // The zero alpha is kept even while the card is detached, so onAttachedToWindow can tell
        // that a fade is pending.
        mMultistreamImage.setAlpha(0f);
        if (mAttachedToWindow) {
            mMultistreamImage.animate().alpha(1f).setDuration(
                    mMultistreamImage.getResources().getInteger(
                            android.R.integer.config_shortAnimTime));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        // A zero alpha means a fade was requested before attach, so it runs now over the
        // platform's short animation time.
        if (mMultistreamImage.getAlpha() == 0f) {
            fadeIn();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttachedToWindow = false;
        // Stops any fade and restores full alpha, so the image is not left transparent while the
        // card is detached.
        mMultistreamImage.animate().cancel();
        mMultistreamImage.setAlpha(1.0f);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets the framework apply alpha changes without an offscreen buffer.
        return false;
    }

}

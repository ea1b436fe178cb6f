/*
 * Builds a focusable Leanback card for a live channel from the card_live layout, with a program
 * image, a channel icon, a title, an info area, and premium and live tags. The constructors all
 * funnel into the three-argument one, which inflates the layout, looks up the child views once and
 * caches them in fields that every other method reads. Callers then fill the card through the
 * setters, switch it between its normal look and a view-all tile with showViewAll and hideViewAll,
 * and may resize it with changeCardDimensions. The mAttachedToWindow flag, kept by the attach and
 * detach callbacks, decides whether an image fade runs now or waits until the card is attached.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratatix.tvapp.R;

public class LiveCardView extends BaseCardView {
    private ImageView mChannelImage;
    private ImageView mChannelIconImage;
    private TextView mChannelTitle;
    private ViewGroup mInfoArea;
    /**
     * fadeIn and setChannelIconImage start an animation only while this is true; otherwise they
     * leave the alpha at 0 or 1 for the attach callback to handle.
     */
    private boolean mAttachedToWindow;

    private RelativeLayout poster_field;
    private RelativeLayout mChannelstrip;
    private TextView mTagPremium;
    private TextView mTagLive;
    /**
     * Read once from the live_card_view_bg color resource in the constructor, so hideViewAll can
     * restore the poster background after showViewAll has replaced it with a drawable.
     */
    private int posterFieldBackgroundColor;

    @Deprecated
    public LiveCardView(Context context, int themeResId) {
        this(new ContextThemeWrapper(context, themeResId));
    }

    /**
     * Every constructor chain ends here: it reads the poster background color, then inflates and
     * binds the child views, with the Leanback image card style as the fallback style resource.
     */
    public LiveCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        posterFieldBackgroundColor = context.getResources().getColor(R.color.live_card_view_bg);

        buildChannelCardView(attrs, defStyle, R.style.Widget_Leanback_ImageCardView);
    }

    @SuppressLint("CustomViewStyleable")
    private void buildChannelCardView(AttributeSet attrs, int defStyle, int defStyleRes) {

        // Make sure the card can be focused.
        setFocusable(true);
        setFocusableInTouchMode(true);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this card as the root attaches the layout's views directly to the card,
        // so the findViewById lookups below can find them.
        inflater.inflate(R.layout.card_live
                , this);

        // Attributes are resolved from the XML first, then from the defStyle theme attribute, then
        // from the defStyleRes style; the array is recycled once the info area background has been
        // read.
        TypedArray card_a = getContext().obtainStyledAttributes(attrs, R.styleable.lbImageCardView,
                defStyle, defStyleRes);

        mChannelstrip = findViewById(R.id.channel_strip);
        mChannelImage = findViewById(R.id.live_program_image);
        mChannelIconImage = findViewById(R.id.channel_icon);

        mTagPremium = findViewById(R.id.tag_premium);
        mTagLive = findViewById(R.id.tag_live);
        poster_field = findViewById(R.id.poster_field);

        mInfoArea = findViewById(R.id.info_field);
        mChannelTitle = findViewById(R.id.channel_title);
        // Index 0 is the first attribute of the lbImageCardView styleable; when it resolves to a
        // drawable it becomes the info area background, and otherwise the layout's own background
        // stays.
        Drawable drawable = card_a.getDrawable(0);
        if (drawable != null) {
            setInfoAreaBackground(drawable);
        }
        card_a.recycle();

    }

    public LiveCardView(Context context) {
        this(context, null);
    }

    public LiveCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageCardViewStyle);
    }


    /**
     * Sets the poster field to the given card size, the channel strip to stripWidth and the info
     * area to the poster's width, so the info area lines up under the image. The casts require the
     * poster and info area to use BaseCardView params and the strip to use LinearLayout params;
     * any exception, such as a failed cast, ends the method quietly and leaves the remaining views
     * at their old size. Example: (300, 170, 60) gives a 300x170 poster, a 60-wide strip and a
     * 300-wide info area.
     */
    public void changeCardDimensions(int imageCardWidth, int imageCardHeight, int stripWidth) {
        try {
            BaseCardView.LayoutParams lp = (BaseCardView.LayoutParams) poster_field.getLayoutParams();
            lp.width = imageCardWidth;
            lp.height = imageCardHeight;
            poster_field.setLayoutParams(lp);

            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) mChannelstrip.getLayoutParams();
            lp2.width = stripWidth;
            mChannelstrip.setLayoutParams(lp2);

            BaseCardView.LayoutParams lp3 = (BaseCardView.LayoutParams) mInfoArea.getLayoutParams();
            lp3.width = imageCardWidth;
            mInfoArea.setLayoutParams(lp3);
        } catch (Exception e) {

        }
    }

    /**
     * Turns the card into a view-all tile: the title, both images and both tags are set to GONE,
     * and the poster field shows the card_live_view_all drawable instead of its color.
     */
    public final void showViewAll() {
        mChannelTitle.setVisibility(View.GONE);
        mTagPremium.setVisibility(View.GONE);
        poster_field.setBackgroundResource(R.drawable.card_live_view_all);
        mChannelImage.setVisibility(View.GONE);
        mChannelIconImage.setVisibility(View.GONE);
        mTagLive.setVisibility(View.GONE);

    }

    /**
     * Shows the premium tag when show is true, and removes it from the layout with GONE when show
     * is false.
     */
    public void hideSubscribed(boolean show) {
        if (show)
            mTagPremium.setVisibility(View.VISIBLE);
        else
            mTagPremium.setVisibility(View.GONE);
    }

    /**
     * Follows the same rule as hideSubscribed, but for the live tag.
     */
    public void hideLive(boolean show) {
        if (show)
            mTagLive.setVisibility(View.VISIBLE);
        else
            mTagLive.setVisibility(View.GONE);
    }

    /**
     * Undoes only the background and title parts of showViewAll: it clears the drawable first and
     * then paints the stored color. The images and tags that showViewAll hid stay GONE until
     * setChannelImage, setChannelIconImage, hideLive, hideSubscribed or isPremium makes them
     * visible again.
     */
    public final void hideViewAll() {
        poster_field.setBackground(null);
        poster_field.setBackgroundColor(posterFieldBackgroundColor);
        mChannelTitle.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the premium tag only when the item is premium and showPremium is false. For example,
     * (true, false) shows it, while (true, true) and (false, either) hide it.
     */
    public void isPremium(boolean premium, boolean showPremium) {
        if (premium && !showPremium)
            mTagPremium.setVisibility(View.VISIBLE);
        else
            mTagPremium.setVisibility(View.GONE);
    }

    public final ImageView getChannelIconImageView() {
        return mChannelIconImage;
    }

    public void setChannelIconImageAdjustViewBounds(boolean adjustViewBounds) {
        if (mChannelIconImage != null)
            mChannelIconImage.setAdjustViewBounds(adjustViewBounds);
    }

    public void setChannelIconImageScaleType(ImageView.ScaleType scaleType) {
        if (mChannelIconImage != null) {
            mChannelIconImage.setScaleType(scaleType);
        }
    }

    /**
     * Delegates with badgeImageVisible set to true, so the icon fades in if the card is already
     * attached.
     */
    public void setChannelIconImage(Drawable drawable) {
        setChannelIconImage(drawable, true);
    }

    /**
     * A null drawable cancels any fade, resets the alpha to 1 and makes the icon INVISIBLE, so it
     * keeps its layout space. A non-null drawable makes the icon visible and fades it from 0 to 1
     * over the platform's short animation time, but only when badgeImageVisible is true and the
     * card is attached; otherwise the icon appears at full alpha at once. An icon set before
     * attach is not faded later, because the attach callback checks only the main image.
     */
    public void setChannelIconImage(Drawable drawable, boolean badgeImageVisible) {
        if (mChannelIconImage == null) {
            return;
        }
        mChannelIconImage.setImageDrawable(drawable);
        if (drawable == null) {
            mChannelIconImage.animate().cancel();
            mChannelIconImage.setAlpha(1.0f);
            mChannelIconImage.setVisibility(View.INVISIBLE);
        } else {
            mChannelIconImage.setVisibility(View.VISIBLE);
            if (badgeImageVisible && mAttachedToWindow) {
                mChannelIconImage.setAlpha(0f);
                mChannelIconImage.animate().alpha(1f).setDuration(
                        mChannelIconImage.getResources().getInteger(
                                android.R.integer.config_shortAnimTime));
            } else {
                mChannelIconImage.animate().cancel();
                mChannelIconImage.setAlpha(1.0f);
            }
        }
    }

    /**
     * Writes both sizes into the icon's existing layout params, which exist once the layout is
     * inflated into the card, and reapplies them so the next layout pass uses them.
     */
    public void setChannelIconImageDimensions(int width, int height) {
        ViewGroup.LayoutParams lp = mChannelIconImage.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mChannelIconImage.setLayoutParams(lp);
    }

    public Drawable getChannelIconImage() {
        if (mChannelIconImage == null) {
            return null;
        }
        return mChannelIconImage.getDrawable();
    }

    public final ImageView getChannelImageView() {
        return mChannelImage;
    }

    public void setChannelImageAdjustViewBounds(boolean adjustViewBounds) {
        if (mChannelImage != null)
            mChannelImage.setAdjustViewBounds(adjustViewBounds);
    }

    public void setChannelImageScaleType(ImageView.ScaleType scaleType) {
        if (mChannelImage != null) {
            mChannelImage.setScaleType(scaleType);
        }
    }

    /**
     * Sets the main image.
     *
     * @param drawable The drawable to be used for the main image.
     */
    public void setChannelImage(Drawable drawable) {
        setChannelImage(drawable, true);
    }

    /**
     * Sets the main image.
     *
     * @param drawable The drawable to be used for the main image.
     * @param fade     True to fade-in the image. False for no animation.
     */
    public void setChannelImage(Drawable drawable, boolean fade) {
        if (mChannelImage == null) {
            return;
        }
        mChannelImage.setImageDrawable(drawable);
        // Show or hide the ImageView if it currently does or does not have a
        // drawable.
        if (drawable == null) {
            mChannelImage.animate().cancel();
            mChannelImage.setAlpha(1.0f);
            mChannelImage.setVisibility(View.INVISIBLE);
        } else {
            mChannelImage.setVisibility(View.VISIBLE);
            // When fade is true, fadeIn starts the image at alpha 0; if the card is not attached
            // yet, onAttachedToWindow runs the animation later.
            if (fade) {
                fadeIn();
            } else {
                mChannelImage.animate().cancel();
                mChannelImage.setAlpha(1.0f);
            }
        }
    }

    /**
     * Sets the size of the image.
     */
    public void setChannelImageDimensions(int width, int height) {
        // Writes both sizes into the main image's existing layout params and reapplies them.
        ViewGroup.LayoutParams lp = mChannelImage.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mChannelImage.setLayoutParams(lp);
    }

    /**
     * Returns the main image drawable.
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

    public void setChannelTitle(CharSequence text) {
        if (mChannelTitle == null) {
            return;
        }
        mChannelTitle.setText(text);
    }


    public CharSequence getChannelTitle() {
        if (mChannelTitle == null) {
            return null;
        }
        return mChannelTitle.getText();
    }

    /**
     * Performs a fade-in animation on the main image.
     */
    private void fadeIn() {
        // Alpha 0 is set even while the card is detached; that zero is the marker
        // onAttachedToWindow checks before starting the deferred fade.
        mChannelImage.setAlpha(0f);
        if (mAttachedToWindow) {
            mChannelImage.animate().alpha(1f).setDuration(
                    mChannelImage.getResources().getInteger(
                            android.R.integer.config_shortAnimTime));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        // A zero alpha here means setChannelImage asked for a fade before the card was attached,
        // so the fade runs now.
        if (mChannelImage.getAlpha() == 0f) {
            fadeIn();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttachedToWindow = false;
        // Cancels any running fade and forces full alpha, so the main image is not left half
        // transparent, or stuck at 0, when the card is attached again without a new image.
        mChannelImage.animate().cancel();
        mChannelImage.setAlpha(1.0f);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets the framework apply alpha changes, such as the image fades, without
        // first drawing the card into an offscreen buffer.
        return false;
    }

}

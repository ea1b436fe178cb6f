/*
 * Builds a focusable leanback card that shows a program image, a title, a content line, an
 * optional channel icon and a progress bar. Every constructor ends in the three-argument one,
 * which inflates the layout, keeps the child views in fields and applies an optional info-area
 * background taken from the styled attributes. Callers then fill the card through the setters,
 * most of which do nothing when their child is missing. The program image fades in through fadeIn,
 * which works with the attach and detach callbacks and the attached flag, so a fade asked for
 * while the card is off screen starts once it is attached.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratatix.tvapp.R;

/**
 * ContinueWatchingCardView extends BaseCardView: a card with a program image, title, content and a progress bar.
 */
public class ContinueWatchingCardView extends BaseCardView {

    private ImageView mProgramImage;
    private ViewGroup mInfoArea;
    private TextView mProgramTitle;
    private TextView mProgramContent;
    private ImageView mChannelIcon;
    private ProgressBar progressBar;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; fadeIn only starts an animation
     * while it is true.
     */
    private boolean mAttachedToWindow;

    public ContinueWatchingCardView(Context context) {
        this(context, null);
    }

    public ContinueWatchingCardView(Context context, AttributeSet attrs) {
        // The theme's imageCardViewStyle attribute becomes the default style, and the leanback
        // image card style resource is the last fallback.
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    @Deprecated
    public ContinueWatchingCardView(Context context, int themeResId) {
        // Wraps the context in the given theme and goes through the one-argument path, so no XML
        // attributes are passed.
        this(new ContextThemeWrapper(context, themeResId));
    }

    public ContinueWatchingCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildContinueWatchingCardView(attrs, defStyleAttr, R.style
                .Widget_Leanback_ImageCardView);
    }

    private void buildContinueWatchingCardView(AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        // Both flags are set so the card can take D-pad focus in a row as well as in touch mode.
        setFocusable(true);
        setFocusableInTouchMode(true);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this card as root adds the layout's children to it, which the
        // findViewById calls below depend on.
        inflater.inflate(R.layout.card_continue_watching, this);

        TypedArray card_continue_watching = getContext().obtainStyledAttributes(attrs,
                R.styleable.lbImageCardView, defStyleAttr, defStyleRes);

        mProgramImage = findViewById(R.id.program_image);
        // An image already set in the layout stays visible; otherwise the slot is hidden but keeps
        // its space until setProgramImage gives it a drawable.
        if (mProgramImage.getDrawable() == null) {
            mProgramImage.setVisibility(View.INVISIBLE);
        }
        progressBar = findViewById(R.id.progress);

        mInfoArea = findViewById(R.id.info_field);
        mProgramTitle = findViewById(R.id.program_title);
        mProgramContent = findViewById(R.id.program_content);
        mChannelIcon = findViewById(R.id.channel_icon);


        // Reads index 0 of the obtained attributes before recycle; a null result leaves the
        // layout's own background in place.
        Drawable infoAreaBackground =
                card_continue_watching.getDrawable(0);
        if (infoAreaBackground != null) {
            setInfoAreaBackground(infoAreaBackground);
        }

        card_continue_watching.recycle();
    }

    /**
     * getter object Image program
     */
    public final ImageView getProgramImageView() {
        return mProgramImage;
    }

    public void setProgramImageAdjustViewBounds(boolean adjustViewBounds) {
        if (mProgramImage != null) {
            mProgramImage.setAdjustViewBounds(adjustViewBounds);
        }
    }

    public void setProgramImageScaleType(ImageView.ScaleType scaleType) {
        if (mProgramImage != null) {
            mProgramImage.setScaleType(scaleType);
        }
    }

    public void setProgramImage(Drawable drawable) {
        setProgramImage(drawable, true);
    }

    /**
     * A null drawable cancels any fade and restores alpha 1 before hiding, so a later attach
     * cannot start a fade on an empty slot; a drawable is shown and either faded in or shown at
     * full alpha at once.
     */
    public void setProgramImage(Drawable drawable, boolean fade) {
        if (mProgramImage == null) {
            return;
        }
        mProgramImage.setImageDrawable(drawable);
        if (drawable == null) {
            mProgramImage.animate().cancel();
            mProgramImage.setAlpha(1f);
            mProgramImage.setVisibility(View.INVISIBLE);
        } else {
            mProgramImage.setVisibility(View.VISIBLE);
            if (fade) {
                fadeIn();
            } else {
                mProgramImage.animate().cancel();
                mProgramImage.setAlpha(1f);
            }
        }
    }

    public void setProgramImageDimensions(int width, int height) {
        // Changes the current params in place and sets them back so a new layout is requested;
        // values are pixels or the MATCH_PARENT and WRAP_CONTENT constants.
        ViewGroup.LayoutParams lp = mProgramImage.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mProgramImage.setLayoutParams(lp);
    }

    public Drawable getProgramImage() {
        if (mProgramImage == null) {
            return null;
        }
        return mProgramImage.getDrawable();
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

    public void setProgramTitle(CharSequence title) {
        if (mProgramTitle == null) {
            return;
        }
        mProgramTitle.setText(title);
    }

    public CharSequence getProgramTitle() {
        if (mProgramTitle == null) {
            return null;
        }
        return mProgramTitle.getText();
    }

    /**
     * Set Program content
     */
    public void setProgramContent(CharSequence content) {
        if (mProgramContent == null) {
            return;
        }
        mProgramContent.setText(content);
    }

    public CharSequence getProgramContent() {
        if (mProgramContent == null) {
            return null;
        }
        return mProgramContent.getText();
    }

    public void setChannelIcon(Drawable drawable) {
        if (mChannelIcon == null) {
            return;
        }
        mChannelIcon.setImageDrawable(drawable);
        // A null icon uses GONE rather than INVISIBLE, so its space collapses, unlike the program
        // image.
        if (drawable != null) {
            mChannelIcon.setVisibility(View.VISIBLE);
        } else {
            mChannelIcon.setVisibility(View.GONE);
        }
    }

    public Drawable getChannelIcon() {
        if (mChannelIcon == null) {
            return null;
        }
        return mChannelIcon.getDrawable();
    }

    public void setProgress(int progress) {
        // The value is measured against the bar's maximum as set in the layout.
        progressBar.setProgress(progress);
    }

    public void setProgressBarVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }


    /**
     * Alpha drops to 0 first; when detached no animation runs and alpha stays 0. Example:
     * setProgramImage(d) before attach leaves alpha 0, then onAttachedToWindow sees 0 and fades to
     * 1 over the platform's short animation time.
     */
    private void fadeIn() {
        mProgramImage.setAlpha(0f);
        if (mAttachedToWindow) {
            mProgramImage.animate().alpha(1f).setDuration(mProgramImage.getResources().getInteger(
                    android.R.integer.config_shortAnimTime));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        if (mProgramImage.getAlpha() == 0f) {
            fadeIn();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttachedToWindow = false;
        // Ending any fade at full alpha means a card attached again later shows its image at once
        // instead of fading a second time.
        mProgramImage.animate().cancel();
        mProgramImage.setAlpha(1f);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean hasOverlappingRendering() {
        // False lets the framework apply alpha to the children directly without an offscreen
        // layer.
        return false;
    }
}

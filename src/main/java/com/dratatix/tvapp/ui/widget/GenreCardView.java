/*
 * Builds a focusable leanback card for a genre: a colored container holding an image and a title,
 * inflated from one layout during construction. Callers set the image, its size and scale type,
 * the container color and the title; the setters skip when their child is missing. The image fades
 * in through fadeIn, which works with the attach and detach callbacks and the attached flag, so a
 * fade asked for before attach runs once the card is on screen.
 */
package com.dratatix.tvapp.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v17.leanback.widget.BaseCardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratatix.tvapp.R;

public class GenreCardView extends BaseCardView {

    private RelativeLayout genre_container;
    private ImageView genre_image;
    private TextView genre_title;
    /**
     * True only while attached; fadeIn animates only when it is set.
     */
    private boolean mAttachedToWindow;

    public GenreCardView(Context context) {
        this(context, null);
    }


    public GenreCardView(Context context, AttributeSet attrs) {
        // Default style comes from imageCardViewStyle, then the leanback image card style
        // resource.
        this(context, attrs, R.attr.imageCardViewStyle);
    }


    public GenreCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildCustomCategoryCardView(attrs, defStyleAttr, R.style
                .Widget_Leanback_ImageCardView);
    }


    private void buildCustomCategoryCardView(AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        // Both flags let the card take focus with a D-pad and in touch mode.
        setFocusable(true);
        setFocusableInTouchMode(true);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with this card as root so the children can be looked up right after.
        inflater.inflate(R.layout.us_card_genre, this);

        TypedArray card_genre = getContext().obtainStyledAttributes(attrs,
                android.support.v17.leanback.R.styleable.lbImageCardView, defStyleAttr, defStyleRes);

        genre_container = findViewById(R.id.genre_container);

        genre_image = findViewById(R.id.genre_image);
        genre_title = findViewById(R.id.genre_title);

        card_genre.recycle();
    }

    /**
     * getter object Image genre
     */
    public ImageView getGenreImageView() {
        return genre_image;
    }

    public void setGenreImageAdjustViewBounds(boolean adjustViewBounds) {
        if (genre_image != null) {
            genre_image.setAdjustViewBounds(adjustViewBounds);
        }
    }

    public void setGenreImageScaleType(ImageView.ScaleType scaleType) {
        if (genre_image != null) {
            genre_image.setScaleType(scaleType);
        }
    }

    public void setGenreImage(Drawable drawable) {
        setGenreImage(drawable, true);
    }

    /**
     * Null hides the image but keeps its space, after cancelling any fade and restoring alpha 1; a
     * drawable shows it, fading in unless fade is false.
     */
    public void setGenreImage(Drawable drawable, boolean fade) {
        if (genre_image == null) {
            return;
        }
        genre_image.setImageDrawable(drawable);
        if (drawable == null) {
            genre_image.animate().cancel();
            genre_image.setAlpha(1f);
            genre_image.setVisibility(View.INVISIBLE);
        } else {
            genre_image.setVisibility(View.VISIBLE);
            if (fade) {
                fadeIn();
            } else {
                genre_image.animate().cancel();
                genre_image.setAlpha(1f);
            }
        }
    }

    public void setGenreImageDimensions(int width, int height) {
        // Reuses the current params and sets them back to request a new layout; values are pixels
        // or the MATCH_PARENT and WRAP_CONTENT constants.
        ViewGroup.LayoutParams lp = genre_image.getLayoutParams();
        lp.width = width;
        lp.height = height;
        genre_image.setLayoutParams(lp);
    }

    public void setCardBackgroundColor(@ColorInt int color) {
        if (genre_container != null) {
            genre_container.setBackgroundColor(color);
        }
    }

    public void setGenreTitle(CharSequence strTitle) {
        if (genre_title == null) {
            return;
        }
        genre_title.setText(strTitle);
    }

    private void fadeIn() {
        // Starting at alpha 0 while detached leaves the image hidden until onAttachedToWindow
        // finds alpha 0 and calls this again with the flag set.
        genre_image.setAlpha(0f);
        if (mAttachedToWindow) {
            genre_image.animate().alpha(1f).setDuration(genre_image.getResources().getInteger(
                    android.R.integer.config_shortAnimTime));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        if (genre_image.getAlpha() == 0f) {
            fadeIn();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttachedToWindow = false;
        // Leaving alpha at 1 keeps a reattached card from replaying the fade.
        genre_image.animate().cancel();
        genre_image.setAlpha(1f);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean hasOverlappingRendering() {
        // False lets alpha be applied to the children directly without an offscreen layer.
        return false;
    }

}

/*
 * Builds a focusable Leanback menu card from the card_menu layout, made of a background image, an
 * icon and a title inside a root frame. The constructors all reach the three-argument one, which
 * inflates the layout, caches the child views and loads the focus selector drawable once. Callers
 * set the images and the title, and call updateSelection to draw or clear the selector over the
 * whole card. The background image and the icon share one fade: fadeIn always resets and animates
 * both, and the attach and detach callbacks start or cancel that fade for both views together.
 */
package com.dratatix.tvapp.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.BaseCardView;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatix.tvapp.R;

public class MenuCardView extends BaseCardView {
    private ImageView mBgMenuImage;
    private ImageView menuIcon;
    private Drawable selctorDrawable;
    private FrameLayout root_view;
    private TextView menuTitle;
    private boolean mAttachedToWindow;

    @Deprecated
    public MenuCardView(Context context, int themeResId) {
        // Wraps the context in the given theme and continues through the one-argument constructor,
        // which supplies null attributes and the imageCardViewStyle default.
        this(new ContextThemeWrapper(context, themeResId));
    }

    public MenuCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildMenuCardView(attrs, defStyle, R.style.Widget_Leanback_ImageCardView);

    }

    private void buildMenuCardView(AttributeSet attrs, int defStyle, int defStyleRes) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.card_menu, this);

        TypedArray card_a = getContext().obtainStyledAttributes(attrs, R.styleable.lbImageCardView,
                defStyle, defStyleRes);
        // Loaded once for each card and reused by updateSelection, so toggling the selection does
        // not load the drawable again.
        selctorDrawable = getContext().getResources().getDrawable(R.drawable.us_item_app_focused_state);
        root_view = findViewById(R.id.root_view);
        mBgMenuImage = findViewById(R.id.bg_menu_image);
        menuIcon = findViewById(R.id.ic_menu);
        menuTitle = findViewById(R.id.menu_title);
        card_a.recycle();
    }

    public MenuCardView(Context context) {
        this(context, null);
    }

    public MenuCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageCardViewStyle);
    }



    /**
     * A selected card gets the selector drawable as the root frame's foreground, drawn over its
     * children; unselecting clears the foreground.
     */
    final public void updateSelection(boolean cardSelected) {
        if (cardSelected) {
            root_view.setForeground(selctorDrawable);
        } else
            root_view.setForeground(null);
    }

    public final ImageView getMenuIconView() {
        return menuIcon;
    }

    public void setMenuIcon(Drawable drawable) {
        setMenuIcon(drawable, true);
    }

    /**
     * A null drawable hides the icon with INVISIBLE and resets its alpha. With fade true, fadeIn
     * also restarts the background image's fade, because both views fade together.
     */
    public void setMenuIcon(Drawable drawable, boolean fade) {
        if (menuIcon == null) {
            return;
        }
        menuIcon.setImageDrawable(drawable);
        // Show or hide the ImageView if it currently does or does not have a
        // drawable.
        if (drawable == null) {
            menuIcon.animate().cancel();
            menuIcon.setAlpha(1.0f);
            menuIcon.setVisibility(View.INVISIBLE);
        } else {
            menuIcon.setVisibility(View.VISIBLE);
            if (fade) {
                fadeIn();
            } else {
                menuIcon.animate().cancel();
                menuIcon.setAlpha(1.0f);
            }
        }
    }

    public final ImageView getBgMenuImageView() {
        return mBgMenuImage;
    }

    public void setBgMenuImageAdjustViewBounds(boolean adjustViewBounds) {
        if (mBgMenuImage != null)
            mBgMenuImage.setAdjustViewBounds(adjustViewBounds);
    }

    public void setBgMenuImageScaleType(ImageView.ScaleType scaleType) {
        if (mBgMenuImage != null) {
            mBgMenuImage.setScaleType(scaleType);
        }
    }

    /**
     * Sets the main image.
     *
     * @param drawable The drawable to be used for the main image.
     */
    public void setBgMenuImage(Drawable drawable) {
        setBgMenuImage(drawable, true);
    }

    /**
     * Sets the main image.
     *
     * @param drawable The drawable to be used for the main image.
     * @param fade     True to fade-in the image. False for no animation.
     */
    public void setBgMenuImage(Drawable drawable, boolean fade) {
        if (mBgMenuImage == null) {
            return;
        }
        mBgMenuImage.setImageDrawable(drawable);
        // Show or hide the ImageView if it currently does or does not have a
        // drawable.
        if (drawable == null) {
            mBgMenuImage.animate().cancel();
            mBgMenuImage.setAlpha(1.0f);
            mBgMenuImage.setVisibility(View.INVISIBLE);
        } else {
            mBgMenuImage.setVisibility(View.VISIBLE);
            // fadeIn also sets the icon's alpha to 0 and fades it back in, even when only the
            // background image changed.
            if (fade) {
                fadeIn();
            } else {
                mBgMenuImage.animate().cancel();
                mBgMenuImage.setAlpha(1.0f);
            }
        }
    }

    /**
     * Writes both sizes into the background image's existing layout params and reapplies them.
     */
    public void setBgMenuImageDimensions(int width, int height) {
        ViewGroup.LayoutParams lp = mBgMenuImage.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mBgMenuImage.setLayoutParams(lp);
    }

    public Drawable getBgMenuImage() {
        if (mBgMenuImage == null) {
            return null;
        }
        return mBgMenuImage.getDrawable();
    }

    public void setMenuTitle(String text) {
        if (menuTitle == null) {
            return;
        }
        menuTitle.setText(text);
    }




    /**
     * Sets both views to alpha 0 first. When the card is not attached, no animation starts, and
     * onAttachedToWindow later finds the zero alpha and calls this method again.
     */
    private void fadeIn() {
        mBgMenuImage.setAlpha(0f);
        menuIcon.setAlpha(0f);
        if (mAttachedToWindow) {
            mBgMenuImage.animate().alpha(1f).setDuration(
                    mBgMenuImage.getResources().getInteger(
                            android.R.integer.config_shortAnimTime));
            menuIcon.animate().alpha(1f).setDuration(
                    menuIcon.getResources().getInteger(
                            android.R.integer.config_shortAnimTime));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        // If either view was left at alpha 0 by a fade requested before attach, fadeIn is
        // triggered, and it animates both views.
        if (mBgMenuImage.getAlpha() == 0f) {
            fadeIn();
        }
        if (menuIcon.getAlpha() == 0f) {
            fadeIn();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttachedToWindow = false;
        // Cancels both fades and restores full alpha, so a detached card is never left partly
        // transparent.
        mBgMenuImage.animate().cancel();
        mBgMenuImage.setAlpha(1.0f);
        menuIcon.animate().cancel();
        menuIcon.setAlpha(1.0f);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets the framework apply the fades' alpha changes without an offscreen
        // buffer.
        return false;
    }


}

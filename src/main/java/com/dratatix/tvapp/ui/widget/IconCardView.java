/*
 * Builds a leanback card with an avatar image, a title and an optional description, inflated from
 * one layout in the constructor. The avatar starts hidden and appears when setAvatarImage gets a
 * positive resource id, either fading in or shown at once. fadeIn, the attach and detach callbacks
 * and the attached flag together make a fade asked for while detached start on attach. The
 * description collapses whenever it is null or empty.
 */
package com.dratatix.tvapp.ui.widget;

import android.content.Context;
import android.support.v17.leanback.widget.BaseCardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatix.tvapp.R;

public class IconCardView  extends BaseCardView {

    private ImageView avatar_icon;
    private TextView cast_title;
    private TextView cast_description;

    public IconCardView(Context context) {
        this(context, null);
    }

    public IconCardView(Context context, AttributeSet attrs) {
        // Default style comes from the theme's imageCardViewStyle attribute.
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    public IconCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a root returns that root, so rootView is this card and the lookups search
        // its new children.
        View rootView = inflater.inflate(R.layout.card_icon_circle, this);

        avatar_icon = rootView.findViewById(R.id.avatar_icon);
        cast_title = rootView.findViewById(R.id.cast_title);
        cast_description = rootView.findViewById(R.id.cast_description);

        // The slot stays invisible, keeping its space, until a positive resource id is set.
        avatar_icon.setVisibility(View.INVISIBLE);
    }

    public final ImageView getAvatarImageView() {
        return avatar_icon;
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        if (avatar_icon != null) {
            avatar_icon.setScaleType(scaleType);
        }
    }

    public void setAvatarImage(int drawableId) {
        setAvatarImage(drawableId, true);
    }

    public void setAvatarImage(int drawableId, boolean fade) {
        if (avatar_icon == null) {
            return;
        }
        // Example: setAvatarImage(0) clears the image and takes the hide branch; any id of 0 or
        // less counts as no image.
        avatar_icon.setImageResource(drawableId);
        if (drawableId <= 0) {
            avatar_icon.animate().cancel();
            avatar_icon.setAlpha(1f);
            avatar_icon.setVisibility(View.INVISIBLE);
        } else {
            avatar_icon.setVisibility(View.VISIBLE);
            if (fade) {
                fadeIn();
            } else {
                avatar_icon.animate().cancel();
                avatar_icon.setAlpha(1f);
            }
        }
    }

    public void setAvatarImageDimensions(int width, int height) {
        ViewGroup.LayoutParams lp = avatar_icon.getLayoutParams();
        lp.width = width;
        lp.height = height;
        avatar_icon.setLayoutParams(lp);
    }

    private boolean mAttachedToWindow;

    /**
     * When detached alpha stays 0, and onAttachedToWindow picks that up to start the fade.
     */
    private void fadeIn() {
        avatar_icon.setAlpha(0f);
        if (mAttachedToWindow) {
            avatar_icon.animate().alpha(1f).setDuration(avatar_icon.getResources().getInteger(
                    android.R.integer.config_shortAnimTime));
        }
    }

    public void setCastTitle(String title) {
        if (cast_title == null) {
            return;
        }
        cast_title.setText(title);
    }

    public void setCastDescription(String description) {
        if (cast_description == null) {
            return;
        }
        // Null or empty text collapses the view with GONE and leaves the old text in place; a
        // non-empty string is set and shown.
        if (description != null && !description.isEmpty()) {
            cast_description.setText(description);
            cast_description.setVisibility(View.VISIBLE);
        } else {
            cast_description.setVisibility(View.GONE);
        }
    }

    /**
     * Collapses the description without changing its text; a later setCastDescription with text
     * shows it again.
     */
    public void hideCastDescription() {
        if (cast_description == null) {
            return;
        }
        cast_description.setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        if (avatar_icon.getAlpha() == 0f) {
            fadeIn();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttachedToWindow = false;
        // Finishing at alpha 1 stops a reattached card from fading in a second time.
        avatar_icon.animate().cancel();
        avatar_icon.setAlpha(1f);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}

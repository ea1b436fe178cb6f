/*
 * Builds a focusable leanback card made of a background container and a category title, inflated
 * from one layout during construction. Callers set the background from a drawable resource id and
 * set the title text; both setters skip quietly when their child is absent.
 */
package com.dratatix.tvapp.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.BaseCardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratatix.tvapp.R;

public class CustomCategoryCardView  extends BaseCardView {


    private RelativeLayout custom_category_container;
    private TextView category_title;

    public CustomCategoryCardView(Context context) {
        this(context, null);
    }


    public CustomCategoryCardView(Context context, AttributeSet attrs) {
        // Default style comes from the theme's imageCardViewStyle attribute, with the leanback
        // image card style resource as fallback.
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    public CustomCategoryCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildCustomCategoryCardView(attrs, defStyleAttr, R.style
                .Widget_Leanback_ImageCardView);
    }

    private boolean mAttachedToWindow;

    private void buildCustomCategoryCardView(AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        setFocusable(true);
        setFocusableInTouchMode(true);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this card as root adds the layout's children to it, so the lookups below
        // find them.
        inflater.inflate(R.layout.us_card_custom_category, this);

        TypedArray card_custom_category = getContext().obtainStyledAttributes(attrs,
                android.support.v17.leanback.R.styleable.lbImageCardView, defStyleAttr, defStyleRes);

        custom_category_container = findViewById(R.id.custom_category_container);
        category_title = findViewById(R.id.category_title);

        card_custom_category.recycle();
    }

    /**
     * drawableId must name a drawable resource; it is resolved through the card's resources on
     * each call and replaces the container background.
     */
    public void setCardBackgroundImage(int drawableId) {
        if (custom_category_container != null) {
            Drawable drawable = getResources().getDrawable(drawableId);
            custom_category_container.setBackground(drawable);
        }
    }

    public void setCategoryTitle(CharSequence strTitle) {
        if (category_title == null) {
            return;
        }
        category_title.setText(strTitle);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttachedToWindow = false;
        super.onDetachedFromWindow();
    }

    @Override
    public boolean hasOverlappingRendering() {
        // False lets alpha reach the children directly without an offscreen layer.
        return false;
    }
}

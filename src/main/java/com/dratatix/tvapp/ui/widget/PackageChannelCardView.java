/*
 * Builds a focusable Leanback card for a package offer from the card_package_pinup layout. It
 * shows a recurring amount, an amount, a struck-through discount amount and a radio image inside a
 * poster field. Every constructor reaches the three-argument one, which inflates the layout and
 * caches the child views; callers then fill in the texts, swap the radio image to show selection
 * and may resize the poster field. The card has no fade or attach state, so its attach and detach
 * callbacks only delegate to the superclass.
 */
package com.dratatix.tvapp.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.BaseCardView;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatix.tvapp.R;

public class PackageChannelCardView extends BaseCardView {
    private TextView mRecurringTitle;
    private TextView mAmountTitle;
    private ImageView mRadioButton;
    private TextView mDiscountAmountTitle;
    private FrameLayout mPosterField;

    @Deprecated
    public PackageChannelCardView(Context context, int themeResId) {
        // Wraps the context in the given theme and continues through the one-argument constructor,
        // which supplies null attributes and the imageCardViewStyle default.
        this(new ContextThemeWrapper(context, themeResId));
    }

    public PackageChannelCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildChannelCardView(attrs, defStyle, R.style.Widget_Leanback_ImageCardView);
    }

    @SuppressLint("CustomViewStyleable")
    private void buildChannelCardView(AttributeSet attrs, int defStyle, int defStyleRes) {

        // Make sure the card can be focused.
        setFocusable(true);
        setFocusableInTouchMode(true);
        Context ctx = getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        inflater.inflate(R.layout.card_package_pinup
                , this);

        TypedArray card_a = ctx.obtainStyledAttributes(attrs, R.styleable.lbImageCardView,
                defStyle, defStyleRes);
        mRecurringTitle = findViewById(R.id.recurring_amount_title);
        mAmountTitle = findViewById(R.id.package_amount_title);

        mPosterField = findViewById(R.id.poster_field);
        mRadioButton = findViewById(R.id.package_selected_radio);
        mDiscountAmountTitle = findViewById(R.id.discount_amount_title);
        // ORs in the strike-through flag so the paint flags already set are kept; it is set once
        // here and applies to every later setDiscountAmountTitle text.
        mDiscountAmountTitle.setPaintFlags(mDiscountAmountTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        card_a.recycle();

    }

    public PackageChannelCardView(Context context) {
        this(context, null);
    }

    public PackageChannelCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    /**
     * Resizes only the poster field. Its layout params must be BaseCardView.LayoutParams, and any
     * exception, such as a failed cast, leaves the size unchanged without reporting it.
     */
    public void changeCardDimensions(int imageCardWidth, int imageCardHeight) {
        try {
            BaseCardView.LayoutParams lp = (BaseCardView.LayoutParams) mPosterField.getLayoutParams();
            lp.width = imageCardWidth;
            lp.height = imageCardHeight;
            mPosterField.setLayoutParams(lp);
        } catch (Exception e) {

        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }


    public void setRecurringTitle(CharSequence text) {
        if (mRecurringTitle == null) {
            return;
        }
        mRecurringTitle.setText(text);
    }

    public void setDiscountAmountTitle(CharSequence text) {
        if (mDiscountAmountTitle == null) {
            return;
        }
        mDiscountAmountTitle.setText(text);
    }

    public void setAmountTitle(CharSequence text) {
        if (mAmountTitle == null) {
            return;
        }
        mAmountTitle.setText(text);
    }

    /**
     * Selection is shown only by the drawable the caller passes in; the card keeps no selected
     * state of its own.
     */
    public void setRadioImage(Drawable d) {
        if (mRadioButton == null) {
            return;
        }
        mRadioButton.setImageDrawable(d);
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets alpha changes on the card be applied without an offscreen buffer.
        return false;
    }
}

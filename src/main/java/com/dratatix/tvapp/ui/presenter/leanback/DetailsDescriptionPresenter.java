/*
 * Presents the text block of a leanback details screen: a title, a description body and rows of
 * sub-titles built from the Content passed to the constructor. Each ViewHolder walks that
 * Content's data rows once when it is created, adding one horizontal layout per matching row to
 * the detail info container, while binding only sets the title from the bound item. A title layout
 * change installs a one-shot pre-draw listener that picks the body's line limit from the title's
 * line count, and detaching removes it. The presenter keeps the last bound holder in vh, which
 * setFocus acts on once read-more text has been added.
 */
package com.dratatix.tvapp.ui.presenter.leanback;

import android.content.Context;
import android.graphics.Paint;
import android.support.v17.leanback.widget.Presenter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratatix.tvapp.R;
import com.evberen.ottsdk.model.Content;

public class DetailsDescriptionPresenter extends Presenter {

    /**
     * Holder from the most recent onBindViewHolder call; null until the first bind.
     */
    private ViewHolder vh;
    private boolean focusabilityOfDescription = false;
    private View.OnClickListener descriptionOnClickListener;
    /**
     * Set only inside addReadMore's layout callback; until then setFocus changes nothing.
     */
    private boolean isReadMoreAdded = false;
    private Content content;
    /**
     * Next insertion index in the detail info container, shared by all holders and reset to 0 at
     * the start of each holder's construction.
     */
    private int row = 0;

    public DetailsDescriptionPresenter(Content content) {
        this.content = content;
    }

    public class ViewHolder extends Presenter.ViewHolder {
        private final TextView mTitle;
        private final TextView mBody;
        private final LinearLayout rootLayout;
        private final LinearLayout mDetailInfoRl;
        private final int mBodyMaxLines;
        private final int mBodyMinLines;
        private ViewTreeObserver.OnPreDrawListener mPreDrawListener;

        public ViewHolder(View view) {
            super(view);
            rootLayout = (LinearLayout) view;

            mTitle = view.findViewById(R.id.details_title);
            mBody = view.findViewById(R.id.movie_description);


            mDetailInfoRl = view.findViewById(R.id.detail_info_rl);
            DetailsDescriptionPresenter.this.row = 0;

            // Rows come from the constructor's Content, not from the item later bound, so every
            // holder built by this presenter shows the same rows.
            for (int i = 0; i < content.getDataRows().size(); i++) {
                Content.DataRow row = content.getDataRows().get(i);

                // Only rows typed "content" (in any letter case) are rendered; other rows are
                // skipped and take no index.
                if(row.getRowDataType().equalsIgnoreCase("content"))  {
                    TextView txtTitle;
                    LinearLayout subRl = new LinearLayout(view.getContext());
                    ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(view.getContext(), R.style.relative_layout_detail_info);
                    // No attribute set is passed, so the layout params take their values from the
                    // relative_layout_detail_info style through the wrapped theme.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(contextThemeWrapper, null);
                    subRl.setLayoutParams(layoutParams);
                    int index = 0;
                    for (int j = 0; j < row.getElements().size(); j++) {
                        Content.Elements elements = row.getElements().get(j);

                        if (elements.getElementType().equalsIgnoreCase("text")) {


                            ContextThemeWrapper contextThemeWrapperTitle = new ContextThemeWrapper(view.getContext(), R.style.style_details_description_sub_title);
                            txtTitle = new TextView(contextThemeWrapperTitle);
                            txtTitle.setText(elements.getData());
                            // index counts only text elements, so text views keep element order
                            // and description elements in between leave no gaps.
                            subRl.addView(txtTitle, index);
                            index++;
                        }

                        else if (elements.getElementType().equalsIgnoreCase("description")) {
                            // A description element is not added to the row; it fills the shared
                            // body view, so if several rows or elements carry one, the last one
                            // read wins.
                            mBody.setVisibility(View.VISIBLE);
                            mBody.setText(elements.getData());

                        }
                    }
                    // Rows holding no text element, such as a description-only row, add nothing
                    // and don't advance the index. Example: rows A (two texts), B (description
                    // only), C (one text) put A at index 0 and C at index 1.
                    if(subRl.getChildCount()==0){
                        //do nothing;
                    } else {
                        mDetailInfoRl.addView(subRl, DetailsDescriptionPresenter.this.row++);
                    }
                }
                }


            // Line limits for the pre-draw listener: min lines when the title wraps, max lines
            // otherwise.
            mBodyMaxLines = view.getResources().getInteger(R.integer.details_description_body_max_lines);
            mBodyMinLines = view.getResources().getInteger(R.integer.details_description_body_min_lines);

            // Fires on every title layout change; addPreDrawListener returns early while a
            // listener is already pending, so at most one is registered.
            mTitle.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    addPreDrawListener();
                }
            });
        }

        void addPreDrawListener() {
            if (mPreDrawListener != null) {
                return;
            }
            mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Example: a title laid out on two lines selects mBodyMinLines, a one-line
                    // title selects mBodyMaxLines.
                    final int lineCount = mTitle.getLineCount();
                    int maxLines = lineCount > 1 ? mBodyMinLines : mBodyMaxLines;
                    if (mBody.getMaxLines() != maxLines) {
                        mBody.setMaxLines(maxLines);
                        // Returning false cancels this frame so the body is measured again with
                        // the new limit; on the next pass the limit already matches, so the
                        // listener removes itself and lets the frame draw.
                        return false;
                    }
                    removePreDrawListener();
                    return true;
                }
            };
            view.getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
        }

        /**
         * Clearing the field lets the next title layout change install a new listener.
         */
        void removePreDrawListener() {
            if (mPreDrawListener != null) {
                view.getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
                mPreDrawListener = null;
            }
        }

        TextView getTitle() {
            return mTitle;
        }

        TextView getMovieDescriptionBody() {
            return mBody;
        }

        /**
         * Builds a standalone Paint with the text view's size and typeface so the font metrics
         * match what the view draws.
         */
        private Paint.FontMetricsInt getFontMetricsInt(TextView textView) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(textView.getTextSize());
            paint.setTypeface(textView.getTypeface());
            return paint.getFontMetricsInt();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_details_description, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Kept for setFocus, which works on the last holder bound rather than on a specific one.
        vh = (ViewHolder) viewHolder;
        Content content = (Content) item;
        // A null item leaves the title text unchanged.
        if (content != null) {
            vh.getTitle().setText(content.getTitle());
        }

    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }

    /**
     * Removing the pending listener on detach keeps it from staying registered on the tree
     * observer of a view no longer shown.
     */
    @Override
    public void onViewDetachedFromWindow(Presenter.ViewHolder holder) {
        ((ViewHolder) holder).removePreDrawListener();
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * The focus value is ignored until read-more text has been added; before the first bind it is
     * only stored in the field.
     */
    public void setFocus(boolean focus) {
        if(isReadMoreAdded) {
            focusabilityOfDescription = focus;
            if (vh != null) {
                vh.getMovieDescriptionBody().setFocusable(focusabilityOfDescription);
            }
        }
    }


    public void setMovieDescriptionOnClickListener(View.OnClickListener onClickListener) {
        descriptionOnClickListener = onClickListener;
    }


    /**
     * Truncates textView to maxLine lines with expandText at the end after the next layout pass,
     * since line counts and line ends only exist once the view is laid out. The first text seen is
     * stored in the view's tag, and later calls leave that tag alone.
     */
    private void addReadMore(final Context context, final TextView textView, final int maxLine, final String expandText) {

        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }
        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = textView.getViewTreeObserver();
                // Removed at once so the listener runs a single time; the setText calls below
                // trigger another layout and would otherwise rerun truncation on already cut text.
                obs.removeGlobalOnLayoutListener(this);
                // Text that already fits in maxLine lines is left as it is, and isReadMoreAdded
                // stays unchanged.
                if (textView.getLineCount() <= maxLine) {
                    return;
                }

                // maxLine 0 cuts at the end of the first line, the same as maxLine 1.
                if (maxLine == 0) {
                    int lineEndIndex = textView.getLayout().getLineEnd(0);
                    int extra = 1;
                    // Backs off expandText's length plus seven characters from the line end so the
                    // added space, expandText and "..." fit there. Example: line end 150 with
                    // expandText "Read more" (9) cuts at 150 - 16 = 134, giving 134 + 1 + 9 + 3 =
                    // 147 characters. The line must end at least that far in, or subSequence
                    // throws.
                    String text = textView.getText().subSequence(0, lineEndIndex - (expandText.length() + extra + 6)) + " " + expandText + "...";
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    promotionalTermTextFocused(textView, false);
                    isReadMoreAdded = true;
                } else if (maxLine > 0 && textView.getLineCount() >= maxLine) {
                    int lineEndIndex = textView.getLayout().getLineEnd(maxLine - 1);
                    int extra = 1;
                    String text = textView.getText().subSequence(0, lineEndIndex - (expandText.length() + extra + 6)) + " " + expandText + "...";
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    promotionalTermTextFocused(textView, false);
                    isReadMoreAdded = true;

                } else {
                    // Reached only for a negative maxLine: all laid-out text is kept and
                    // expandText is appended without an ellipsis.
                    int lineEndIndex = textView.getLayout().getLineEnd(textView.getLayout().getLineCount() - 1);
                    String text = textView.getText().subSequence(0, lineEndIndex) + " " + expandText;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    promotionalTermTextFocused(textView, false);
                    isReadMoreAdded = true;
                }
            }
        });
    }

    /**
     * Finds the first literal "Read more..." and, if present, colors and underlines it; otherwise
     * the text is left as it is. The spannable is rebuilt from plain text, so any spans already on
     * the view are dropped.
     */
    private void promotionalTermTextFocused(View v, boolean focus) {

        TextView textView = (TextView) v;
        String textString = textView.getText().toString();
        SpannableString spannableString = new SpannableString(textString);


        // Span end is start plus the literal's 12-character length; for example, "Plot Read
        // more..." matches at 5 and spans 5 to 17.
        int endIndexSub = "Read more...".length();
        int startIndexSub = textString.indexOf("Read more...");
        if (startIndexSub != -1) {
            ForegroundColorSpan purpleForegroundColorSpan;

            purpleForegroundColorSpan = new ForegroundColorSpan(v.getContext().getResources().getColor(R.color.us_bloodOrange));


            spannableString.setSpan(purpleForegroundColorSpan, startIndexSub, startIndexSub + endIndexSub, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new UnderlineSpan(), startIndexSub, startIndexSub + endIndexSub, 0);
            textView.setText(spannableString, TextView.BufferType.SPANNABLE);
            return;
        }
    }

}

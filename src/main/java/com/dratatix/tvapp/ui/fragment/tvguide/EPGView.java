/*
 * Draws a scrollable TV programme grid straight onto the canvas: a pinned channel column, a pinned
 * time bar, one row of program blocks per channel and a current-time marker, with no child views.
 * Time maps to x from a fixed origin (now minus DAYS_BACK_MILLIS) at mMillisPerPixel, and each
 * onDraw derives the visible time window from the scroll position. Taps, drags and flings go
 * through a GestureDetector, while D-pad keys move selectedEvent between programs and rows.
 * optimizeVisibility starts Scroller animations that onDraw steps. At the edge of loaded data,
 * keys ask the EPGClickListener for more, and isEPGRequested blocks repeats until setEPGRequested
 * clears it.
 */
package com.dratatix.tvapp.ui.fragment.tvguide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.google.common.collect.Maps;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.fragment.tvguide.domain.EPGState;
import com.dratatix.tvapp.ui.fragment.tvguide.domain.EPGChannels;
import com.dratatix.tvapp.ui.fragment.tvguide.domain.EPGDatas;
import com.dratatix.tvapp.ui.fragment.tvguide.domain.EPGEvent;
import com.dratatix.tvapp.ui.fragment.tvguide.misc.EPGUtil;
import com.dratatix.tvapp.util.DateHelper;
import com.dratatix.tvapp.util.IRecyclerView;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.MediaCatalog.MediaCatalogManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class EPGView extends ViewGroup {

    /**
     * Extra time in milliseconds (200,000 ms, 200 s) that optimizeVisibility leaves between a
     * scrolled-to program edge and the visible boundary.
     */
    private static final    long            mMargin                         = 200000;
    /**
     * Paint used only for the Go Live label, so its centring metrics do not depend on settings
     * other draw steps leave on mPaint.
     */
    private                 TextPaint       mTextPaint;

    private final int mTimeBarHeight;
    private final int mEPGBackground;
    private final int mEPGTimeBarBackground;

    private final int mTimeBarTextSize;
    private final int mTimeBarLineWidth;
    private final int mTimeBarLineColor;

    private final int mChannelLayoutMargin;
    private final int mChannelLayoutPadding;
    private final int mChannelLayoutHeight;
    private final int mChannelLayoutWidth;

    private final int mEventLayoutBackground;
    private final int mEventLayoutBackgroundCurrent;
    private final int mEventLayoutFutureProgramBackground;
    private final int mEventLayoutNonPlayableBackground;
    private final int mEventLayoutFutureProgramTextColor;
    private final int mEventLayoutTextColor;
    private final int mEventLayoutTextSize;
    private final int mGoLiveButtonMargin;
    private final int mGoLiveButtonMarginLeft;

    private final int           mTimeBarHeadHeight;
    private final int           mTimeBarHeadWidth;
    private final int           mTimeBarGoLiveColorActive, mTimeBarGoLiveColorInActive;
    /**
     * Calendar days between today and a point near the right of the viewport;
     * updateTabOnDateChange refreshes it on every time-bar draw.
     */
    private int           currentDayOffset;
    private final int mChannelLayoutBackground;

    private final int           mResetButtonSize;
    private final int           mResetButtonMargin;
    private final int           mTimeBarHeadTextSize;
    private final int           mTimeBarTextColor;
    private final int           mTimeBarDividerColor;

    private final int           mGoLiveTextSize;
    private final int           mGoLiveTextColor;
    private final int           default_poster;
    private GestureDetector     mGestureDetector;
    /**
     * Visible time window in epoch millis, recomputed from the scroll position by onDraw,
     * resetBoundaries and optimizeVisibility; isEventVisible and shouldDrawTimeLine read whatever
     * value was stored last.
     */
    private long                mTimeLowerBoundary;
    private long                mTimeUpperBoundary;
    /**
     * Milliseconds covered by one horizontal pixel, set by resetBoundaries so that one hour fills
     * the program area.
     */
    private long                mMillisPerPixel;
    /**
     * Epoch millis shown at the program-area start when scrollX is 0; every time/x conversion is
     * relative to it, and only resetBoundaries changes it.
     */
    private long                mTimeOffset;
    private Context mContext;
    private EPGClickListener mClickListener;

    /**
     * Drives both flings and programmatic scrolls, but its position reaches the view only inside
     * onDraw, so an animation advances only while the view keeps redrawing.
     */
    public final Scroller mScroller;

    /**
     * Scroll limits in content pixels, set by calculateMaxVerticalScroll and
     * calculateMaxHorizontalScroll and enforced by onScroll and onFling.
     */
    private int                 mMaxVerticalScroll;
    private int                 mMaxHorizontalScroll;

    /**
     * Scratch rectangles reused by every draw and hit-test step; each helper overwrites them, so a
     * returned rect is valid only until the next helper call.
     */
    private Rect                mDrawingRect;
    private Rect                mClipRect;
    private Rect                mMeasuringRect;

    private Paint               mPaint;

    private TextView            currentEventTextView;
    private TextView            currentEventTimeTextView;

    /**
     * Maps a row position to the content-space y of its centre, filled as rows are drawn; the
     * D-pad up/down moves read it to scroll a row into view, so only rows drawn at least once have
     * entries.
     */
    private final HashMap<Object, Integer>  channelMap = new HashMap<Object, Integer>();
    /**
     * Decoded channel logos keyed by absolute URL; entries stay until clearEPGImageCache.
     */
    private final Map<String, Bitmap>       mChannelImageCache;
    /**
     * Glide targets keyed by URL; an entry exists only while its load is in flight, which stops
     * every frame from starting another load for the same logo.
     */
    private final Map<String, BaseTarget>   mChannelImageTargetCache;
    /**
     * Written by drawGoLive each frame. Since drawTimeLine runs last in onDraw, it ends up true
     * exactly when the current time is outside the visible window, and only then does a tap on the
     * button call onResetButtonClicked.
     */
    private       boolean goLiveActive = false;
    /**
     * View returned by getEPGView; its parent receives the touch-intercept requests during drags,
     * so setEPGObject has to be called before any scroll gesture.
     */
    private EPGView epgObject;
    private AsyncTask loadProgramImage = null;
    private EPGDatas epgData = null;
    private MediaCatalogManager mMediaManager;
    /**
     * Program the D-pad moves from, and the only state saved across instance-state restore; its
     * selected flag picks the highlight colours in drawEvent.
     */
    private EPGEvent    selectedEvent = null;
    private float       dragX, dragY;
    private boolean     dragged, zooming;
    /**
     * True while a paging request is outstanding; checkIfpagingRequired sets it and onKeyUp sends
     * no further requests until setEPGRequested(false).
     */
    boolean             isEPGRequested = false;

    /**
     * One hour; the program area width covers this span, which fixes mMillisPerPixel.
     */
    public static final int HOURS_IN_VIEWPORT_MILLIS = 3600000;
    /**
     * Thirteen hours; paging requests ask for data this far before the selected start or after its
     * end.
     */
    public static final int HOURS_IN_VIEWPORT_MILLIS_EPG = 3600000 * 13;
    public static final int TIME_LABEL_SPACING_MILLIS = 30 * 60 * 1000;

    /**
     * Mutable and static, so updateDurationsInMillis changes the time span of every EPGView; 4
     * days is 345,600,000 ms, which fits in an int.
     */
    public static int DAYS_BACK_MILLIS = (24 * 60 * 60 * 1000) * 4;
    public static int DAYS_FORWARD_MILLIS = (24 * 60 * 60 * 1000) * 2;

    public EPGView(Context context) {
        this(context, null);
    }

    public EPGView(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public EPGView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        // ViewGroup skips onDraw unless this flag is cleared, and all content here is painted in
        // onDraw.
        setWillNotDraw(false);
        // Runs before the dimension fields below are read, so the first mMillisPerPixel is
        // computed with a channel width and margin of 0 and getWidth() of 0; recalculateAndRedraw
        // and goLive recompute it once sizes are known.
        resetBoundaries();

        mDrawingRect = new Rect();
        mClipRect = new Rect();
        mMeasuringRect = new Rect();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGestureDetector = new GestureDetector(ctx, new OnGestureListener());
        mChannelImageCache           = Maps.newHashMap();
        mChannelImageTargetCache    = Maps.newHashMap();
        mScroller = new Scroller(ctx);
        // Friction sets how quickly flings decelerate; this value applies to every fling started
        // in onFling.
        mScroller.setFriction(0.2f);

        Resources res = getResources();
        final int default_poster = R.drawable.default_poster;
        this.default_poster = default_poster;


        // Resolves logo paths to absolute URLs in drawChannelItem, which fetches the manager again
        // if this is null.
        mMediaManager = OttSDK.getInstance().getMediaManager();

        mEPGTimeBarBackground = res.getColor(R.color.tv_guide_tab_timeline_bg_fill_color);
        mEPGBackground = res.getColor(R.color.epg_background);
        mGoLiveButtonMargin = res.getDimensionPixelSize(R.dimen.epg_golive_button_margin);
        mGoLiveButtonMarginLeft = res.getDimensionPixelSize(R.dimen.epg_golive_button_margin_left);


        mChannelLayoutMargin = res.getDimensionPixelSize(R.dimen.epg_channel_layout_margin);
        mChannelLayoutPadding = res.getDimensionPixelSize(R.dimen.epg_channel_layout_padding);
        mChannelLayoutHeight = res.getDimensionPixelSize(R.dimen.epg_channel_layout_height);
        mChannelLayoutWidth = res.getDimensionPixelSize(R.dimen.epg_channel_layout_width);
        mChannelLayoutBackground = res.getColor(R.color.tv_guide_tab_channel_current_bg_color);

        mEventLayoutBackground = res.getColor(R.color.tv_guide_tab_channel_un_current_bg_color);
        mEventLayoutBackgroundCurrent = res.getColor(R.color.tv_guide_tab_event_current_bg_color);
        mEventLayoutFutureProgramBackground = res.getColor(R.color.tv_guide_tab_event_future_bg_color);
        mEventLayoutNonPlayableBackground = res.getColor(R.color.tv_guide_tab_event_not_playable_bg_color);
        mEventLayoutFutureProgramTextColor = res.getColor(R.color.tv_guide_tab_feature_text_color);
        mEventLayoutTextColor = res.getColor(R.color.tv_guide_tab_event_text_color);
        mEventLayoutTextSize = res.getDimensionPixelSize(R.dimen.epg_event_layout_text);


        mTimeBarHeadHeight = res.getDimensionPixelSize(R.dimen.epg_time_bar_head_height);
        mTimeBarHeadWidth = res.getDimensionPixelSize(R.dimen.epg_time_bar_head_width);
        mTimeBarHeadTextSize = res.getDimensionPixelSize(R.dimen.epg_time_bar_head_text_size);
        mGoLiveTextSize = res.getDimensionPixelSize(R.dimen.epg_time_bar_go_live_text_size);


        mTimeBarHeight = res.getDimensionPixelSize(R.dimen.epg_time_bar_height);
        mTimeBarTextSize = res.getDimensionPixelSize(R.dimen.epg_time_bar_text);
        mTimeBarLineWidth = res.getDimensionPixelSize(R.dimen.epg_time_bar_line_width);
        mTimeBarDividerColor = res.getColor(R.color.epg_date_tab_divider_color);
        mTimeBarLineColor = res.getColor(R.color.epg_time_bar);
        mTimeBarGoLiveColorActive = res.getColor(R.color.epg_golive_active_bgcolor);
        mTimeBarGoLiveColorInActive = res.getColor(R.color.epg_golive_inactive_bgcolor);
        mGoLiveTextColor = res.getColor(R.color.tv_guide_tab_go_live_text_color);
        mTimeBarTextColor = res.getColor(R.color.tv_guide_tab_time_bar_text_color);


        mResetButtonSize = res.getDimensionPixelSize(R.dimen.epg_reset_button_size);
        mResetButtonMargin = res.getDimensionPixelSize(R.dimen.epg_reset_button_margin);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.outWidth = mResetButtonSize;
        opt.outHeight = mResetButtonSize;

        mTextPaint = new TextPaint();
    }

    /**
     * Must be set before the first drag, because onScroll reaches this object's parent through
     * getEPGView.
     */
    public void setEPGObject(EPGView epgObj) {
        this.epgObject = epgObj;
    }

    /**
     * Returns the view stored by setEPGObject on the given instance, not the instance itself.
     */
    public static EPGView getEPGView(EPGView epgObject) {
        return epgObject.epgObject;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        EPGState savedState = new EPGState(superState);
        // Only the selected event is stored on top of the superclass state.
        savedState.setCurrentEvent(selectedEvent);
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // States not created by onSaveInstanceState go to the superclass untouched.
        if (!(state instanceof EPGState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        EPGState savedState = (EPGState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // The restored event is not flagged or scrolled to here; onSizeChanged passes it to
        // recalculateAndRedraw, which does both once data is present.
        selectedEvent = savedState.getCurrentEvent();
    }

    /**
     * Scales the drawable so its intrinsic width matches EPG.screenWidth, then shifts it up by 30%
     * of its unscaled intrinsic height; an intrinsic height of 400 moves it up 120 px. The
     * drawable must be non-null, and the matrix takes effect with ScaleType.MATRIX.
     */
    private static void updateImageCropping(ImageView imageView) {
        Matrix matrix = new Matrix();

        float imageWidth = imageView.getDrawable().getIntrinsicWidth();
        float imageHeight = imageView.getDrawable().getIntrinsicHeight();

        float scaleRatio = EPG.screenWidth / imageWidth;

        matrix.postScale(scaleRatio, scaleRatio);
        matrix.postTranslate(0, imageHeight * -1f * 0.3f);

        imageView.setImageMatrix(matrix);
    }

    /**
     * Negative arguments leave that span unchanged. The product is int arithmetic, exact up to 24
     * days (2,073,600,000 ms) and wrapping above that. The new spans take effect at the next
     * resetBoundaries and calculateMaxHorizontalScroll, for all instances.
     */
    public void updateDurationsInMillis(int daysBack, int daysForward) {
        if (daysBack >= 0) {
            DAYS_BACK_MILLIS = daysBack * 24 * 60 * 60 * 1000;
        }

        if (daysForward >= 0) {
            DAYS_FORWARD_MILLIS = daysForward * 24 * 60 * 60 * 1000;
        }

    }

    /**
     * Acts only when the event's action is ACTION_DOWN; every path except the two paging returns
     * also passes the key to super. selectedEvent must be non-null (setEPGData sets it) for left,
     * right and up, and channel IDs serve as row positions throughout.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        if(keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    // Probes 1 ms before the selected start on the same row, then retries twice,
                    // 30 minutes earlier each time.
                    if(getProgramAtTime(selectedEvent.getChannel().getChannelID(), selectedEvent.getStart() - 1, 2, EPG.SCROLL_DIRECTION_LEFT) != null){
                        selectedEvent.setPreviousEvent(getProgramAtTime(selectedEvent.getChannel().getChannelID(), selectedEvent.getStart() - 1, 2, EPG.SCROLL_DIRECTION_LEFT));
                        if(selectedEvent.getPreviousEvent() != null) {
                            // A "previous" program that does not start before the selected one
                            // means nothing earlier is loaded, so more data is requested instead
                            // of moving.
                            if(selectedEvent.getStart() - selectedEvent.getPreviousEvent().getStart() <= 0 && !isEPGRequested){
                                checkIfpagingRequired(selectedEvent, EPG.SCROLL_DIRECTION_LEFT);
                            } else {
                                selectedEvent.selected = false;
                                selectedEvent = selectedEvent.getPreviousEvent();
                                selectedEvent.selected = true;
                                optimizeVisibility(selectedEvent, true);
                                if(mClickListener != null)
                                    mClickListener.onEventSelected(selectedEvent.getStart(), selectedEvent.getId());
                            }
                        }
                    } else {
                        // Nothing earlier within the three probes: ask for older data and consume
                        // the key.
                        if(!isEPGRequested){
                            checkIfpagingRequired(selectedEvent, EPG.SCROLL_DIRECTION_LEFT);
                        }
                        return true;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    // Mirror of the left case: probe 1 ms after the selected end, then 30 and 60
                    // minutes later.
                    if(getProgramAtTime(selectedEvent.getChannel().getChannelID(), selectedEvent.getEnd() + 1, 2, EPG.SCROLL_DIRECTION_RIGHT) != null){
                        selectedEvent.setNextEvent(getProgramAtTime(selectedEvent.getChannel().getChannelID(), selectedEvent.getEnd() + 1, 2, EPG.SCROLL_DIRECTION_RIGHT));
                        if(selectedEvent.getNextEvent() != null) {
                            float currentProgramRatio = selectedEvent.getEnd();
                            float nextProgramRatio = selectedEvent.getNextEvent().getEnd();
                            selectedEvent.selected = false;
                            selectedEvent = selectedEvent.getNextEvent();
                            selectedEvent.selected = true;
                            // The selection moves before optimizeVisibility runs, since that
                            // method reads selectedEvent for the left-edge case.
                            optimizeVisibility(selectedEvent, true);
                            if(mClickListener != null)
                                mClickListener.onEventSelected(selectedEvent.getStart(), selectedEvent.getId());
                        } else {
                            if(!isEPGRequested){
                                checkIfpagingRequired(selectedEvent, EPG.SCROLL_DIRECTION_RIGHT);
                            }
                        }
                    } else {
                        if(!isEPGRequested){
                            checkIfpagingRequired(selectedEvent, EPG.SCROLL_DIRECTION_RIGHT);
                        }
                        return true;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_BACK: {
                    // Null makes recalculateAndRedraw reselect the program near the current time
                    // on row 0, or row 1 if row 0 has none, with a smooth scroll.
                    recalculateAndRedraw(null, true);
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_UP: {
                    if(selectedEvent.getChannel().getPreviousChannel() != null){
                        // Midpoint of the part of the selected program inside the visible window;
                        // a 10:00–12:00 program with 10:30–11:30 visible gives 11:00, so the move
                        // lands on the program under the visible middle.
                        long position = (long)((Math.max(mTimeLowerBoundary, selectedEvent.getStart()) + Math.min(mTimeUpperBoundary, selectedEvent.getEnd())) / 2);
                        // Three retries here; when the selected program is current,
                        // getProgramAtTime picks the program near the present on the target row
                        // instead.
                        EPGEvent event = getProgramAtTime(selectedEvent.getChannel().getPreviousChannel().getChannelID(), position, 3, IRecyclerView.SCROLL_DIRECTION_UP);
                        if(event != null){
                            selectedEvent.selected = false;
                            selectedEvent = event;
                            selectedEvent.selected = true;
                        }
                        if(event != null){
                            selectedEvent.selected = false;
                            selectedEvent = event;
                            selectedEvent.selected = true;
                        }

                        // Recentres on the row using the y recorded when it was drawn, offset by
                        // 210 px, but only for rows 2 through count−5.
                        if(channelMap.get(selectedEvent.getChannel().getChannelID()) != null
                                && selectedEvent.getChannel().getChannelID() >= 2
                                && selectedEvent.getChannel().getChannelID() < epgData.getChannelCount()-4){
                            scrollTo(getScrollX(), channelMap.get(selectedEvent.getChannel().getChannelID()) - 210);
                        }

                        // Programs of at least 6,480,000 ms (108 minutes), and current ones below,
                        // are brought into view horizontally without animation.
                        if((selectedEvent.getEnd() - selectedEvent.getStart() >= 6480000))
                            optimizeVisibility(selectedEvent, false);

                        if(selectedEvent.isCurrent()){
                            optimizeVisibility(selectedEvent, false);
                        }
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    // Any exception during the move is caught and dropped, so the selection stays
                    // wherever the preceding steps left it.
                    if(selectedEvent != null){
                        try{
                            if(selectedEvent.getChannel().getNextChannel() != null){
                                long position = (long)((Math.max(mTimeLowerBoundary, selectedEvent.getStart()) + Math.min(mTimeUpperBoundary, selectedEvent.getEnd())) / 2);
                                EPGEvent event = getProgramAtTime(selectedEvent.getChannel().getNextChannel().getChannelID(), position, 3, EPG.SCROLL_DIRECTION_DOWN);
                                if(event != null){
                                    selectedEvent.selected = false;
                                    selectedEvent = event;
                                    selectedEvent.selected = true;
            
                                    // Scrolls only once the row's recorded centre y is past 280 px
                                    // and the row is before count−3; other rows rely on
                                    // optimizeVisibility below for vertical placement.
                                    if(channelMap.get(selectedEvent.getChannel().getChannelID()) != null
                                            && channelMap.get(selectedEvent.getChannel().getChannelID()) > 280
                                            && selectedEvent.getChannel().getChannelID() < epgData.getChannelCount()-3){
                                        scrollTo(getScrollX(), channelMap.get(selectedEvent.getChannel().getChannelID()) - 210);
                                    }
                                }
                                if((selectedEvent.getEnd() - selectedEvent.getStart() >= 6480000))
                                    optimizeVisibility(selectedEvent, false);
            
                                // Probes the row below the new selection; if it has no program
                                // near the same time, more data is requested for rows from here
                                // down.
                                if(!isEPGRequested){
                                    checkIfpagingRequired(selectedEvent, EPG.SCROLL_DIRECTION_DOWN);
                                }
                                if(selectedEvent.isCurrent()){
                                    optimizeVisibility(selectedEvent, false);
                                }
                            }
                        }catch(Exception e) {
    
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return super.onKeyUp(keyCode, keyEvent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn, and no pending scroll is applied, until data with content is set.
        if(epgData != null && epgData.hasData()){
            // getTimeFrom takes an offset from the program-area start, so scrollX gives the time
            // at its visible left edge and scrollX plus the program width gives the right edge.
            mTimeLowerBoundary = getTimeFrom(getScrollX());
            mTimeUpperBoundary = getTimeFrom((getScrollX() + getWidth()) - mChannelLayoutWidth - mTimeBarLineWidth);
            // Later steps paint over earlier ones, so the pinned time bar and time line cover
            // events that scroll beneath them.
            Rect drawingRect = mDrawingRect;
            drawingRect.left = getScrollX();
            drawingRect.top = getScrollY();
            drawingRect.right = drawingRect.left + this.getWidth();
            drawingRect.bottom = drawingRect.top + getHeight();
            drawChannelListItems(canvas, drawingRect);
            drawEvents(canvas, drawingRect);
            drawTimebar(canvas, drawingRect);
            drawTimeLine(canvas, drawingRect);

            // Steps an active fling or startScroll; scrollTo invalidates when the position
            // changes, so the next frame runs this again until the scroller finishes.
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            }
        }
    }

    public void setActivityContext(Context ctx) {
        mContext = ctx;
    }

    /**
     * No children are placed; all content is painted in onDraw.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) { }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A width change alters the visible time window and scroll limits, so both are recomputed
        // and the current selection is scrolled to again.
        recalculateAndRedraw(selectedEvent, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        return mGestureDetector.onTouchEvent(me);
    }

    /**
     * For a 1920 px view the threshold is 640 px, measured against the x of now minus 30 minutes.
     * The circle fills the hit-area square; the inset afterwards changes mMeasuringRect, the rect
     * calculateResetButtonHitArea returned.
     */
    private void drawResetButton(Canvas canvas) {
        // Only shown once the view has been scrolled more than a third of its width away from "now"
        long threshold = getWidth() / 3;
        if (Math.abs(getXPositionStart() - getScrollX()) > threshold) {
            Rect rect = calculateResetButtonHitArea();
            mPaint.setColor(mTimeBarLineColor);
            canvas.drawCircle(rect.right - (mResetButtonSize / 2), rect.bottom - (mResetButtonSize / 2),
                    Math.min(rect.width(), rect.height()) / 2, mPaint);
            rect.left += mResetButtonMargin;
            rect.right -= mResetButtonMargin;
            rect.top += mResetButtonMargin;
            rect.bottom -= mResetButtonMargin;
        }
    }

    /**
     * Draws a strip one channel margin tall under the time bar across the full width, separating
     * it from the first row.
     */
    private void drawTimebarBottomStroke(Canvas canvas, Rect rect) {
        rect.left = getScrollX();
        rect.top = getScrollY() + mTimeBarHeight;
        rect.right = rect.left + getWidth();
        rect.bottom = rect.top + mChannelLayoutMargin;
        mPaint.setColor(mEPGTimeBarBackground);
        canvas.drawRect(rect, mPaint);
    }

    /**
     * Paints the bar background right of the channel column, then two half-hour dividers and
     * labels clipped to that area, then the unclipped corner cell and bottom strip.
     */
    private void drawTimebar(Canvas canvas, Rect rect) {
        rect.left = getScrollX() + mChannelLayoutWidth + mChannelLayoutMargin;
        rect.top = getScrollY();
        rect.right = rect.left + this.getWidth();
        rect.bottom = rect.top + mTimeBarHeight;

        mClipRect.left = getScrollX() + mChannelLayoutMargin + mChannelLayoutWidth;
        mClipRect.top = getScrollY();
        mClipRect.right = getScrollX() + getWidth();
        mClipRect.bottom = mClipRect.top + mTimeBarHeight;
        canvas.save();
        canvas.clipRect(mClipRect);
        mPaint.setColor(mEPGTimeBarBackground);
        canvas.drawRect(rect, mPaint);
        mPaint.setColor(mEventLayoutTextColor);
        mPaint.setTextSize(mTimeBarTextColor);


        // Two labels cover the one-hour viewport: i = 0 gives the half hour nearest the left edge
        // and i = 1 the next one. For a left edge at 10:08, 10:08 + 15 min floors to 10:00 and
        // 10:38 + 15 min floors to 10:30.
        for (int i = 0; i < 2; ++i) {
            // Round to the nearest half hour
            long time = (mTimeLowerBoundary + 30 * 60 * 1000 * i + 15 * 60 * 1000) / (30 * 60 * 1000);
            time *= 30 * 60 * 1000;
            float x = getXFrom(time);
            mPaint.setStrokeWidth(mChannelLayoutMargin);
            mPaint.setColor(mTimeBarDividerColor);
            // The divider sits one pixel left of the half-hour x, and the label is padded to its
            // right.
            canvas.drawLine((float) (x - 1.0), rect.top, (float) (x - 1.0), rect.bottom, mPaint);

            mPaint.setColor(mTimeBarTextColor);
            mPaint.setTextSize(mTimeBarTextSize);
            mPaint.setTextAlign(Paint.Align.LEFT);
            // Baseline is the bar's vertical centre plus 25 px plus half the text size, which
            // places the label in the lower half of the bar.
            canvas.drawText(EPGUtil.getShortTime(time), getXFrom(time) + mChannelLayoutPadding, rect.top + (((rect.bottom - rect.top) / 2) + 25 + (mTimeBarTextSize / 2)), mPaint);
        }
        canvas.restore();

        // These reuse rect and draw outside the clip, which canvas.restore has just removed.
        drawTimebarDayIndicator(canvas, rect);
        drawTimebarBottomStroke(canvas, rect);
    }

    /**
     * Used for the time line, Go Live and the near-now selection targets; drawEvent's future test
     * and the up-move retry read System.currentTimeMillis() instead.
     */
    private long getCurrentTimeInMillis(){
        return DateHelper.getInstance().getCurrentLocalTime();
    }

    /**
     * Refreshes currentDayOffset, paints the corner cell above the channel column and draws the Go
     * Live button in its inactive colour; drawTimeLine may repaint it as active later in the same
     * frame.
     */
    private void drawTimebarDayIndicator(Canvas canvas, Rect rect) {

        updateTabOnDateChange();

        rect.left = getScrollX();
        rect.top = getScrollY();
        rect.right = rect.left + mChannelLayoutWidth;
        rect.bottom = rect.top + mTimeBarHeight;

        mPaint.setColor(mChannelLayoutBackground);
        canvas.drawRect(rect, mPaint);
        mPaint.setColor(mTimeBarLineColor);
        mPaint.setTextSize(mTimeBarTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);


        drawGoLive(canvas, rect,false);
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void updateTabOnDateChange(){
        // Takes the time at a point near the right side of the program area, moved left by the now
        // offset and right by half the head width, and counts calendar days from today to it; a
        // point on tomorrow gives 1.
        long timeNow = getTimeFrom((getScrollX() + getWidth() - mChannelLayoutWidth + mTimeBarLineWidth) - getNowOffset() + (mTimeBarHeadWidth / 2));
        int daysOffset = Days.daysBetween(new LocalDate(getCurrentTimeInMillis()), new LocalDate(timeNow)).getDays();
        if (currentDayOffset != daysOffset) {
            currentDayOffset = daysOffset;
        }
    }

    // Draws the current-time line if it is visible, otherwise activates the Go Live button
    private void drawTimeLine(Canvas canvas, Rect rect) {
        long currentTime = getCurrentTimeInMillis();
        if (shouldDrawTimeLine(currentTime)) {
            rect.left = getXFrom(currentTime);
            // rect.bottom still holds the value left by drawTimebarBottomStroke (scrollY plus bar
            // height plus margin), so the line starts above the bar's bottom edge; this depends on
            // drawTimebar running first in onDraw.
            rect.top = rect.bottom - mTimeBarHeadHeight - (mTimeBarHeadTextSize/2) - 30;
            rect.right = rect.left + mTimeBarLineWidth;
            rect.bottom = getScrollY() + getHeight();
            mPaint.setColor(mTimeBarLineColor);
            canvas.drawRect(rect, mPaint);

            rect.left = getXFrom(currentTime) + mTimeBarLineWidth;
            rect.top = mTimeBarHeight + getScrollY();

            // Left equals right, so this rectangle has zero width.
            rect.right = rect.left;
            rect.bottom = rect.top + getHeight();
            mPaint.setColor(mTimeBarLineColor);
            canvas.drawRect(rect, mPaint);
            // drawTimeLineHead draws its box with the line colour still set on mPaint.
            drawTimeLineHead(canvas, rect);
        } else {
            rect.left = getScrollX();
            rect.top = getScrollY();
            rect.right = rect.left + mChannelLayoutWidth;
            rect.bottom = rect.top + mTimeBarHeight;

            rect.left = getScrollX() + mChannelLayoutWidth;
            rect.top = mTimeBarHeight + getScrollY();

            rect.right = rect.left;
            rect.bottom = rect.top + getHeight();
            mPaint.setColor(mTimeBarLineColor);
            canvas.drawRect(rect, mPaint);
            // Now is off-screen, so the Go Live button is redrawn in its active colour over the
            // inactive one from drawTimebarDayIndicator, and goLiveActive becomes true for the tap
            // handler.
            drawGoLive(canvas, rect, true);
        }
    }

    /**
     * Draws a box near the now x inside the time bar, using the colour left on mPaint by
     * drawTimeLine, with a centred "Now Live" label.
     */
    private void drawTimeLineHead(Canvas canvas, Rect rect) {
        rect.left = getXFrom(getCurrentTimeInMillis()) - (mTimeBarHeadWidth / 2) + 30;
        rect.bottom = getScrollY() + mTimeBarHeight - 40;
        rect.top = rect.bottom - mTimeBarHeadHeight - (mTimeBarHeadTextSize/2) - 20;
        rect.right = rect.left + mTimeBarHeadWidth-50;
        canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, mPaint);

        mPaint.setColor(mGoLiveTextColor);
        mPaint.setTextSize(mGoLiveTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Now Live", rect.left + (rect.right - rect.left) / 2, rect.top + (rect.bottom - rect.top) / 2 +  (mTimeBarHeadTextSize / 2), mPaint);
        mPaint.setTextAlign(Paint.Align.LEFT);

    }

    /**
     * The button spans the channel column less the left margin on both sides and sits 10 px lower
     * at the top than calculateGoLiveButtonHitArea, sharing its bottom edge; active is recorded in
     * goLiveActive.
     */
    private void drawGoLive(Canvas canvas, Rect rect, boolean active){
        rect.left = getScrollX() + mGoLiveButtonMarginLeft;
        rect.top = getScrollY() + mGoLiveButtonMargin + 10;
        rect.right = getScrollX() + mChannelLayoutWidth - mGoLiveButtonMarginLeft;
        rect.bottom = rect.top + mTimeBarHeight - mGoLiveButtonMargin - mGoLiveButtonMargin - 10;
        mPaint.setColor(active ? mTimeBarGoLiveColorActive : mTimeBarGoLiveColorInActive);
        goLiveActive = active;

        canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, mPaint);
        mPaint.setTextSize(mGoLiveTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // This bold typeface stays on mPaint for the later time labels and titles, since nothing
        // here resets it.
        mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mTextPaint.setColor(mGoLiveTextColor);
        mTextPaint.setTextSize(mGoLiveTextSize);
        mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Vertically centre the label inside the button
        canvas.drawText("Go Live", rect.left + rect.width()/2 ,
                (int)(rect.top + rect.height()/2 - ((mTextPaint.descent() + mTextPaint.ascent()) / 2) ), mTextPaint);

        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * offset counts days from today; the target is now plus offset days minus 30 minutes, placed
     * getNowOffset() (37.5% of the width) from the left edge, so for offset 0 on a 1920 px view
     * now−30 min lands 720 px in. With verticalScroll the scroller starts at y 0 with no y change,
     * returning to the top.
     */
    public void scrollTimeBarToPosition(int offset, boolean smoothScroll, boolean verticalScroll) {
        if(epgData != null && epgData.hasData()) {
            final int scrollY = verticalScroll ? 0 : getScrollY();

            // The day product is int arithmetic, exact for offsets within ±24 days.
            mScroller.startScroll(getScrollX(), scrollY, getXFrom(getCurrentTimeInMillis() + ((offset*24*60*60*1000)) - HOURS_IN_VIEWPORT_MILLIS/2) - getScrollX() - getNowOffset(), 0, smoothScroll ? 600 : 0);
            redraw();
        }
    }

    private void drawEvents(Canvas canvas, Rect rect) {
        int channelStart = getFirstVisibleChannelPosition();
        int channelEnd = getLastVisibleChannelPosition();

        for(int i = channelStart; i <= channelEnd; i++) {
            // Each row is clipped to the program area, so blocks scrolled under the channel column
            // are hidden.
            mClipRect.left = getScrollX() + mChannelLayoutWidth + mChannelLayoutMargin;
            mClipRect.top = getTopFrom(i);
            mClipRect.right = getScrollX() + getWidth();
            mClipRect.bottom = mClipRect.top + mChannelLayoutHeight;

            canvas.save();
            canvas.clipRect(mClipRect);

            // Events are ordered, so stop after the first invisible one that follows a drawn one
            boolean eventsDrawn = false;
            List<EPGEvent> events = epgData.getChannel(i).getEvents();
            for(EPGEvent evt : events) {
                if(isEventVisible(evt.getStart(), evt.getEnd())) {
                    drawEvent(canvas, i, evt, rect);
                    eventsDrawn = true;
                } else if (eventsDrawn) break;
            }

            canvas.restore();
        }
    }

    /**
     * Fills the block with one of four colours (selected, then future, current or past) and writes
     * the title cut to the block width. The selected block swaps the pair: its fill is the future
     * text colour and its text is the past background colour.
     */
    private void drawEvent(Canvas canvas, int channelPosition, EPGEvent event, Rect rect) {
        setEventDrawingRectangle(channelPosition, event.getStart(), event.getEnd(), rect);

        if(event.isSelected()) {
            mPaint.setColor(mEventLayoutFutureProgramTextColor);
        } else {
            // Future means starting at or after System.currentTimeMillis() and is tested before
            // isCurrent, so a program starting exactly now is painted as future.
            if (event.getStart() >= System.currentTimeMillis()) {
                mPaint.setColor(mEventLayoutFutureProgramBackground);
            } else if (event.isCurrent()) {
                mPaint.setColor(mEventLayoutBackgroundCurrent);
            } else {
                mPaint.setColor(mEventLayoutBackground);
            }
        }

        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, mPaint);

        // Title inset is padding plus 16 px on the left and padding on the right.
        rect.left += mChannelLayoutPadding + 16;
        rect.right -= mChannelLayoutPadding;

        if(event.isSelected()) {
            mPaint.setColor(mEventLayoutBackground);
        } else {
            mPaint.setColor(mEventLayoutTextColor);
        }

        mPaint.setTextSize(mEventLayoutTextSize);
        mPaint.getTextBounds(event.getTitle(), 0, event.getTitle().length(), mMeasuringRect);
        // The baseline is the vertical centre plus half the measured title height, centring the
        // text in the block.
        rect.top += ((rect.bottom - rect.top) / 2) + (mMeasuringRect.height() / 2);
        String title = event.getTitle();
        // breakText returns how many characters fit the inner width; the title is cut there with
        // no ellipsis.
        int numOfLetters = mPaint.breakText(title, true, rect.right - rect.left, null);
        String fitTitle = title.substring(0, numOfLetters);

        if(event.isSelected()){
            canvas.drawText(fitTitle, rect.left, rect.top, mPaint);
        }else {
            canvas.drawText(fitTitle, rect.left, rect.top, mPaint);
        }
    }

    private void setEventDrawingRectangle(int channelPosition, long eventStart, long eventEnd, Rect rect) {
        rect.left = getXFrom(eventStart);
        rect.top = getTopFrom(channelPosition);
        // Subtracting the margin leaves a gap between back-to-back programs.
        rect.right = getXFrom(eventEnd) - mChannelLayoutMargin;
        rect.bottom = rect.top + mChannelLayoutHeight;
    }

    /**
     * Shrinks rect by the padding, then narrows one axis. With a 200×100 inner rect, a 400×200
     * bitmap (ratio 0.5) gives diff (100 − 100) / 2 = 0, while a 100×100 bitmap takes the else
     * branch with diff (200 − 100) / 2 = 50, leaving a centred 100×100 square. The passed rect is
     * modified and returned.
     */
    private Rect getDrawingRectForChannelImage(Rect rect, Bitmap bitmap) {
        rect.left += mChannelLayoutPadding;
        rect.top += mChannelLayoutPadding;
        rect.right -= mChannelLayoutPadding;
        rect.bottom -= mChannelLayoutPadding;

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float rectRatio = (float)bitmapHeight / (float)bitmapWidth;
        int w = rect.right - rect.left;
        int h = rect.bottom - rect.top;

        // Letterbox the bitmap inside the rect, keeping its aspect ratio
        if(Integer.valueOf(bitmapWidth) > Integer.valueOf(bitmapHeight)) {
            int diff = (int)((float)h - (float)w * rectRatio) / 2;
            rect.top += diff;
            rect.bottom -= diff;
        } else if(Integer.valueOf(bitmapWidth) <= Integer.valueOf(bitmapHeight)) {
            int diff = (int)((float)w - (float)h / rectRatio) / 2;
            rect.left += diff;
            rect.right -= diff;
        }

        return rect;
    }

    /**
     * Fills the whole channel column with the background, then draws each visible row's cell.
     */
    private void drawChannelListItems(Canvas canvas, Rect rect) {

        mMeasuringRect.left = getScrollX();
        mMeasuringRect.top = getScrollY();
        mMeasuringRect.right = rect.left + mChannelLayoutWidth;
        mMeasuringRect.bottom = mMeasuringRect.top + this.getHeight();

        mPaint.setColor(mEPGBackground);
        canvas.drawRect(mMeasuringRect, mPaint);

        final int channelStart = getFirstVisibleChannelPosition();
        final int channelEnd = getLastVisibleChannelPosition();

        for(int i = channelStart; i <= channelEnd; i++) {
            drawChannelItem(canvas, i, rect);
        }
    }

    /**
     * Draws one channel cell and records its centre y. The logo is drawn from mChannelImageCache
     * when present; otherwise a Glide target is registered once per URL and the load starts, and
     * its callback caches the bitmap and redraws, so the logo appears on a later frame.
     */
    private void drawChannelItem(Canvas canvas, int channelPosition, Rect rect) {
        rect.left = getScrollX();
        rect.top = getTopFrom(channelPosition);
        rect.right = rect.left + mChannelLayoutWidth;
        rect.bottom = rect.top + mChannelLayoutHeight;

        // Content-space y, independent of scroll, since getTopFrom does not read getScrollY().
        channelMap.put(channelPosition, (int)rect.centerY());

        mPaint.setColor(mChannelLayoutBackground);
        canvas.drawRect(rect, mPaint);
        if(mMediaManager == null) mMediaManager = OttSDK.getInstance().getMediaManager();
        final String imageURL = mMediaManager.getImageAbsolutePath(epgData.getChannel(channelPosition).getImageURL());


        if(mChannelImageCache.containsKey(imageURL)) {
            Bitmap bitmap = mChannelImageCache.get(imageURL);
            rect = getDrawingRectForChannelImage(rect, bitmap);
            canvas.drawBitmap(bitmap, null, rect, null);
        } else {
            int min_dim = Math.min(mChannelLayoutHeight, mChannelLayoutWidth);

            if(!mChannelImageTargetCache.containsKey(imageURL)) {
                mChannelImageTargetCache.put(imageURL, new BaseTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Caching before redraw lets the next frame take the cache branch;
                        // removing the target afterwards means a new load starts only if the cache
                        // entry is later cleared.
                        mChannelImageCache.put(imageURL, bitmap);
                        redraw();
                        mChannelImageTargetCache.remove(imageURL);
                    }

                    @Override
                    public void getSize(SizeReadyCallback cb) {
                        // Asks for the image at its original size; getDrawingRectForChannelImage
                        // scales it into the cell.
                        cb.onSizeReady(SIZE_ORIGINAL, SIZE_ORIGINAL);
                    }
                });

                // The smaller cell dimension is passed as the requested square size, together with
                // the default_poster resource.
                EPGUtil.loadImageInto(mContext, imageURL, min_dim, min_dim, mChannelImageTargetCache.get(imageURL), default_poster);
            }
        }
    }

    /**
     * Half-open window: now equal to the upper boundary counts as off-screen, which activates Go
     * Live.
     */
    private boolean shouldDrawTimeLine(long currentTime) { return (currentTime >= mTimeLowerBoundary && currentTime < mTimeUpperBoundary);
    }
    
    /**
     * True when the start or the end falls inside the window, or the program spans it; bounds are
     * inclusive, so a program ending exactly at the left edge still counts as visible.
     */
    private boolean isEventVisible(long start, long end) {
        return (start >= mTimeLowerBoundary && start <= mTimeUpperBoundary) || (end >= mTimeLowerBoundary && end <= mTimeUpperBoundary) || (start <= mTimeLowerBoundary && end >= mTimeUpperBoundary);
    }

    /**
     * Time origin: now minus DAYS_BACK_MILLIS on the device clock in the default zone, computed
     * only in resetBoundaries, so scroll positions refer to the origin of the last reset.
     */
    private long calculatedBaseLine() {
        return LocalDateTime.now().toDateTime().minusMillis(DAYS_BACK_MILLIS).getMillis();
    }

    /**
     * Row at the top edge, clamped at 0. With bar 80, row 100 and margin 2, scrollY 500 gives (500
     * − 2 − 80) / 102 = 4.
     */
    private int getFirstVisibleChannelPosition() {
        int yOffset = getScrollY() - mChannelLayoutMargin - mTimeBarHeight;

        int position = yOffset / (mChannelLayoutHeight + mChannelLayoutMargin);

        return position < 0 ? 0 : position;
    }

    /**
     * Row at the bottom edge plus possibly one more, clamped to the last channel. With bar 80, row
     * 100, margin 2, height 1000 and scrollY 0: (1000 + 80 − 2) / 102 = 10, and 1000 > 100 × 10 is
     * false, so row 10 is last when the data has more than 10 rows.
     */
    private int getLastVisibleChannelPosition() {
        int scrollY = getScrollY();
        int channelCount = epgData.getChannelCount();
        int visibleHeight = scrollY + getHeight();
        int maxCanBeVisible = (visibleHeight + mTimeBarHeight - mChannelLayoutMargin) / (mChannelLayoutHeight + mChannelLayoutMargin);
        int last = channelCount - 1;

        int startY = maxCanBeVisible > last ? last : maxCanBeVisible;
         
        return visibleHeight > mChannelLayoutHeight * startY && startY < last ? startY + 1 : startY;
    }

    /**
     * Span is DAYS_BACK_MILLIS, DAYS_FORWARD_MILLIS and two DateHelper time values, minus one
     * viewport hour, in pixels. With default spans at 2224 ms/px, the six days alone give
     * (518,400,000 − 3,600,000) / 2224 ≈ 231,474 px before the DateHelper terms.
     */
    private void calculateMaxHorizontalScroll() {
        long elapsedTime = DateHelper.getInstance().getElapsedTime();
        long diff = (DAYS_BACK_MILLIS + (DAYS_FORWARD_MILLIS + elapsedTime) + DateHelper.getInstance().getDayTimeInMillis());
        mMaxHorizontalScroll = (int)((diff - HOURS_IN_VIEWPORT_MILLIS) / mMillisPerPixel);
    }

    /**
     * Scrolling stops when the bottom of row count−8 meets the view bottom; if that bottom already
     * fits, including with fewer than 8 rows, no vertical scroll is allowed.
     */
    private void calculateMaxVerticalScroll() {
        int bottom = getTopFrom(epgData.getChannelCount() - 8) + mChannelLayoutHeight;
        mMaxVerticalScroll = (bottom < this.getHeight() ? 0 : bottom - this.getHeight());
    }

    /**
     * Content x of a time: pixels since mTimeOffset plus the channel column and two margins; the
     * division truncates toward zero.
     */
    private int getXFrom(long time) {
        return (int)((time - mTimeOffset) / mMillisPerPixel) + mChannelLayoutMargin + mChannelLayoutWidth + mChannelLayoutMargin;
    }

    /**
     * Content y of a row's top: rows of height plus margin stacked below the time bar and one
     * margin.
     */
    private int getTopFrom(int position) {
        return position * (mChannelLayoutHeight + mChannelLayoutMargin) + mChannelLayoutMargin + mTimeBarHeight;
    }

    /**
     * Inverse of getXFrom without the column offset: x counts from the program-area start, so
     * getTimeFrom(getScrollX()) is the time at the visible program edge, while passing a content x
     * such as getXPositionStart() adds the column's width in time.
     */
    private long getTimeFrom(int x) {
        return mTimeOffset + (long)x * mMillisPerPixel;
    }

    /**
     * Integer milliseconds per pixel so one hour spans the display width minus the channel column:
     * a 1920 px display, 300 px column and 2 px margin give 3,600,000 / 1618 = 2224. The display
     * width must exceed column plus margin, or the division by zero throws.
     */
    private long calculateMillisPerPixel() {
        return ((HOURS_IN_VIEWPORT_MILLIS) / (getResources().getDisplayMetrics().widthPixels - mChannelLayoutWidth - mChannelLayoutMargin));
    }

    /**
     * Content x of now minus 30 minutes; the reset-button threshold and the near-now selection
     * helpers start from it.
     */
    private int getXPositionStart() {
        return getXFrom(getCurrentTimeInMillis() - (30 * 60 * 1000));
    }

    /**
     * 37.5% of the view width, 720 px on a 1920 px view.
     */
    private int getNowOffset() {
        return (int)(getWidth() * 0.375);
    }

    /**
     * Scale and origin must be set before the boundaries derived from them; onDraw recomputes both
     * boundaries on the next frame.
     */
    private void resetBoundaries() {
        mMillisPerPixel = calculateMillisPerPixel();
        mTimeOffset = calculatedBaseLine();
        mTimeLowerBoundary = getTimeFrom(0);
        mTimeUpperBoundary = getTimeFrom((getScrollX() + getWidth()) - mTimeBarLineWidth);
    }

    /**
     * Bottom-right square in content coordinates, inset by the margin; shares mMeasuringRect with
     * the other hit-area helpers.
     */
    private Rect calculateResetButtonHitArea() {
        mMeasuringRect.left = getScrollX() + getWidth() - mResetButtonSize - mResetButtonMargin;
        mMeasuringRect.top = getScrollY() + getHeight() - mResetButtonSize - mResetButtonMargin;
        mMeasuringRect.right = mMeasuringRect.left + mResetButtonSize;
        mMeasuringRect.bottom = mMeasuringRect.top + mResetButtonSize;

        return mMeasuringRect;
    }

    /**
     * Screen-space column below the time bar, capped at the view height; onSingleTapUp tests it
     * with the unscrolled touch point.
     */
    private Rect calculateChannelsHitArea() {
        mMeasuringRect.top = mTimeBarHeight;
        int chHeight = epgData.getChannelCount() * (mChannelLayoutHeight + mChannelLayoutMargin);
        mMeasuringRect.bottom = (chHeight >= getHeight() ? getHeight() : chHeight);
        mMeasuringRect.left = 0;
        mMeasuringRect.right = mChannelLayoutWidth;

        return mMeasuringRect;
    }

    /**
     * Same vertical extent as the channel hit area, covering the rest of the width.
     */
    private Rect calculateProgramsHitArea() {
        mMeasuringRect.top = mTimeBarHeight;
        int chHeight = epgData.getChannelCount() * (mChannelLayoutHeight + mChannelLayoutMargin);
        mMeasuringRect.bottom = (chHeight >= this.getHeight() ? this.getHeight() : chHeight);
        mMeasuringRect.left = mChannelLayoutWidth;
        mMeasuringRect.right = this.getWidth();

        return mMeasuringRect;
    }

    /**
     * Content-space rectangle, tested with the scrolled touch point; it reaches 10 px higher than
     * the drawn button and shares its bottom edge.
     */
    private Rect calculateGoLiveButtonHitArea() {
        mMeasuringRect.left = getScrollX() + mGoLiveButtonMarginLeft;
        mMeasuringRect.top = getScrollY() + mGoLiveButtonMargin;
        mMeasuringRect.right = getScrollX() + mChannelLayoutWidth - mGoLiveButtonMarginLeft;
        mMeasuringRect.bottom = mMeasuringRect.top + mTimeBarHeight - mGoLiveButtonMargin - mGoLiveButtonMargin;

        return mMeasuringRect;
    }

    /**
     * Row under a content y, or −1 when there are no channels. Truncation toward zero maps a y
     * inside the time bar to row 0, and the result is not capped at the channel count. With bar
     * 80, row 100 and margin 2, y 300 gives 222 / 102 = 2.
     */
    private int getChannelPosition(int y) {
        int channelPosition = (y - mTimeBarHeight + mChannelLayoutMargin) / (mChannelLayoutHeight + mChannelLayoutMargin);

        return epgData.getChannelCount() == 0 ? -1 :  channelPosition;
    }

    /**
     * Linear search for the first program whose inclusive start–end range contains time, so at a
     * shared boundary the earlier program wins; −1 when the channel is null or nothing matches.
     */
    private int getProgramPosition(int channelPosition,long time) {
        EPGChannels channel = epgData.getChannel(channelPosition);
        if(channel != null) {
            List<EPGEvent> events = channel.getEvents();
            int eventIndex = 0;
            EPGEvent event;

            for (; eventIndex < events.size(); eventIndex++) {
                event = events.get(eventIndex);

                if (getEventStartTime(event) <= time && getEventEndTime(event) >= time) {
                    return eventIndex;
                }
            }
        }

        return -1;
    }

    /**
     * Recursive search bounded by tries: left and right shift time by 30 minutes per retry, down
     * and up move one row. selectedEvent must be non-null, since its isCurrent() changes the
     * result for vertical moves.
     */
    private EPGEvent getProgramAtTime(int channelPosition, long time, int tries, int direction) {

        List <EPGEvent> events = epgData.getEvents(channelPosition);
        if(events != null){

            // Finds the program on channel 'channelPosition' that is running at 'time'
            for (int i = 0; i < events.size(); i++) {
                EPGEvent epgEvent = events.get(i);

                if (epgEvent.getStart() <= time && epgEvent.getEnd() >= time) {
                    // A current selection makes vertical moves land on the program near the
                    // present. Its time is getTimeFrom(getXPositionStart() + width/3): at 2224
                    // ms/px, a 300 px column, 2 px margins and a 1920 px view, now − 30 min plus
                    // (304 + 640) × 2224 ms ≈ now + 5 minutes.
                    if(selectedEvent.isCurrent() && (direction == EPG.SCROLL_DIRECTION_DOWN || direction ==  IRecyclerView.SCROLL_DIRECTION_UP)){
                        int curPos = getProgramPosition(channelPosition, getTimeFrom(getXPositionStart() + getWidth() / 3));
                        return epgData.getEvent(channelPosition, curPos);
                    }
                    else {
                        return epgEvent;
                    }
                }
            }

            // If nothing is found, retry further along the scroll direction
            if (tries > 0) {
                tries--;

                if (direction == EPG.SCROLL_DIRECTION_RIGHT) {
                    return getProgramAtTime(channelPosition, time + 30 * 60 * 1000, tries, direction);
                } else if (direction == EPG.SCROLL_DIRECTION_LEFT) {
                    return getProgramAtTime(channelPosition, time - 30 * 60 * 1000, tries, direction);
                } else if (direction == EPG.SCROLL_DIRECTION_DOWN) {
                    // For a current selection the retry looks one row further at the near-now time
                    // and makes no further retries.
                    if(selectedEvent.isCurrent()){
                        int curPos = getProgramPosition(channelPosition + 1, getTimeFrom(getXPositionStart() + getWidth() / 3));
                        return epgData.getEvent(channelPosition + 1, curPos);
                    } else {
                        return getProgramAtTime(channelPosition + 1, time, tries, direction);
                    }
                } else {
                    // Moving up from a current program retries with System.currentTimeMillis() in
                    // place of time.
                    if(direction == IRecyclerView.SCROLL_DIRECTION_UP && selectedEvent.isCurrent()){
                        return getProgramAtTime(channelPosition - 1, System.currentTimeMillis(), tries, direction);
                    } else {
                        return getProgramAtTime(channelPosition - 1, time, tries, direction);
                    }
                }
            }
        }

        return null;
    }

    /**
     * −1 for a null event or a NumberFormatException from getStart.
     */
    private long getEventStartTime(EPGEvent event) {
        try {
            return event != null ? event.getStart() : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private long getEventEndTime(EPGEvent event) {
        try {
            return event != null ? event.getEnd() : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Turns taps into listener callbacks and drags or flings into scrolling on one axis, picked
     * from the angle between the gesture's first and latest points.
     */
    private class OnGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Resolves the tapped content row, then tests the Go Live button, the channel column and
         * the program area in that order; nothing is reported without a listener or channels.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent me) {
            if (epgData == null) return true;

            int x = (int)me.getX(), y = (int)me.getY();
            int scrollX = getScrollX() + x, scrollY = getScrollY() + y;

            if (epgData == null) return true;
            int channelPosition = getChannelPosition(scrollY);

            if (channelPosition != -1 && mClickListener != null) {
                // Only the active button, shown when now is off-screen, triggers
                // onResetButtonClicked; taps on the inactive one are ignored.
                if (calculateGoLiveButtonHitArea().contains(scrollX, scrollY)) {
                    if (goLiveActive) {
                        mClickListener.onResetButtonClicked();
                    }
                } else if (calculateChannelsHitArea().contains(x, y)) {
                    mClickListener.onChannelClicked(channelPosition, epgData.getChannel(channelPosition));
                } else if (calculateProgramsHitArea().contains(x, y)) {
                    // Converts the tap to time by treating the part of x past the channel column
                    // as program-area offset, then finds the program at that time on the row.
                    int programPosition = getProgramPosition(channelPosition, getTimeFrom(getScrollX() + x - calculateProgramsHitArea().left));

                    if (programPosition != -1) {
                        mClickListener.onEventClicked(channelPosition, programPosition, epgData.getEvent(channelPosition, programPosition));
                    }
                }
            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int dx = (int) distanceX;
            int dy = (int) distanceY;
            int oldX = getScrollX();
            int oldY = getScrollY();

            // Each delta is trimmed so the new position stays within 0 and the max limits;
            // dragging past an edge stops at it.
            if (oldX + dx < 0) dx = 0 - oldX;
            if (oldY + dy < 0) dy = 0 - oldY;
            if (oldX + dx > mMaxHorizontalScroll) dx = mMaxHorizontalScroll - oldX;
            if (oldY + dy > mMaxVerticalScroll) dy = mMaxVerticalScroll - oldY;

            // Direction comes from the whole gesture, start to current point, so a drag keeps one
            // axis until its overall angle changes.
            Direction direction = getDirection(e1.getX(), e1.getY(), e2.getX(), e2.getY());
            switch (direction) {
                case up:
                    scrollBy(0, dy);
                    break;
                case down:
                    // A downward drag at the top of the list lets the parent intercept touches
                    // again.
                    if(getScrollY() <= 0){
                        EPGView.getEPGView(EPGView.this).getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    scrollBy(0, dy);
                    return true;
                case left:
                case right:
                    // A sideways drag at the top of the list stops the parent from intercepting,
                    // keeping the gesture here.
                    if(getScrollY() <= 0){
                        EPGView.getEPGView(EPGView.this).getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    scrollBy(dx, 0);
                    break;
            }

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocities are negated because content scrolls opposite to the finger; the other
            // axis gets zero velocity and both stay within the scroll limits.
            final Direction direction = getDirection(e1.getX(), e1.getY(), e2.getX(), e2.getY());

            switch (direction) {
                case up:
                case down:
                    mScroller.fling(getScrollX(), getScrollY(), 0, -(int)velocityY, 0, mMaxHorizontalScroll, 0, mMaxVerticalScroll);
                    break;
                case left:
                case right:
                    mScroller.fling(getScrollX(), getScrollY(), -(int)velocityX, 0, 0, mMaxHorizontalScroll, 0, mMaxVerticalScroll);
                    break;
            }

            // Starts the onDraw loop that steps the fling.
            redraw();
            return true;
        }

        /**
         * Stops any running fling or animated scroll as soon as a finger touches down; returning
         * true keeps the detector tracking the gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            boolean resState = true;
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
            
            return resState;
        }

        private Direction getDirection(float x1, float y1, float x2, float y2) {
            double angle = getAngle(x1, y1, x2, y2);
            return Direction.get(angle);
        }

        /**
         * Maths angle of the movement with y pointing up, in [0, 360); adding π radians and then
         * 180° cancel out modulo 360. A rightward drag gives 0° and an upward drag (screen y
         * decreasing) gives 90°.
         */
        private double getAngle(float x1, float y1, float x2, float y2) {
            double rad = Math.atan2(y1 - y2, x2 - x1) + Math.PI;
            return (rad * 180 / Math.PI + 180) % 360;
        }
    }

    private enum Direction {
        up,
        down,
        left,
        right;

        /**
         * 90° sectors centred on each axis: up [45, 135), right [0, 45) and [315, 360), down [225,
         * 315), and left the remaining [135, 225).
         */
        public static Direction get(double angle) {
            if (inRange(angle, 45, 135)) {
                return up;
            } else if (inRange(angle, 0, 45) || inRange(angle, 315, 360)) {
                return right;
            } else if (inRange(angle, 225, 315)) {
                return down;
            } else {
                return left;
            }

        }

        private static boolean inRange(double angle, float init, float end) {
            return (angle >= init) && (angle < end);
        }
    }

    public void setEPGClickListener(EPGClickListener listener) { mClickListener = listener; }

    /**
     * Takes event (0, 0) as selectedEvent without flagging or scrolling to it;
     * recalculateAndRedraw then selects and draws. Must precede key handling, which dereferences
     * selectedEvent.
     */
    public void setEPGData(EPGDatas data) {
        epgData = data;
        selectedEvent = epgData.getEvent(0,0);
    }

    /**
     * Rebuilds scale, origin and scroll limits, then selects event or, when null, the program near
     * now on row 0, falling back to row 1; without data nothing happens.
     */
    public void recalculateAndRedraw(EPGEvent event, boolean smoothScroll) {
        if(epgData != null && epgData.hasData()) {
            resetBoundaries();
            calculateMaxVerticalScroll();
            calculateMaxHorizontalScroll();
            if (event != null) {
                selectEvent(event, smoothScroll);
            } else {
                // The near-now time is getXPositionStart() plus a third of the width, as traced in
                // getProgramAtTime.
                if (epgData.getEvent(0, getProgramPosition(0, getTimeFrom(getXPositionStart() + getWidth() / 3))) != null) {
                    selectEvent(epgData.getEvent(0, getProgramPosition(0, getTimeFrom(getXPositionStart() + getWidth() / 3))), smoothScroll);
                } else if (epgData.getEvent(1, getProgramPosition(1, getTimeFrom(getXPositionStart() + getWidth() / 3))) != null) {
                    selectEvent(epgData.getEvent(1, getProgramPosition(1, getTimeFrom(getXPositionStart() + getWidth() / 3))), smoothScroll);
                }
            }
        }
    }

    /**
     * Like recalculateAndRedraw with null, but stays on the selected program's row when there is
     * one; rows 0 and 1 are tried only without a selection.
     */
    public void goLive(boolean smoothScroll) {
        if(epgData != null && epgData.hasData()) {
            resetBoundaries();
            calculateMaxVerticalScroll();
            calculateMaxHorizontalScroll();
            if(selectedEvent != null){
                if(epgData.getEvent(selectedEvent.getChannel().getChannelID(), getProgramPosition(selectedEvent.getChannel().getChannelID(), getTimeFrom(getXPositionStart() + getWidth() / 3))) != null){
                    selectEvent(epgData.getEvent(selectedEvent.getChannel().getChannelID(), getProgramPosition(selectedEvent.getChannel().getChannelID(), getTimeFrom(getXPositionStart() + getWidth() / 3))), smoothScroll);
                }
            } else if (epgData.getEvent(0, getProgramPosition(0, getTimeFrom(getXPositionStart() + getWidth() / 3))) != null) {
                selectEvent(epgData.getEvent(0, getProgramPosition(0, getTimeFrom(getXPositionStart() + getWidth() / 3))), smoothScroll);
            } else if (epgData.getEvent(1, getProgramPosition(1, getTimeFrom(getXPositionStart() + getWidth() / 3))) != null) {
                selectEvent(epgData.getEvent(1, getProgramPosition(1, getTimeFrom(getXPositionStart() + getWidth() / 3))), smoothScroll);
            }
        }
    }

    /**
     * invalidate schedules onDraw, which also advances the scroller; requestLayout runs the empty
     * onLayout.
     */
    public void redraw() {
        invalidate();
        requestLayout();
    }

    /**
     * Logos are loaded again on each row's next draw; pending Glide targets are kept.
     */
    public void clearEPGImageCache() {
        mChannelImageCache.clear();
    }

    /**
     * Cancels a still-running loadProgramImage task, then shows the title and "start - end" short
     * times; currentEventTimeTextView must be set whenever currentEventTextView is.
     */
    @SuppressLint("SetTextI18n")
    private void loadProgramDetails(EPGEvent event) {
        if (loadProgramImage != null && loadProgramImage.getStatus() != AsyncTask.Status.FINISHED){
            loadProgramImage.cancel(true);
        }
        if (currentEventTextView != null) {
            currentEventTextView.setText(event.getTitle());
            currentEventTimeTextView.setText(EPGUtil.getShortTime(event.getStart()) + " - " + EPGUtil.getShortTime(event.getEnd()));
        }
    }

    /**
     * event must be non-null. The previous event's flag is cleared so only one event draws as
     * selected.
     */
    public void selectEvent(EPGEvent event, boolean smoothScroll) {
        // Deselect the currently selected
        if(selectedEvent != null) selectedEvent.selected = false;
        event.selected = true;
        selectedEvent = event;
        // The scroll starts before redraw, so the first redrawn frame already steps it.
        optimizeVisibility(event, smoothScroll);
        loadProgramDetails(event);
        redraw();
    }

    /**
     * Computes scroll deltas that bring the event's row and its end, or else its start, into view
     * and hands them to mScroller; the view moves when onDraw next runs. Rows are placed from the
     * channel ID without the leading margin getTopFrom adds.
     */
    public void optimizeVisibility(EPGEvent event, boolean smoothScroll) {
        int newScrollX = 0;
        int newScrollY = 0;

        int top = getScrollY(), bottom = top + getHeight();

        // Make vertical visibility optimizations:
        int channelPosition = event.getChannel().getChannelID();
        top = mTimeBarHeight + channelPosition * (mChannelLayoutHeight + mChannelLayoutMargin);
        bottom = top + mChannelLayoutHeight;

        if (top < getScrollY()) {
            // Row above the top: scroll up so it sits the bar's height lower, clear of the pinned
            // time bar; row top 300 with scrollY 600 and bar 80 gives −380.
            newScrollY = top - getScrollY() - mTimeBarHeight;
        } else if (bottom > (getScrollY() + getHeight())) {
            // Row below the bottom: scroll just enough to align its bottom with the view bottom.
            newScrollY = bottom - (getScrollY() + getHeight());
        }
        
        // Move on to horizontal scroll: scroll right if the event ends past the visible area
        mTimeLowerBoundary = getTimeFrom(getScrollX());
        // This window uses the program area width, which excludes the channel column, padding and
        // margin.
        mTimeUpperBoundary = getTimeFrom(getScrollX() + getProgramAreaWidth());

        if (event.getEnd() > mTimeUpperBoundary) {
            // Scrolls right so the end sits mMargin inside the right edge; the long division
            // truncates before Math.round, so an end 300,000 ms past the edge at 2224 ms/px gives
            // 500,000 / 2224 = 224 px. Programs longer than 108, 120 or 198 minutes then subtract
            // 500, 700 or 1000 px.
            newScrollX = Math.round((mTimeUpperBoundary - event.getEnd() - mMargin) * -1 / mMillisPerPixel);
            if (event.getEnd() - event.getStart() > 11880000L) {
                newScrollX -= 1000;
            } else if (event.getEnd() - event.getStart() > 7200000L) {
                newScrollX -= 700;
            } else if (event.getEnd() - event.getStart() > 6480000L) {
                newScrollX -= 500;
            }
        }

        // Recalculate mTimeUpperBoundary and mTimeLowerBoundary
        mTimeLowerBoundary = getTimeFrom(getScrollX());
        // The start test below uses the full view width for the upper bound.
        mTimeUpperBoundary = getTimeFrom(getScrollX()+ getWidth());

        // reset scroll if the event beginning is out of view
        if(event.getStart() < mTimeLowerBoundary) {
            // Uses selectedEvent, not event, so callers must pass the selected event, as
            // selectEvent and onKeyUp do. If this applies, it replaces any right scroll computed
            // above.
            newScrollX = Math.round((selectedEvent.getStart() - mTimeLowerBoundary - mMargin) / mMillisPerPixel);
        }

        // Perform the scroll:
        if (newScrollX != 0 || newScrollY != 0) {
            // Deltas are relative to the current scroll; a start 600,000 ms before the left edge
            // gives (−600,000 − 200,000) / 2224 = −359 px. A zero duration still goes through
            // onDraw, where computeScrollOffset reports the final position once.
            int mDuration = smoothScroll ? 600 : 0;
            mScroller.startScroll(getScrollX(), getScrollY(), newScrollX, newScrollY, mDuration);

        }
    }

    /**
     * Channel column plus padding and margin, used only to size the program area.
     */
    private int getChannelAreaWidth() {
        return mChannelLayoutWidth + mChannelLayoutPadding + mChannelLayoutMargin;
    }

    private int getProgramAreaWidth() {
        return getWidth() - getChannelAreaWidth();
    }

    /**
     * With the guard true, onKeyUp sends no further data requests.
     */
    public void setEPGRequested(boolean epgRequested) {
        isEPGRequested = epgRequested;
    }

    /**
     * Sends newDataRequested with a comma-terminated list of original channel IDs and a target
     * time; mClickListener must be non-null. Down asks only when the next row has no program near
     * the visible midpoint, covering rows from the event's row to the last visible one; left and
     * right ask for all visible rows, 13 hours before the selected start or after its end.
     */
    private void checkIfpagingRequired(EPGEvent event, int direction) {
        if(direction == EPG.SCROLL_DIRECTION_DOWN){
            if(selectedEvent.getChannel().getNextChannel() != null){
                long position = (long)((Math.max(mTimeLowerBoundary, selectedEvent.getStart()) + Math.min(mTimeUpperBoundary, selectedEvent.getEnd())) / 2);
                EPGEvent result = getProgramAtTime(selectedEvent.getChannel().getNextChannel().getChannelID(), position, 2, direction);
                if(result == null){
                    String channelIDs = "";
                    for(int i=event.getChannel().getChannelID(); i <= getLastVisibleChannelPosition();i++){
                        if(epgData.getChannel(i) != null)
                            channelIDs = channelIDs + epgData.getChannel(i).getChannelOriginalID() + ",";
                    }
                    // Set before the listener call, so keys pressed while the request runs send
                    // nothing more.
                    isEPGRequested = true;
                    mClickListener.newDataRequested(channelIDs, position, event.getChannel());
                }
            }
        } else if(direction == EPG.SCROLL_DIRECTION_LEFT){
            String channelIDs = "";
            for (int i= getFirstVisibleChannelPosition(); i<=getLastVisibleChannelPosition();i++){
                if(epgData.getChannel(i) != null)
                    channelIDs = channelIDs + epgData.getChannel(i).getChannelOriginalID()+ ",";
            }
            isEPGRequested = true;
            mClickListener.newDataRequested(channelIDs, selectedEvent.getStart() - EPGView.HOURS_IN_VIEWPORT_MILLIS_EPG, selectedEvent.getChannel());
        } else if(direction == EPG.SCROLL_DIRECTION_RIGHT){
            String channelIDs = "";
            for (int i= getFirstVisibleChannelPosition(); i<=getLastVisibleChannelPosition();i++){
                if(epgData.getChannel(i) != null)
                    channelIDs = channelIDs + epgData.getChannel(i).getChannelOriginalID() + ",";
            }
            isEPGRequested = true;
            mClickListener.newDataRequested(channelIDs, selectedEvent.getEnd() + EPGView.HOURS_IN_VIEWPORT_MILLIS_EPG, selectedEvent.getChannel());
        }
    }
            
    public void setCurrentEventTextView(TextView view) {
        currentEventTextView = view;
    }

    public void setCurrentEventTimeTextView(TextView view) {
        currentEventTimeTextView = view;
    }

    /**
     * Inclusive on both ends against the DateHelper clock; a null program yields −1 for both times
     * and so is never current.
     */
    public boolean isCurrent(EPGEvent program) {
        long currentMillis = getCurrentTimeInMillis();

        return (currentMillis >= getEventStartTime(program) && currentMillis <= getEventEndTime(program));
    }

    /**
     * A null program yields start −1, so it is never future.
     */
    public boolean isFutureProgram(EPGEvent program) {
        long currentMillis = getCurrentTimeInMillis();

        return (currentMillis < getEventStartTime(program));
    }

    /**
     * False only for a "special" marker type whose value is not "playable" (case-insensitive) and
     * that is not current; null programs, other marker types and a NullPointerException from
     * missing marker fields all count as playable.
     */
    public boolean isPlayableEvent(EPGEvent program) {
        if(program == null)
            return true;
        try {
            if(program.getMarkerType().equalsIgnoreCase("special")) {
                return program.getMarkerValue().equalsIgnoreCase("playable") || isCurrent(program);
            }
        }catch (NullPointerException ex){
            return true;
        }
        return true;
    }
}

/*
 * Paints a scrollable TV guide grid by hand: channel logos down the left, programme cells along a
 * time axis, a half-hour time bar on top and a vertical now-line with a "Now Live" head. Time maps
 * to x through mTimeOffset (now minus three days) and mMillisPerPixel, and rows map to y through a
 * fixed row height plus margin. onDraw recomputes the visible time window from the scroll
 * position, and the draw helpers and key handlers read that shared window. setEPGData merges each
 * page of data into the held EPGDatas and relinks events; recalculateAndRedraw or goLive then
 * rebuild scale, scroll limits and the initial selection. Key presses handled in onKeyUp move
 * selectedEvent between cells or through a channel selection mode tracked by selected_channel_Id,
 * scroll through the Scroller and report to EPGClickListener, while touches go through a
 * GestureDetector.
 */
package com.dratatix.tvapp.ui.fragment.tvguide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.fragment.tvguide.domain.EPGChannels;
import com.dratatix.tvapp.ui.fragment.tvguide.domain.EPGDatas;
import com.dratatix.tvapp.ui.fragment.tvguide.domain.EPGEvent;
import com.dratatix.tvapp.ui.fragment.tvguide.domain.EPGState;
import com.dratatix.tvapp.ui.fragment.tvguide.misc.EPGDataImplCustom;
import com.dratatix.tvapp.ui.fragment.tvguide.misc.EPGUtil;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.MediaCatalog.MediaCatalogManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.LocalDateTime;

public class EPG extends ViewGroup {

    /**
     * Width of the program area in time: calculateMillisPerPixel divides these two hours by the
     * display width minus the channel column, and calculateMaxHorizontalScroll subtracts them so
     * the last scroll position still shows a full viewport.
     */
    public final static int HOURS_IN_VIEWPORT_MILLIS = 2 * 60 * 60 * 1000;
    public final static int TIME_LABEL_SPACING_MILLIS = 30 * 60 * 1000;
    /**
     * Span before now that becomes the left edge of the timeline in calculatedBaseLine; together
     * with DAYS_FORWARD_MILLIS it fixes the scrollable width. Each is 259,200,000 ms, which fits
     * in an int.
     */
    public static final int DAYS_BACK_MILLIS = 3 * 24 * 60 * 60 * 1000;
    public static final int DAYS_FORWARD_MILLIS = 3 * 24 * 60 * 60 * 1000;
    /**
     * Extra milliseconds optimizeVisibility adds beyond an event's edge when it scrolls that edge
     * into view, so the cell does not end flush against the border.
     */
    private static final long mMargin = 200000;
    /**
     * Horizontal shift added to the title of a selected event in drawEvent; at zero, selected and
     * unselected titles start at the same x.
     */
    private static final int eventLeftvalue = 0;
    /**
     * Direction codes passed to getProgramAtTime and checkIfpagingRequired; they decide whether a
     * miss retries later or earlier in time, or on the next or previous row.
     */
    public static int SCROLL_DIRECTION_RIGHT = 1;
    public static int SCROLL_DIRECTION_LEFT = 0;
    public static int SCROLL_DIRECTION_DOWN = 2;
    public static int SCROLL_DIRECTION_UP = 3;
    /**
     * Display width in pixels, set by each new guide view.
     */
    public static float screenWidth;
    /**
     * Rectangles reused on every frame so onDraw allocates nothing; helpers overwrite them in
     * turn, so a helper may rely on a value another helper left only where the draw order fixes
     * it.
     */
    private final Rect mDrawingRect;
    private final Rect mMeasuringRect;
    private final Rect mClipRect;
    private final Paint mPaint;
    private final GestureDetector mGestureDetector;
    private final Scroller mScroller;
    private final int default_poster;
    /**
     * Decoded channel logos keyed by absolute image URL; the Glide callback in drawChannelItem
     * fills it and later draws read from it.
     */
    private final Map<String, Bitmap> mChannelImageCache;
    /**
     * Glide targets for logo loads still in flight, keyed by URL; an entry blocks a second load of
     * the same logo and is removed once the bitmap arrives.
     */
    private final Map<String, SimpleTarget> mChannelImageTargetCache;
    private final int channel_image_top_padding;
    private final int channel_image_bottom_padding;
    private final int channel_image_left_padding;
    private final int channel_image_right_padding;
    private final int channel_image_left_margin;
    private final int channel_image_right_margin;
    private final int epg_time_line_top_margin;
    private final int epg_time_line_top_header_margin;
    private final int epg_time_go_live_top_margin;
    private final int epg_time_go_live_bottom_margin;
    private final int channel_image_background_left_margin;
    private final int channel_image_background_right_margin;
    private final int channel_image_background_selection_left_margin;
    private final int channel_image_background_selection_right_margin;
    private final int channel_image_background_selection_top_margin;
    private final int channel_image_background_selection_bottom_margin;
    private float channel_image_selected_border_width;
    private final int mChannelLayoutPadding;
    private final int mChannelLayoutHeight;
    private final int mChannelLayoutWidth;
    private final int mEventLayoutBackgroundFocused;
    private final int mEventLayoutTextSize;
    private final int mTimebarBackground_s;
    private final int mTimeBarTextSize;
    private final int mResetButtonSize;
    private final int mResetButtonMargin;
    private final int mTimeBarHeadHeight;
    private final int mTimeBarHeadWidth;
    private final int mTimeBarHeadTextSize;
    /**
     * Milliseconds represented by one horizontal pixel; it is an integer, so the truncation in
     * calculateMillisPerPixel carries into every time-to-x conversion.
     */
    private long mMillisPerPixel;
    /**
     * Row index to the vertical centre of that row as last drawn by drawChannelItem; the DPAD up
     * and down handlers read it for a scroll target, so only rows drawn at least once have an
     * entry.
     */
    private final Map<Object, Integer> channelMap = new HashMap<>();
    private final int mTransparentColor;
    /**
     * True while a next-page request made by DPAD down at the bottom is outstanding; DPAD down
     * sets it, setIsPagingLoading changes it, and while it is true no further next-page request is
     * sent.
     */
    public boolean isPagingLoading = false;
    /**
     * Last event linked in mergeEPGData; it is kept between channels and between calls, so linking
     * resumes from whatever event was handled last.
     */
    EPGEvent prevEvent;
    /**
     * Offset of the default time zone from UTC in milliseconds, taken once in the constructor
     * including any daylight saving in effect then.
     */
    int offset = 0;
    /**
     * Set when more guide data has been asked for; while true, onKeyUp skips
     * checkIfpagingRequired, and LEFT at the start of a row enters channel mode instead.
     * setEPGRequested changes it.
     */
    boolean isEPGRequested = false;
    /**
     * Whether DPAD down at the last row may request another page.
     */
    private boolean isPagingNext = true;
    private EPGDatas epgData = null;
    private Context mContext;
    /**
     * Epoch millisecond drawn at content x equal to two margins plus the channel column width;
     * getXFrom and getTimeFrom both measure from it.
     */
    private long mTimeOffset;
    /**
     * Visible time window, recomputed from the scroll position in onDraw, onKeyUp and
     * optimizeVisibility; the draw helpers and key handlers read whatever the last of those calls
     * stored.
     */
    private long mTimeLowerBoundary;
    private long mTimeUpperBoundary;
    /**
     * Scroll limits in pixels that clamp onScroll and onFling.
     */
    private int mMaxHorizontalScroll;
    private int mMaxVerticalScroll;
    // to keep track of the currently selected event
    private EPGEvent selectedEvent = null;
    /**
     * Channel border color
     */
    private int mChannelBorderColor;
    /**
     * Channel layout background color
     */
    private int mChannelLayoutBackground;
    /**
     * Timebar background color
     */
    private int mTimebarBackground;
    /**
     * Event border color
     */
    private int mEventBorderColor;
    /**
     * Event layout background color
     */
    private int mEventLayoutBackground;
    /**
     * Fill for events starting at or after the current time, chosen in drawEvent; it is also the
     * title colour of the selected event.
     */
    private int mEventLayoutBackgroundCurrent;
    /**
     * Event layout selected border color
     */
    private int mEventSelectedBorderColor;
    /**
     * Event layout text color
     */
    private int mEventLayoutTextColor;
    /**
     * Timebar height
     */
    private int mTimeBarHeight;
    /**
     * TimeLine color
     */
    private int mTimeBarLineColor;
    /**
     * TimeLine width
     */
    private int mTimeBarLineWidth;
    /**
     * Children margin
     */
    private int mChannelLayoutMargin;
    /**
     * Colour and size of the "Now Live" label drawn in the time line head.
     */
    private int mGoLiveTextColor;
    private int mGoLiveTextSize;
    private Typeface mTypeface;
    // paint for rectangle strokes
    private Paint strokePaint;
    private EPGClickListener mClickListener;
    private KeyClickStateListener keyClickStateListener;
    /**
     * DPAD center or enter fires onResetButtonClicked only when both flags are true, while a tap
     * on the reset hit area checks goLiveActive alone; recalculateAndRedraw clears both.
     */
    private boolean goLiveActive = false;
    private boolean goLiveShouldClick = false;
    /**
     * Media manager from the SDK singleton, used only to turn a channel's relative image URL into
     * an absolute one; drawChannelItem fetches it again when it is null.
     */
    private MediaCatalogManager mMediaManager;
    /**
     * Row of the highlighted channel while the selected event is in channel mode
     * (selectedEvent.selectedChannel); the code uses this one number both as row position and as
     * channel ID.
     */
    private int selected_channel_Id;
    /**
     * Kept equal to selected_channel_Id on each channel-mode move; recalculateAndRedraw resets
     * both to 0.
     */
    private int selected_channel_Id_Temp;

    public EPG(Context context) {
        this(context, null);
    }

    public EPG(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EPG(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // ViewGroup marks itself as not drawing by default, which would skip onDraw; every pixel
        // of the guide is painted there, so the flag must be cleared.
        setWillNotDraw(false);

        Calendar mCalendar = Calendar.getInstance();
        TimeZone mTimeZone = mCalendar.getTimeZone();
        offset = mTimeZone.getOffset(System.currentTimeMillis());

        // Sets scale, origin and window once at construction; recalculateAndRedraw and goLive call
        // it again with the view's current size and loaded dimensions.
        resetBoundaries();
        mDrawingRect = new Rect();

        // reusable rectangle for clipping
        mClipRect = new Rect();

        // reusable rectangle for event arrangement
        mMeasuringRect = new Rect();

        // setup the paint for painting text (channel name and title)
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // setup the paint for rectangle stroke
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        // Thin border used for event cells; drawEvent sets it again for every cell and
        // drawChannelItem changes width and colour for channel borders, so each user sets it
        // before drawing.
        strokePaint.setStrokeWidth((float) 1.0);

        // the gesture detector is used to detect scrolling and clicking
        mGestureDetector = new GestureDetector(context, new OnGestureListener());

        mChannelImageCache = Maps.newHashMap();
        mChannelImageTargetCache = Maps.newHashMap();

        // create a scroller and set a higher friction so that flinging stops sooner
        mScroller = new Scroller(context);
        mScroller.setFriction(0.2f);

        Resources resources = getResources();
        // A static field, so the most recently constructed guide sets the value seen by every
        // instance.
        screenWidth = resources.getDisplayMetrics().widthPixels;
        default_poster = R.drawable.default_poster;

        mMediaManager = OttSDK.getInstance().getMediaManager();
        channel_image_top_padding = resources.getInteger(R.integer.channel_image_top_padding);
        channel_image_bottom_padding = resources.getInteger(R.integer.channel_image_bottom_padding);
        channel_image_left_padding = resources.getInteger(R.integer.channel_image_left_padding);
        channel_image_right_padding = resources.getInteger(R.integer.channel_image_right_padding);
        channel_image_left_margin = resources.getInteger(R.integer.channel_image_left_margin);
        channel_image_right_margin = resources.getInteger(R.integer.channel_image_right_margin);

        channel_image_background_left_margin = resources.getInteger(R.integer.channel_image_background_left_margin);
        channel_image_background_right_margin = resources.getInteger(R.integer.channel_image_background_right_margin);

        channel_image_background_selection_left_margin = resources.getInteger(R.integer.channel_image_background_selection_left_margin);
        channel_image_background_selection_right_margin = resources.getInteger(R.integer.channel_image_background_selection_right_margin);

        channel_image_background_selection_top_margin = resources.getInteger(R.integer.channel_image_background_selection_top_margin);
        channel_image_background_selection_bottom_margin = resources.getInteger(R.integer.channel_image_background_selection_bottom_margin);

        try {

            // The border width is read as a raw float from the dimension resource; if reading it
            // throws, 5 is used instead.
            TypedValue outValue = new TypedValue();
            resources.getValue(R.dimen.channel_image_selected_border_width, outValue, true);
            channel_image_selected_border_width = outValue.getFloat();
        } catch (Exception e) {
            channel_image_selected_border_width = 5;
        }

        epg_time_line_top_margin = resources.getDimensionPixelSize(R.dimen.epg_time_line_top_margin);
        epg_time_go_live_top_margin = resources.getDimensionPixelSize(R.dimen.epg_time_go_live_top_margin);
        epg_time_line_top_header_margin = resources.getDimensionPixelSize(R.dimen.epg_time_line_top_header_margin);
        epg_time_go_live_bottom_margin = resources.getDimensionPixelSize(R.dimen.epg_time_go_live_bottom_margin);
        mChannelLayoutMargin = resources.getDimensionPixelSize(R.dimen.epg_channel_layout_margin);
        mChannelLayoutPadding = resources.getDimensionPixelSize(R.dimen.epg_channel_layout_padding);
        mChannelLayoutHeight = resources.getDimensionPixelSize(R.dimen.epg_channel_layout_height);
        mChannelLayoutWidth = resources.getDimensionPixelSize(R.dimen.epg_channel_layout_width);
        mTimeBarHeadHeight = resources.getDimensionPixelSize(R.dimen.epg_time_bar_head_height);
        mTimeBarHeadWidth = resources.getDimensionPixelSize(R.dimen.epg_time_bar_head_width);
        mTimeBarHeadTextSize = resources.getDimensionPixelSize(R.dimen.epg_time_bar_head_text_size);
        mChannelBorderColor = resources.getColor(R.color.tv_guide_tab_un_selected_color);
        mChannelLayoutBackground = resources.getColor(R.color.us_epg_channel_layout_background);
        mTimebarBackground_s = resources.getColor(R.color.fragment_background_color);
        mTimebarBackground = resources.getColor(R.color.us_transparent);
        mTransparentColor = resources.getColor(R.color.us_transparent);
        mEventBorderColor = resources.getColor(R.color.us_epg_event_layout_border);
        mEventLayoutBackground = resources.getColor(R.color.us_epg_event_layout_background);
        mEventLayoutBackgroundCurrent = resources.getColor(R.color.us_epg_event_layout_background_current);
        mEventLayoutBackgroundFocused = resources.getColor(R.color.us_epg_event_layout_background_selected);
        mEventSelectedBorderColor = resources.getColor(R.color.us_epg_event_layout_background_selected);
        mEventLayoutTextColor = resources.getColor(R.color.us_epg_event_layout_text);
        mEventLayoutTextSize = resources.getDimensionPixelSize(R.dimen.text_size_14);
        mTimeBarHeight = resources.getDimensionPixelSize(R.dimen.epg_time_bar_height);
        mTimeBarTextSize = resources.getDimensionPixelSize(R.dimen.text_size_12);
        mTimeBarLineWidth = resources.getDimensionPixelSize(R.dimen.epg_time_bar_line_width);
        mTimeBarLineColor = resources.getColor(R.color.us_epg_time_bar);
        mResetButtonSize = resources.getDimensionPixelSize(R.dimen.epg_reset_button_size);

        mResetButtonMargin = resources.getDimensionPixelSize(R.dimen.epg_reset_button_margin);
        mGoLiveTextColor = resources.getColor(R.color.tv_guide_tab_go_live_text_color);
        mGoLiveTextSize = resources.getDimensionPixelSize(R.dimen.epg_time_bar_go_live_text_size);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = mResetButtonSize;
        options.outHeight = mResetButtonSize;

        // Typeface loaded from the asset path named by a string resource and applied to event
        // titles in drawEvent.
        mTypeface = Typeface.createFromAsset(getContext().getAssets(),
                resources.getString(R.string.lato_regular));

    }

    public EPGDatas getEpgData() {
        return epgData;
    }

    public void setIsPagingNext(boolean val) {
        isPagingNext = val;
    }

    /**
     * Writes isPagingLoading despite the parameter name; after DPAD down has set the flag, no
     * further next-page request goes out until this sets it back to false.
     */
    public void setIsPagingLoading(boolean isPagingNext) {
        this.isPagingLoading = isPagingNext;
    }

    /**
     * Only the selected event is saved, wrapped with the superclass state in an EPGState.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        EPGState ySavedState = new EPGState(superState);
        ySavedState.setCurrentEvent(selectedEvent);
        return ySavedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any failure while restoring is swallowed, leaving selectedEvent as it was.
        try {
            if (!(state instanceof EPGState)) {
                super.onRestoreInstanceState(state);
                return;
            }
            EPGState ySavedState = (EPGState) state;
            super.onRestoreInstanceState(ySavedState.getSuperState());
            selectedEvent = ySavedState.getCurrentEvent();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns area for drawing channels
     */
    private int getChannelAreaWidth() {
        // Example: 240 px logos, 10 px padding and an 8 px margin give a 258 px column.
        return mChannelLayoutWidth + mChannelLayoutPadding + mChannelLayoutMargin;
    }

    /**
     * Returns area for drawing events
     */
    private int getProgramAreaWidth() {
        // optimizeVisibility uses this width to test whether an event ends past the right of the
        // program area.
        return getWidth() - getChannelAreaWidth();
    }

    /**
     * There are no child views; everything is painted in onDraw, so layout has nothing to place
     * and the requestLayout in redraw only triggers an empty pass.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // make sure we have adapter (we might be asked to draw even before layout, at that time we would be doomed to crash)
        if (epgData == null || !epgData.hasData()) return;

        // let's update visible boundaries so that we don't show stuff that is not needed
        mTimeLowerBoundary = getTimeFrom(getScrollX());
        // Both bounds use getTimeFrom, whose zero is the left edge of the program area on screen,
        // so the window covers getWidth() pixels of time from there; with 4285 ms per pixel and a
        // 1920 px view that is 8,227,200 ms.
        mTimeUpperBoundary = getTimeFrom(getScrollX() + getWidth());

        // rectangle that we are going to reuse
        Rect rectangle = mDrawingRect;
        // The viewport in content coordinates; each draw helper overwrites this rectangle for its
        // own shapes.
        rectangle.left = getScrollX();
        rectangle.top = getScrollY();
        rectangle.right = rectangle.left + getWidth();
        rectangle.bottom = rectangle.top + getHeight();

        // Order matters: channel column first, events clipped per row, then the timebar on top of
        // rows scrolled into its band, and the now-line last; drawTimeLine also reads
        // rectangle.bottom as drawTimebar left it.
        drawChannelListItems(canvas, rectangle);
        drawEvents(canvas, rectangle);
        drawTimebar(canvas, rectangle);
        drawTimeLine(canvas, rectangle);


        // it there are some leftover scroll event, let's do them
        if (mScroller.computeScrollOffset()) {
            // Advancing the Scroller here is what moves a startScroll or a fling forward; scrollTo
            // invalidates when the position changes, so each frame schedules the next until the
            // Scroller finishes.
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
        }


    }

    /**
     * This context is handed to EPGUtil.loadImageInto for logo loads, so it needs to be set before
     * the first draw with data.
     */
    public void setActivityContext(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Size is known now, so boundaries, scroll limits and the selection are rebuilt from the
        // real getWidth and getHeight.
        recalculateAndRedraw(selectedEvent, false);
    }

    /**
     * Handle click / scroll
     *
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every touch event goes to OnGestureListener below for taps, drags and flings.
        return mGestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning false without calling super keeps the framework's default key dispatch from
        // reaching onKeyUp, so the key handling in this class runs only when a caller invokes
        // onKeyUp directly.
        return false;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
        // Generic motion events such as joystick or wheel input are declined the same way.
        return false;
    }

    /**
     * Fills a strip one channel margin tall under the timebar with the transparent colour; it also
     * leaves rectangle.bottom at scrollY + mTimeBarHeight + mChannelLayoutMargin, which
     * drawTimeLine uses for the top of the now-line.
     */
    private void drawTimebarBottomStroke(Canvas canvas, Rect rectangle) {
        rectangle.left = getScrollX();
        rectangle.top = getScrollY() + mTimeBarHeight;
        rectangle.right = rectangle.left + getWidth();
        rectangle.bottom = rectangle.top + mChannelLayoutMargin;
        mPaint.setColor(mTransparentColor);
        canvas.drawRect(rectangle, mPaint);

    }


    /**
     * Draw timebar
     */
    private void drawTimebar(Canvas canvas, Rect rectangle) {
        // draw the timebar background
        rectangle.left = getScrollX();
        rectangle.top = getScrollY();
        rectangle.right = rectangle.left + getWidth();
        rectangle.bottom = rectangle.top + mTimeBarHeight;

        // make sure we are painting only the inside timebar area
        mClipRect.left = getScrollX();
        mClipRect.top = getScrollY();
        mClipRect.right = getScrollX() + getWidth();
        mClipRect.bottom = mClipRect.top + mTimeBarHeight;
        // save and restore bracket the clip so it does not limit the day indicator, the strip and
        // the layers drawn after the timebar.
        canvas.save();
        canvas.clipRect(mClipRect);

        // The bar itself uses mTimebarBackground_s; mTimebarBackground is kept for the corner
        // block over the channel column.
        mPaint.setColor(mTimebarBackground_s);
        canvas.drawRect(rectangle, mPaint);

        mPaint.setColor(mEventLayoutTextColor);
        mPaint.setTextSize(mTimeBarTextSize);

        // let's draw some time labels (that are displayed in single timebar cell), rounded to the nearest half hour
        for (int i = 0; i < 4; i++) {
            // Adding 15 minutes and then integer-dividing and multiplying by 30 minutes rounds to
            // the nearest half hour of epoch time: a lower bound of 10:07 gives 10:00, 10:20 gives
            // 10:30. The loop then adds 0 to 90 minutes for four labels.
            long time = (mTimeLowerBoundary + i * 30 * 60 * 1000 + 60 * 1000 * 15) / (30 * 60 * 1000) * 30 * 60 * 1000;
            String text = EPGUtil.getShortTime(time);
            // Each label's x comes from getXFrom of its time, and its baseline sits half the text
            // size below the bar's middle so the text looks vertically centred.
            canvas.drawText(
                    text,
                    getXFrom(time),
                    rectangle.top + ((rectangle.bottom - rectangle.top) / 2 + mTimeBarTextSize / 2),
                    mPaint);

        }
        canvas.restore();

        drawTimebarDayIndicator(canvas, rectangle);
        drawTimebarBottomStroke(canvas, rectangle);
    }

    /**
     * Paints a block over the channel column width plus two margins in mTimebarBackground, after
     * the labels, so it lies over any label that has scrolled into that corner; it leaves the
     * paint at text colour, timebar text size and left alignment.
     */
    private void drawTimebarDayIndicator(Canvas canvas, Rect rectangle) {
        rectangle.left = getScrollX();
        rectangle.top = getScrollY();
        rectangle.right = rectangle.left + mChannelLayoutWidth + mChannelLayoutMargin
                + mChannelLayoutMargin;
        rectangle.bottom = rectangle.top + mTimeBarHeight;
        mPaint.setColor(mTimebarBackground);
        canvas.drawRect(rectangle, mPaint);
        mPaint.setColor(mEventLayoutTextColor);
        mPaint.setTextSize(mTimeBarTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Draw currently playing time line
     */
    private void drawTimeLine(Canvas canvas, Rect rectangle) {
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTimeInMillis(System.currentTimeMillis());
        // Wall-clock time in epoch milliseconds, the same scale as event start and end.
        long now = currentDate.getTimeInMillis();

        // The now-line and its "Now Live" head are drawn only when now lies inside the visible
        // window.
        if (shouldDrawTimeLine(now)) {
            rectangle.left = getXFrom(now);
            // The top is derived from rectangle.bottom as left by drawTimebarBottomStroke, raised
            // by the head height, half the head text size and the top margin so the line reaches
            // up into the head; it then runs one view height down.
            rectangle.top = rectangle.bottom - mTimeBarHeadHeight - mTimeBarHeadTextSize / 2 - epg_time_line_top_margin;
            rectangle.right = rectangle.left + mTimeBarLineWidth;
            rectangle.bottom = rectangle.top + getHeight();
            mPaint.setColor(mTimeBarLineColor);
            canvas.drawRect(rectangle, mPaint);
            rectangle.left = getXFrom(now) + mTimeBarLineWidth;
            rectangle.top = mTimeBarHeight + getScrollY();
            rectangle.right = rectangle.left;
            rectangle.bottom = rectangle.top + getHeight();
            mPaint.setColor(mTimeBarLineColor);
            canvas.drawRect(rectangle, mPaint);
            // The head box is filled with mPaint still holding mTimeBarLineColor, because
            // drawTimeLineHead draws its rectangle before changing the colour.
            drawTimeLineHead(canvas, rectangle, now);
        } else {
            rectangle.left = getScrollX();
            rectangle.top = getScrollY();
            rectangle.right = rectangle.left + mChannelLayoutWidth;
            rectangle.bottom = rectangle.top + mTimeBarHeight;
            rectangle.left = getScrollX() + mChannelLayoutWidth;
            rectangle.top = mTimeBarHeight + getScrollY();
            rectangle.right = rectangle.left;
            rectangle.bottom = rectangle.top + getHeight();
            mPaint.setColor(mTimeBarLineColor);
            canvas.drawRect(rectangle, mPaint);
        }
    }

    /**
     * Draw time line head rect // Go Live BUTTON
     */
    private void drawTimeLineHead(Canvas canvas, Rect rectangle, long now) {

        // The head is centred on the now x, then narrowed by fixed pixel amounts and the go-live
        // margin; its bottom sits inside the timebar, the go-live bottom margin above the bar's
        // lower edge.
        rectangle.left = getXFrom(now) - mTimeBarHeadWidth / 2 + 30 + epg_time_go_live_top_margin;
        rectangle.bottom = (getScrollY() + mTimeBarHeight - epg_time_go_live_bottom_margin);
        rectangle.top = rectangle.bottom - mTimeBarHeadHeight - mTimeBarHeadTextSize / 2 - epg_time_line_top_header_margin;
        rectangle.right = rectangle.left + mTimeBarHeadWidth - 50 - epg_time_go_live_top_margin;

        canvas.drawRect(rectangle.left, rectangle.top, rectangle.right, rectangle.bottom, mPaint);

        mPaint.setColor(mGoLiveTextColor);
        mPaint.setTextSize(mGoLiveTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The label is centred on the box middle with CENTER alignment; alignment goes back to
        // LEFT afterwards because the other helpers draw their text left-aligned.
        String shortTime = "Now Live";
        canvas.drawText(
                shortTime,
                rectangle.left + (rectangle.right - rectangle.left) / 2,
                rectangle.top + ((rectangle.bottom - rectangle.top) / 2 + mTimeBarHeadTextSize / 2),
                mPaint);


        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Draw events
     */
    private void drawEvents(Canvas canvas, Rect rectangle) {
        // Only rows from the first to the last visible position are drawn.
        int firstVisibleChannelPosition = getFirstVisibleChannelPosition();
        int lastVisibleChannelPosition = getLastVisibleChannelPosition();

        for (int i = firstVisibleChannelPosition; i <= lastVisibleChannelPosition; i++) {
            // The clip starts right of the channel column and logo margin, so cells scrolled left
            // of it stay hidden behind the column; vertically it spans one row plus two margins in
            // content coordinates.
            mClipRect.left = getScrollX() + mChannelLayoutWidth + mChannelLayoutMargin + channel_image_right_margin;
            mClipRect.right = getScrollX() + getWidth();
            mClipRect.top = i * (mChannelLayoutHeight + mChannelLayoutMargin) + mTimeBarHeight;
            mClipRect.bottom = mClipRect.top + mChannelLayoutHeight + mChannelLayoutMargin + mChannelLayoutMargin;

            // make sure we are painting only the proper event area, saves painting and looks awesome
            canvas.save();
            canvas.clipRect(mClipRect);

            // draw events in the single row
            boolean eventFound = false;
            // The early break relies on each row's events being ordered by time, which
            // mergeEPGData arranges by sorting them; once a visible event is followed by an
            // invisible one, no later event is checked.
            for (EPGEvent event : epgData.getEvents(i)) {

                // check if the event should be visible (at least parts of it)
                if (isEventVisible(event.getStart(), event.getEnd())) {
                    eventFound = true;
                    drawEvent(canvas, i, event, rectangle);
                } else {
                    // if we have previous event visible and now we are "not visible" then we can stop because there are no more events we have to worry about
                    if (eventFound) {
                        break;
                    }
                }
            }

            canvas.restore();
        }
    }

    /**
     * Draw single event
     */
    @SuppressLint("InflateParams")
    private void drawEvent(Canvas canvas, int position, EPGEvent event, Rect rectangle) {


        setEventDrawingRectangle(position, event.getStart(), event.getEnd(), rectangle);
        // Fill choice: selected cells use the focused colour; otherwise events starting at or
        // after now use mEventLayoutBackgroundCurrent and earlier ones mEventLayoutBackground. The
        // border is 1 px in every case.
        if (event.isSelected()) {

            mPaint.setColor(mEventLayoutBackgroundFocused);
            strokePaint.setStrokeWidth((float) 1.0);
            strokePaint.setColor(mEventSelectedBorderColor);

        } else {
            if (event.getStart() >= System.currentTimeMillis()) {
                mPaint.setColor(mEventLayoutBackgroundCurrent);
                strokePaint.setColor(mEventBorderColor);
                strokePaint.setStrokeWidth((float) 1.0);


            } else {

                mPaint.setColor(mEventLayoutBackground);
                strokePaint.setColor(mEventBorderColor);
                strokePaint.setStrokeWidth((float) 1.0);
            }


        }

        // The border is drawn first and the fill is then painted over the same rectangle.
        canvas.drawRect(rectangle, strokePaint);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rectangle, mPaint);


        // The text box moves its left by the padding plus 16 px and its right by the padding, so
        // the usable width is the cell width minus 16: a 300 px cell leaves 284 px.
        rectangle.left += mChannelLayoutPadding + 16;
        rectangle.right += mChannelLayoutPadding;
        if (event.isSelected()) {
            mPaint.setColor(mEventLayoutBackgroundCurrent);
        } else {
            mPaint.setColor(mEventLayoutTextColor);
        }
        mPaint.setTextSize(mEventLayoutTextSize);
        mPaint.setTypeface(mTypeface);


        // The baseline goes to the cell middle plus half the measured title height, which centres
        // the title vertically.
        mPaint.getTextBounds(event.getTitle(), 0, event.getTitle().length(), mMeasuringRect);
        rectangle.top += (rectangle.bottom - rectangle.top) / 2 + mMeasuringRect.height() / 2;
        // cut the title to the width of the event cell
        String epgTitle = event.getTitle();
        // breakText counts how many characters fit, and the title is cut there without an
        // ellipsis; at about 12 px per character a 284 px box keeps 23 characters.
        int toChars = mPaint.breakText(epgTitle, true, (rectangle.right - rectangle.left), null);
        String fitTitle = epgTitle.substring(0, toChars);
        if (event.isSelected()) {
            canvas.drawText(fitTitle, rectangle.left + eventLeftvalue, rectangle.top, mPaint);
        } else {
            canvas.drawText(fitTitle, rectangle.left, rectangle.top, mPaint);
        }
    }

    /**
     * Set event rectangle boundaries
     */
    private void setEventDrawingRectangle(int position, long start, long end, Rect rect) {
        // A cell spans start to end on the time axis, ending one margin short so neighbouring
        // events show a gap; its top comes from getTopFrom, as does the channel row.
        rect.left = getXFrom(start);
        rect.top = getTopFrom(position);
        rect.right = getXFrom(end) - mChannelLayoutMargin;
        rect.bottom = rect.top + mChannelLayoutHeight;
    }

    /**
     * Draw channels
     */
    private void drawChannelListItems(Canvas canvas, Rect rectangle) {
        // draw the channel background
        mMeasuringRect.left = getScrollX() + channel_image_background_left_margin;
        // The column background runs from just under the timebar down one view height, built in
        // mMeasuringRect so the viewport held in rectangle is not disturbed.
        mMeasuringRect.top = getScrollY() + mTimeBarHeight;
        // rectangle.left still holds getScrollX() from onDraw at this point, so the right edge
        // follows the scroll.
        mMeasuringRect.right = rectangle.left + mChannelLayoutWidth + channel_image_background_right_margin;
        mMeasuringRect.bottom = mMeasuringRect.top + getHeight();
        mPaint.setColor(mChannelLayoutBackground);
        canvas.drawRect(mMeasuringRect, mPaint);


        int firstVisibleChannelPosition = getFirstVisibleChannelPosition();
        int lastVisibleChannelPosition = getLastVisibleChannelPosition();


        for (int i = firstVisibleChannelPosition; i <= lastVisibleChannelPosition; i++) {
            drawChannelItem(canvas, i, rectangle);
        }
    }

    /**
     * Draw single channel item
     */
    private void drawChannelItem(Canvas canvas, int position, Rect rectangle) {
        // Row box in content coordinates; its left follows scrollX so the channel column stays
        // fixed while the grid scrolls horizontally.
        rectangle.left = getScrollX() + channel_image_left_margin;
        rectangle.top = getTopFrom(position);
        rectangle.right = rectangle.left + mChannelLayoutWidth;
        rectangle.bottom = rectangle.top + mChannelLayoutHeight + mChannelLayoutMargin;
        // The centre is recorded on every draw so the DPAD handlers can scroll relative to it.
        channelMap.put(position, rectangle.centerY());

        // Channel mode gives the row whose position equals selected_channel_Id a thicker border in
        // the selected colour; this reads selectedEvent, so a selection must exist whenever data
        // is drawn.
        if (selectedEvent.selectedChannel && selected_channel_Id == epgData.getChannel(position).getChannelID()) {
            strokePaint.setStrokeWidth((float) channel_image_selected_border_width);
            strokePaint.setColor(mEventSelectedBorderColor);
        } else {
            strokePaint.setStrokeWidth((float) 0.5);
            strokePaint.setColor(mChannelBorderColor);
        }
        if (mMediaManager == null) {
            mMediaManager = OttSDK.getInstance().getMediaManager();
        }

        // Logos are keyed by absolute URL, so channels sharing one image share one cache entry and
        // one load.
        String imageURL = mMediaManager.getImageAbsolutePath(epgData.getChannel(position).getImageURL());

        // With a cached bitmap the rectangle is shrunk to the fitted image area and the border is
        // drawn around the image; without one, only the border around the full row box is drawn.
        if (mChannelImageCache.containsKey(imageURL)) {
            Bitmap bitmap = mChannelImageCache.get(imageURL);
            rectangle = getDrawingRectForChannelImage(rectangle, bitmap);
            canvas.drawBitmap(bitmap, null, rectangle, null);
        } else {
            // Requested load size is square: the larger of half the row height and the column
            // width.
            int width = mChannelLayoutHeight / 2;
            int maxWidth = Math.max(width, mChannelLayoutWidth);
            // One pending target per URL prevents a second load while the first runs; the callback
            // caches the bitmap, redraws and drops the target, so later draws take the cached
            // branch.
            if (!mChannelImageTargetCache.containsKey(imageURL)) {
                mChannelImageTargetCache.put(imageURL, new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        mChannelImageCache.put(imageURL, resource);
                        redraw();
                        mChannelImageTargetCache.remove(imageURL);
                    }
                });
                EPGUtil.loadImageInto(mContext, imageURL, maxWidth, maxWidth, mChannelImageTargetCache.get(imageURL), default_poster);
            }
        }
        canvas.drawRect(rectangle, strokePaint);

    }

    /**
     * Shrinks the row box by padding and selection margins, then fits the bitmap keeping its
     * aspect ratio, trimming top and bottom for wide images and left and right for tall or square
     * ones.
     */
    private Rect getDrawingRectForChannelImage(Rect rectangle, Bitmap bitmap) {
        rectangle.left += mChannelLayoutPadding + channel_image_background_selection_left_margin;
        rectangle.top += mChannelLayoutPadding + channel_image_background_selection_top_margin;
        rectangle.right -= mChannelLayoutPadding + channel_image_background_selection_right_margin;
        rectangle.bottom -= mChannelLayoutPadding + channel_image_background_selection_bottom_margin;

        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        float imageProportion = (float) imageHeight / imageWidth;
        int outputWidth = rectangle.right - rectangle.left;
        int outputHeight = rectangle.bottom - rectangle.top;
        int topOffset = 0;
        int leftOffset = 0;
        if (imageWidth > imageHeight) {
            // Example: a 200x100 box and a 400x100 logo give proportion 0.25, a scaled height of
            // 50 and topOffset 25, so the logo is drawn 200x50 in the middle before the per-side
            // paddings are applied.
            topOffset = (int) ((outputHeight - outputWidth * imageProportion) / 2.0f);

            rectangle.top += channel_image_top_padding + topOffset;
            rectangle.bottom -= channel_image_bottom_padding + topOffset;

        } else if (imageWidth <= imageHeight) {
            // Example: a 200x100 box and a 100x200 logo give proportion 2, a scaled width of 50
            // and leftOffset 75; the left edge moves by leftOffset minus the left padding, the
            // right by leftOffset plus the right padding.
            leftOffset = (int) ((outputWidth - outputHeight / imageProportion) / 2.0f);

            rectangle.left += -channel_image_left_padding + leftOffset;
            rectangle.right -= channel_image_right_padding + leftOffset;

        }

        return rectangle;
    }

    private boolean shouldDrawTimeLine(long now) {
        // Half-open window: a now equal to the upper bound counts as outside.
        return now >= mTimeLowerBoundary && now < mTimeUpperBoundary;
    }

    private boolean isEventVisible(long start, long end) {
        // Visible if start or end lies in the window or the event spans it; with a window of 10:00
        // to 12:00 an event from 09:00 to 13:00 passes only the third test. Touching an edge
        // counts as visible.
        return (start >= mTimeLowerBoundary && start <= mTimeUpperBoundary)
                || (end >= mTimeLowerBoundary && end <= mTimeUpperBoundary)
                || (start <= mTimeLowerBoundary && end >= mTimeUpperBoundary);
    }

    private long calculatedBaseLine() {
        // Current time minus three days in the default zone, computed with Joda; it becomes
        // mTimeOffset, the time at the left of the scrollable content.
        return LocalDateTime.now().toDateTime().minusMillis(DAYS_BACK_MILLIS).getMillis();
    }

    private int getFirstVisibleChannelPosition() {
        // Example: scrollY 500, margin 10, timebar 60, row height 100 gives (500 − 10 − 60) / 110
        // = 3; negative results near the top are clamped to 0.
        int position = (getScrollY() - mChannelLayoutMargin - mTimeBarHeight) / (mChannelLayoutHeight + mChannelLayoutMargin);
        return position < 0 ? 0 : position;
    }

    private int getLastVisibleChannelPosition() {
        int scrollY = getScrollY();
        final int channelCount = epgData.getChannelCount();
        int bottom = scrollY + getHeight();
        // Example: scrollY 0, view height 600 and 20 channels give (600 + 60 − 10) / 110 = 5; 600
        // <= 500 fails, so 6 is returned and a partly visible row is drawn. With no channels the
        // cap yields −1 and the draw loops do not run.
        int position = (bottom + mTimeBarHeight - mChannelLayoutMargin) / (mChannelLayoutHeight + mChannelLayoutMargin);
        position = position > channelCount - 1 ? channelCount - 1 : position;

        return bottom <= position * mChannelLayoutHeight || position >= channelCount - 1 ? position : position + 1;
    }

    private void calculateMaxHorizontalScroll() {
        // Example: at 4285 ms per pixel, (518,400,000 − 7,200,000) / 4285 = 119,299 px; the
        // division is done in long and then cast to int.
        mMaxHorizontalScroll = (int) ((DAYS_BACK_MILLIS + DAYS_FORWARD_MILLIS - HOURS_IN_VIEWPORT_MILLIS) / mMillisPerPixel);
    }

    private void calculateMaxVerticalScroll() {
        int channels = epgData.getChannelCount();
        // Bottom of the last row in content coordinates, which is the full content height used for
        // the vertical limit.
        int height = getTopFrom(channels - 1) + mChannelLayoutHeight;
        // check if we don't have max scroll set, we might not have enough programs to fill the entire
        // screen, so we have to adjust (eg 2 programs on EPG you can't scroll in the vertical direction)
        mMaxVerticalScroll = height < getHeight() ? 0 : height - getHeight();
    }

    private int getXFrom(long time) {
        // Example: mTimeOffset + 4,285,000 ms at 4285 ms per pixel lands 1000 px right of the
        // channel column and its two margins; the division truncates, so times within one pixel
        // share an x.
        return (int) ((time - mTimeOffset) / mMillisPerPixel) + mChannelLayoutMargin + mChannelLayoutWidth + mChannelLayoutMargin;
    }

    private int getTopFrom(int i) {
        // Row i top is i strides plus one leading margin and the timebar: row 2 with stride 110,
        // margin 10 and bar 60 starts at 290.
        return i * (mChannelLayoutHeight + mChannelLayoutMargin) + mChannelLayoutMargin + mTimeBarHeight;
    }

    private long getTimeFrom(int position) {
        // Not the exact inverse of getXFrom, since it omits the channel column offset;
        // getTimeFrom(scrollX) is therefore the time drawn at the left edge of the program area on
        // screen.
        return (position * mMillisPerPixel + mTimeOffset);
    }

    private long calculateMillisPerPixel() {
        // Uses the display width, not the view width. Example: a 1920 px display and a 240 px
        // column, ignoring the margin, give 7,200,000 / 1680 = 4285 (4285.7 truncated).
        return HOURS_IN_VIEWPORT_MILLIS / (getResources().getDisplayMetrics().widthPixels -
                mChannelLayoutWidth - mChannelLayoutMargin);
    }

    private int getXPositionStart() {
        //default position to be an hour earlier than the present time
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTimeInMillis(System.currentTimeMillis());
        // Callers add getWidth()/3 and convert back with getTimeFrom to choose a "near now" event:
        // with a 1920 px view, 4285 ms per pixel, a 240 px column and zero margins that is now − 1
        // h + 880 × 4285 ms, about now + 2.8 minutes.
        long startMillis = currentDate.getTimeInMillis() - 3600000;
        return getXFrom(startMillis);
    }

    private void resetBoundaries() {
        // Each call recomputes the scale and moves mTimeOffset to the current time minus three
        // days, so content x positions shift as time passes between calls; the window is set as if
        // scrolled to 0.
        mMillisPerPixel = calculateMillisPerPixel();
        mTimeOffset = calculatedBaseLine();
        mTimeLowerBoundary = getTimeFrom(0);
        mTimeUpperBoundary = getTimeFrom(getWidth());
    }

    private Rect calculateChannelsHitArea() {
        // Hit area in view coordinates, not scroll-adjusted, and compared with the raw tap x and
        // y; its bottom is the smaller of the view height and the height of all rows. It shares
        // mMeasuringRect, so any later calculate call overwrites it.
        mMeasuringRect.top = mTimeBarHeight;
        int size = epgData.getChannelCount() * (mChannelLayoutHeight + mChannelLayoutMargin);
        mMeasuringRect.bottom = size >= getHeight() ? getHeight() : size;
        mMeasuringRect.left = 0;
        mMeasuringRect.right = mChannelLayoutWidth;
        return mMeasuringRect;
    }

    private Rect calculateProgramsHitArea() {
        // Same vertical span as the channel area, covering everything right of the logo column.
        mMeasuringRect.top = mTimeBarHeight;
        int size = epgData.getChannelCount() * (mChannelLayoutHeight + mChannelLayoutMargin);
        mMeasuringRect.bottom = size >= getHeight() ? getHeight() : size;
        mMeasuringRect.left = mChannelLayoutWidth;
        mMeasuringRect.right = getWidth();
        return mMeasuringRect;
    }

    /**
     * Reset button hit area (right bottom corner)
     */
    private Rect calculateResetButtonHitArea() {
        // A square in the bottom-right corner in content coordinates, which is why onSingleTapUp
        // tests it with scroll-adjusted values.
        mMeasuringRect.left = getScrollX() + getWidth() - mResetButtonSize - mResetButtonMargin;
        mMeasuringRect.top = getScrollY() + getHeight() - mResetButtonSize - mResetButtonMargin;
        mMeasuringRect.right = mMeasuringRect.left + mResetButtonSize;
        mMeasuringRect.bottom = mMeasuringRect.top + mResetButtonSize;
        return mMeasuringRect;
    }

    private int getChannelPosition(int y) {
        // Example: absolute y 300, bar 60, margin 10 and stride 110 give 250 / 110 = row 2. The
        // result is −1 only when there are no channels; a y below the last row still yields an
        // index.
        int position = (y - mTimeBarHeight + mChannelLayoutMargin) / (mChannelLayoutHeight + mChannelLayoutMargin);
        return epgData.getChannelCount() == 0 ? -1 : position;
    }

    public long primeTimeOfDay(long currentTimeMillis) {
        // Returns 19:00:00.000 on the same calendar day, in the default time zone.
        Calendar tickerCallTime = Calendar.getInstance();

        tickerCallTime.setTime(new Date(currentTimeMillis));
        tickerCallTime.set(Calendar.HOUR_OF_DAY, 19);
        tickerCallTime.set(Calendar.MINUTE, 0);
        tickerCallTime.set(Calendar.SECOND, 0);
        tickerCallTime.set(Calendar.MILLISECOND, 0);
        return tickerCallTime.getTimeInMillis();
    }

    public EPGEvent getPrimeTimeEvent(long currentTimeMillis) {
        long primeTime = primeTimeOfDay(currentTimeMillis);
        if (selectedEvent != null) {
            // n = 0 means a single lookup without retries; the selected channel's ID is used as
            // its row index.
            return getProgramAtTime(selectedEvent.getChannel().getChannelID(), primeTime, 0, SCROLL_DIRECTION_LEFT);
        } else {
            // Without a selection, row 0's event at prime time, or that row's last event when none
            // covers it.
            return epgData.getEvent(0, getProgramPosition(0, primeTime));
        }

    }

    private int getProgramPosition(int channelID, long time) {
        // Returns the first event with start <= time <= end; both ends are inclusive, so at 11:00
        // with events 10–11 and 11–12 index 0 wins. With no match the last index is returned, and
        // 0 when the row has no list.
        List<EPGEvent> events = epgData.getEvents(channelID);
        if (events != null) {
            for (int i = 0; i < events.size(); i++) {
                EPGEvent event = events.get(i);
                if (event.getStart() <= time && event.getEnd() >= time) {
                    return i;
                }
            }
        }
        if (epgData.getEvents(channelID) != null) {
            return epgData.getEvents(channelID).size() - 1;
        }
        return 0;
    }

    /**
     * Find event at provided time (recursive)
     */
    private EPGEvent getProgramAtTime(int channelPosition, long time, int n, int direction) {

        // find over the channel events
        List<EPGEvent> events = epgData.getEvents(channelPosition);

        // A row with no event list ends the search with null.
        if (events != null) {
            for (int i = 0; i < events.size(); i++) {
                EPGEvent event = events.get(i);
                if (event.getStart() <= time && event.getEnd() >= time) {
                    // Moving up or down from a currently running event jumps to the "near now"
                    // event on the target row rather than the one at the given time; this reads
                    // selectedEvent, so a selection must exist.
                    if (selectedEvent.isCurrent()
                            && (direction == SCROLL_DIRECTION_DOWN || direction == SCROLL_DIRECTION_UP)) {
                        return epgData.getEvent(channelPosition, getProgramPosition(channelPosition, getTimeFrom(getXPositionStart() + (getWidth() / 3))));
                    } else {
                        return event;
                    }
                }
            }

            // recursive search with limit
            if (n > 0) {
                // Each retry spends one unit of n: right and left shift the time by 30 minutes,
                // down and up move to the next or previous row. Example: right from an event
                // ending 12:00 with a gap until 12:20 misses at 12:00:00.001 and finds 12:20–13:00
                // on the 12:30 retry.
                if (direction == SCROLL_DIRECTION_RIGHT) {
                    return getProgramAtTime(channelPosition, time + 30 * 60 * 1000, n - 1, direction);
                } else if (direction == SCROLL_DIRECTION_LEFT) {
                    return getProgramAtTime(channelPosition, time - 30 * 60 * 1000, n - 1, direction);
                } else if (direction == SCROLL_DIRECTION_DOWN) {
                    if (selectedEvent.isCurrent()) {
                        int channelId = channelPosition + 1;
                        return epgData.getEvent(channelId, getProgramPosition(channelId, getTimeFrom(getXPositionStart() + (getWidth() / 3))));
                    } else {
                        return getProgramAtTime(channelPosition + 1, time, n - 1, direction);
                    }
                } else if (direction == SCROLL_DIRECTION_UP && selectedEvent.isCurrent()) {
                    // Up from a current event retries the previous row at the real current time
                    // instead of the passed time.
                    return getProgramAtTime(channelPosition - 1, (System.currentTimeMillis()), n - 1, direction);
                } else {
                    return getProgramAtTime(channelPosition - 1, time, n - 1, direction);
                }

            }
        }
        return null;
    }

    public void setEPGClickListener(EPGClickListener listener) {
        this.mClickListener = listener;
    }

    public void setEPGCallBack(KeyClickStateListener listener) {
        this.keyClickStateListener = listener;
    }

    public void setEPGData(EPGDatas epgDataMeta) {
        // Incoming data is merged into the held data rather than replacing it; clearEPGImageCache
        // is what drops the held data.
        this.epgData = mergeEPGData(this.epgData, epgDataMeta);
    }

    private EPGDatas mergeEPGData(EPGDatas epgData, EPGDatas epgDataMeta) {
        try {
            if (epgData == null) {
                // The first call builds an empty EPGDataImplCustom over an insertion-ordered map,
                // so channels keep arrival order.
                LinkedHashMap<EPGChannels, List<EPGEvent>> mChannelsProgramsMap = Maps.newLinkedHashMap();
                epgData = new EPGDataImplCustom(mChannelsProgramsMap);
            }

            if (epgDataMeta != null) {
                for (int i = 0; i < epgDataMeta.getChannelCount(); i++) {
                    EPGChannels meta = epgDataMeta.getChannel(i);
                    // Each incoming channel is matched with an existing one or appended; its
                    // events join the old ones, and the combined list is sorted by EPGEvent's
                    // natural ordering and re-added so each row stays ordered after every page.
                    EPGChannels mChannel = epgData.getOrCreateChannel(meta);
                    mChannel.addToOldEvents(meta.getEvents());
                    List<EPGEvent> newEvents = Lists.newArrayList();
                    newEvents.addAll(mChannel.getEvents());
                    Collections.sort(newEvents);
                    mChannel.clearEvents();
                    for (int k = 0; k < newEvents.size(); k++) {
                        EPGEvent _event = newEvents.get(k);
                        // Rebuilds previous and next links in sorted order; prevEvent persists
                        // across channels and calls, so a channel's first event is linked after
                        // the last event handled before it.
                        if (prevEvent != null) {
                            _event.setPreviousEvent(prevEvent);
                            prevEvent.setNextEvent(_event);
                        }
                        prevEvent = _event;
                        mChannel.addEvent(_event);

                    }


                }
            }

            return epgData;
        } catch (Exception e) {
            // Any exception returns the data merged up to that point.
            return epgData;
        }

    }

    public EPGEvent getSelectedEvent() {
        return this.selectedEvent;
    }

    public void recalculateAndRedraw(EPGEvent selectedEvent, boolean isFromEpgEventWithTVChannel) {
        if (epgData == null || !epgData.hasData()) return;

        // Clears the go-live flags and channel-mode rows before rebuilding scale, origin and
        // scroll limits from the current size.
        goLiveShouldClick = false;
        goLiveActive = false;
        selected_channel_Id = 0;
        selected_channel_Id_Temp = 0;
        resetBoundaries();
        calculateMaxVerticalScroll();
        calculateMaxHorizontalScroll();

        // Channel mode survives only when the argument and the current selection both exist and
        // the current one is in channel mode; the row comes from the argument, and the view jumps
        // to that row's first event.
        if (selectedEvent != null && this.selectedEvent != null && this.selectedEvent.selectedChannel) {// channel selection mode
            this.selectedEvent.selectedChannel = true;
            this.selectedEvent.selected = false;
            selected_channel_Id = selectedEvent.getChannel().getChannelID();
            selected_channel_Id_Temp = selected_channel_Id;
            if (selected_channel_Id_Temp < epgData.getChannelCount()) {
                optimizeVisibility(epgData.getEvents(selected_channel_Id_Temp).get(0), false, selected_channel_Id_Temp);
            }
            redraw();

        } else { // program  selection mode
            // Otherwise selects the given event, else the "near now" event on row 0, else on row
            // 1; if none is found the selection stays as it was.
            if (selectedEvent != null) {
                selectEvent(selectedEvent, isFromEpgEventWithTVChannel);
            } else if (epgData.getEvent(0, getProgramPosition(0, getTimeFrom(getXPositionStart() + (getWidth() / 3)))) != null) {
                selectEvent(epgData.getEvent(0, getProgramPosition(0, getTimeFrom(getXPositionStart() + (getWidth() / 3)))), isFromEpgEventWithTVChannel);

            } else if (epgData.getEvent(1, getProgramPosition(1, getTimeFrom(getXPositionStart() + (getWidth() / 3)))) != null) {
                selectEvent(epgData.getEvent(1, getProgramPosition(1, getTimeFrom(getXPositionStart() + (getWidth() / 3)))), isFromEpgEventWithTVChannel);
            }
        }
    }

    //to set for go live TV guide
    public void goLive(boolean isFromEpgEventWithTVChannel) {
        // Like recalculateAndRedraw but keeps the current channel and selects its "near now"
        // event; go-live flags and channel mode are left as they are.
        if (epgData == null || !epgData.hasData()) return;

        resetBoundaries();
        calculateMaxVerticalScroll();
        calculateMaxHorizontalScroll();
        if (selectedEvent != null) {
            if (epgData.getEvent(selectedEvent.getChannel().getChannelID(), getProgramPosition(selectedEvent.getChannel().getChannelID(), getTimeFrom(getXPositionStart() + (getWidth() / 3)))) != null) {
                selectEvent(epgData.getEvent(selectedEvent.getChannel().getChannelID(), getProgramPosition(selectedEvent.getChannel().getChannelID(), getTimeFrom(getXPositionStart() + (getWidth() / 3)))), isFromEpgEventWithTVChannel);
            }
        } else if (epgData.getEvent(0, getProgramPosition(0, getTimeFrom(getXPositionStart() + (getWidth() / 3)))) != null) {
            selectEvent(epgData.getEvent(0, getProgramPosition(0, getTimeFrom(getXPositionStart() + (getWidth() / 3)))), isFromEpgEventWithTVChannel);

        } else if (epgData.getEvent(1, getProgramPosition(1, getTimeFrom(getXPositionStart() + (getWidth() / 3)))) != null) {
            selectEvent(epgData.getEvent(1, getProgramPosition(1, getTimeFrom(getXPositionStart() + (getWidth() / 3)))), isFromEpgEventWithTVChannel);
        }
    }

    public void setEPGRequested(boolean requested) {
        this.isEPGRequested = requested;
    }

    /**
     * Marks more guide data as requested; for DOWN only when no event turns up on the following
     * rows within two steps. Once set, onKeyUp stops calling this until setEPGRequested changes
     * it.
     */
    private void checkIfpagingRequired(EPGEvent event, int direction) {
        if (direction == SCROLL_DIRECTION_DOWN) {
            if (selectedEvent.getChannel().getNextChannel() != null) {

                // Midpoint of the part of the selected event inside the window: a window of 10:00
                // to 12:00 and an event from 11:30 to 13:00 give 11:45.
                long time = (Math.max(mTimeLowerBoundary, selectedEvent.getStart()) + Math.min(mTimeUpperBoundary, selectedEvent.getEnd())) / 2;
                EPGEvent result = getProgramAtTime(selectedEvent.getChannel().getNextChannel().getChannelID(), time, 2, direction);

                if (result == null) {
                    String channels = "";
                    for (int i = event.getChannel().getChannelID(); i <= getLastVisibleChannelPosition(); i++) {
                        if (epgData.getChannel(i) != null) {
                            int channelID = epgData.getChannel(i).getChannelOriginalID();
                            channels = channels.concat(channelID + ",");
                        }
                    }
                    isEPGRequested = true;
                }

            }
        } else if (direction == SCROLL_DIRECTION_LEFT) {
            String channels = "";
            for (int i = getFirstVisibleChannelPosition(); i <= getLastVisibleChannelPosition(); i++) {
                if (epgData.getChannel(i) != null) {
                    int channelID = epgData.getChannel(i).getChannelOriginalID();
                    channels = channels.concat(channelID + ",");
                }
            }

            isEPGRequested = true;
        } else if (direction == SCROLL_DIRECTION_RIGHT) {
            String channels = "";
            for (int i = getFirstVisibleChannelPosition(); i <= getLastVisibleChannelPosition(); i++) {
                if (epgData.getChannel(i) != null) {
                    int channelID = epgData.getChannel(i).getChannelOriginalID();
                    channels = channels.concat(channelID + ",");
                }
            }
            isEPGRequested = true;
        }
    }

    public void redraw() {
        // invalidate schedules onDraw, which also advances any pending Scroller motion;
        // requestLayout adds a layout pass that onLayout leaves empty.
        invalidate();
        requestLayout();
    }

    public void clearEPGImageCache() {
        // Drops logos, pending targets and row centres along with data and selection, so the next
        // setEPGData starts from an empty data set.
        if (mChannelImageCache != null) mChannelImageCache.clear();
        if (mChannelImageTargetCache != null) mChannelImageTargetCache.clear();
        if (channelMap != null) channelMap.clear();
        epgData = null;
        selectedEvent = null;
    }

    public void selectEvent(EPGEvent event, boolean isFromEpgEventWithTVChannel) {
        // notify the old event that it's not selected anymore
        if (selectedEvent != null) {
            // The event passed in must be non-null; the old one only loses its flag.
            selectedEvent.selected = false;
        }

        // notify the new event that it's now selected
        event.selected = true;
        selectedEvent = event;
        // Scrolled into view, animated when isFromEpgEventWithTVChannel is true.
        optimizeVisibility(selectedEvent, isFromEpgEventWithTVChannel, event.getChannel().getChannelID());
        redraw();
    }


    /**
     * Computes pixel offsets that bring the event on screen and hands them to the Scroller; the
     * motion is applied in onDraw, so nothing moves until the view is drawn again.
     */
    public void optimizeVisibility(EPGEvent event, boolean smooth, int position) {
        int offsetY = 0;
        int offsetX = 0;

        // find out whether we have to scroll vertically
        int scrollY = getScrollY();
        int bottom = scrollY + getHeight();
        int channelPosition = event.getChannel().getChannelID();
        // This row top omits the leading margin that getTopFrom adds. Example: row 5 with bar 60
        // and stride 110 starts at 610; with scrollY 0 and height 600 its bottom at 710 gives
        // offsetY 110.
        int top = mTimeBarHeight + channelPosition * (mChannelLayoutHeight + mChannelLayoutMargin);
        int height = mChannelLayoutHeight;
        int eventBottom = top + height;
        if (top < scrollY) {
            // A row above the view scrolls so its top lands just under the timebar, hence the
            // extra timebar height.
            offsetY = top - scrollY - mTimeBarHeight;
        } else if (eventBottom > bottom) {
            offsetY = eventBottom - bottom;
        }

        // and horizontal direction
        mTimeLowerBoundary = getTimeFrom(getScrollX());
        // The right test uses the program area width; an event ending past it scrolls its end
        // mMargin beyond the edge: 600,000 ms past gives (600,000 + 200,000) / 4285 = 186 px.
        mTimeUpperBoundary = getTimeFrom(getScrollX() + getProgramAreaWidth());
        if (event.getEnd() > mTimeUpperBoundary) {
            long timeToProcess = (mTimeUpperBoundary - event.getEnd() - mMargin) * -1;
            offsetX = Math.round(timeToProcess / mMillisPerPixel);

            // long events scroll less so that their start stays in view
            if ((event.getEnd() - event.getStart()) > 3.3 * 60 * 60 * 1000)
                offsetX = offsetX - 1000;
            else if ((event.getEnd() - event.getStart()) > 2 * 60 * 60 * 1000)
                offsetX = offsetX - 700;
            else if ((event.getEnd() - event.getStart()) > 1.8 * 60 * 60 * 1000)
                offsetX = offsetX - 500;

        }

        // The window is recomputed over the full width and left in the fields; a start before it
        // replaces any rightward offset: 5 minutes before gives (−300,000 − 200,000) / 4285 = −116
        // px, truncated toward zero.
        mTimeLowerBoundary = getTimeFrom(getScrollX());
        mTimeUpperBoundary = getTimeFrom(getScrollX() + getWidth());
        if (event.getStart() < mTimeLowerBoundary) {
            long timeToProcess = event.getStart() - mTimeLowerBoundary - mMargin;
            offsetX = Math.round(timeToProcess / mMillisPerPixel);
        }

        if (offsetX != 0 || offsetY != 0) {
            // 600 ms animation when smooth, otherwise a zero-length scroll that lands on the next
            // draw.
            int duration = smooth ? 600 : 0;
            // start scrolling
            mScroller.startScroll(getScrollX(), getScrollY(), offsetX, offsetY, duration);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {


        // let's update visible boundaries so that we don't "grab" stuff that is not drawn
        mTimeLowerBoundary = getTimeFrom(getScrollX());
        // The window is refreshed first so the midpoint calculations below use what is on screen.
        mTimeUpperBoundary = getTimeFrom(getScrollX() + getWidth());

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // BACK reselects from scratch with a null argument, so program mode on the "near now"
            // event of row 0 or row 1.
            recalculateAndRedraw(null, true);
            return super.onKeyUp(keyCode, event);
        }

        if (selectedEvent == null) {
            return super.onKeyUp(keyCode, event);
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {

            // Leaving channel mode to the right: the event after the end of the row's first event
            // becomes the next event and the code below moves onto it; a failed lookup is ignored,
            // and the selection then moves only if a next link already exists.
            if (selectedEvent.selectedChannel) {// channel selection mode
                selectedEvent.selectedChannel = false;
                selectedEvent.selected = true;
                try {
                    EPGEvent result = getProgramAtTime(selected_channel_Id, epgData.getChannel(selected_channel_Id).getEvents().get(0).getEnd(), 2, SCROLL_DIRECTION_RIGHT);

                    if (result != null) {
                        selectedEvent.setNextEvent(result);
                    }
                } catch (Exception e) {

                }
            } else {
                // 1 ms after the end lands in the following event, and two 30-minute retries cover
                // gaps.
                EPGEvent result = getProgramAtTime(selectedEvent.getChannel().getChannelID(), selectedEvent.getEnd() + 1, 2, SCROLL_DIRECTION_RIGHT);

                // Nothing found: the first time more data is requested, after that the channel
                // flag is cleared; the key is consumed either way.
                if (result == null) {
                    if (!isEPGRequested) {
                        checkIfpagingRequired(selectedEvent, SCROLL_DIRECTION_RIGHT);
                    } else {
                        selectedEvent.selectedChannel = false;
                    }
                    return true;
                } else {
                    selectedEvent.setNextEvent(result);
                }
            }

            // Moving right deselects the old cell, selects the new one, scrolls it into view with
            // animation and reports start and ID; listener exceptions are swallowed.
            if (selectedEvent.getNextEvent() != null) {
                selectedEvent.selected = false;
                selectedEvent = selectedEvent.getNextEvent();
                selectedEvent.selected = true;

                optimizeVisibility(selectedEvent, true, selectedEvent.getChannel().getChannelID() + selected_channel_Id_Temp);

                try {
                    if (mClickListener != null) {
                        mClickListener.onEventSelected(selectedEvent.getStart(), selectedEvent.getId());
                    }
                } catch (Exception e) {

                }

            } else {
                if (!isEPGRequested) {
                    checkIfpagingRequired(selectedEvent, SCROLL_DIRECTION_RIGHT);
                }

            }

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {

            // find if there exist previous event from this one
            EPGEvent result = getProgramAtTime(selectedEvent.getChannel().getChannelID(), selectedEvent.getStart() - 1, 2, SCROLL_DIRECTION_LEFT);

            // No earlier event: the first time more data is requested; after that, LEFT at the
            // edge puts this row into channel mode.
            if (result == null) {
                if (!isEPGRequested) {
                    checkIfpagingRequired(selectedEvent, SCROLL_DIRECTION_LEFT);
                } else {
                    selectedEvent.selectedChannel = true;
                    selectedEvent.selected = false;
                    selected_channel_Id = selectedEvent.getChannel().getChannelID();
                    redraw();
                }
                return true;
            } else {
                selectedEvent.setPreviousEvent(result);
            }


            if (selectedEvent.getPreviousEvent() != null) {

                // When the found event does not start earlier than the current one and no request
                // is pending, paging is checked instead of moving.
                if (selectedEvent.getStart() - selectedEvent.getPreviousEvent().getStart() <= 0 && !isEPGRequested) {
                    checkIfpagingRequired(selectedEvent, SCROLL_DIRECTION_LEFT);
                } else {
                    // switch to previous event
                    selectedEvent.selected = false;
                    selectedEvent = selectedEvent.getPreviousEvent();
                    selectedEvent.selected = true;

                    optimizeVisibility(selectedEvent, true, selectedEvent.getChannel().getChannelID());


                    if (mClickListener != null) {
                        mClickListener.onEventSelected(selectedEvent.getStart(), selectedEvent.getId());
                    }
                }
            }

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            // Channel mode up moves the highlight one row and jumps to that row's first event; at
            // row 0 the highlight stays and the key is consumed.
            if (selectedEvent.selectedChannel) {// channel selection mode
                if (selected_channel_Id == 0) {// its reached to the first channel
                    selectedEvent.selectedChannel = true;
                    selectedEvent.selected = false;
                    selected_channel_Id_Temp = 0;
                    goLiveShouldClick = false;
                    return true;
                }

                selectedEvent.selectedChannel = true;
                selectedEvent.selected = false;
                selected_channel_Id = selected_channel_Id - 1;
                selected_channel_Id_Temp = selected_channel_Id;
                if (selected_channel_Id_Temp < epgData.getChannelCount()) {
                    optimizeVisibility(epgData.getEvents(selected_channel_Id_Temp).get(0), false, selected_channel_Id_Temp);
                }
                redraw();
                return true;
            }

            // Program mode up searches the previous row at the midpoint of the visible part,
            // retrying up to three rows further up.
            if (selectedEvent.getChannel().getPreviousChannel() != null) {
                // find the event on the previous channel at the same time
                long time = (Math.max(mTimeLowerBoundary, selectedEvent.getStart()) + Math.min(mTimeUpperBoundary, selectedEvent.getEnd())) / 2;
                EPGEvent prevEventOfCurrentEvent = getProgramAtTime(selectedEvent.getChannel().getPreviousChannel().getChannelID(), time, 3, SCROLL_DIRECTION_UP);
                if (prevEventOfCurrentEvent != null) {
                    selectedEvent.selected = false;
                    selectedEvent = prevEventOfCurrentEvent;
                    selectedEvent.selected = true;
                }
                if (prevEventOfCurrentEvent != null) {
                    // switch to previous event
                    selectedEvent.selected = false;
                    selectedEvent = prevEventOfCurrentEvent;
                    selectedEvent.selected = true;
                }

                // The scroll target comes from the row centre recorded at the last draw, minus a
                // fixed 210 px, and applies only to rows from 2 up to the channel count minus 5.
                if (channelMap.get(selectedEvent.getChannel().getChannelID()) != null &&
                        selectedEvent.getChannel().getChannelID() >= 2 &&
                        selectedEvent.getChannel().getChannelID() < epgData.getChannelCount() - 4) {
                    scrollTo(getScrollX(), (int) channelMap.get(selectedEvent.getChannel().getChannelID()) - 210);
                }

                // Long events of at least 1.8 hours, and running events, also get an immediate
                // optimizeVisibility to keep their cell on screen.
                if (selectedEvent.getEnd() - selectedEvent.getStart() >= 1.8 * 60 * 60 * 1000) {
                    optimizeVisibility(selectedEvent, false, selectedEvent.getChannel().getChannelID());
                }
                if (selectedEvent.isCurrent()) {
                    optimizeVisibility(selectedEvent, false, selectedEvent.getChannel().getChannelID());
                }

            } else {
                // No row above: the selection flag is cleared, the grid redrawn and
                // keyClickStateListener.upReached called.
                selectedEvent.selected = false;
                redraw();
                if (keyClickStateListener != null) {
                    keyClickStateListener.upReached();
                }
            }

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Channel mode down mirrors up, but at the last row it asks the listener for the next
            // page once, passing the row as a string plus its first event's start and channel.
            if (selectedEvent.selectedChannel) {// channel selection mode
                if (selected_channel_Id == epgData.getChannelCount() - 1) {// its reached to the last channel
                    selectedEvent.selectedChannel = true;
                    selectedEvent.selected = false;
                    selected_channel_Id_Temp = selected_channel_Id;
                    goLiveShouldClick = false;

                    // isPagingLoading is set before the call so repeated presses send nothing more
                    // until setIsPagingLoading(false); isPagingNext false disables paging
                    // entirely.
                    if (!isPagingLoading && isPagingNext) {
                        isPagingLoading = true;
                        isEPGRequested = true;
                        try {
                            if (mClickListener != null) {
                                // request the next page of the tv guide
                                mClickListener.newDataRequested(String.valueOf(selected_channel_Id), epgData.getChannel(selected_channel_Id).getEvents().get(0).getStart(), epgData.getChannel(selected_channel_Id).getEvents().get(0).getChannel());
                            }

                        } catch (Exception e) {

                        }
                    }

                    return true;
                }
                selectedEvent.selectedChannel = true;
                selectedEvent.selected = false;
                selected_channel_Id = selected_channel_Id + 1;
                selected_channel_Id_Temp = selected_channel_Id;
                if (selected_channel_Id_Temp < epgData.getChannelCount()) {
                    optimizeVisibility(epgData.getEvents(selected_channel_Id_Temp).get(0), false, selected_channel_Id_Temp);
                }
                redraw();
                return true;
            }

            // Program mode down mirrors up with the next row; the channelMap scroll applies when
            // the row centre is past 280 px and the row is not the last.
            if (selectedEvent.getChannel().getNextChannel() != null) {
                // find the event on the next channel at the same time
                long time = (Math.max(mTimeLowerBoundary, selectedEvent.getStart()) + Math.min(mTimeUpperBoundary, selectedEvent.getEnd())) / 2;
                EPGEvent prevEventOfCurrentEvent = getProgramAtTime(selectedEvent.getChannel().getNextChannel().getChannelID(), time, 3, SCROLL_DIRECTION_DOWN);
                if (prevEventOfCurrentEvent != null) {
                    // switch to the found event
                    selectedEvent.selected = false;
                    selectedEvent = prevEventOfCurrentEvent;
                    selectedEvent.selected = true;

                    if (channelMap.get(selectedEvent.getChannel().getChannelID()) != null &&
                            channelMap.get(selectedEvent.getChannel().getChannelID()) > 280 &&
                            selectedEvent.getChannel().getChannelID() < epgData.getChannelCount() - 1) {
                        scrollTo(getScrollX(), (int) channelMap.get(selectedEvent.getChannel().getChannelID()) - 350);
                    }
                }

                if (selectedEvent.getEnd() - selectedEvent.getStart() >= 1.8 * 60 * 60 * 1000) {
                    optimizeVisibility(selectedEvent, false, selectedEvent.getChannel().getChannelID());
                }
                if (selectedEvent.isCurrent()) {
                    optimizeVisibility(selectedEvent, false, selectedEvent.getChannel().getChannelID());
                }

            } else {
                // No next row: the next page is requested with an empty channel string and the
                // selected event's start and channel.
                if (!isPagingLoading && isPagingNext) {
                    isPagingLoading = true;
                    isEPGRequested = true;
                    try {
                        if (mClickListener != null) {
                            // request the next page of the tv guide
                            mClickListener.newDataRequested("", selectedEvent.getStart(), selectedEvent.getChannel());
                        }

                    } catch (Exception e) {

                    }
                }
            }

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // Enter fires the reset callback when both go-live flags are set; otherwise a selected
            // cell reports an event click, and in channel mode a channel click follows.
            if (goLiveActive && goLiveShouldClick) {
                try {
                    if (mClickListener != null) {
                        mClickListener.onResetButtonClicked();
                    }
                } catch (Exception e) {

                }
                return true;
            } else if (selectedEvent.selected) {
                try {
                    if (selectedEvent != null) {
                        mClickListener.onEventClicked(selectedEvent.getChannel().getChannelID(), (int) selectedEvent.getId(), selectedEvent);
                    }
                } catch (Exception e) {

                }
            }
            try {
                if (selectedEvent.selectedChannel) {
                    mClickListener.onChannelClicked(selected_channel_Id, epgData.getChannel(selected_channel_Id));
                }
            } catch (Exception e) {

            }
        }
        // Every key not consumed above redraws before passing to super.
        redraw();
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Taps pick a channel, a programme or the reset button; drags and flings scroll within the
     * limits; a down touch stops a running fling.
     */
    private class OnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int x = (int) e.getX();
            int y = (int) e.getY();

            // Absolute values are content coordinates, the frame used by row positions and the
            // reset hit area.
            int absoluteX = getScrollX() + x;
            int absoluteY = getScrollY() + y;

            int position = getChannelPosition(absoluteY);

            if (position != -1) {
                if (mClickListener != null) {
                    // The reset area is in content coordinates, so it is tested with absolute
                    // values; the channel and program areas are in view coordinates and tested
                    // with the raw x and y.
                    if (calculateResetButtonHitArea().contains(absoluteX, absoluteY)) {
                        if (goLiveActive) {
                            mClickListener.onResetButtonClicked();
                        }
                    } else {
                        if (calculateChannelsHitArea().contains(x, y)) {

                            mClickListener.onChannelClicked(position, epgData.getChannel(position));
                        } else if (calculateProgramsHitArea().contains(x, y)) {
                            // Shifting the tapped x by the hit area's left edge and converting
                            // with getTimeFrom, whose zero is the program area's left, gives the
                            // tapped time; getProgramPosition turns it into an index on the tapped
                            // row.
                            int pos = getProgramPosition(position, getTimeFrom(getScrollX() + x - calculateProgramsHitArea().left));

                            if (pos != -1) {
                                mClickListener.onEventClicked(position, pos, epgData.getEvent(position, pos));
                            }
                        }
                    }


                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Distances are positive when the finger moves left or up, matching the sign scrollBy
            // expects.
            int offsetX = (int) distanceX;
            int offsetY = (int) distanceY;

            // don't scroll behind the left edge of the timebar
            final int scrollX = getScrollX();
            // Example: scrollX 50 and a drag of −80 is clamped to −50, stopping at 0; the same
            // clamping applies at 0 and at the maximum on both axes.
            if (scrollX + offsetX < 0) {
                offsetX = 0 - scrollX;
            }

            // don't scroll behind the top edge of the channel row
            if (getScrollY() + offsetY < 0) {
                offsetY = 0 - getScrollY();
            }

            if (scrollX + offsetX > mMaxHorizontalScroll) {
                offsetX = mMaxHorizontalScroll - scrollX;
            }

            if (getScrollY() + offsetY > mMaxVerticalScroll) {
                offsetY = mMaxVerticalScroll - getScrollY();
            }

            scrollBy(offsetX, offsetY);

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocities are negated because content moves opposite to the finger; the fling is
            // bounded by the scroll limits and advanced frame by frame in onDraw.
            mScroller.fling(getScrollX(), getScrollY(), -(int) velocityX, -(int) velocityY,
                    0, mMaxHorizontalScroll, 0, mMaxVerticalScroll);

            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Touching during a fling stops it; returning true in both cases lets the detector
            // receive and report the rest of the gesture.
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
                return true;
            }
            return true;
        }
    }


}

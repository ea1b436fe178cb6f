package com.dratatix.tvapp.ui.fragment.player.exoplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.Row;
import android.view.KeyEvent;

import com.dratatix.tvapp.R;

public class PlaybackControlsRow extends Row {

    /**
     * Called when playback state changed, including:
     * <li>Seek bar reset</li>
     * <li>Current time changed</li>
     * <li>Buffered progress changed</li>
     * <li>Total time updated</li>
     */
    public interface OnPlaybackStateChangedListener {
        void onSeekBarReset();
        void onCurrentTimeChanged(long ms);
        void onBufferedProgressChanged(long ms);
        void updateTotalTime(long ms);
    }

    /**
     * The presenter registers the description view holder as this listener on bind.
     */
    public interface GoLiveButtonStateListener {
        void updateButton(boolean isLiveMode, final boolean playing, long positionMs);
    }

    private long mTotalTimeMs;
    private long mCurrentTimeMs;
    private long mBufferedProgressMs;
    private Object mItem;

    
    private OnPlaybackStateChangedListener mListener;
    private GoLiveButtonStateListener descriptionListener;

    /**
     * Constructs a PlaybackControlsRow with an undefined item.
     */
    public PlaybackControlsRow() {
    }

    /**
     * Constructs a PlaybackControlsRow with an associated item Object.
     * @param item Object that represents the media item being played.
     */
    public PlaybackControlsRow(Object item) {
        mItem = item;
    }

    /**
     * Sets total time in ms.
     * @param totalTime Total time (duration) of media item in ms.
     */
    public void setTotalTime(int totalTime) {
        setTotalTimeLong(totalTime);
    }

    /**
     * Sets total time in ms.
     * @param ms Total time (duration) of media item in ms.
     */
    public void setTotalTimeLong(long ms) {
        // Only stores the value and notifies no one. Call updateTotalTime to push it to the
        // listener.
        mTotalTimeMs = ms;
    }

    /**
     * Returns the total time (duration) in ms.
     */
    int getTotalTime() {
        // Throws ArithmeticException if the stored duration does not fit in an int.
        return PlaybackControlsRow.safeLongToInt(getTotalTimeLong());
    }

    /**
     * Returns the total time (duration) in ms.
     */
    long getTotalTimeLong() {
        return mTotalTimeMs;
    }


    /**
     * Sets the current time for the media item in ms.
     * @param currentTime Current time (position) of playback in ms.
     */
    void setCurrentTime(int currentTime) {
        setCurrentTimeLong(currentTime);
    }

    /**
     * Sets the current time for the media item in ms.
     * @param ms Current time (position) of playback in ms.
     */
    void setCurrentTimeLong(long ms) {
        // A callback fires only on change. Because the field starts at 0, an initial 0 produces no
        // callback.
        if (mCurrentTimeMs != ms) {
            mCurrentTimeMs = ms;
            currentTimeChanged();
        }
    }

    /**
     * Returns the current time (position) of playback in ms.
     */
    int getCurrentTime() {
        return PlaybackControlsRow.safeLongToInt(getCurrentTimeLong());
    }

    /**
     * Returns the current time (position) of playback in ms.
     */
    long getCurrentTimeLong() {
        return mCurrentTimeMs;
    }

    /**
     * Sets the buffered progress. The secondary progress is used for things like
     * displaying buffered content in a streaming media.
     * @param offset Offset into the media item.
     */
    void setBufferedProgress(int offset) {
        setBufferedProgressLong(offset);
    }

    /**
     * Sets the buffered progress. The secondary progress is used for things like
     * displaying buffered content in a streaming media.
     * @param ms Offset into the media item.
     */
    void setBufferedProgressLong(long ms) {
        // As with the current time, repeated or initial-zero values produce no callback.
        if (mBufferedProgressMs != ms) {
            mBufferedProgressMs = ms;
            bufferedProgressChanged();
        }
    }

    /**
     * Returns the current offset into the secondary progress (buffered content).
     */
    public int getBufferedProgress() {
        return PlaybackControlsRow.safeLongToInt(getBufferedProgressLong());
    }

    /**
     * Returns the current offset into the secondary progress (buffered content).
     */
    long getBufferedProgressLong() {
        return mBufferedProgressMs;
    }

    /**
     * Returns the item or Object that represents the media item being played.
     */
    public final Object getItem() {
        return mItem;
    }

    public void updateButton(boolean isLiveMode,final boolean playing,long positionMs){
        // Does nothing when no listener is registered.
        if (null != descriptionListener)descriptionListener.updateButton(isLiveMode,playing,positionMs);
    }

    /**
     * Replaces the item and resets the seek bar, but keeps the stored times. Setting the same time
     * again afterwards fires no callback.
     */
    final void updateItem(Object item) {
        mItem = item;
        if (null != mListener) {
            mListener.onSeekBarReset();
        }
    }

    public void resetSeekBar(){
        if (null != mListener) {
            mListener.onSeekBarReset();
        }
    }

    /**
     * Set listener for playback changes. Row will notify this listener whenever any of the
     * observable states changed.
     */
    void setOnPlaybackStateChangedListener(OnPlaybackStateChangedListener listener) {
        // Holds a single listener, and a new one replaces the previous.
        mListener = listener;
    }

    void setOnGoLiveButtonStateListener(GoLiveButtonStateListener listener) {
        descriptionListener = listener;
    }

    /**
     * Get playback state changed listener.
     */
    OnPlaybackStateChangedListener getOnPlaybackStateChangedListener() {
        return mListener;
    }

    private void currentTimeChanged() {
        if (null != mListener) {
            mListener.onCurrentTimeChanged(mCurrentTimeMs);
        }
    }

    private void bufferedProgressChanged() {
        if (null != mListener) {
            mListener.onBufferedProgressChanged(mBufferedProgressMs);
        }
    }

    public void updateTotalTime() {
        if (null != mListener) {
            mListener.updateTotalTime(mTotalTimeMs);
        }
    }


    /**
     * Round-trips the cast to detect truncation. For example, 3,000,000,000 casts to a negative
     * int, so it throws.
     */
    public static int safeLongToInt(long l) {
        int i = (int) l;
        if ((long) i != l) {
            throw new ArithmeticException("Input overflows int.\n");
        }
        return i;
    }

    public static class GoLiveStartOverAction
            extends android.support.v17.leanback.widget.PlaybackControlsRow.MultiAction {
        private String[] labels;
        /**
         * These indices select both the drawable and the label. Both arrays have length 2, so only
         * 0 and 1 are valid.
         */
        public static int START_OVER = 0;
        public static int GO_LIVE = 1;
        public GoLiveStartOverAction(Context appContext, String startOverLabel) {
            // Reuses the play/pause control id for this action.
            super(R.id.lb_control_play_pause);
            Drawable[] drawables = new Drawable[2];
            drawables[START_OVER] = appContext.getResources().getDrawable(R.drawable.ic_start_from);
            drawables[GO_LIVE] = appContext.getResources().getDrawable(R.drawable.ic_go_live);
            setDrawables(drawables);
            // The labels array is sized from the drawables so the two stay index-aligned.
            labels = new String[drawables.length];
            labels[START_OVER] = startOverLabel;
            labels[GO_LIVE] = appContext.getString(R.string.playback_controls_go_live);
            setLabels(labels);
            // Lets the D-pad center key trigger this action.
            addKeyCode(KeyEvent.KEYCODE_DPAD_CENTER);
        }
    }
}

/*
 * Builds and binds a Leanback row that shows an optional item description above a seek bar with
 * start, current and total time labels. The bound PlaybackControlsRow pushes reset, position,
 * buffering and duration updates into the ViewHolder's listener, and the ViewHolder turns
 * milliseconds into [h:]mm:ss labels and into seek bar progress scaled to the full int range.
 * Binding attaches the listeners and unbinding clears them, so a recycled holder only follows its
 * current row. setSeekBarKeyListener must be called before holders are created, because each
 * holder's constructor copies the key listener onto its seek bar.
 */
package com.dratatix.tvapp.ui.fragment.player.exoplayer;

import android.graphics.Rect;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.presenter.PlayItemDescriptionPresenter;

class PlaybackControlRowPresenter extends RowPresenter {
    private PlayItemDescriptionPresenter mDescriptionPresenter;
    /**
     * Read only in the ViewHolder constructor, so changing it later does not affect seek bars that
     * already exist.
     */
    private View.OnKeyListener seekBarOnKeyListener;

    // Formats a duration in seconds as [h:]mm:ss
    private static void formatTime(long seconds, StringBuilder builder) {
        // Splits the total seconds into units, e.g. 3725 becomes 62 minutes and 1 hour, then 5 s
        // and 2 min, and prints "1:02:05"; 65 prints "1:05".
        long minutes = seconds / 60;
        long hours = minutes / 60;
        seconds -= minutes * 60;
        minutes -= hours * 60;
        // The builders are reused per holder, so they are cleared before each format.
        builder.setLength(0);
        if (hours > 0) {
            builder.append(hours);
            builder.append(':');
            if (minutes < 10) builder.append('0');
        }
        builder.append(minutes);
        builder.append(':');
        if (seconds < 10) builder.append('0');
        builder.append(seconds);
    }

    PlaybackControlRowPresenter(PlayItemDescriptionPresenter descriptionPresenter) {
        // With a null header presenter no header view is created, and with the select effect off,
        // selection does not dim the row.
        setHeaderPresenter(null);
        setSelectEffectEnabled(false);

        mDescriptionPresenter = descriptionPresenter;
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.layout_playback_controls_row, parent, false);
        final ViewHolder vh = new ViewHolder(view, mDescriptionPresenter);
        initRow(vh);
        return vh;
    }

    private void initRow(final ViewHolder vh) {
        // A total of 0 hides the progress widgets until a bind supplies a real duration.
        vh.setTotalTime(0);

        ((PlaybackControlsRowView) vh.view).setOnUnhandledKeyListener(new PlaybackControlsRowView.OnUnhandledKeyListener() {
            @Override
            public boolean onUnhandledKey(KeyEvent event) {
                // Keys the row view does not handle go to the row holder's OnKeyListener; with
                // none set it returns false so the key keeps propagating.
                return vh.getOnKeyListener() != null && vh.getOnKeyListener()
                        .onKey(vh.view, event.getKeyCode(), event);
            }
        });
    }

    void setSeekBarKeyListener(View.OnKeyListener listener){
        seekBarOnKeyListener = listener;
    }

    public void setBackgroundColor() {
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        final ViewHolder vh = (ViewHolder) holder;
        PlaybackControlsRow row = (PlaybackControlsRow) vh.getRow();

        // With no item, the description dock and its spacer take no space.
        if (row.getItem() == null) {
            vh.mDescriptionDock.setVisibility(View.GONE);
            vh.mSpacer.setVisibility(View.GONE);
        } else {
            vh.mDescriptionDock.setVisibility(View.VISIBLE);
            if (vh.mDescriptionViewHolder != null) {
                mDescriptionPresenter.onBindViewHolder(vh.mDescriptionViewHolder, row.getItem());
            }
            vh.mSpacer.setVisibility(View.VISIBLE);
        }
        // Only the most recently bound holder's seek bar is kept; getSeekBarFocusState reads it.
        mSeekBar = vh.seekBar;
        row.setOnPlaybackStateChangedListener(vh.mListener);
        // The description view holder receives updateButton calls that the row forwards.
        row.setOnGoLiveButtonStateListener(vh.mDescriptionViewHolder);
        // getTotalTime throws ArithmeticException if the stored total does not fit in an int.
        vh.setTotalTime(row.getTotalTime());
        vh.setSecondaryProgress(0);
    }

    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder holder) {
        final ViewHolder vh = (ViewHolder) holder;
        PlaybackControlsRow row = (PlaybackControlsRow) vh.getRow();
        // Clearing both listeners stops the row from updating a holder that may be recycled for
        // another row.
        row.setOnPlaybackStateChangedListener(null);
        row.setOnGoLiveButtonStateListener(null);
        if (vh.mDescriptionViewHolder != null) {
            mDescriptionPresenter.onUnbindViewHolder(vh.mDescriptionViewHolder);
        }
        super.onUnbindRowViewHolder(holder);
    }

    @Override
    protected void onRowViewSelected(RowPresenter.ViewHolder holder, boolean selected) {
        super.onRowViewSelected(holder, selected);

        // Selection listeners are notified only when the row becomes selected, not when it is
        // deselected.
        if (selected) {
            final ViewHolder vh = (ViewHolder) holder;
            vh.dispatchItemSelection();
        }
    }

    @Override
    protected void onRowViewAttachedToWindow(RowPresenter.ViewHolder holder) {
        super.onRowViewAttachedToWindow(holder);
        // The description holder is null exactly when the presenter is null, so this check also
        // covers it.
        if (mDescriptionPresenter != null) {
            mDescriptionPresenter.onViewAttachedToWindow(
                    ((ViewHolder) holder).mDescriptionViewHolder);
        }
    }

    @Override
    protected void onRowViewDetachedFromWindow(RowPresenter.ViewHolder holder) {
        super.onRowViewDetachedFromWindow(holder);
        if (mDescriptionPresenter != null) {
            mDescriptionPresenter.onViewDetachedFromWindow(
                    ((ViewHolder) holder).mDescriptionViewHolder);
        }
    }

    private SeekBar mSeekBar;

    public boolean getSeekBarFocusState() {
        // Returns false before any row has been bound.
        return mSeekBar != null && mSeekBar.isFocused();
    }

    public class ViewHolder extends RowPresenter.ViewHolder {
        final ViewGroup mDescriptionDock;
        final PlayItemDescriptionPresenter.ViewHolder mDescriptionViewHolder;
        final View mSpacer;
        final View mBottomSpacer;
        final FrameLayout mProgressDock;
        final AppCompatSeekBar seekBar;
        final TextView mStartTime;
        final TextView mCurrentTime;
        final TextView mTotalTime;

        /**
         * A value of -1 marks a time that has not been received yet.
         */
        long mCurrentTimeInMs = -1;
        long mTotalTimeInMs = -1;
        long mSecondaryProgressInMs = -1;
        final StringBuilder mTotalTimeStringBuilder = new StringBuilder();
        final StringBuilder mCurrentTimeStringBuilder = new StringBuilder();

        /**
         * Bridges row notifications to this holder's setters.
         */
        final PlaybackControlsRow.OnPlaybackStateChangedListener mListener =
                new PlaybackControlsRow.OnPlaybackStateChangedListener() {
                    @Override
                    public void onSeekBarReset() {
                        ViewHolder.this.resetSeekBar();
                    }
                    @Override
                    public void onCurrentTimeChanged(long ms) {
                        ViewHolder.this.setCurrentTime(ms);
                    }

                    @Override
                    public void onBufferedProgressChanged(long ms) {
                        ViewHolder.this.setSecondaryProgress(ms);
                    }
                    @Override
                    public void updateTotalTime(long ms) {
                        ViewHolder.this.setTotalTime(ms);
                    }
                };

        Object mSelectedItem;
        Presenter.ViewHolder mSelectedViewHolder;

        void resetSeekBar(){
            // Clears the label and position before setTotalTime(0) hides the widgets.
            // mTotalTimeInMs is marked unset until a new total arrives.
            mTotalTimeInMs = -1;
            mTotalTime.setText("");
            mCurrentTime.setX(0);
            // Because the total was just set to -1, this takes the branch that moves the label to
            // 0, hides it and zeroes progress.
            setCurrentTime(0);
            seekBar.setSecondaryProgress(0);
            seekBar.setProgress(0);
            setTotalTime(0);
        }

        ViewHolder(View rootView, PlayItemDescriptionPresenter
                descriptionPresenter) {
            super(rootView);
            mDescriptionDock = rootView.findViewById(R.id.description_dock);
            mSpacer = rootView.findViewById(R.id.spacer);
            mBottomSpacer = rootView.findViewById(R.id.bottom_spacer);
            // The description view is inflated only when a description presenter was supplied.
            mDescriptionViewHolder = descriptionPresenter == null ? null :
                    descriptionPresenter.onCreateViewHolder(mDescriptionDock);
            if (mDescriptionViewHolder != null) {
                mDescriptionDock.addView(mDescriptionViewHolder.view);
            }

            mProgressDock = rootView.findViewById(R.id.progress_dock);
            mCurrentTime = rootView.findViewById(R.id.current_time);
            mTotalTime = rootView.findViewById(R.id.total_time);
            mStartTime = rootView.findViewById(R.id.start_time);
            seekBar = rootView.findViewById(R.id.seekBar);
            // The seek bar is drawn fully opaque while focused and at half opacity otherwise.
            seekBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        seekBar.setAlpha(1f);
                    }else {
                        seekBar.setAlpha(0.5f);
                    }

                }
            });
            seekBar.setOnKeyListener(seekBarOnKeyListener);
        }

        void dispatchItemSelection() {
            if (!isSelected()) {
                return;
            }
            if (mSelectedViewHolder == null) {
                if (getOnItemViewSelectedListener() != null) {
                    // With no recorded child selection, the listener receives a null item and view
                    // holder but still gets this row.
                    getOnItemViewSelectedListener().onItemSelected(null, null, this, getRow());
                }
            } else if (getOnItemViewSelectedListener() != null) {
                getOnItemViewSelectedListener().onItemSelected(mSelectedViewHolder,
                        mSelectedItem, this, getRow());
            }
        }

        void setTotalTime(long totalTimeMs) {
            // Totals of 1 ms or less, including the unset -1, hide the whole progress area.
            if (totalTimeMs <= 1) {
                mStartTime.setVisibility(View.GONE);
                mTotalTime.setVisibility(View.GONE);
                seekBar.setVisibility(View.GONE);
                mProgressDock.setVisibility(View.GONE);
            } else {
                mStartTime.setVisibility(View.VISIBLE);
                mTotalTime.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);
                mProgressDock.setVisibility(View.VISIBLE);
                // Timer uses milliseconds but we use seconds for widgets
                seekBar.requestFocus();
                // The label uses whole seconds, e.g. 5400000 ms becomes 5400 s and prints
                // "1:30:00".
                mTotalTimeInMs = totalTimeMs;
                formatTime(totalTimeMs / 1000, mTotalTimeStringBuilder);
                mTotalTime.setText(mTotalTimeStringBuilder.toString());
                // Progress values are fractions of the duration scaled to Integer.MAX_VALUE rather
                // than seconds, which gives finer steps.
                seekBar.setMax(Integer.MAX_VALUE);
            }
        }

        void setCurrentTime(long currentTimeMs) {
            long sec = currentTimeMs / 1000;
            // The label text is rebuilt only when the millisecond value changes.
            if (currentTimeMs != mCurrentTimeInMs) {
                mCurrentTimeInMs = currentTimeMs;
                // Time is in milliseconds but we use seconds for widgets
                formatTime(sec, mCurrentTimeStringBuilder);
                mCurrentTime.setText(mCurrentTimeStringBuilder.toString());
            }

            if (mCurrentTimeInMs > 0 && mTotalTimeInMs > 0) {
                // For 30000 ms of 120000 ms this is 0.25 of Integer.MAX_VALUE, which truncates to
                // 536870911.
                final double progress = (double)mCurrentTimeInMs / (double)mTotalTimeInMs * Integer.MAX_VALUE ;
                seekBar.setProgress((int) progress);
                // 获取实际现在占用的矩形
                Rect rect = seekBar.getThumb().getBounds();
                // 按矩形中心点放置
                mCurrentTime.setX(rect.centerX() - mCurrentTime.getWidth()*0.5f+seekBar.getPaddingLeft());
                // The label appears only after the first second and while the seek bar has focus.
                if (sec > 1 && seekBar.hasFocus()) {
                    mCurrentTime.setVisibility(View.VISIBLE);
                } else {
                    mCurrentTime.setVisibility(View.INVISIBLE);
                }
            } else {
                // Reached when the position is not positive or no total is known.
                mCurrentTime.setX(0);
                mCurrentTime.setVisibility(View.INVISIBLE);
                seekBar.setProgress(0);
            }
        }


        void setSecondaryProgress(long msProgress) {
            mSecondaryProgressInMs = msProgress;
            // Uses the same scaling as the main progress, so 60000 ms buffered of 120000 ms sets
            // the secondary progress to half of Integer.MAX_VALUE.
            final double secondaryProgress = (double)mSecondaryProgressInMs / (double)mTotalTimeInMs * Integer.MAX_VALUE ;
            seekBar.setSecondaryProgress((int) secondaryProgress);
        }
    }




}

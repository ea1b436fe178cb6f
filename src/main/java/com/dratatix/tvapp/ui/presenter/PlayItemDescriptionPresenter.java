/*
 * Binds a playing item's show name and description into an inflated layout and controls a
 * start-over button and a go-live button beneath them. The presenter keeps the last bound holder
 * in vh and a showButton flag. Both its own methods and the holder's updateButton callback read
 * and write that flag. updateButton decides whether start over is offered at all, and
 * startOverButtonVisibility later switches which of the two buttons shows, but only while the flag
 * is set. The click listener must be set before holders are created, since each holder copies it
 * once in its constructor.
 */
package com.dratatix.tvapp.ui.presenter;

import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.fragment.player.exoplayer.PlaybackControlsRow;
import com.dratatix.tvapp.util.PlayerUtils;

/*
 * Shows the title and description of the playing item, with the start-over and go-live buttons.
 */
public class PlayItemDescriptionPresenter extends Presenter {

    /**
     * Shared by both buttons of every holder, and read only when a holder is constructed.
     */
    private View.OnClickListener onClickListener;
    /**
     * Last holder bound; updateButton and the visibility methods act on this one, not on the
     * holder that receives the callback.
     */
    private ViewHolder vh;
    /**
     * True only after updateButton accepted start over; any other updateButton outcome clears it.
     */
    private boolean showButton = false;
    /**
     * 600,000, ten minutes in milliseconds, the smallest start-over duration that shows a button.
     */
    private static final long tenMins = 10 * 60 * 1000;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.player_item_description, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        this.vh = (ViewHolder) viewHolder;

        vh.mPlayItemTitle.setText(PlayerUtils.getPlayerShowName(item));
        vh.mPlayItemDescription.setText(PlayerUtils.getPlayerDescription(item));

        vh.startFromButtonText.setText(vh.mPlayItemTitle.getText());
    }

    @Override
    public void onViewDetachedFromWindow(Presenter.ViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        //NO-OP
    }

    public void startOverButtonVisibility(boolean showOverButton) {
        // With the flag clear, both buttons are collapsed whatever the argument is.
        if (showButton) {
            if (showOverButton) {
                vh.startFromButton.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the hidden button's space, so the visible one does not shift.
                vh.goLiveButton.setVisibility(View.INVISIBLE);
            } else {
                vh.goLiveButton.setVisibility(View.VISIBLE);
                vh.startFromButton.setVisibility(View.INVISIBLE);
            }
        } else {
            hideAll();
        }
    }

    private void hideAll() {
        // vh is null until the first bind, so hiding before then does nothing.
        if (vh != null) {
            vh.startFromButton.setVisibility(View.GONE);
            vh.goLiveButton.setVisibility(View.GONE);
        }
    }

    public class ViewHolder extends Presenter.ViewHolder implements PlaybackControlsRow.GoLiveButtonStateListener {

        private final TextView mPlayItemTitle;
        private final TextView mPlayItemDescription;
        private final LinearLayout startFromButton;
        private final LinearLayout goLiveButton;
        private final TextView startFromButtonText;


        public ViewHolder(View view) {
            super(view);
            mPlayItemTitle = view.findViewById(R.id.play_item_title);
            mPlayItemDescription = view.findViewById(R.id.play_item_description);

            startFromButton = view.findViewById(R.id.play_item_start_button);
            goLiveButton = view.findViewById(R.id.play_item_go_live_button);
            startFromButtonText = view.findViewById(R.id.button_text);

            // Copies the listener as it is now; a later setOnButtonClickListener does not reach
            // this holder.
            startFromButton.setOnClickListener(PlayItemDescriptionPresenter.this.onClickListener);
            goLiveButton.setOnClickListener(PlayItemDescriptionPresenter.this.onClickListener);
        }


        @Override
        public void updateButton(boolean isPlayable, boolean isStartOverEligible, long startOverDuration) {
            PlayItemDescriptionPresenter.this.showButton = false;
            if (isPlayable) {
                // Example: playable, eligible and a duration of 600,000 show start over; 599,999,
                // or any false flag, hides both buttons and leaves showButton false.
                if (isStartOverEligible) {
                    // start over is offered only for at least ten minutes
                    if (startOverDuration >= tenMins) {
                        PlayItemDescriptionPresenter.this.showButton = true;
                        vh.startFromButton.setVisibility(View.VISIBLE);
                        vh.goLiveButton.setVisibility(View.INVISIBLE);
                        vh.startFromButtonText.setText(vh.mPlayItemTitle.getText());
                    } else {
                        hideAll();
                    }
                } else {
                    hideAll();
                }
            } else {
                hideAll();
            }
        }

    }

}

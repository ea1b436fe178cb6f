package com.dratatix.tvapp.ui.fragment.tvguide;

import com.dratatix.tvapp.ui.fragment.tvguide.domain.EPGChannels;
import com.dratatix.tvapp.ui.fragment.tvguide.domain.EPGEvent;

/**
 * What the TV guide grid tells its screen: clicks on a channel or a programme, a new selection,
 * the go-live button, and a request for more data.
 */
public interface EPGClickListener {

    void onChannelClicked(int channelPos, EPGChannels channel);

    void onEventClicked(int channelPos, int programPos, EPGEvent event);

    void onEventSelected(long time, long eventId);

    void onResetButtonClicked();

    void updateScroll(int channelIndex);

    void newDataRequested(String channelIds, long time, EPGChannels channel);
}

package com.dratatix.tvapp.ui.fragment.tvguide.domain;

import java.util.List;

/**
 * Channel and programme data the TV guide grid draws. Channels are addressed by row position.
 */
public interface EPGDatas {

    EPGChannels getChannel(int channelIndex);

    EPGChannels getOrCreateChannel(EPGChannels channel);

    List<EPGEvent> getEvents(int channelIndex);

    EPGEvent getEvent(int channelIndex, int eventIndex);

    int getChannelCount();

    boolean hasData();

    void addChannelsData(EPGChannels latestChannels, int channelOriginalID);

    EPGChannels addNewChannel(EPGChannels channel);
}

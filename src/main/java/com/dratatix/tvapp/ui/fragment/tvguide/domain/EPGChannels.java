package com.dratatix.tvapp.ui.fragment.tvguide.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * One channel row of the TV guide: its logo, name, row position (channelID), the id it had when
 * first loaded (channelOriginalID), the path played on click, its programmes in time order, and
 * links to the rows above and below.
 */
public class EPGChannels {

    private final String imageURL;
    private final String name;
    private final int channelID;
    private final int channelOriginalID;
    private final String targetPath;
    private final List<EPGEvent> events = new ArrayList<>();
    private EPGChannels previousChannel;
    private EPGChannels nextChannel;

    public EPGChannels(String imageURL, String name, int channelID, int channelOriginalID, String targetPath) {
        this.imageURL = imageURL;
        this.name = name;
        this.channelID = channelID;
        this.channelOriginalID = channelOriginalID;
        this.targetPath = targetPath;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getName() {
        return name;
    }

    public int getChannelID() {
        return channelID;
    }

    public int getChannelOriginalID() {
        return channelOriginalID;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public List<EPGEvent> getEvents() {
        return events;
    }

    public void addEvent(EPGEvent event) {
        events.add(event);
    }

    /**
     * Merges another load of this channel's programmes in: events already held are not added twice.
     */
    public void addToOldEvents(List<EPGEvent> newEvents) {
        for (EPGEvent event : newEvents) {
            if (!events.contains(event)) {
                events.add(event);
            }
        }
    }

    public void clearEvents() {
        events.clear();
    }

    public EPGChannels getPreviousChannel() {
        return previousChannel;
    }

    public void setPreviousChannel(EPGChannels previousChannel) {
        this.previousChannel = previousChannel;
    }

    public EPGChannels getNextChannel() {
        return nextChannel;
    }

    public void setNextChannel(EPGChannels nextChannel) {
        this.nextChannel = nextChannel;
    }
}

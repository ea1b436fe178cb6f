/*
 * A plain data holder for one programme. The previous and next links let callers step through a
 * channel's programmes one cell at a time, and channel links back to the row. compareTo orders by
 * start time alone, so sorting a channel's list puts it in airing order. The selection flags are
 * public fields that other code sets directly.
 */
package com.dratatix.tvapp.ui.fragment.tvguide.domain;

/**
 * One programme cell of the TV guide, from start to end (epoch ms) on its channel, with the texts
 * and paths of the programme and links to the cells before and after it. Ordered by start.
 */
public class EPGEvent implements Comparable<EPGEvent> {

    /**
     * Read through isSelected but written directly as a field, since there is no setter.
     */
    public boolean selected;
    /**
     * Has no accessor; it is read and written only as a field.
     */
    public boolean selectedChannel;
    /**
     * Set only through setId; both constructors leave it at 0.
     */
    private long id;
    private long start;
    private long end;
    private String title;
    private String subTitle1;
    private String subTitle2;
    private String programUrl;
    private String imageUrl;
    private String markerType;
    private String markerValue;
    private EPGChannels channel;
    private EPGEvent previousEvent;
    private EPGEvent nextEvent;

    /**
     * Leaves every field at its default: the times and id are 0, and the texts, links and channel
     * are null.
     */
    public EPGEvent() {
    }

    /**
     * The id and the previous and next links are not set here and must be set afterwards.
     */
    public EPGEvent(EPGChannels channel, long start, long end, String title, String subTitle1, String subTitle2,
                    String programUrl, String imageUrl, String markerType, String markerValue) {
        this.channel = channel;
        this.start = start;
        this.end = end;
        this.title = title;
        this.subTitle1 = subTitle1;
        this.subTitle2 = subTitle2;
        this.programUrl = programUrl;
        this.imageUrl = imageUrl;
        this.markerType = markerType;
        this.markerValue = markerValue;
    }

    /**
     * True while the programme airs: start and end both count.
     */
    public boolean isCurrent() {
        // Uses the device clock. For start 1000 and end 2000, a now of 1000 or 2000 gives true,
        // and 2001 gives false.
        long now = System.currentTimeMillis();
        return start <= now && now <= end;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int compareTo(EPGEvent other) {
        // Long.compare avoids the overflow that subtracting two longs could cause. Two events with
        // the same start compare as 0, whatever their other fields.
        return Long.compare(start, other.start);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle1() {
        return subTitle1;
    }

    public void setSubTitle1(String subTitle1) {
        this.subTitle1 = subTitle1;
    }

    public String getSubTitle2() {
        return subTitle2;
    }

    public void setSubTitle2(String subTitle2) {
        this.subTitle2 = subTitle2;
    }

    public String getProgramUrl() {
        return programUrl;
    }

    public void setProgramUrl(String programUrl) {
        this.programUrl = programUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMarkerType() {
        return markerType;
    }

    public void setMarkerType(String markerType) {
        this.markerType = markerType;
    }

    public String getMarkerValue() {
        return markerValue;
    }

    public void setMarkerValue(String markerValue) {
        this.markerValue = markerValue;
    }

    public EPGChannels getChannel() {
        return channel;
    }

    public void setChannel(EPGChannels channel) {
        this.channel = channel;
    }

    /**
     * Null until setPreviousEvent is called; the same holds for the next link.
     */
    public EPGEvent getPreviousEvent() {
        return previousEvent;
    }

    public void setPreviousEvent(EPGEvent previousEvent) {
        this.previousEvent = previousEvent;
    }

    public EPGEvent getNextEvent() {
        return nextEvent;
    }

    public void setNextEvent(EPGEvent nextEvent) {
        this.nextEvent = nextEvent;
    }
}

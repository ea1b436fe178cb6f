/*
 * Models the tv guide that Gson builds from JSON: EPG holds the day tabs and one EPGData per
 * channel, each pairing an EPGChannel with its list of EPGProgram entries. Channels and programmes
 * share one shape, a PosterDisplay for what is shown and a Target for where a tap leads. Every
 * type is read-only, and fields stay null, 0 or false where a key is absent.
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The tv guide (tv/guide): day tabs and channels with their programmes.
 */
public class EPG {

    @SerializedName("tabs")
    @Expose
    private List<EPGTab> tabs;

    @SerializedName("data")
    @Expose
    private List<EPGData> data;

    public List<EPGTab> getTabs() {
        return tabs;
    }

    public List<EPGData> getData() {
        return data;
    }

    @SerializedName("title")
    @Expose
    private String title;

    /**
     * Returns the top-level title key; the getter is spelled getTiltle, so callers must use that
     * spelling.
     */
    public String getTiltle() {
        return title;
    }

    public static class EPGTab {

        @SerializedName("title")
        @Expose
        private String title;

        @SerializedName("subtitle")
        @Expose
        private String subtitle;

        /**
         * Start and end of the tab's span as raw longs from the JSON; each is 0 when its key is
         * missing.
         */
        @SerializedName("startTime")
        @Expose
        private long startTime;

        @SerializedName("endTime")
        @Expose
        private long endTime;

        /**
         * Read through getIsSelected; a missing key leaves it false.
         */
        @SerializedName("isSelected")
        @Expose
        private boolean isSelected;

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public boolean getIsSelected() {
            return isSelected;
        }
    }

    public static class EPGData {

        @SerializedName("channel")
        @Expose
        private EPGChannel channel;

        /**
         * Programmes of this channel in the order the JSON lists them; null if the key is absent.
         */
        @SerializedName("programs")
        @Expose
        private List<EPGProgram> programs;

        public EPGChannel getChannel() {
            return channel;
        }

        public List<EPGProgram> getPrograms() {
            return programs;
        }
    }

    public static class EPGChannel {

        @SerializedName("display")
        @Expose
        private PosterDisplay display;

        @SerializedName("target")
        @Expose
        private Target target;

        public PosterDisplay getDisplay() {
            return display;
        }

        public Target getTarget() {
            return target;
        }
    }

    public static class EPGProgram {

        @SerializedName("display")
        @Expose
        private PosterDisplay display;

        @SerializedName("target")
        @Expose
        private Target target;

        public PosterDisplay getDisplay() {
            return display;
        }

        public Target getTarget() {
            return target;
        }
    }

    /**
     * Channel and programme display: the same keys as a card's display.
     */
    public static class PosterDisplay extends Card.PosterDisplay {
    }
}

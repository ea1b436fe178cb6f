/*
 * Models one section of a page, split into its info (code and name), its controls (whether to show
 * view all and where that leads) and its data (the cards plus paging state), and moves all of it
 * through Android parcels. Gson fills the three parts from sectionInfo, sectionControls and
 * sectionData; writeToParcel on each type writes its fields in a fixed order and the matching
 * Parcel constructor reads them back in that same order. Only sectionData has a setter, so after
 * parsing it is the one part a caller can swap.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Section implements Parcelable {

    @SerializedName("sectionInfo")
    @Expose
    private SectionInfo sectionInfo;

    @SerializedName("sectionControls")
    @Expose
    private SectionControls sectionControls;

    @SerializedName("sectionData")
    @Expose
    private SectionData sectionData;

    public SectionInfo getSectionInfo() {
        return sectionInfo;
    }

    public SectionControls getSectionControls() {
        return sectionControls;
    }

    public SectionData getSectionData() {
        return sectionData;
    }

    /**
     * Swaps the entire cards block, including lastIndex and hasMoreData; nothing merges the old
     * cards with the new ones.
     */
    public void setSectionData(SectionData sectionData) {
        this.sectionData = sectionData;
    }

    public Section() {
    }

    protected Section(Parcel in) {
        // Each nested part is read with its own class loader so its CREATOR can be found; a part
        // written as null comes back as null.
        this.sectionInfo = in.readParcelable(SectionInfo.class.getClassLoader());
        this.sectionControls = in.readParcelable(SectionControls.class.getClassLoader());
        this.sectionData = in.readParcelable(SectionData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.sectionInfo, flags);
        dest.writeParcelable(this.sectionControls, flags);
        dest.writeParcelable(this.sectionData, flags);
    }

    public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel source) {
            return new Section(source);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };

    public static class SectionInfo implements Parcelable {

        @SerializedName("code")
        @Expose
        private String code;

        @SerializedName("name")
        @Expose
        private String name;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public SectionInfo() {
        }

        protected SectionInfo(Parcel in) {
            this.code = in.readString();
            this.name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.code);
            dest.writeString(this.name);
        }

        public static final Parcelable.Creator<SectionInfo> CREATOR = new Parcelable.Creator<SectionInfo>() {
            @Override
            public SectionInfo createFromParcel(Parcel source) {
                return new SectionInfo(source);
            }

            @Override
            public SectionInfo[] newArray(int size) {
                return new SectionInfo[size];
            }
        };
    }

    public static class SectionControls implements Parcelable {

        /**
         * A primitive, so a missing showViewAll key leaves it false.
         */
        @SerializedName("showViewAll")
        @Expose
        private boolean showViewAll;

        /**
         * Path for the view all action; null when the key is absent.
         */
        @SerializedName("viewAllTargetPath")
        @Expose
        private String viewAllTargetPath;

        public boolean getShowViewAll() {
            return showViewAll;
        }

        public String getViewAllTargetPath() {
            return viewAllTargetPath;
        }

        public SectionControls() {
        }

        protected SectionControls(Parcel in) {
            // Booleans travel as one byte, 1 for true and 0 for false; any non-zero byte reads as
            // true.
            this.showViewAll = in.readByte() != 0;
            this.viewAllTargetPath = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(this.showViewAll ? (byte) 1 : (byte) 0);
            dest.writeString(this.viewAllTargetPath);
        }

        public static final Parcelable.Creator<SectionControls> CREATOR = new Parcelable.Creator<SectionControls>() {
            @Override
            public SectionControls createFromParcel(Parcel source) {
                return new SectionControls(source);
            }

            @Override
            public SectionControls[] newArray(int size) {
                return new SectionControls[size];
            }
        };
    }

    /**
     * The cards of one section. section is the section code; lastIndex is the offset of the next page.
     */
    public static class SectionData implements Parcelable {

        @SerializedName("section")
        @Expose
        private String section;

        /**
         * Cards in server order; each Card must be Parcelable, since writeTypedList writes them
         * one by one.
         */
        @SerializedName("cards")
        @Expose
        private List<Card> cards;

        /**
         * Primitive int, so a response without lastIndex yields 0.
         */
        @SerializedName("lastIndex")
        @Expose
        private int lastIndex;

        /**
         * Primitive, so it reads false when the key is missing, which a caller cannot tell apart
         * from an explicit false.
         */
        @SerializedName("hasMoreData")
        @Expose
        private boolean hasMoreData;

        public String getSection() {
            return section;
        }

        public List<Card> getCards() {
            return cards;
        }

        public int getLastIndex() {
            return lastIndex;
        }

        public boolean getHasMoreData() {
            return hasMoreData;
        }

        public SectionData() {
        }

        protected SectionData(Parcel in) {
            this.section = in.readString();
            // createTypedArrayList rebuilds the cards with Card.CREATOR; a null list written by
            // writeTypedList reads back as null, not as an empty list.
            this.cards = in.createTypedArrayList(Card.CREATOR);
            this.lastIndex = in.readInt();
            this.hasMoreData = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // For section "movies" with two cards, lastIndex 20 and hasMoreData true, the parcel
            // holds the string, the card count 2 followed by both cards, the int 20 and the byte
            // 1; the Parcel constructor must read them in that exact order.
            dest.writeString(this.section);
            dest.writeTypedList(this.cards);
            dest.writeInt(this.lastIndex);
            dest.writeByte(this.hasMoreData ? (byte) 1 : (byte) 0);
        }

        public static final Parcelable.Creator<SectionData> CREATOR = new Parcelable.Creator<SectionData>() {
            @Override
            public SectionData createFromParcel(Parcel source) {
                return new SectionData(source);
            }

            @Override
            public SectionData[] newArray(int size) {
                return new SectionData[size];
            }
        };
    }
}

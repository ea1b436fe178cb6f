/*
 * Gson model of a page pane: a title, a background image and rows, where each DataRow holds typed
 * Elements. All three classes implement Parcelable so the whole tree can be passed between Android
 * components. Each Parcel constructor reads fields in exactly the order its writeToParcel writes
 * them, and nested lists go through the child class's CREATOR. A key missing from the JSON leaves
 * its field null, or false for isClickable.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The content pane of a details or player page. Not StaticContent.Content.
 */
public class Content implements Parcelable {

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("backgroundImage")
    @Expose
    private String backgroundImage;

    @SerializedName("dataRows")
    @Expose
    private List<DataRow> dataRows;

    public String getTitle() {
        return title;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public List<DataRow> getDataRows() {
        return dataRows;
    }

    public Content() {
    }

    protected Content(Parcel in) {
        this.title = in.readString();
        this.backgroundImage = in.readString();
        // createTypedArrayList rebuilds each DataRow through DataRow.CREATOR, pairing with
        // writeTypedList; a list written as null comes back as null.
        this.dataRows = in.createTypedArrayList(DataRow.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.backgroundImage);
        dest.writeTypedList(this.dataRows);
    }

    /**
     * Android uses CREATOR to rebuild Content from a Parcel and to make arrays of it.
     */
    public static final Parcelable.Creator<Content> CREATOR = new Parcelable.Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel source) {
            return new Content(source);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    /**
     * One row of elements; rowDataType is kept as the raw string from the JSON.
     */
    public static class DataRow implements Parcelable {

        @SerializedName("rowDataType")
        @Expose
        private String rowDataType;

        @SerializedName("elements")
        @Expose
        private List<Elements> elements;

        public String getRowDataType() {
            return rowDataType;
        }

        public List<Elements> getElements() {
            return elements;
        }

        public DataRow() {
        }

        protected DataRow(Parcel in) {
            this.rowDataType = in.readString();
            // Elements are rebuilt through Elements.CREATOR, mirroring writeTypedList in
            // writeToParcel.
            this.elements = in.createTypedArrayList(Elements.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.rowDataType);
            dest.writeTypedList(this.elements);
        }

        public static final Parcelable.Creator<DataRow> CREATOR = new Parcelable.Creator<DataRow>() {
            @Override
            public DataRow createFromParcel(Parcel source) {
                return new DataRow(source);
            }

            @Override
            public DataRow[] newArray(int size) {
                return new DataRow[size];
            }
        };
    }

    /**
     * A single item in a row; every field except isClickable is a string copied as it is from the
     * JSON.
     */
    public static class Elements implements Parcelable {

        @SerializedName("elementType")
        @Expose
        private String elementType;

        @SerializedName("elementSubtype")
        @Expose
        private String elementSubtype;

        @SerializedName("contentCode")
        @Expose
        private String contentCode;

        @SerializedName("data")
        @Expose
        private String data;

        @SerializedName("target")
        @Expose
        private String target;

        /**
         * Primitive, so a missing isClickable key reads as false rather than null.
         */
        @SerializedName("isClickable")
        @Expose
        private boolean isClickable;

        public String getElementType() {
            return elementType;
        }

        public String getElementSubtype() {
            return elementSubtype;
        }

        public String getContentCode() {
            return contentCode;
        }

        public String getData() {
            return data;
        }

        public String getTarget() {
            return target;
        }

        /**
         * Gson matches isClickable by field name, so the getter's name has no effect on parsing.
         */
        public boolean getIsClickable() {
            return isClickable;
        }

        public Elements() {
        }

        protected Elements(Parcel in) {
            this.elementType = in.readString();
            this.elementSubtype = in.readString();
            this.contentCode = in.readString();
            this.data = in.readString();
            this.target = in.readString();
            // The flag travels as one byte: writeToParcel writes 1 or 0, and any nonzero byte
            // reads back as true.
            this.isClickable = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.elementType);
            dest.writeString(this.elementSubtype);
            dest.writeString(this.contentCode);
            dest.writeString(this.data);
            dest.writeString(this.target);
            dest.writeByte(this.isClickable ? (byte) 1 : (byte) 0);
        }

        public static final Parcelable.Creator<Elements> CREATOR = new Parcelable.Creator<Elements>() {
            @Override
            public Elements createFromParcel(Parcel source) {
                return new Elements(source);
            }

            @Override
            public Elements[] newArray(int size) {
                return new Elements[size];
            }
        };
    }
}

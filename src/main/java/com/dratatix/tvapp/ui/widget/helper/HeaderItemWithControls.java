/*
 * Builds a leanback header that also carries the section code, type and controls. writeToParcel
 * writes the id, name, code, type and controls in that order, and the protected constructor reads
 * them back in the same order through the public constructor. A new field must be added at the
 * same position in both methods, or every later value is read into the wrong field. CREATOR is
 * what Android uses to rebuild the header from a parcel.
 */
package com.dratatix.tvapp.ui.widget.helper;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v17.leanback.widget.HeaderItem;

import com.evberen.ottsdk.model.Section;

/**
 * Row header that also carries the section code, the poster type of its cards and the section
 * controls (view-all). Parcelable, as the view-all grid receives it in its arguments.
 */
public class HeaderItemWithControls extends HeaderItem implements Parcelable {

    private final String code;
    private final String type;
    private final Section.SectionControls controls;

    public HeaderItemWithControls(long id, String name, String code, String type, Section.SectionControls controls) {
        super(id, name);
        this.code = code;
        this.type = type;
        this.controls = controls;
    }

    /**
     * Each read must match the type and position of the matching write in writeToParcel. The
     * controls are read with their own class's loader so the nested parcelable can be rebuilt.
     */
    protected HeaderItemWithControls(Parcel in) {
        this(in.readLong(), in.readString(), in.readString(), in.readString(),
                (Section.SectionControls) in.readParcelable(Section.SectionControls.class.getClassLoader()));
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public Section.SectionControls getControls() {
        return controls;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(getName());
        dest.writeString(code);
        dest.writeString(type);
        // Passes the write flags on to the nested controls object.
        dest.writeParcelable(controls, flags);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<HeaderItemWithControls> CREATOR = new Creator<HeaderItemWithControls>() {
        @Override
        public HeaderItemWithControls createFromParcel(Parcel in) {
            return new HeaderItemWithControls(in);
        }

        @Override
        public HeaderItemWithControls[] newArray(int size) {
            return new HeaderItemWithControls[size];
        }
    };
}

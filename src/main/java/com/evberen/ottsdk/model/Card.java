/*
 * Gson-mapped card model that can also be passed between Android components as a Parcelable. A
 * Card holds its type, a PosterDisplay with titles, image and a list of Markers, a Target, and an
 * adObject that comes from code rather than JSON. Each Parcelable class writes its fields in a
 * fixed order and reads them back in the same order in its Parcel constructor. Hover and
 * HoverElement are JSON-only shapes and are not part of the parcel round trip.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Card implements Parcelable {

    /**
     * Android reads this static CREATOR when rebuilding a Card, for example through
     * readParcelable.
     */
    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    @SerializedName("cardType")
    @Expose
    private String cardType;
    @SerializedName("display")
    @Expose
    private Card.PosterDisplay display;
    @SerializedName("target")
    @Expose
    private Target target;
    private Object adObject;

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public Card.PosterDisplay getDisplay() {
        return display;
    }

    public void setDisplay(Card.PosterDisplay display) {
        this.display = display;
    }

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public Object getAdObject() {
        return adObject;
    }

    public void setAdObject(Object object) {
        adObject = object;
    }

    public static class PosterDisplay implements Parcelable {

        @SerializedName("markers")
        @Expose
        private List<Card.PosterDisplay.Marker> markers = null;
        @SerializedName("subtitle5")
        @Expose
        private String subtitle5;
        @SerializedName("subtitle3")
        @Expose
        private String subtitle3;
        @SerializedName("parentIcon")
        @Expose
        private String parentIcon;
        @SerializedName("subtitle2")
        @Expose
        private String subtitle2;
        @SerializedName("parentName")
        @Expose
        private String parentName;
        @SerializedName("subtitle1")
        @Expose
        private String subtitle1;
        @SerializedName("subtitle4")
        @Expose
        private String subtitle4;
        @SerializedName("layout")
        @Expose
        private String layout;
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("imageUrl")
        @Expose
        private String imageUrl;

        public static final Creator<PosterDisplay> CREATOR = new Creator<PosterDisplay>() {
            @Override
            public PosterDisplay createFromParcel(Parcel in) {
                return new PosterDisplay(in);
            }

            @Override
            public PosterDisplay[] newArray(int size) {
                return new PosterDisplay[size];
            }
        };

        public String getSubtitle5() {
            return subtitle5;
        }

        public void setSubtitle5(String subtitle5) {
            this.subtitle5 = subtitle5;
        }

        public String getSubtitle3() {
            return subtitle3;
        }

        public void setSubtitle3(String subtitle3) {
            this.subtitle3 = subtitle3;
        }

        public String getParentIcon() {
            return parentIcon;
        }

        public void setParentIcon(String parentIcon) {
            this.parentIcon = parentIcon;
        }

        public String getSubtitle2() {
            return subtitle2;
        }

        public void setSubtitle2(String subtitle2) {
            this.subtitle2 = subtitle2;
        }

        public List<Card.PosterDisplay.Marker> getMarkers() {
            return markers;
        }

        public void setMarkers(List<Card.PosterDisplay.Marker> markers) {
            this.markers = markers;
        }

        public String getParentName() {
            return parentName;
        }

        public void setParentName(String parentName) {
            this.parentName = parentName;
        }

        public String getSubtitle1() {
            return subtitle1;
        }

        public void setSubtitle1(String subtitle1) {
            this.subtitle1 = subtitle1;
        }

        public String getSubtitle4() {
            return subtitle4;
        }

        public void setSubtitle4(String subtitle4) {
            this.subtitle4 = subtitle4;
        }

        public String getLayout() {
            return layout;
        }

        public void setLayout(String layout) {
            this.layout = layout;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        /**
         * A marker's four strings are parcelled in the order type, value, background colour, text
         * colour, and the Parcel constructor reads them back in that order.
         */
        public static class Marker implements Parcelable {

            @SerializedName("markerType")
            @Expose
            private String markerType;
            @SerializedName("value")
            @Expose
            private String value;
            @SerializedName("bgColor")
            @Expose
            private String bgColor;
            @SerializedName("textColor")
            @Expose
            private String textColor;

            public String getMarkerType() {
                return markerType;
            }

            public void setMarkerType(String markerType) {
                this.markerType = markerType;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getBgColor() {
                return bgColor;
            }

            public void setBgColor(String bgColor) {
                this.bgColor = bgColor;
            }

            public String getTextColor() {
                return textColor;
            }

            public void setTextColor(String textColor) {
                this.textColor = textColor;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
                parcel.writeString(markerType);
                parcel.writeString(value);
                parcel.writeString(bgColor);
                parcel.writeString(textColor);
            }

            public static final Creator<Card.PosterDisplay.Marker> CREATOR = new Creator<Card.PosterDisplay.Marker>() {
                @Override
                public Card.PosterDisplay.Marker createFromParcel(Parcel in) {
                    return new Card.PosterDisplay.Marker(in);
                }

                @Override
                public Card.PosterDisplay.Marker[] newArray(int size) {
                    return new Card.PosterDisplay.Marker[size];
                }
            };

            /**
             * Lets callers build an empty marker; the protected Parcel constructor is reserved for
             * CREATOR.
             */
            public Marker(){}

            protected Marker(Parcel in) {
                markerType = in.readString();
                value = in.readString();
                bgColor = in.readString();
                textColor = in.readString();
            }
        }

        public PosterDisplay() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order differs from the declaration order: markers follow subtitle2. The Parcel
         * constructor mirrors this exactly, so any new field must be inserted at the same position
         * in both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.subtitle5);
            dest.writeString(this.subtitle3);
            dest.writeString(this.parentIcon);
            dest.writeString(this.subtitle2);
            // writeList stores each Marker together with its class name, which is why readList
            // below is given Marker's class loader.
            dest.writeList(this.markers);
            dest.writeString(this.parentName);
            dest.writeString(this.subtitle1);
            dest.writeString(this.subtitle4);
            dest.writeString(this.layout);
            dest.writeString(this.title);
            dest.writeString(this.imageUrl);
        }

        protected PosterDisplay(Parcel in) {
            this.subtitle5 = in.readString();
            this.subtitle3 = in.readString();
            this.parentIcon = in.readString();
            this.subtitle2 = in.readString();
            // readList appends into an existing list, so the list is created first. A null markers
            // list is written as a -1 count and comes back as an empty ArrayList, not null.
            this.markers = new ArrayList<Marker>();
            in.readList(this.markers, Marker.class.getClassLoader());
            this.parentName = in.readString();
            this.subtitle1 = in.readString();
            this.subtitle4 = in.readString();
            this.layout = in.readString();
            this.title = in.readString();
            this.imageUrl = in.readString();
        }
    }

    /**
     * Non-static inner classes, so each instance is tied to an enclosing Card. They do not
     * implement Parcelable.
     */
    public class Hover {

        @SerializedName("elements")
        @Expose
        private List<Card.HoverElement> elements = null;

        public List<Card.HoverElement> getElements() {
            return elements;
        }

        public void setElements(List<Card.HoverElement> elements) {
            this.elements = elements;
        }

    }

    public class HoverElement {

        @SerializedName("key")
        @Expose
        private String key;
        @SerializedName("value")
        @Expose
        private String value;
        @SerializedName("elementType")
        @Expose
        private String elementType;
        @SerializedName("icon")
        @Expose
        private String icon;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getElementType() {
            return elementType;
        }

        public void setElementType(String elementType) {
            this.elementType = elementType;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

    }

    public Card() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order cardType, display, target, adObject; the Parcel constructor
     * must read them in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cardType);
        dest.writeParcelable(this.display, flags);
        dest.writeParcelable(this.target, flags);
        // A null adObject is written as a null marker and read back as null.
        dest.writeParcelable((Parcelable) this.adObject, flags);
    }

    protected Card(Parcel in) {
        this.cardType = in.readString();
        // readParcelable resolves the class name recorded by writeParcelable, so the loader given
        // must be able to load it.
        this.display = in.readParcelable(PosterDisplay.class.getClassLoader());
        this.target = in.readParcelable(Target.class.getClassLoader());
        // The concrete type of adObject comes from the class name in the parcel, and Card's class
        // loader must be able to load that class.
        this.adObject = in.readParcelable(Card.class.getClassLoader());
    }
}

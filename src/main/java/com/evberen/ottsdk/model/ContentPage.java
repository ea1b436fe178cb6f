/*
 * Gson-mapped page model holding page info, banners, promo banners, content sections, event info,
 * share info, stream status, filters, tabs and buttons, and Parcelable so a whole page can be
 * passed between Android components. writeToParcel and the Parcel constructor handle the ten
 * fields in one fixed order. Banners, page data and filters use typed lists built from each
 * element type's CREATOR. Promo banners and event info go through generic writeList and readList
 * instead. These two styles treat a null list differently after a round trip.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ContentPage implements Parcelable  {

    /**
     * The JSON key info maps to pageinfo, which is read through getPageInfo and written through
     * setInfo.
     */
    @SerializedName("info")
    @Expose
    private PageInfo pageinfo;
    @SerializedName("banners")
    @Expose
    private List<Banner> banners = null;
    @SerializedName("promoBanners")
    @Expose
    private List<Object> promoBanners = null;
    @SerializedName("data")
    @Expose
    private List<PageData> pageData = null;
    @SerializedName("pageEventInfo")
    @Expose
    private List<PageEventInfo> pageEventInfo = null;
    @SerializedName("shareInfo")
    @Expose
    private ShareInfo shareInfo;
    @SerializedName("streamStatus")
    @Expose
    private StreamStatus streamStatus;
    @SerializedName("filters")
    @Expose
    private List<Filter> filters = null;
    @SerializedName("tabsInfo")
    @Expose
    private TabsInfo tabsInfo;
    @SerializedName("pageButtons")
    @Expose
    private PageButtons pageButtons;

    public ContentPage() {
    }

    public PageInfo getPageInfo() {
        return pageinfo;
    }
    public void setInfo(PageInfo pageinfo) {
        this.pageinfo = pageinfo;
    }
    public List<Banner> getBanners() {
        return banners;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    public List<Object> getPromoBanners() {
        return promoBanners;
    }

    public void setPromoBanners(List<Object> promoBanners) {
        this.promoBanners = promoBanners;
    }

    public List<PageData> getPageData() {
        return pageData;
    }

    public void setPageData(List<PageData> pageData) {
        this.pageData = pageData;
    }

    public List<PageEventInfo> getPageEventInfo() {
        return pageEventInfo;
    }

    public void setPageEventInfo(List<PageEventInfo> pageEventInfo) {
        this.pageEventInfo = pageEventInfo;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public StreamStatus getStreamStatus() {
        return streamStatus;
    }

    public void setStreamStatus(StreamStatus streamStatus) {
        this.streamStatus = streamStatus;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public void setFilters(List<Filter> filter) {
        filters = filter;
    }

    public TabsInfo getTabsInfo() {
        return tabsInfo;
    }

    public void setTabsInfo(TabsInfo info) {
        tabsInfo = info;
    }

    public PageButtons getPageButtons() {
        return pageButtons;
    }

    public void setPageButtons(PageButtons buttons) {
        pageButtons = buttons;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.pageinfo, i);
        // writeTypedList requires Parcelable elements, so Banner, PageData and Filter implement
        // Parcelable. Each element's class name is not written, so reading needs the matching
        // CREATOR.
        parcel.writeTypedList(this.banners);
        parcel.writeList(this.promoBanners);
        parcel.writeTypedList(this.pageData);
        // Unlike the typed lists, each event element is written with its class name, so reading
        // resolves it with PageEventInfo's class loader.
        parcel.writeList(this.pageEventInfo);
        parcel.writeParcelable(this.shareInfo,i);
        parcel.writeParcelable(this.streamStatus,i);
        parcel.writeTypedList(this.filters);
        parcel.writeParcelable(this.tabsInfo,i);
        parcel.writeParcelable(this.pageButtons,i);
    }

    public static final Parcelable.Creator<ContentPage> CREATOR = new Parcelable.Creator<ContentPage>() {
        @Override
        public ContentPage createFromParcel(Parcel in) {
            return new ContentPage(in);
        }

        @Override
        public ContentPage[] newArray(int size) {
            return new ContentPage[size];
        }
    };

    protected ContentPage(Parcel in) {
        // A null typed list is written as a -1 count, and createTypedArrayList returns null for
        // it, so null banners, pageData or filters stay null.
        this.pageinfo = in.readParcelable(PageInfo.class.getClassLoader());
        this.banners = in.createTypedArrayList(Banner.CREATOR);
        // readList appends into the list given, so promoBanners and pageEventInfo are created
        // first. A null list written earlier therefore comes back empty rather than null.
        this.promoBanners = new ArrayList<Object>();
        in.readList(this.promoBanners, Object.class.getClassLoader());
        this.pageData = in.createTypedArrayList(PageData.CREATOR);
        this.pageEventInfo = new ArrayList<PageEventInfo>();
        in.readList(this.pageEventInfo, PageEventInfo.class.getClassLoader());
        this.shareInfo = in.readParcelable(ShareInfo.class.getClassLoader());
        this.streamStatus = in.readParcelable(StreamStatus.class.getClassLoader());
        this.filters = in.createTypedArrayList(Filter.CREATOR);
        this.tabsInfo = in.readParcelable(TabsInfo.class.getClassLoader());
        this.pageButtons = in.readParcelable(PageButtons.class.getClassLoader());
    }

}

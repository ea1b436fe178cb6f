package com.dratatix.tvapp.ui.widget.helper;

import java.util.List;

/**
 * A row before it has an adapter: its header and its items (the pane type is not kept) (banners, menus or
 * cards). RowAdapterFactory turns it into a row adapter.
 */
public class ListRowWithControls {

    private final HeaderItemWithControls headerItem;
    private final List data;

    public ListRowWithControls(HeaderItemWithControls headerItem, List data) {
        this(null, headerItem, data);
    }

    public ListRowWithControls(String paneType, HeaderItemWithControls headerItem, List data) {
        this.headerItem = headerItem;
        this.data = data;
    }

    public HeaderItemWithControls getHeaderItem() {
        return headerItem;
    }

    public List getData() {
        return data;
    }
}

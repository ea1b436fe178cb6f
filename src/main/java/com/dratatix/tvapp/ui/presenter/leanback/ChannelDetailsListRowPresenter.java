package com.dratatix.tvapp.ui.presenter.leanback;

import android.support.v17.leanback.widget.ListRowPresenter;

/**
 * List row presenter of the recommendation rows under the player controls.
 */
public class ChannelDetailsListRowPresenter extends ListRowPresenter {

    /**
     * @param focusZoomFactor one of the FocusHighlight.ZOOM_FACTOR_* values.
     */
    public ChannelDetailsListRowPresenter(int focusZoomFactor) {
        super(focusZoomFactor);
    }
}

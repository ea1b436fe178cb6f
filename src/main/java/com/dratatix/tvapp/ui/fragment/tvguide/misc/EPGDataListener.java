package com.dratatix.tvapp.ui.fragment.tvguide.misc;

import com.dratatix.tvapp.ui.fragment.tvguide.EPG;
import com.dratatix.tvapp.ui.fragment.tvguide.domain.EPGDatas;

/**
 * Listener for custom async data
 * 
 */
public class EPGDataListener {

	private EPG epg;

	public EPGDataListener(EPG epg) {
		this.epg = epg;
	}

	public void processData(EPGDatas datas) {
		// EPG data has been loaded, update rendering
		epg.setEPGData(datas);

		// Full recalculation with no preset selection.
		epg.recalculateAndRedraw(null, false);
	}

	public void processDataNewPage(EPGDatas datas) {
		// EPG data has been loaded, update rendering
		epg.setEPGData(datas);

		// Reselects the current event after a new page is loaded, then clears the request flag so
		// another page can be requested.
		epg.selectEvent(epg.getSelectedEvent(), false);
		epg.setEPGRequested(false);
	}
}

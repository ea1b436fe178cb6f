/*
 * Holds the guide's channels and their events, built from a map of channels to event lists. The
 * map's keys are copied into a list whose order drives every index-based lookup, and an index from
 * original ID to channel serves getOrCreateChannel. Adding or replacing a channel appends it to
 * the list, links it to the previous tail through its previous and next references, and rebuilds
 * or updates the index; the map itself is never changed.
 */
package com.dratatix.tvapp.ui.fragment.tvguide.misc;

import android.annotation.SuppressLint;

import com.google.common.collect.Lists;
import com.dratatix.tvapp.ui.fragment.tvguide.domain.EPGChannels;
import com.dratatix.tvapp.ui.fragment.tvguide.domain.EPGDatas;
import com.dratatix.tvapp.ui.fragment.tvguide.domain.EPGEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation for custom data source
 *
 */
public class EPGDataImplCustom implements EPGDatas {

	/**
	 * Keyed by channel original ID; when IDs repeat, the later channel in list order wins because
	 * indexChannels overwrites earlier entries.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, EPGChannels> channelsByName = new HashMap<>();
	private Map<EPGChannels, List<EPGEvent>> data;
	private List<EPGChannels> channels;

	public EPGDataImplCustom(Map<EPGChannels, List<EPGEvent>> data) {
		this.data = data;
		// Order follows the map's key-set iteration order, and the list is a separate copy, so
		// later additions leave data untouched.
		this.channels = Lists.newArrayList(data.keySet());
		indexChannels();
	}

	@Override
	public EPGChannels getChannel(int channelIndex) {
		return channels.get(channelIndex);
	}

	@Override
	public EPGChannels getOrCreateChannel(EPGChannels channels) {
		EPGChannels existingChannel = this.channelsByName.get(channels.getChannelOriginalID());
		if (existingChannel != null) {
			return existingChannel;
		}
		// No existing channel here, create one
		return addNewChannel(channels);
	}

	@Override
	public List<EPGEvent> getEvents(int channelIndex) {
		// Events are read from the channel object, not from the data map; an out-of-range index or
		// empty slot yields null instead of an exception.
		if (channelIndex >= 0 && channels.size() > channelIndex && channels.get(channelIndex) != null)
			return channels.get(channelIndex).getEvents();
		else
			return null;
	}

	@Override
	public EPGEvent getEvent(int channelIndex, int eventIndex) {
		if (channelIndex < channels.size() && channels.get(channelIndex) != null && channels.get(channelIndex).getEvents().size() > 0 && eventIndex < channels.get(channelIndex).getEvents().size())
			return channels.get(channelIndex).getEvents().get(eventIndex);
		else
			return null;
	}

	@Override
	public int getChannelCount() {
		return channels.size();
	}

	@Override
	public boolean hasData() {
		return !channels.isEmpty();
	}

	/**
	 * @param latestChannels : added to EPG
	 * @param channelOriginalID : original id of the channel to replace
	 */
	@Override
	public void addChannelsData(EPGChannels latestChannels, int channelOriginalID) {
		if (channels != null) {
			for (int index = 0; index < channels.size(); index++) {
				// Example: with channels A, B, C and B's ID matching, A is relinked to C, then the
				// new channel is appended after C, giving A, C, new. If no ID matches, nothing
				// changes.
				if (channels.get(index).getChannelOriginalID() == channelOriginalID) {
					channels.remove(index);
					EPGChannels previous = index > 0 ? channels.get(index - 1) : null;
					EPGChannels next = index < channels.size() ? channels.get(index) : null;
					if (previous != null) {
						previous.setNextChannel(next);
					}
					if (next != null) {
						next.setPreviousChannel(previous);
					}
					if (!channels.isEmpty()) {
						EPGChannels tail = channels.get(channels.size() - 1);
						tail.setNextChannel(latestChannels);
						latestChannels.setPreviousChannel(tail);
					}
					channels.add(latestChannels);
					indexChannels();
					break;
				}
			}
		}
	}

	@Override
	public EPGChannels addNewChannel(EPGChannels channel) {
		int index = channels.size();
		// The copy takes the next free position as its index, e.g. 3 when three channels already
		// exist.
		EPGChannels newChannel = new EPGChannels("" + channel.getImageURL(), channel.getName(), index, channel.getChannelOriginalID(), channel.getTargetPath());
		if (index > 0) {
			EPGChannels previousChannel = channels.get(index - 1);
			previousChannel.setNextChannel(newChannel);
			newChannel.setPreviousChannel(previousChannel);
		}
		channels.add(newChannel);
		channelsByName.put(newChannel.getChannelOriginalID(), newChannel);

		return newChannel;
	}

	@SuppressLint("UseSparseArrays")
	private void indexChannels() {
		channelsByName = new HashMap<>();
		for (int index = 0; index < channels.size(); index++) {
			EPGChannels channel = channels.get(index);
			channelsByName.put(channel.getChannelOriginalID(), channel);
		}
	}

	public Map<EPGChannels, List<EPGEvent>> getEpgData() {
		return data;
	}
}

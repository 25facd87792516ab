package com.tutk.P2PCam264.object;

import java.util.ArrayList;

/**
 * A favourite: a named set of channels shown together in one view mode (1, 2, 4, 6, 8, 9 or 16 views).
 */
public class FavoriteInfo {

	public String favName;
	public int favId;
	public int viewMode;
	/**
	 * Starts empty and holds the favourite's channels, each with its MonitorIndex slot.
	 */
	public ArrayList<ChannelInfo> channelInfo = new ArrayList<ChannelInfo>();

	/**
	 * favId stays 0 with this constructor.
	 */
	public FavoriteInfo(String favName, int viewMode) {
		this.favName = favName;
		this.viewMode = viewMode;
	}

	public FavoriteInfo(String favName, int favId, int viewMode) {
		this(favName, viewMode);
		this.favId = favId;
	}

	/**
	 * Returns the live list, so a caller's changes change the favourite.
	 */
	public ArrayList<ChannelInfo> getChannelInfo() {
		return channelInfo;
	}
}

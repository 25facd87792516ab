package com.tutk.P2PCam264.object;

import java.util.ArrayList;

/**
 * The channel names of one device, kept at the same index as the device in the camera list.
 */
public class CameraAllChannel {

	public String devUid;
	/**
	 * One entry per channel of the device. Starts empty and is filled by callers.
	 */
	public ArrayList<ChannelName> mChannelNameList = new ArrayList<ChannelName>();

	public CameraAllChannel(String devUid) {
		this.devUid = devUid;
	}
}

package com.tutk.P2PCam264.object;

/**
 * A channel of a device with the name the device reports for it, and whether pushes are enabled for it.
 */
public class ChannelName {

	public int channelIndex;
	public String channelName;
	/**
	 * False at construction; callers set it when pushes are enabled for the channel.
	 */
	public boolean select;

	public ChannelName(int channelIndex, String channelName) {
		this.channelIndex = channelIndex;
		this.channelName = channelName;
	}
}

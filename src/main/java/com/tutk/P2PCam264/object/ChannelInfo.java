package com.tutk.P2PCam264.object;

/**
 * One channel of a device placed in a view slot ({@code MonitorIndex}): a row of table {@code channel},
 * an item of the channel chooser or of a favourite.
 */
public class ChannelInfo {

	public String UID;
	public String NickName;
	/**
	 * Every constructor leaves this at "admin"; only setAccount changes it.
	 */
	public String Account = "admin";
	/**
	 * Null unless the second constructor or setPassword supplies it.
	 */
	public String Password;
	public int ChannelIndex;
	public String ChannelName;
	/**
	 * The view slot the channel occupies. setMonitorIndex moves it to another slot.
	 */
	public int MonitorIndex;
	/**
	 * Only the second constructor sets it; the others leave it false.
	 */
	public boolean select;

	/** From a row of table {@code channel} ({@code id} is its {@code _id}, not kept). */
	public ChannelInfo(long id, String devUid, String channelName, int channelIndex, int monitorIndex) {
		UID = devUid;
		ChannelName = channelName;
		ChannelIndex = channelIndex;
		MonitorIndex = monitorIndex;
	}

	/**
	 * Item of the channel chooser, with the view password and the selection state.
	 */
	public ChannelInfo(String uid, String password, String nickName, int channelIndex, String channelName,
			int monitorIndex, boolean select) {
		UID = uid;
		Password = password;
		NickName = nickName;
		ChannelIndex = channelIndex;
		ChannelName = channelName;
		MonitorIndex = monitorIndex;
		this.select = select;
	}

	/** A channel of a favourite. */
	public ChannelInfo(String devName, String uid, int channelIndex, String channelName, int monitorIndex) {
		NickName = devName;
		UID = uid;
		ChannelIndex = channelIndex;
		ChannelName = channelName;
		MonitorIndex = monitorIndex;
	}

	public String getUID() {
		return UID;
	}

	public int getChannelIndex() {
		return ChannelIndex;
	}

	public String getChannelName() {
		return ChannelName;
	}

	public int getMonitorIndex() {
		return MonitorIndex;
	}

	public void setMonitorIndex(int monitorIndex) {
		MonitorIndex = monitorIndex;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public void setAccount(String account) {
		Account = account;
	}
}

package com.tutk.P2PCam264.object;

import android.graphics.Bitmap;

/**
 * One device of the list: its stored settings (row of table {@code device}) and its live connection state.
 */
public class DeviceInfo {

	public long DBID;
	public String UUID;
	public String UID;
	public String NickName;
	public String View_Account;
	public String View_Password;
	public String Status;
	public boolean Online;
	public int EventNotification;
	public int ChannelIndex;
	/**
	 * Only the constructors that take boolNew set it; the first leaves it false.
	 */
	public boolean boolNew;
	/**
	 * True at construction and stays so unless a caller clears it.
	 */
	public boolean allowMapping = true;
	public int connect_count;
	public int channel_count;
	public int Mode;
	public int n_gcm_count;

	/** @param snapshot not kept (callers pass null) */
	public DeviceInfo(long dbId, String uuid, String nickName, String uid, String viewAcc, String viewPwd,
			String status, int eventNotification, int channelIndex, Bitmap snapshot) {
		DBID = dbId;
		UUID = uuid;
		NickName = nickName;
		UID = uid;
		View_Account = viewAcc;
		View_Password = viewPwd;
		Status = status;
		EventNotification = eventNotification;
		ChannelIndex = channelIndex;
	}

	/** @param type the server list the device came from (0 = own devices); it and the SD-card flag are not kept */
	public DeviceInfo(long dbId, String uuid, String nickName, String uid, String viewAcc, String viewPwd,
			String status, int eventNotification, int channelIndex, Bitmap snapshot, int type,
			boolean showTipsForFormatSDCard, boolean boolNew) {
		this(dbId, uuid, nickName, uid, viewAcc, viewPwd, status, eventNotification, channelIndex, snapshot);
		this.boolNew = boolNew;
	}

	/** A device found on the LAN and not added yet. */
	public DeviceInfo(String nickName, String uid, boolean boolNew) {
		// Not stored yet, so DBID is 0. It gets a fresh random UUID, view account "admin", an
		// empty password and status, EventNotification 3 and channel 0.
		this(0, java.util.UUID.randomUUID().toString(), nickName, uid, "admin", "", "", 3, 0, null);
		this.boolNew = boolNew;
	}
}

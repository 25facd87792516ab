package com.tutk.P2PCam264.object;

import android.graphics.Bitmap;

/**
 * A snapshot (type 0, jpg) or recording (type 1, mp4) stored on the phone under {@code <UID>/CH<n>/}.
 */
public class MediaFile {

	/**
	 * Full path of the file on the phone, under <UID>/CH<n>/.
	 */
	private String path;
	private String name;
	private String channel;
	private int channelId;
	/**
	 * 14 digits yyyyMMddHHmmss held as a long, so numeric order is time order; e.g.
	 * 20150307123045.
	 */
	private long time;
	private String deviceName;
	/**
	 * 0 is a jpg snapshot, 1 is an mp4 recording.
	 */
	private int type;
	private String duration;
	private Bitmap image;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	/** @return the name's 14 digits yyyyMMddHHmmss as a number */
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/** @return 0 for a jpg, 1 for an mp4 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	/** @return the thumbnail of a video */
	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}

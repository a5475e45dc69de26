/*
 * Holds one video's name, id, standard and HD URLs, play state, buffer percentage and a timestamp.
 * playState takes the STATUS_ constants, 0 and 1 for idle and playing and 100 to 104 for the other
 * states; it starts idle, and bufferPercent starts at 100. toString shows only the name, id and
 * the two URLs.
 */
package com.lanmeto.anyshare.video.bean;

public class VideoPlayInfo {
	public String name = null;
	public String vId = null;
	public String standardUrl = null;
	public String HDUrl =null;
	public int playState = STATUS_IDLE;
	public int bufferPercent = 100;
	/**
	 * Has no accessor and stays 0 until a caller sets the public field.
	 */
	public long timestamp;
	
	public static final int STATUS_IDLE = 0;
	public static final int STATUS_PLAYING = 1;
	public static final int STATUS_DOWNLOADED = 100;
	public static final int STATUS_DOWNLOADING = 101;
	public static final int STATUS_WAITING = 102;
	public static final int STATUS_FAILED = 103;
	public static final int STATUS_CANCELLED = 104;
	
	public int getPlayState() {
		return playState;
	}

	public void setPlayState(int playState) {
		this.playState = playState;
	}

	public String getHDUrl() {
		return HDUrl;
	}
	
	public void setStandardUrl(String standardUrl) {
		this.standardUrl = standardUrl;

	}
	public String getStandardUrl() {
		return this.standardUrl;
		
	}
	public void setHDUrl(String HDUrl) {
		this.HDUrl = HDUrl;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String  getName(){
		return this.name;
	}
	
	public void setVId(String vId) {
		this.vId = vId;
	}
	
	public String  getVId(){
		return this.vId;
	}

	@Override
	public String toString() {
		return "Five_VideoPlayInfo [name=" + name + ", vId=" + vId + ", standardUrl="
				+ standardUrl + ", HDUrl=" + HDUrl + "]";
	}
	
	
}

/*
 * Mutable holder for the options an external share link allows: password use, access-count and
 * expiry limits with their allowed values, and the permitted and default permission codes. It does
 * no parsing or validation; fields are filled through setters and read through getters.
 */
package com.lanmeto.libcommon.bean.share;

import java.io.Serializable;

public class ExternalLinkInfo implements Serializable {

	/**
	 * Until set, the three flags read false and the four counts and permission codes read 0.
	 */
	private boolean accesspassword;
	private boolean limitaccesstimes;
	private boolean limitexpiredays;
	private int allowperm;
	private int defaultperm;
	private int allowaccesstimes;
	private int allowexpiredays;

	public ExternalLinkInfo() {
		super();
	}

	public int getAllowaccesstimes() {
		return allowaccesstimes;
	}

	public int getAllowexpiredays() {
		return allowexpiredays;
	}

	public int getAllowperm() {
		return allowperm;
	}

	public int getDefaultperm() {
		return defaultperm;
	}

	public boolean isAccesspassword() {
		return accesspassword;
	}

	public boolean isLimitaccesstimes() {
		return limitaccesstimes;
	}

	public boolean isLimitexpiredays() {
		return limitexpiredays;
	}

	public void setAccesspassword(boolean accesspassword) {
		this.accesspassword = accesspassword;
	}

	public void setAllowaccesstimes(int allowaccesstimes) {
		this.allowaccesstimes = allowaccesstimes;
	}

	public void setAllowexpiredays(int allowexpiredays) {
		this.allowexpiredays = allowexpiredays;
	}

	public void setAllowperm(int allowperm) {
		this.allowperm = allowperm;
	}

	public void setDefaultperm(int defaultperm) {
		this.defaultperm = defaultperm;
	}

	public void setLimitaccesstimes(boolean limitaccesstimes) {
		this.limitaccesstimes = limitaccesstimes;
	}

	public void setLimitexpiredays(boolean limitexpiredays) {
		this.limitexpiredays = limitexpiredays;
	}

}

/* Replacement for the outside model library: written from its callers in this project. */
package com.netbotz.model.map;

import java.io.Serializable;

import com.obmenix.varlib.Persistent;

/**
 * What the server holds about the background image of a group's map: its id, its MD5 sum (lower-case
 * hex) and its size in bytes. The image's bytes are fetched apart.
 */
public class MapBackgroundImage implements Persistent, Serializable, Cloneable {

	private static final long	serialVersionUID	= 1L;

	private final String		id;
	private String				deviceGroupId;
	private String				md5;
	private long				size;

	public MapBackgroundImage(String id, String deviceGroupId, String md5, long size) {
		this.id = id;
		this.deviceGroupId = deviceGroupId;
		this.md5 = md5;
		this.size = size;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getDeviceGroupId() {
		return deviceGroupId;
	}

	public void setDeviceGroupId(String deviceGroupId) {
		this.deviceGroupId = deviceGroupId;
	}

	public String getMD5() {
		return md5;
	}

	public void setMD5(String md5) {
		this.md5 = md5;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}

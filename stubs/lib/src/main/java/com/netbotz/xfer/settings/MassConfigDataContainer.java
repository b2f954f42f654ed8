/* Replacement for the outside transfer library: written from its callers in this project. */
package com.netbotz.xfer.settings;

import java.io.Serializable;

import com.netbotz.request.MassConfigSetRequester;
import com.netbotz.request.MassConfigWriteRequester;
import com.obmenix.isxc.util.Host;

/**
 * One read or one write of an appliance's settings, as the central server passes it on: the appliance
 * (its host, bot and pod ids), the requester and the group of settings.
 */
public class MassConfigDataContainer implements Serializable {

	private static final long				serialVersionUID	= 1L;

	private final Host						botHost;
	private final MassConfigSetRequester	readRequester;
	private final MassConfigWriteRequester	writeRequester;
	private final Object					settings;
	private final String					requestGroup;
	private short							requestStatus;
	private String							botId;
	private String							podId;

	/**
	 * @param settings further settings of the read, may be null
	 */
	public MassConfigDataContainer(Host botHost, MassConfigSetRequester readRequester, Object settings,
			String requestGroup) {
		this(botHost, readRequester, null, settings, requestGroup);
	}

	/**
	 * @param settings further settings of the write, may be null
	 */
	public MassConfigDataContainer(Host botHost, MassConfigWriteRequester writeRequester, Object settings,
			String requestGroup) {
		this(botHost, null, writeRequester, settings, requestGroup);
	}

	private MassConfigDataContainer(Host botHost, MassConfigSetRequester readRequester,
			MassConfigWriteRequester writeRequester, Object settings, String requestGroup) {
		this.botHost = botHost;
		this.readRequester = readRequester;
		this.writeRequester = writeRequester;
		this.settings = settings;
		this.requestGroup = requestGroup;
	}

	/**
	 * @return the read, null for a write
	 */
	public MassConfigSetRequester getReadRequester() {
		return readRequester;
	}

	/**
	 * @return the write, null for a read
	 */
	public MassConfigWriteRequester getWriteRequester() {
		return writeRequester;
	}

	public void setRequestStatus(short requestStatus) {
		this.requestStatus = requestStatus;
	}

	public String getBotId() {
		return botId;
	}

	public void setBotId(String botId) {
		this.botId = botId;
	}

	public void setPodId(String podId) {
		this.podId = podId;
	}
}

/*
 * Requests the server's version from a fixed about path on the given host and keeps the single
 * object read from the reply, which getServerVersion returns; it stays null until a reply has been
 * handled.
 */
package com.obmenix.isxc.login.model;

import com.obmenix.isxc.util.Host;
import com.netbotz.request.AbstractXmlServerRequester;
import com.netbotz.xfer.settings.ServerVersion;

import java.io.IOException;
import java.io.ObjectInputStream;

public class AboutRequester extends AbstractXmlServerRequester {
    private ServerVersion _version;

    public AboutRequester(Host host) {
        super(host, "/nbc/compress/upgrade/about");
    }

    public ServerVersion getServerVersion() {
        return _version;
    }

    @Override
    protected void handleXmlResult(ObjectInputStream inputStream)
            throws ClassNotFoundException, IOException {
        _version = (ServerVersion)inputStream.readObject();
    }
}

/*
 * Probes the server's status servlet once per run call, for the host that the connection data held
 * when the object was built, and reports whether the request succeeded. The keepalive monitor uses
 * this to tell a quiet server from an unreachable one.
 */
package com.obmenix.isxc.eventsystem.requester;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.Http;
import com.netbotz.net.url.HttpHints;
import com.netbotz.net.url.HttpResult;

import java.net.MalformedURLException;
import java.net.URL;

public class ServerStatusRequester {

    protected static final String SERVLET_URL = "/nbc/status/Alive";

    protected Object errorInfo;

    private final Host host;

    public ServerStatusRequester() {
        this.host = ServerConnectionData.getInstance().getHost();
    }

    public boolean run() {
        URL url = null;
        try {
            url = host.createURL(SERVLET_URL);
        } catch (MalformedURLException e) {
        }
        HttpHints hints = new HttpHints(url);
        hints.setTimeout(0);
        HttpResult result = Http.execute(hints);
        return result.isSuccess();
    }

}

/*
 * Sends a login request to the given host and reads back two objects in a fixed order, the
 * logged-in user and then the server's capabilities, and exposes each through a getter.
 */
package com.obmenix.isxc.login.model;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.usergroup.IUser;
import com.obmenix.varlib.model.usergroup.User;
import com.netbotz.model.server.ServerCapabilities;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Logs a user into the server.
 */
public class LoginRequester extends AbstractXmlServerRequester {

    private IUser user = null;

    private ServerCapabilities serverCapabilities = null;

    /**
     * Creates a new LoginRequester
     * @param host The server address, port and protocol to connect to
     * @param timeout The network timeout in seconds
     */
    public LoginRequester(Host host, int timeout) {
        super(host, "/nbc/compress/usergroup/login");
        // The timeout is given in seconds and passed on in milliseconds, so 30 becomes 30000.
        this.setTimeout(timeout * 1000);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
        // Adds nothing of its own; the hints come back as the parent decorated them.
        hints = super.decorateHttpHints(hints);
        return hints;
    }

    @Override
    protected void handleXmlResult(ObjectInputStream inputStream)
            throws ClassNotFoundException, IOException {
        // Both objects are always read in order; a wrong type for either records a problem and
        // leaves that field unchanged, but the second read still happens.
        Object o = inputStream.readObject();
        if (o instanceof User) {
            this.user = (IUser)o;
        } else {
            this.setProblem(new Exception("Unexpected login failure"));
        }
        o = inputStream.readObject();
        if (o instanceof ServerCapabilities) {
            this.serverCapabilities = (ServerCapabilities)o;
        } else {
            this.setProblem(new Exception("Unexpected login failure"));
        }
    }

    public IUser getUser() {
        return this.user;
    }

    public ServerCapabilities getServerCapabilities() {
        return this.serverCapabilities;
    }
}

/*
 * Holds the one process-wide record of the server the client is logged into: its address, port and
 * SSL flag, the user, and the server details stored after login. getInstance lazily creates the
 * single object. The setters for server, port and SSL clear the shared cached Host, so the next
 * getHost call rebuilds it, re-initializes the Http layer and registers the credentials provider.
 * That provider answers HTTP authentication challenges: a challenge from the logged-in server gets
 * the current user's name and password, and any other host gets the list stored for it through
 * addCredentials, or an empty list.
 */
package com.obmenix.isxc.login;

import com.obmenix.isxc.util.FipsUtils;
import com.obmenix.isxc.util.Host;
import com.obmenix.isxc.util.HostImpl;
import com.obmenix.varlib.model.usergroup.IUser;
import com.netbotz.net.url.Http;
import com.netbotz.net.url.HttpCredentialsListProvider;
import com.netbotz.xfer.settings.ServerVersion;

import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores the Data of the current server's connection details
 */
public class ServerConnectionData {

    private static final String EMPTY_STRING = "";

    private static final String HTTP_PROTOCOL = "http";

    private static final String HTTPS_PROTOCOL = "https";

    /**
     * Cached Host built by getHost; it is static, so it is shared, and setServer, setPort and
     * setUsingSSL set it back to null so that a changed address is picked up on the next call.
     */
    private static Host host;

    private String server;

    private int port;

    private boolean usingSSL;

    private IUser user;

    private String macAddress;

    private String serverGrade;

    /**
     * Volatile so that a thread which sees a non-null reference in getInstance without taking the
     * lock also sees the fields written by the constructor.
     */
    private static volatile ServerConnectionData connectionData;

    private  ServerVersion serverVersion;

    /**
     * Read once when the single instance is created and passed to Http.initialize on every rebuild
     * of the Host.
     */
    private final boolean fipsMode;

    /**
     * Credentials for hosts other than the logged-in server, keyed by Host; a concurrent map, so
     * lookups from the provider and updates through addCredentials and removeCredentials can run
     * on different threads.
     */
    private static final Map<Host, List<PasswordAuthentication>> BOT_CREDENTIALS = new ConcurrentHashMap<>();

    private static final HttpCredentialsListProvider HTTP_CREDENTIALS_PROVIDER = new HttpCredentialsListProvider() {
        public List<PasswordAuthentication> getCredentialsList(final String realm, final String host, final int port, final boolean isSSL) {
            final Host isxcHost = getInstance().getHost();
            // The challenge counts as coming from the logged-in server when its host equals either
            // the cached Host's IP address text or its host name; the answer is then a one-element
            // list with the current user's credentials.
            if (host.equals(isxcHost.getIpAddress().toString()) || host.equals(isxcHost.getHostName())) {
                final String user = getInstance().getUser().getUsername();
                final String pass = getInstance().getUser().getPassword();

                final List<PasswordAuthentication> result = new ArrayList<>(1);
                result.add(new PasswordAuthentication(user, pass.toCharArray()));
                return result;
            } else {
                Host hostimpl;
                try {
                    // For any other host, a Host is built from the resolved address and name with
                    // the challenge's port and SSL flag, and is used only as a map key; a stored
                    // list is returned only when this Host equals a key given to addCredentials.
                    final InetAddress address = InetAddress.getByName(host);
                    hostimpl = new HostImpl(address.getHostAddress(), address.getHostName(), port, isSSL, false);
                } catch (final UnknownHostException e) {
                    // Create hostimpl with unresolved ip address.  This hostimpl will be used for lookup only
                    hostimpl = new HostImpl(host, null, port, isSSL, false);
                }
                final List<PasswordAuthentication> auths = BOT_CREDENTIALS.get(hostimpl);
                if (auths == null) {
                    // No stored entry yields an empty list rather than null.
                    return Collections.emptyList();
                }
                return auths;
            }
        }
    };

    /**
     * Default private constructor - only call through getInstance
     */
    private ServerConnectionData() {
        fipsMode = FipsUtils.isFipsMode();
    }

    /**
     * Gets the name of the server that has been/is logged into.
     * @return The Server Address
     */
    public String getServer() {
        return this.server;
    }

    /**
     * Gets the IP of the server that has been/is logged into.
     * @return The Server IP, or an empty string if it can't be resolved
     */
    public String getIP() {
        String ipAddress = EMPTY_STRING;
        try {
            // Resolves the stored name again on each call; unlike the Host, the result is not
            // cached.
            ipAddress = InetAddress.getByName(server).getHostAddress();
        } catch (UnknownHostException e1) {
            // Unresolvable server: keep the empty string
        }
        return ipAddress;
    }

    /**
     * Retrieves the instance of ServerConnectionData, works via Double Checked Locking
     */
    public static ServerConnectionData getInstance() {
        // Reading the volatile field once into a local keeps the common path to a single read; the
        // second check inside the lock stops two threads that both saw null from each creating an
        // instance.
        ServerConnectionData serverData = connectionData;
        if (serverData == null) {
            synchronized (ServerConnectionData.class) {
                serverData = connectionData;
                if (serverData == null) {
                    connectionData = serverData = new ServerConnectionData();
                }
            }
        }
        return serverData;
    }

    /**
     * Sets the server name
     * @param server The server address
     */
    public void setServer(String server) {
        this.server = server;
        host = null;
    }

    /**
     * Gets the port of the server that has been/is logged into.
     * @return The Port (eg: 80)
     */
    public int getPort() {
        return this.port;
    }

    /**
     * Sets the port
     * @param port The port number (eg: 80)
     */
    public void setPort(int port) {
        this.port = port;
        host = null;
    }

    /**
     * Is the connection we have to the server SSL or not.
     * @return true if yes, false if no.
     */
    public boolean getIsUsingSSL() {
        return this.usingSSL;
    }

    /**
     * Sets whether we are using SSL or not
     * @param ssl true if yes, false if no.
     */
    public void setUsingSSL(boolean ssl) {
        this.usingSSL = ssl;
        host = null;
    }

    /**
     * Gets the URL protocol used to connect to the server (eg: "http" or "https")
     * @return The protocol (eg: "http")
     */
    public String getProtocol() {
        return this.usingSSL ? HTTPS_PROTOCOL : HTTP_PROTOCOL;
    }

    /**
     * Builds the Host lazily and keeps it until a setter clears it; if anything in the build
     * throws, it returns null, and the next call tries again.
     */
    public Host getHost() {
        if (host == null) {
            try {
                Http.initialize(System.getProperty("user.home") + "/.isxc", fipsMode);
                Http.setCredentialsProvider(HTTP_CREDENTIALS_PROVIDER);

                // Attempt to create with known IP address
                try {
                    // When the name resolves, the Host gets the numeric address and the last flag
                    // true; when it does not, the IP is null and the flag false, so callers still
                    // get a Host object rather than null.
                    final String ip = InetAddress.getByName(getServer()).getHostAddress();
                    host = new HostImpl(ip, getServer(), getPort(), getIsUsingSSL(), true);
                    // Return an invalid Host if the IP address couldn't be resolved
                } catch (final UnknownHostException e) {
                    String ip = null;
                    host = new HostImpl(ip, getServer(), getPort(), getIsUsingSSL(), false);
                }
            } catch (final Exception ex) {
                host = null;
            }
        }
        return host;
    }

    /**
     * Retrieves the user currently logged into the connected instance of the server
     * @return The user who is logged onto the server, or null if nobody is.
     */
    public IUser getUser() {
        return this.user;
    }

    /**
     * Sets the logged in user
     * @param user The user that is connected to the current instance of the server.
     */
    public void setUser(IUser user) {
        this.user = user;
    }

    /**
     * Is the current user an administrator
     * @return true if yes, false if no.
     */
    public boolean isAdministrator() {
        // Requires setUser to have been called with a user first, since the user is dereferenced
        // directly and a null user throws NullPointerException.
        return this.user.isAdmin();
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public void setMacAddress(String macAddr) {
        this.macAddress = macAddr;
    }

    public String getServerGrade() {
        return this.serverGrade;
    }

    public void setServerGrade(String serverGrade) {
        this.serverGrade = serverGrade;
    }

    public ServerVersion getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(ServerVersion serverVersion) {
        this.serverVersion = serverVersion;
    }

    public void addCredentials(final Host host, final List<PasswordAuthentication> auths) {
        // Replaces any list already stored for an equal Host; the provider returns this list as it
        // is for matching challenges.
        BOT_CREDENTIALS.put(host, auths);
    }

    public void removeCredentials(final Host host) {
        BOT_CREDENTIALS.remove(host);
    }
}

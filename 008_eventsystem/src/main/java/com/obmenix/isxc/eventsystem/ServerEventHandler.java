/*
 * Keeps a long-lived HTTP stream open to the server's event login endpoint and reads decoded
 * objects from it on a daemon thread. Ordinary objects go to a queue worker, and this class is
 * that worker's Processor: process notifies observers and forwards ServerEvents to the
 * EventChannel. Logout-type events skip the queue and are processed on the reader thread, and then
 * the handler stops. A monitor thread watches the time since the last received object; if a status
 * probe also fails, it stops the handler and restarts the workbench. One isRunning flag is shared
 * by the reader loop, the monitor and process, so setLoggingOut halts all three, and getInstance
 * returns null until start is called.
 */
package com.obmenix.isxc.eventsystem;

import com.obmenix.isxc.eventsystem.requester.ServerStatusRequester;
import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.util.Host;
import com.obmenix.isxc.util.worker.Processor;
import com.obmenix.isxc.util.worker.QueueWorker;
import com.obmenix.isxc.widgetutils.browser.LaunchBrowserHelper;
import com.obmenix.varlib.model.usergroup.IUser;
import com.netbotz.event.EventChannel;
import com.netbotz.net.url.Http;
import com.netbotz.net.url.HttpHints;
import com.netbotz.net.url.HttpResult;
import com.netbotz.xfer.Decoder;
import com.netbotz.xfer.events.ForceLogoutEvent;
import com.netbotz.xfer.events.InactivityTimeoutEvent;
import com.netbotz.xfer.events.KeepAliveEvent;
import com.netbotz.xfer.events.ServerEvent;
import com.netbotz.xfer.events.ServerShutdownEvent;
import com.netbotz.xfer.events.UserGroupEvent;
import com.thoughtworks.xstream.io.StreamException;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Observable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public final class ServerEventHandler extends Observable implements Runnable, Processor<Object>
{
    /**
     * 10 * 3000 + 1000 = 31000 ms of silence must pass before the monitor probes the server.
     */
    private static final long KEEP_ALIVE_TIMEOUT = 10 * 3000 + 1000; // thirty seconds in millis plus 1 second of leeway

    /**
     * The monitor sleeps this long between checks. If the last object arrived at t=0, the checks
     * at 5 s through 30 s pass, and the check at 35 s is the first to exceed 31000 ms.
     */
    private static final long KEEP_ALIVE_CHECK_PERIODOCITY = 5000L;

    /**
     * Set once by start and never cleared here; myThread is the thread that runs the reader loop
     * in run().
     */
    private static ServerEventHandler instance = null;

    private static Thread myThread;

    private final Host host;

    private final AtomicBoolean isRunning;

    private final AtomicReference<String> sessionId;
    
    /**
     * Both the reader thread and the monitor can report a lost connection; this flag lets only the
     * first report show a dialog and restart the workbench.
     */
    private final AtomicBoolean notifiedRestart = new AtomicBoolean();

    private final KeepaliveMonitor keepaliveMonitor;

    /**
     * Created with the handler but started only after the first successful connect in run, so
     * silence is never measured before a session exists.
     */
    private final Thread keepaliveThread;

    /** The worker which processes incoming events. */
    private final QueueWorker<Object> eventWorker;

    /**
     * The time in milliseconds since the epoch that we've last received an
     * object from the server.
     */
    private volatile long lastEventTime;

    /**
     * Private so that instances come only from start, which also launches the reader thread.
     */
    private ServerEventHandler(Host host) {
        this.host = host;
        this.isRunning = new AtomicBoolean(true); // Always running here: isRunning is set to false by setLoggingOut
        this.sessionId = new AtomicReference<String>();
        this.eventWorker = new QueueWorker<Object>(this, "Event Queue Worker Thread");
        this.keepaliveMonitor = new KeepaliveMonitor();
        this.keepaliveThread = new Thread(keepaliveMonitor, keepaliveMonitor.getClass().getSimpleName());

        
    }

    /**
     * Start the singleton instance of the event handler for the given host.
     * (Should be only one instance per application execution.
     * 
     * This method is thread synchronized to prevent over-creation
     * 
     * @param serverName the host to receive events from
     * @return the singleton event handler
     */
    public static synchronized ServerEventHandler start(Host serverName) {
        // Synchronized, so two racing callers cannot both create a handler. A later call with a
        // different host returns the existing instance and ignores its argument.
        if (instance == null) {
            instance = new ServerEventHandler(serverName);
            myThread = new Thread(instance, "Server Event Handler");
            myThread.setDaemon(true);
            myThread.start();
        }
        return instance;
    }

    public static ServerEventHandler getInstance() {
        return instance;
    }

    /**
     * @return The number of uninterpreted messages waiting to be processed in
     *         the queue.
     */
    public int getQueueSize() {
        return this.eventWorker.getQueueSize();
    }

    private Host getHost() {
        return this.host;
    }

    /**
     * Runs synchronously on the caller's thread: it clears isRunning first, then posts the logout
     * request with the current session id.
     */
    public static void logout() {
        //TODO - do we need a new thread to run this?
        new ServerEventLogout(getInstance().getHost()).run();
    }

    /**
     * The cleared flag is what ends the reader loop, on its next check. The keepalive thread is
     * not interrupted; it exits after its current sleep.
     */
    public static void stop()  {
        if (getInstance() != null) {
            getInstance().setLoggingOut();
        }
        if (myThread != null) {
            myThread.interrupt();
        }
    }

    public String getSessionId() {
        return this.sessionId.get();
    }

    protected void setLoggingOut() {
        this.isRunning.set(false);
    }

    public boolean isRunning() {
        return this.isRunning.get();
    }

    @Override
    public void run() {
        // result and input survive across loop iterations; a null input means a (re)connect is
        // needed before reading.
        HttpResult result = null;
        ObjectInputStream input = null;
        Decoder decoder = new Decoder();
        while (isRunning.get()) {
            try {
                if (input == null) {
                    // This isn't the best code in the world.
                    // Assuming a failure, we'll try to connect again...
                    // If it fails we should close the resource not leak it.
                    if (result != null) {
                        // Closes the previous connection before a reconnect replaces it.
                        result.close();
                    }

                    // Blocks until the server accepts the login, because connect retries without
                    // limit.
                    result = connect();
                    input = decoder.createObjectInputStream(result.getInputStream());
                    // The logout request later sends this header value back as its sessionId
                    // parameter.
                    sessionId.set(result.getHeader("sessionId"));

                    // once connected, make sure we can detect a failed keepalive
                    this.lastEventTime = System.currentTimeMillis();
                    // A Thread can be started only once, so later reconnects must skip this.
                    if (keepaliveThread.getState() == Thread.State.NEW) {
                        keepaliveThread.start();
                    }
                }

                Object o = input.readObject();
                // Every object refreshes the timestamp, including keepalives, so keepalives alone
                // keep the monitor quiet.
                lastEventTime = System.currentTimeMillis();
                
                // KeepAliveEvents are a special case! We only use them for
                // determining if we get dropped, so we toss them out too
                if (o instanceof KeepAliveEvent) {
                    continue;
                }

                queueEvent(o);
            } catch (IOException e) {
                // The stream is dropped only while the workbench is open and not closing, which
                // forces a reconnect on the next pass. Otherwise the same stream is read again.
                IWorkbench workbench = PlatformUI.getWorkbench();
                if (workbench != null && !workbench.isClosing()) {
                    Logger.getInstance().logError("IO Exception reading from server", e);
                    input = null;
                }
            } catch (ClassNotFoundException e) {
                // Class errors are only logged; the loop goes on reading the next object from the
                // same stream.
                Logger.getInstance().logError("Class not found reading from server", e);
            } catch (CannotResolveClassException e) {
                Logger.getInstance().logError("Cannot resolve class reading from server", e);
            } catch (StreamException e) {
                // A stream exception, or any unexpected exception, is fatal: the handler stops and
                // the client restarts after the dialog, with a 500 ms pause.
                Logger.getInstance().logError("Stream exception reading from server", e);
                setLoggingOut();
                restartClient(Messages.lostCommunicationTitle, Messages.lostCommunicationMessage, 500);
            } catch (Exception e) {
                Logger.getInstance().logError("Unhandled exception reading from server", e);
                setLoggingOut();
                restartClient(Messages.lostCommunicationTitle, Messages.lostCommunicationMessage, 500);
            }
        }
    }

    /**
     * Decides whether an event must be handled at once on the reader thread or can wait in the
     * worker's queue.
     */
    private void queueEvent(Object event) {
        // If server is logging out or forcing a user logout,
        // we should process the event immediately
        // bypassing any queued events which have not been processed yet
        boolean logoutImminent = false;
        if (event instanceof ServerShutdownEvent || event instanceof ForceLogoutEvent) {
            logoutImminent = true;
        } else if (event instanceof InactivityTimeoutEvent) {
            logoutImminent = true;
        } else if (event instanceof UserGroupEvent) {
            UserGroupEvent userEvent = ((UserGroupEvent) event);
            short eventType = userEvent.getEventType();
            IUser user = userEvent.getUser();
            // For UserGroupEvent, only types 2 and 1 that name the logged-in user's username
            // count. Any other type, or another user, is queued normally.
            if (eventType == 2) {
                if (user.getUsername().equals(ServerConnectionData.getInstance().getUser().getUsername())) {
                    logoutImminent = true;
                }
            } else if (eventType == 1) {
                if (ServerConnectionData.getInstance().getUser().getUsername().equals(user.getUsername())) {
                    logoutImminent = true;
                }
            }
        }
        
        // process runs before setLoggingOut because process discards everything once isRunning is
        // false. In the other order, the logout event itself would be dropped, and so would
        // anything still waiting in the queue afterwards.
        if (logoutImminent) {

            // An upgrade-start shutdown first opens the browser, and the three-second wait inside
            // blocks this reader thread.
            if ((event instanceof ServerShutdownEvent)
                            && "nbc.upgradeStarting".equals(((ServerShutdownEvent) event).getNlsMsgKey())) {
                launchProductUpgradePage();
            }

            // bypass queues - process immediately prior to logging out
            this.process(event);

            // processing this event should have forced an event logout, but
            // just to make sure - stop the event handling thread
            setLoggingOut();
        } else {
            // Ordinary events are handled later on the worker thread.
            this.eventWorker.queue(event);
        }
    }

    /** Observe the event handler to receive all events. */
    public void process(Object event) {
        // Events arriving after setLoggingOut are silently dropped, whether they come straight
        // from queueEvent or from the worker's backlog.
        if (isRunning.get()) {
            // Observable.notifyObservers does nothing unless the changed flag is set first.
            this.setChanged();
            this.notifyObservers(event);

            // Very important - filter appropriate events that are useful to
            // external systems and add them to the EventChannel
            if (event instanceof ServerEvent) {
                ServerEvent se = (ServerEvent) event;
                // Tags the event with this handler's host before it leaves through the
                // EventChannel.
                se.setHost(host);
                EventChannel.getInstance().send(se);
            }
        }
    }

    /**
     * A MalformedURLException leaves url null. The loop retries immediately, without a pause,
     * until a request succeeds, so the reader thread blocks here while the server is unreachable.
     */
    private HttpResult connect() {
        URL url = null;
        try {
            url = host.createURL("/nbc/event/login");
        } catch (MalformedURLException e) {
        }
        HttpHints hints = new HttpHints(url);
        hints.setLocale(Locale.getDefault());
        HttpResult result = null;
        hints.setTimeout(0);
        do {
            result = Http.execute(hints);
        } while (!result.isSuccess());

        return result;
    }

    /**
     * Clears isRunning before the request so that the reader loop and process ignore anything
     * arriving during logout. The response is closed in finally even when createURL throws.
     */
    private static class ServerEventLogout implements Runnable {
        private final Host host;

        protected ServerEventLogout(Host host) {
            this.host = host;
        }

        @Override
        public void run() {
            HttpResult result = null;
            // Stop any waiting, but active server event composites before
            // sending logout
            // message
            ServerEventHandler.getInstance().setLoggingOut();
            try {
                URL url = host.createURL("/nbc/event/logout");
                HttpHints hints = new HttpHints(url);
                hints.setLocale(Locale.getDefault());
                hints.addParameter("sessionId", ServerEventHandler.getInstance().getSessionId());
                hints.setLocale(Locale.getDefault());
                result = Http.execute(hints);
            } catch (IOException e) {
                // do nothing
            } finally {
                if (result != null) {
                    result.close();
                }
            }
        }
    }

    /**
     * Reads the volatile lastEventTime written by the reader thread; it runs until isRunning is
     * cleared.
     */
    private class KeepaliveMonitor implements Runnable {
        @Override
        public void run() {
            ServerStatusRequester statusRequester = new ServerStatusRequester();
            while (ServerEventHandler.this.isRunning()) {
                try {
                    Thread.sleep(KEEP_ALIVE_CHECK_PERIODOCITY);
                    // isRunning is checked again after the sleep, so a logout during the sleep
                    // does not trigger a probe or a restart.
                    if (ServerEventHandler.this.isRunning()
                                    && (System.currentTimeMillis() - ServerEventHandler.this.lastEventTime) > KEEP_ALIVE_TIMEOUT) {
                        // On a failed probe, the handler stops and the client restarts with no
                        // delay. On a successful probe, lastEventTime is not updated, so the
                        // warning repeats every 5 s until an object arrives.
                        boolean success = statusRequester.run();
                        if (!success) {
                            Logger.getInstance().logWarning(
                                    "Have not processed an event within " + (System.currentTimeMillis() - ServerEventHandler.this.lastEventTime)
                                                    + " milliseconds.  Forcing lost comm.");
                            ServerEventHandler.this.setLoggingOut();
                            ServerEventHandler.this.restartClient(Messages.lostCommunicationTitle, Messages.lostCommunicationMessage,0);
                        } else {
                            Logger.getInstance().logWarning(
                                    "Have not processed an event within " + (System.currentTimeMillis() - ServerEventHandler.this.lastEventTime)
                                                    + " milliseconds.  UI Performance is at risk.");
                        }
                    }
                } catch (InterruptedException ex) {
                    // harmless - continue until terminated
                }
            }
        }
    }

    /**
     * syncExec blocks the calling thread until the UI thread has finished. The dialog and the
     * delay are applied only when both title and message are non-null. An interrupted sleep shows
     * a generic error dialog, and the workbench restarts either way.
     */
    public void restartClient(final String messageTitle, final String messageDescription, final int delay) {
        
        // only do the restart if we have not already done it
        if (this.notifiedRestart.compareAndSet(false, true)) {
                Display.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        IWorkbench workbench = PlatformUI.getWorkbench();
                        if (workbench != null) {
                            // Lost communication is a fatal issue - just
                            // shutdown the client
                            if (messageTitle != null && messageDescription != null) {
                                MessageDialog.openInformation(workbench.getDisplay().getActiveShell(), messageTitle, messageDescription);
                            // give the user time to read the message
                            try {
                                Thread.sleep(delay);
                            } catch (InterruptedException e) {
                                MessageDialog.openInformation(workbench.getActiveWorkbenchWindow().getShell(), Messages.errorTitle, Messages.genericErrorMessage);
                            }
                            }
                            workbench.restart();
                        }
                    }
                });
        }
        
    }

    /**
     * Runs on the reader thread and blocks it for three seconds. An interrupt only shortens the
     * wait.
     */
    private void launchProductUpgradePage() {
        final long THREE_SECONDS = 3000;

        // prior to logout - give the web server enough time to redirect
        try {
            Thread.sleep(THREE_SECONDS);
        } catch (InterruptedException e) {
        }

        // launch the appropriate browser with the upgrade page
        ServerConnectionData conn = ServerConnectionData.getInstance();
        // Builds a root URL from the stored protocol, IP and port, with no path.
        String url = String.format("%s://%s:%d", conn.getProtocol(), conn.getIP(), conn.getPort());
        LaunchBrowserHelper.openBrowser(url);
    }
};

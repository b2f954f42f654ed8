/*
 * Adapts an image fetch to Callable so it can be handed to an executor: each call builds a fresh
 * GetImageRequester from the stored host, name and folder id, runs it on the calling thread and
 * returns its bytes.
 */
package com.obmenix.isxc.maps.model.internal;

import com.obmenix.botzware.interfaces.nbVarVarID;
import com.obmenix.isxc.maps.model.internal.requesters.GetImageRequester;
import com.obmenix.isxc.util.Host;

import java.util.concurrent.Callable;

public class ImageCallable implements Callable<byte[]> {

    private final Host host;
    private final String name;
    private final nbVarVarID folderId;

    public ImageCallable(Host host, String name, nbVarVarID folderId) {
        this.host = host;
        this.name = name;
        this.folderId = folderId;
    }

    @Override
    public byte[] call() throws Exception {
        GetImageRequester requester = new GetImageRequester(host, name, folderId);
        requester.run();
        return requester.getBytes();
    }
}

/*
 * Uploads a firmware catalog file to the host's firmware-update servlet under the fixed name
 * FILE_NAME. decorateHttpHints wraps the file in a FileUploadHttpRequest whose byte counts are
 * forwarded to an optional progress monitor. The monitor's task is sized to the full content
 * length, so worked units are bytes. isSuccess requires the server's reply flag and also that the
 * upload itself finished and succeeded.
 */
package com.obmenix.isxc.firmwareupdate.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;

public class UploadFirmwareCatalogRequester extends AbstractXmlServerRequester {

    /** The position on the server to upload the catalog to. */
    protected static final String SERVLET_URL =
        "/nbc/compress/firmwareUpdate/uploadCatalogZip";

    /** The name of the file uploaded to the server. */
    protected static final String FILE_NAME = "FirmwareCatalog.zip";

    /** The catalog file to upload to the server. */
    protected File catalogFile;

    protected boolean wasSuccessful;
    protected Object errorInfo;

    /**
     * May be null; every use is guarded, and the upload then runs without progress reporting.
     */
    protected IProgressMonitor monitor;
    /**
     * Created only when the hints are built, so it stays null, and isSuccess false, until then.
     */
    protected FileUploadHttpRequest request;
    /** The message format to display to the user for the progress bar. */
    protected String message;

    public UploadFirmwareCatalogRequester(Host host, File catalogFile,
            IProgressMonitor monitor, String message) {
        super(host, SERVLET_URL);
        this.catalogFile = catalogFile;
        this.monitor = monitor;
        this.message = message;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
        // Get the smarter base hints.
        HttpHints httpHints = super.decorateHttpHints(hints);

        // Upload the catalog file, reporting the written bytes to the monitor.
        request = new FileUploadHttpRequest(catalogFile, FILE_NAME) {
            @Override
            protected int incrementWrittenLength(int byteCount) {
                // Each byte batch is reported to the monitor before being added to the running
                // total. The header, file chunks and closing lines all pass through here, so the
                // monitor's total matches getContentLength.
                if (monitor != null) {
                    monitor.worked(byteCount);
                }
                return super.incrementWrittenLength(byteCount);
            }
        };
        if (monitor != null) {
            // The message is used as a MessageFormat pattern whose first argument is the catalog
            // file's name, and the formatted text becomes the monitor's task name.
            String message = MessageFormat.format(this.message,
                    new Object[] {catalogFile.getName()});
            // The task total is the full POST length. For a 1000-byte catalog that is the header
            // length plus 2, plus 1000, plus the closing line's length.
            monitor.beginTask(message, request.getContentLength());
        }
        httpHints.setHttpRequest(request);

        return httpHints;
    }

    protected void handleXmlResult(ObjectInputStream input)
            throws ClassNotFoundException, IOException {
        wasSuccessful = (Boolean)input.readObject();
        if (!wasSuccessful) {
            errorInfo = input.readObject();
        }
    }

    @Override
    public boolean isSuccess() {
        // A timed-out upload leaves wasSuccess false, so this reports failure even if the server
        // replied with a true flag.
        return super.isSuccess() && wasSuccessful && request != null &&
            request.isDone() && request.wasSuccess();
    }
}

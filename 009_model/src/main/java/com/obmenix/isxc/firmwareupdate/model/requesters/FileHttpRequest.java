package com.obmenix.isxc.firmwareupdate.model.requesters;

import com.netbotz.net.url.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Request that uploads a single file as multipart/form-data.
 * If required Subclasses can override the method to write additional information to the request.
 */
public class FileHttpRequest implements HttpRequest, Runnable {
    private static final int BUF_SIZE = 16 * 1024; // 16K Chunks
    private static final int TIMEOUT = 30000; // 30Sec
    private static final String BOUNDARY = "NetBotzBoundary072799060403";
    private static final String CONTENT_TYPE = "multipart/form-data; boundary=" + BOUNDARY;
    private static final byte[] LAST_LINE = ("--" + BOUNDARY + "--\r\n").getBytes();
    private static final byte[] END_OF_LINE = "\r\n".getBytes();
    private static final String FILE_NAME = "FirmwareCatalog.zip"; 
    private static final String HTTP_FILE_HEADER = "--" + BOUNDARY + "\r\n"
        + "Content-Disposition: form-data; name=\"{0}\"; filename=\"{1}\"\r\n"
        + "Content-Type: application/octet-stream\r\n\r\n";

    private int uploadTotalLength;
    private final AtomicBoolean isUploadDone = new AtomicBoolean();
    private final AtomicInteger uploadWrittenLength = new AtomicInteger();
    private final AtomicReference<Status> status = new AtomicReference<Status>(Status.PENDING);
    private final byte uploadHeader[];
    protected File transferFile;

    /**
     * Status of the request
     */
    public enum Status {
        PENDING, IN_PROGRESS, CANCELLED, FAILED, COMPLETED
    }

    public FileHttpRequest(File transferFile) {
        this.transferFile = transferFile;

        String header = MessageFormat.format(HTTP_FILE_HEADER, FILE_NAME, transferFile.getName());
        uploadHeader = header.getBytes();
    }

    /**
     * Gets content type for current content
     * @return Content type as "multipart/form-data; boundary=" + BOUNDARY
     */
    public String getContentType() {
        return CONTENT_TYPE;
    }

    /**
     * Gets the length of the entire request.
     * @return Length of the header, the file, and the closing lines
     */
    public int getContentLength() {
        // Zero means not yet computed. The total must equal the bytes write() produces. For a
        // 1000-byte file that is header + 2 + 1000 + 33, since LAST_LINE is 33 bytes.
        if (uploadTotalLength == 0) {
            uploadTotalLength += uploadHeader.length + END_OF_LINE.length;
            uploadTotalLength += transferFile.length() + LAST_LINE.length;
        }
        return uploadTotalLength;
    }

    /**
     * Writes the multipart content in chunks.
     * @param ostream Stream the request is written to.
     * @exception IOException When there is a problem in writing to the output stream.
     */
    public void write(OutputStream ostream) throws IOException {
        status.set(Status.IN_PROGRESS);
        FileInputStream istream = null;
        // Each call starts its own watchdog, which runs until write() ends or stalls for a full
        // TIMEOUT.
        new Thread(this, "FileUploadTimeoutThread").start();
        try {
            ostream.write(uploadHeader);
            incrementWrittenLength(uploadHeader.length);

            int read = 0;
            byte buffer[] = new byte[BUF_SIZE];
            istream = new FileInputStream(transferFile);
            // The flag is checked before every chunk, so cancel() or the watchdog stops the upload
            // at the next chunk boundary.
            while (!isUploadDone.get() && (read = istream.read(buffer)) >= 0) {
                ostream.write(buffer, 0, read);
                incrementWrittenLength(read);
            }
            // Once the upload is stopped, the closing line and boundary are not written.
            if (!isUploadDone.get()) {
                ostream.write(END_OF_LINE);
                incrementWrittenLength(END_OF_LINE.length);
            }
            if (!isUploadDone.get()) {
                ostream.write(LAST_LINE);
                incrementWrittenLength(LAST_LINE.length);
            }

            if (isUploadDone.get()) {
                throw new IOException("Upload stopped before completion");
            }
            status.set(Status.COMPLETED);
        }
        catch (IOException e) {
            status.compareAndSet(Status.IN_PROGRESS, Status.FAILED);
            throw e;
        }
        catch (RuntimeException e) {
            status.set(Status.FAILED);
            // Runtime failures are wrapped so callers only have to handle IOException.
            throw new IOException(e);
        }
        finally {
            // Marking the upload done and notifying wakes the watchdog at once, so it exits
            // without waiting out its 30-second wait.
            isUploadDone.set(true);
            synchronized (this) {
                notifyAll(); // Signal the timeout checking thread.
            }
            if (istream != null) {
                istream.close();
            }
        }
    }

    /**
     * Return the current status of the transfer request.
     * @return Status of the transfer request
     */
    public Status getStatus() {
        return status.get();
    }

    /**
     * Cancel the current transfer request.
     * @return True if cancellation succeeded. false, if transfer has completed or failed. 
     */
    public boolean cancel() {
        boolean success = false;
        // getAndSet lets only the first caller succeed; after write() finishes, its finally block
        // has already set the flag, so cancel() returns false.
        if (!isUploadDone.getAndSet(true)) {
            success = true;
            status.set(Status.CANCELLED);
        }
        return success;
    }
    
    /**
     * Increments the upload length written to the server
     * @param byteCount - increment length by this value
     * @return The updated upload written length
     */
    protected int incrementWrittenLength(int byteCount) {
        return uploadWrittenLength.addAndGet(byteCount);
    }

    @Override
    public void run() {
        while (!isUploadDone.get()) {
            // Progress is sampled before the wait. If the count is unchanged after waking, no
            // bytes were written during the timeout.
            int written = uploadWrittenLength.get();
            synchronized (this) {
                try {
                    // Interrupts are ignored, and the loop re-checks the done flag.
                    wait(TIMEOUT); // Wake up at most after 30Sec
                }
                catch (InterruptedException e) {
                    // Ignored
                }
            }
            // No progress within the timeout: stop the upload
            if (!isUploadDone.get() && written == uploadWrittenLength.get()) {
                isUploadDone.set(true);
            }
        }
    }
}

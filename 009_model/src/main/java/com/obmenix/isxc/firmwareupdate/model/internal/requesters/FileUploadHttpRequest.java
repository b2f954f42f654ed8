/*
 * Streams one file as a multipart/form-data POST body. write sends the part header, the file
 * bytes, a line ending and the closing boundary, and counts every byte through
 * incrementWrittenLength. Calling write also starts a thread running run. That thread wakes every
 * TIMEOUT milliseconds and sets isUploadDone if the byte count has not moved; the write loop
 * checks that flag and stops early. The atomic flags and the counter are the state the two threads
 * share, and isDone and wasSuccess report the outcome once write returns.
 */
package com.obmenix.isxc.firmwareupdate.model.internal.requesters;

import com.netbotz.net.url.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This is an HttpRequest object to allow you to Multi-part POST a file upload.
 * Writing the request starts a timeout thread that ends the upload when no
 * progress is made for a while.
 */
public class FileUploadHttpRequest implements HttpRequest, Runnable {

    /** The size of the streaming file buffer. */
    private static final int BUF_SIZE = 16384;

    /** How long to wait without progress before giving up, in milliseconds. */
    private static final int TIMEOUT = 30000;

    // HTTP Mutli-line POST Headers
    /** The line ending for any HTTP header. */
    protected static final byte[] END_OF_LINE =
        "\r\n".getBytes();

    /** The MIME boundary. */
    protected static final String BOUNDARY =
        "NetBotzBoundary072799060403";

    /** The content type header. */
    protected static final String CONTENT_TYPE =
        "multipart/form-data; boundary=" + BOUNDARY;

    /** The ending delimiter for HTTP Multi-part. */
    protected static final byte[] LAST_LINE =
        ("--" + BOUNDARY + "--\r\n").getBytes();

    /** The file part of the HTTP and the format of the header. */
    protected static final String HTTP_FILE_HEADER =
        "--" + BOUNDARY + "\r\n" +
        "Content-Disposition: form-data; name=\"{0}\"; " +
        "filename=\"{1}\"\r\n" +
        "Content-Type: application/octet-stream\r\n" +
        "\r\n";

    /**
     * Set by write when it finishes, or by the timeout thread when progress stalls; once it is
     * true the write loop stops and the timeout thread exits.
     */
    private AtomicBoolean isUploadDone = new AtomicBoolean();

    /**
     * Running total of bytes written; the timeout thread compares snapshots of it to detect a
     * stall.
     */
    private AtomicInteger uploadWrittenLength = new AtomicInteger();

    /**
     * Becomes true only when write reached end of file and wrote both closing lines without being
     * cut short.
     */
    private AtomicBoolean wasSuccess = new AtomicBoolean();

    /** The total length of the upload if we have already calculated it. */
    protected int uploadTotalLength;

    /** The file upload MIME header. */
    protected byte[] uploadHeader;

    /** The file to transfer to the server. */
    protected File transferFile;

    /**
     * Leaves transferFile and uploadHeader null, so a subclass using it must set both before
     * getContentLength or write runs.
     */
    protected FileUploadHttpRequest() {}

    /**
     * Constructor for the FileUploadHttpRequest object.
     * @param transferFile The file that will be uploaded.
     * @param destFileName The name to give the transferFile on the server.
     */
    public FileUploadHttpRequest(File transferFile, String destFileName) {
        this.transferFile = transferFile;

        // The form field name is filled with destFileName and the filename with the local file's
        // own name, so the two can differ.
        uploadHeader = MessageFormat.format(
            HTTP_FILE_HEADER, new Object[] {destFileName, transferFile.getName()}
        ).getBytes();
    }

    /**
     * Get the content type for the HTTP POST.
     * @return The content type for the HTTP POST.
     */
    public String getContentType() {
        return CONTENT_TYPE;
    }

    /**
     * This is the total length of the POST content for this request:
     * the file upload header, the file, the line ending after the file
     * and the ending delimiter.
     * @return The content length.
     */
    public int getContentLength() {
        // Zero means not yet computed; caching keeps the announced length fixed. For a 1000-byte
        // file the total is the header length plus 2 for the line ending, plus 1000, plus the
        // closing line's length.
        if (uploadTotalLength == 0) {
            uploadTotalLength += uploadHeader.length + END_OF_LINE.length
                + transferFile.length() + LAST_LINE.length;
        }
        return uploadTotalLength;
    }

    /**
     * This method actually writes the multi-part content of the request
     * to the given output stream.
     * @param ostream The stream to write the request to.
     *
     * @throws IOException When there are problems with writing to the stream.
     */
    public void write(OutputStream ostream) throws IOException {
        // The timeout thread starts before the header is written, so a stall anywhere in the body,
        // header included, can end the upload.
        new Thread(this, "FileUploadTimeoutThread").start(); //NOI18N

        try {
            // Print the MIME header of the property/file
            // that will be uploaded
            ostream.write(uploadHeader);
            incrementWrittenLength(uploadHeader.length);

            // Send the file to the server.
            // Make sure we close the FileInputStream.
            int read = 0;
            boolean complete = false;
            byte buffer[] = new byte[BUF_SIZE];

            InputStream istream = getInputStream();
            try {
                // Reading stops at end of file, where read becomes -1, or at the first check after
                // the timeout thread has set the done flag; a partial buffer is written with only
                // its read bytes.
                while (!isUploadDone.get() && ((read = istream.read(buffer)) >= 0)) {
                    ostream.write(buffer, 0, read);
                    incrementWrittenLength(read);
                }
                // If the upload was not ended by the timeout then
                // finish by writing these ending multi-part lines.
                if (!isUploadDone.get()) {
                    // Finished the file part.
                    ostream.write(END_OF_LINE);
                    incrementWrittenLength(END_OF_LINE.length);
                }
                // The flag is checked again before each closing write because the timeout thread
                // can set it at any moment.
                if (!isUploadDone.get()) {
                    // Add the last line.
                    ostream.write(LAST_LINE);
                    incrementWrittenLength(LAST_LINE.length);
                    // Completion requires that the last read hit end of file. If the loop ended
                    // because of the flag, read is still non-negative and the upload counts as
                    // failed.
                    complete = read < 0;
                }

                // When the timeout cut the upload short, complete stays false and the closing
                // lines are not sent.
                wasSuccess.set(complete);
            } finally {
                istream.close();
            }
        } catch (IOException e) {
            wasSuccess.set(Boolean.FALSE);
            throw e;
        } catch (RuntimeException e) {
            wasSuccess.set(Boolean.FALSE);
            throw new IOException(e);
        } finally {
            // The upload is always marked done here. notifyAll wakes the timeout thread from its
            // wait so it leaves its loop at once instead of sleeping out the rest of TIMEOUT.
            isUploadDone.set(true);
            synchronized (this) {
                notifyAll();
            }
        }
    }

    public boolean isDone() {
        return isUploadDone.get();
    }

    public boolean wasSuccess() {
        return wasSuccess.get();
    }

    public String getFile() {
        return transferFile.getName();
    }

    /**
     * Every byte count passes through here so a subclass can observe progress; the return value is
     * the new running total.
     */
    protected int incrementWrittenLength(int byteCount) {
        return uploadWrittenLength.addAndGet(byteCount);
    }

    /**
     * Get the input stream of the file.
     * @return The InputStream of the file that is to be uploaded.
     * @throws IOException When you have problems reading from the file.
     */
    protected InputStream getInputStream() throws IOException {
        return new FileInputStream(transferFile);
    }

    /**
     * If I haven't finished in a given time then I'll just end because
     * I don't want the request threads to be locked on an unsuspecting
     * process because a file request gave up mid-stream.
     */
    @Override
    public void run() {
        while (!isUploadDone.get()) {
            // A snapshot is taken before the wait, which ends after TIMEOUT or when write
            // notifies. If the count is unchanged and the upload is still running, no byte was
            // written during that period.
            int written = uploadWrittenLength.get();
            synchronized (this) {
                // An interrupt just ends this wait early, and the same stall check then runs.
                try { wait(TIMEOUT); } catch (InterruptedException e) {}
            }

            // Give up when nothing was written during the timeout.
            if (!isUploadDone.get() && written == uploadWrittenLength.get()) {
                // Setting the flag makes the write loop stop at its next check. For example, if
                // the count is 48000 before the wait and still 48000 thirty seconds later, the
                // upload is abandoned.
                isUploadDone.set(true);
            }
        }
    }

    @Override
    public String toString() {
        // All three values come from the shared atomics or the file name, so this can be called
        // from another thread during an upload.
        return new StringBuilder(getFile())
            .append(", isComplete: ").append(isDone())
            .append(", wasSuccess: ").append(wasSuccess())
            .toString();
    }
}

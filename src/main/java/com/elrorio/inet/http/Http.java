/*
 * Sends one HTTP request per call over a new socket and reads the reply into an HttpResponse.
 * getResponse stores the request in the shared request field under a lock, then picks doGet,
 * doPost or doHead by comparing the request's method with stored constants; file uploads go
 * through the streaming doPost overload. Each do-method calls connect, writes the request line, a
 * terminator and the message, reads the status line and then the remaining bytes up to
 * maxDataSize, and calls disconnect in finally. Listeners receive connected, progress and
 * disconnected events, each built from the current request's URL.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.IoUtils;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.LineReader;
import com.elrorio.util.Preconditions;
import com.elrorio.util.Validation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Http implements Serializable {

    protected static final String CHARSET;

    protected static final byte[] EOL = new byte[]{'\r', '\n'};

    /**
     * Default cap for response bytes; Long.MAX_VALUE leaves the read loops bounded only by end of
     * stream.
     */
    protected static final long DEFAULT_MAX_DATA_SIZE = Long.MAX_VALUE;

    /**
     * Set by the constructor and clearProxySettings; setProxyHost replaces it.
     */
    protected static final int DEFAULT_PROXY_PORT = 1080;

    protected static final String DEFAULT_PROXY_TYPE;

    /**
     * Initial size in bytes for both writeBlockSize and readBlockSize.
     */
    protected static final int DEFAULT_BLOCK_SIZE = 1024;

    /**
     * Milliseconds passed to TimedSocket and, when positive, to setSoTimeout; zero skips
     * setSoTimeout.
     */
    protected int timeout;

    /**
     * Copy-on-write set, so dispatch iterates a snapshot and a listener may add or remove
     * listeners during a callback; adding a listener that is already present has no effect.
     */
    protected transient Set<HttpListener> httpListeners;

    /**
     * Request of the call in progress; getResponse sets it before any do-method runs, and connect
     * and every fire method read its URL, so it must be non-null before they are called.
     */
    protected HttpRequest request;

    /**
     * Replaced by each connect and closed by disconnect, giving one socket per request.
     */
    protected transient Socket socket;

    protected transient InputStream inputStream;

    protected transient OutputStream outputStream;

    protected boolean debug;

    protected transient PrintStream debugStream;

    protected int writeBlockSize;

    protected int readBlockSize;

    /**
     * Checked before each read of the response; the read loops show how far the total can pass it.
     */
    protected long maxDataSize;

    /**
     * Instance-wide proxy; when null, connections go directly or through the request's own proxy.
     */
    protected String proxyHostname;

    protected int proxyPort;

    protected String proxyUsername;

    protected String proxyPassword;

    protected String proxyType;

    /**
     * Reentrant so getResponseToFile can hold it while calling getResponse, which locks again on
     * the same thread.
     */
    protected Lock lock;

    /**
     * Constants used by position below: 0 to 2 are validation messages, 3 follows each request
     * line, 4 is an error message, 8 splits an upload message, 9 to 11 are compared with the
     * request method, and the rest are debug labels.
     */
    private static final String[] strings;

    static {
        DEFAULT_PROXY_TYPE = decode("");
        CHARSET = decode("");
        strings = new String[]{
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode("")
        };
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key repeats with period five over the character index, e.g. index 7 gives 7 % 5
            // = 2 and key 126; applying the same XOR twice restores a character.
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interned so equal constants share one instance.
        return new String(chars).intern();
    }

    /**
     * Throws RuntimeException carrying the checker's messages when the license is invalid; fields
     * are initialized only while HttpRequest.guard is false, otherwise listeners, lock and debug
     * stream stay null.
     */
    public Http() {
        LicenseChecker licenseChecker = new LicenseChecker();
        if (!HttpRequest.guard) {
            if (!licenseChecker.isLicenseValid()) {
                throw new RuntimeException(licenseChecker.getMessages());
            }
            httpListeners = new CopyOnWriteArraySet<HttpListener>();
            debugStream = System.out;
            writeBlockSize = DEFAULT_BLOCK_SIZE;
            readBlockSize = DEFAULT_BLOCK_SIZE;
            maxDataSize = DEFAULT_MAX_DATA_SIZE;
            proxyPort = DEFAULT_PROXY_PORT;
            proxyType = DEFAULT_PROXY_TYPE;
            lock = new ReentrantLock();
        }
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        // Zero is accepted and makes connect skip setSoTimeout; negative values are rejected by
        // Validation.
        Validation.requireAtLeast(timeout, 0L, strings[1]);
        this.timeout = timeout;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setDebugStream(PrintStream debugStream) {
        Validation.requireNonNull(debugStream);
        this.debugStream = debugStream;
    }

    public int getWriteBlockSize() {
        return writeBlockSize;
    }

    public void setWriteBlockSize(int writeBlockSize) {
        // Must be positive because it sizes the upload buffer and the blocks doPost writes; with
        // zero the buffered write loop would write nothing and never advance.
        Validation.requireGreaterThan(writeBlockSize, 0L, strings[2]);
        this.writeBlockSize = writeBlockSize;
    }

    public int getReadBlockSize() {
        return readBlockSize;
    }

    public void setReadBlockSize(int readBlockSize) {
        // Must be positive because it sizes the read buffer; a zero-length buffer makes read
        // return 0 repeatedly without reaching end of stream.
        Validation.requireGreaterThan(readBlockSize, 0L, strings[0]);
        this.readBlockSize = readBlockSize;
    }

    public long getMaxDataSize() {
        return maxDataSize;
    }

    public void setMaxDataSize(long maxDataSize) {
        // Not validated: zero makes every read loop exit before reading, and a negative value
        // gives a negative buffer size that throws inside the do-methods and is wrapped in
        // HttpException.
        this.maxDataSize = maxDataSize;
    }

    public void setProxyAuthentication(String username, String password) {
        // Used only when proxyHostname is set; connect passes both to TimedSocket along with the
        // proxy type.
        proxyUsername = username;
        proxyPassword = password;
    }

    public void setProxyHost(String proxyHostname, int proxyPort) {
        this.proxyHostname = proxyHostname;
        this.proxyPort = proxyPort;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * Restores the constructor's proxy defaults; a proxy set on an individual request is
     * unaffected.
     */
    public void clearProxySettings() {
        proxyUsername = null;
        proxyPassword = null;
        proxyHostname = null;
        proxyPort = DEFAULT_PROXY_PORT;
        proxyType = DEFAULT_PROXY_TYPE;
    }

    public void addHttpListener(HttpListener httpListener) {
        Validation.requireNonNull(httpListener);
        httpListeners.add(httpListener);
    }

    public void removeHttpListener(HttpListener httpListener) {
        // Removing a listener that was never added does nothing.
        httpListeners.remove(httpListener);
    }

    public HttpResponse getResponse(HttpFileUpload httpFileUpload) throws HttpException {
        Validation.requireNonNull(httpFileUpload);

        // Held for the whole exchange because request, socket and streams are shared instance
        // state.
        lock.lock();
        try {
            // Stored as the current request so connect and the fire methods can read its URL.
            request = httpFileUpload;
            return doPost(httpFileUpload);
        } finally {
            lock.unlock();
        }
    }

    public HttpResponse getResponse(HttpRequest request) throws HttpException {
        boolean guard = HttpRequest.guard;
        Validation.requireNonNull(request);

        lock.lock();
        try {
            this.request = request;
            if (guard) {
                return request.getMethod().equals(strings[9]) ? doHead() : doGet();
            }
            // Dispatch compares the method with three stored constants; an unmatched method falls
            // back to doGet.
            if (request.getMethod().equals(strings[9])) {
                return doGet();
            } else if (request.getMethod().equals(strings[11])) {
                return doPost();
            } else if (request.getMethod().equals(strings[10])) {
                return doHead();
            } else {
                return doGet();
            }
        } finally {
            lock.unlock();
        }
    }

    public HttpResponse getResponseToFile(HttpRequest request, File file) throws HttpException {
        OutputStream fileOutputStream = null;

        lock.lock();
        try {
            // Locks again on the same thread, which the reentrant lock permits; the whole body is
            // in memory before the file is opened.
            HttpResponse httpResponse = getResponse(request);
            // The file is created or truncated only after a response arrives, so a failed request
            // leaves an existing file untouched.
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(httpResponse.getBodyData());
            return httpResponse;
        } catch (Exception e) {
            // Wraps anything thrown, including the HttpException from getResponse and an
            // IOException from the file, via HttpException.wrap.
            throw HttpException.wrap(e);
        } finally {
            lock.unlock();
            // The lock is released before the file stream closes; closeQuietly suppresses close
            // errors.
            IoUtils.closeQuietly(fileOutputStream);
        }
    }

    protected void connect() throws IOException {
        boolean guard = HttpRequest.guard;
        URLParser urlParser = new URLParser(request.getURL());
        String host = urlParser.getHost();
        int port = urlParser.getPort();
        if (!guard) {
            // URLParser reports -1 when the URL has no port, so port 80 is used.
            if (port == -1) {
                port = 80;
            }
        }

        String proxyHost = request.getProxyHost();
        // With guard false there are four cases: no proxy at all connects directly; only the
        // instance proxy tunnels to the target host; only the request proxy is connected to
        // directly; both make the instance proxy carry a connection to the request proxy.
        if (!guard && proxyHost == null) {
            if (proxyHostname == null) {
                socket = TimedSocket.getSocket(host, port, timeout);
            } else {
                socket = TimedSocket.getSocket(host, port, timeout, proxyHostname, proxyPort, proxyUsername, proxyPassword, proxyType);
            }
        } else if (!guard && proxyHostname == null) {
            socket = TimedSocket.getSocket(request.getProxyHost(), request.getProxyPort(), timeout);
        } else {
            if (guard && proxyHost == null) {
                socket = TimedSocket.getSocket(request.getProxyHost(), request.getProxyPort(), timeout);
            }
            socket = TimedSocket.getSocket(request.getProxyHost(), request.getProxyPort(), timeout, proxyHostname, proxyPort, proxyUsername, proxyPassword, proxyType);
        }

        if (!guard) {
            // setSoTimeout(0) would mean an infinite timeout, so zero is skipped and reads block
            // until data arrives or the socket closes.
            if (timeout > 0) {
                socket.setSoTimeout(timeout);
            }
            outputStream = socket.getOutputStream();
        }
        inputStream = socket.getInputStream();

        // Fires only after both streams are obtained; an exception above skips the event, but the
        // caller's finally still calls disconnect.
        fireHttpConnected();
    }

    protected void disconnect() {
        // Closing the socket also closes both of its streams; each do-method reaches this in
        // finally, so disconnected fires on failure as well.
        IoUtils.closeQuietly(socket);
        fireHttpDisconnected();
    }

    protected HttpResponse doPost(HttpFileUpload httpFileUpload) throws HttpException {
        boolean guard = HttpRequest.guard;
        // Without streaming, the whole message is sent from memory by doPost().
        if (!httpFileUpload.isStreamingEnabled()) {
            return doPost();
        }

        FileInputStream fileInputStream = null;

        try {
            connect();
            String requestLine = httpFileUpload.getRequestLine();
            requestLine += strings[3];
            outputStream.write(requestLine.getBytes());
            File uploadFile = null;
            // Takes the first part whose body is a file; only that file is streamed.
            Enumeration enumeration = httpFileUpload.getParts();
            while (enumeration.hasMoreElements()) {
                MimeMessage mimeMessage = (MimeMessage) enumeration.nextElement();
                if (!guard && mimeMessage.getBodyAsFile() != null) {
                    uploadFile = mimeMessage.getBodyAsFile();
                    break;
                }
                if (guard) {
                    uploadFile = mimeMessage.getBodyAsFile();
                    break;
                }
            }
            if (uploadFile == null) {
                // A missing file part is reported as HttpException before any message bytes are
                // written.
                throw new HttpException(strings[4]);
            }

            byte[] requestMessage = httpFileUpload.getMessage();
            String messageString = new String(requestMessage);
            String mimeBoundaryString = strings[8];
            // The message text is split at the first occurrence of the marker: for A, marker, B
            // the prefix A is sent, the file replaces the marker, then B follows. If the marker is
            // absent, indexOf gives -1, substring throws, and the catch wraps it.
            String startString = messageString.substring(0, messageString.indexOf(mimeBoundaryString));
            String endString = messageString.substring(startString.length() + mimeBoundaryString.length());
            byte[] messageBytes = startString.getBytes();
            outputStream.write(messageBytes, 0, messageBytes.length);
            // Upload progress uses type 1 and counts the prefix bytes first.
            fireHttpProgress(messageBytes.length, 1);
            int bytesWritten = messageBytes.length;
            fileInputStream = new FileInputStream(uploadFile);
            // The file is copied in writeBlockSize chunks so it never has to fit in memory.
            int chunkSize = writeBlockSize;
            byte[] buffer = new byte[chunkSize];
            int bytesRead;
            sendFile:
            {
                while ((bytesRead = fileInputStream.read(buffer, 0, buffer.length)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                    bytesWritten += bytesRead;
                    // Running total of prefix plus file bytes sent so far.
                    fireHttpProgress(bytesWritten, 1);
                    if (guard) {
                        break sendFile;
                    }
                }
                fileInputStream.close();
                outputStream.flush();
                // Tail of the message after the marker, sent once the file is finished.
                messageBytes = endString.getBytes();
                outputStream.write(messageBytes, 0, messageBytes.length);
                fireHttpProgress(messageBytes.length, 1);
            }
            ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
            LineReader lineReader = new LineReader(inputStream);
            // The status line is consumed first; only the bytes after it are collected into the
            // response.
            String statusLine = lineReader.readLine();
            debug(strings[5]);
            debug(statusLine);
            chunkSize = readBlockSize;
            // The buffer is never larger than maxDataSize, and the cast is lossless because the
            // minimum never exceeds readBlockSize.
            chunkSize = (int) Math.min((long) chunkSize, maxDataSize);
            buffer = new byte[chunkSize];
            long totalBytesRead = 0L;
            // The cap is checked before each read, so the total can pass it by less than one
            // buffer: a cap of 1500 with a 1024 buffer reads 1024, then up to 1024 more, ending at
            // 2048.
            while (totalBytesRead < maxDataSize && (bytesRead = inputStream.read(buffer)) != -1) {
                responseStream.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;
                // Download progress uses type 0 with the cumulative byte count.
                fireHttpProgress(totalBytesRead, 0);
                if (guard) {
                    break;
                }
            }
            byte[] responseBytes = responseStream.toByteArray();
            debug(strings[7]);
            debug(new String(responseBytes));
            HttpResponse httpResponse = new HttpResponse(responseBytes);
            // Code and version come from the status line, not from the collected bytes.
            httpResponse.setResponseCode(getHttpResponseCode(statusLine));
            httpResponse.setHttpVersion(getHttpVersion(statusLine));
            debug(strings[6]);
            return httpResponse;
        } catch (Exception e) {
            e.printStackTrace();
            throw new HttpException(e.getMessage(), e);
        } finally {
            // The socket is closed on success and failure alike.
            disconnect();
        }
    }

    protected HttpResponse doPost() throws HttpException {
        boolean guard = HttpRequest.guard;

        try {
            connect();
            String requestLine = request.getRequestLine();
            requestLine += strings[3];
            // Request line and terminator go out before the body.
            outputStream.write(requestLine.getBytes());
            byte[] requestMessage = request.getMessage();
            int bytesWritten = 0;
            int totalBytesWritten = 0;
            // bytesWritten and totalBytesWritten advance together: full blocks are written first,
            // then one write sends the remainder. A 2500-byte message with 1024-byte blocks writes
            // 1024, 1024 and 452 and reports 1024, 2048 and 2500; an empty message skips the loop.
            while (bytesWritten < requestMessage.length) {
                if (!guard && requestMessage.length - totalBytesWritten >= writeBlockSize) {
                    outputStream.write(requestMessage, totalBytesWritten, writeBlockSize);
                    totalBytesWritten += writeBlockSize;
                    bytesWritten += writeBlockSize;
                    fireHttpProgress(bytesWritten, 1);
                    if (guard) {
                        Preconditions.flag = !Preconditions.flag;
                    } else {
                        continue;
                    }
                }

                if (guard) {
                    // nothing is written on this path
                    bytesWritten = requestMessage.length - totalBytesWritten + writeBlockSize;
                    fireHttpProgress(bytesWritten, 1);
                    break;
                }
                // The remainder is smaller than a block here; writing it makes bytesWritten equal
                // the length, which ends the loop.
                outputStream.write(requestMessage, totalBytesWritten, requestMessage.length - totalBytesWritten);
                bytesWritten += requestMessage.length - totalBytesWritten;
                fireHttpProgress(bytesWritten, 1);
            }
            // Flushed before reading so the server receives the whole request.
            outputStream.flush();

            // Read
            ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
            LineReader lineReader = new LineReader(inputStream);
            // Response handling matches the streaming upload.
            String statusLine = lineReader.readLine();
            debug(strings[5]);
            debug(statusLine);
            int chunkSize = readBlockSize;
            chunkSize = (int) Math.min((long) chunkSize, maxDataSize);
            byte[] buffer = new byte[chunkSize];
            int bytesRead;
            long totalBytesRead = 0L;
            while (totalBytesRead < maxDataSize && (bytesRead = inputStream.read(buffer)) != -1) {
                responseStream.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;
                fireHttpProgress(totalBytesRead, 0);
                if (guard) {
                    break;
                }
            }
            byte[] responseBytes = responseStream.toByteArray();
            debug(strings[7]);
            debug(new String(responseBytes));
            HttpResponse httpResponse = new HttpResponse(responseBytes);
            debug(strings[12]);
            httpResponse.setResponseCode(getHttpResponseCode(statusLine));
            debug(strings[13]);
            httpResponse.setHttpVersion(getHttpVersion(statusLine));
            debug(strings[6]);
            return httpResponse;
        } catch (Exception e) {
            throw new HttpException(e.getMessage(), e);
        } finally {
            disconnect();
        }
    }

    protected HttpResponse doHead() throws HttpException {
        boolean guard = HttpRequest.guard;

        try {
            connect();
            String requestLine = request.getRequestLine();
            debug(requestLine);
            // Request line, terminator and message go out in three writes with one flush; no
            // progress is reported for the request.
            outputStream.write(requestLine.getBytes());
            outputStream.write(strings[3].getBytes());
            outputStream.write(request.getMessage());
            outputStream.flush();

            // Read
            ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
            LineReader lineReader = new LineReader(inputStream);
            // Unlike doPost, no debug output is produced for the response.
            String statusLine = lineReader.readLine();
            int chunkSize = readBlockSize;
            chunkSize = (int) Math.min((long) chunkSize, maxDataSize);
            byte[] buffer = new byte[chunkSize];
            int bytesRead;
            long totalBytesRead = 0L;
            // Same capped read loop as doPost, with the same overshoot of less than one buffer.
            while (totalBytesRead < maxDataSize && (bytesRead = inputStream.read(buffer)) != -1) {
                responseStream.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;
                fireHttpProgress(totalBytesRead, 0);
                if (guard) {
                    break;
                }
            }
            HttpResponse httpResponse = new HttpResponse(responseStream.toByteArray());
            httpResponse.setResponseCode(getHttpResponseCode(statusLine));
            httpResponse.setHttpVersion(getHttpVersion(statusLine));
            return httpResponse;
        } catch (Exception e) {
            throw new HttpException(e.getMessage(), e);
        } finally {
            disconnect();
        }
    }

    protected HttpResponse doGet() throws HttpException {
        boolean guard = HttpRequest.guard;
        HttpResponse httpResponse;
        try {
            // Same write-then-read sequence as doHead.
            connect();
            String requestLine = request.getRequestLine();
            debug(requestLine);
            outputStream.write(requestLine.getBytes());
            outputStream.write(strings[3].getBytes());
            outputStream.write(request.getMessage());
            outputStream.flush();
            ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
            LineReader lineReader = new LineReader(inputStream);
            String statusLine = lineReader.readLine();
            int chunkSize = readBlockSize;
            chunkSize = (int) Math.min((long) chunkSize, maxDataSize);
            byte[] buffer = new byte[chunkSize];
            int bytesRead;
            long totalBytesRead = 0L;
            while (totalBytesRead < maxDataSize && (bytesRead = inputStream.read(buffer)) != -1) {
                responseStream.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;
                fireHttpProgress(totalBytesRead, 0);
                if (guard) {
                    break;
                }
            }
            httpResponse = new HttpResponse(responseStream.toByteArray());
            httpResponse.setResponseCode(getHttpResponseCode(statusLine));
            httpResponse.setHttpVersion(getHttpVersion(statusLine));
        } catch (Exception e) {
            throw new HttpException(e.getMessage(), e);
        } finally {
            disconnect();
        }
        if (Preconditions.flag) {
            HttpRequest.guard = !guard;
        }
        return httpResponse;
    }

    /**
     * Parses the second space-separated token, so HTTP/1.1 200 OK gives 200. A null line gives -1;
     * a single-token line or a non-numeric code throws NoSuchElementException or
     * NumberFormatException to the caller.
     */
    protected int getHttpResponseCode(String statusLine) {
        int responseCode = -1;
        if (statusLine != null) {
            StringTokenizer statusTokenizer = new StringTokenizer(statusLine, " ");
            statusTokenizer.nextToken();
            responseCode = Integer.parseInt(statusTokenizer.nextToken());
        }
        return responseCode;
    }

    protected String getHttpVersion(String statusLine) {
        if (statusLine == null) {
            return null;
        }
        try {
            StringTokenizer statusTokenizer = new StringTokenizer(statusLine, " ");
            String token = statusTokenizer.nextToken();
            statusTokenizer = new StringTokenizer(token, "");
            statusTokenizer.nextToken();
            return statusTokenizer.nextToken();
        } catch (Exception e) {
            return null;
        }
    }

    protected void debug(String debugMessage) {
        // Prints only when debug is enabled, while HttpRequest.guard is false.
        if (!HttpRequest.guard && !debug) {
            return;
        }
        debugStream.println(debugMessage);
    }

    protected void fireHttpConnected() {
        boolean guard = HttpRequest.guard;
        // The event carries the current request's URL, so request must be set before connect runs.
        HttpConnectedEvent httpConnectedEvent = new HttpConnectedEvent(this, request.getURL());
        for (HttpListener httpListener : httpListeners) {
            httpListener.connected(httpConnectedEvent);
            if (guard) {
                break;
            }
        }
    }

    /**
     * type is 0 for response bytes read and 1 for request bytes written; progress is the byte
     * count the caller passes.
     */
    protected void fireHttpProgress(long progress, int type) {
        boolean guard = HttpRequest.guard;
        HttpProgressEvent httpProgressEvent = new HttpProgressEvent(this, request.getURL(), progress, type);
        // Listeners run on the requesting thread in the set's iteration order; an exception from
        // one stops dispatch to the rest.
        for (HttpListener httpListener : httpListeners) {
            httpListener.progress(httpProgressEvent);
            if (guard) {
                break;
            }
        }
    }

    protected void fireHttpDisconnected() {
        boolean guard = HttpRequest.guard;
        // Fired from disconnect in each do-method's finally.
        HttpDisconnectedEvent httpDisconnectedEvent = new HttpDisconnectedEvent(this, request.getURL());
        for (HttpListener httpListener : httpListeners) {
            httpListener.disconnected(httpDisconnectedEvent);
            if (guard) {
                break;
            }
        }
    }
}

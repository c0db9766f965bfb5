/*
 * A blocking NNTP client session that talks to one server over one socket and hands results to
 * listeners. connect opens the socket, either directly or through a proxy via TimedSocket, wraps
 * it in a line reader and a buffered writer, reads the greeting, optionally authenticates, and
 * then sends the MODE command. After that, commands go out through issueCommand, which writes one
 * command line and reads back exactly one status line; multi-line payloads are then read from the
 * same reader by readArticleBytes, readResponseLines or inline loops. The fields currentNewsgroup,
 * newsgroupName and articleSelected mirror the server's group and article cursor, so setNewsgroup
 * must be called before the header and article navigation methods, which throw otherwise. Events
 * are fired after connects, disconnects, retrievals, posts and progress steps, each to a snapshot
 * of the listener list.
 */
package com.elrorio.inet.nntp;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseChecker;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The Nntp class provides access to a news server using the NNTP protocol.
 * <p/>
 * Sending a Nntp request to a news server involves sending and receiving commands and their associated
 * responses. <code>Nntp</code> provides both high-level methods (<code>nntp.connect()</code>,
 * <code>nntp.setNewsgroup(...)</code>, etc.) and low-level methods (<code>nntp.issueCommand()</code>)
 * to facilitate these commands and responses. Note that <code>nntp.issueCommand()</code> should be
 * used with caution as it may cause the Nntp session to become out of synch.
 */
public class Nntp implements Serializable {


    /** Nntp commands. */
    public final static int CMD_AUTHUSER = 0;
    public final static int CMD_AUTHPASS = 1;
    public final static int CMD_LIST = 2;
    public final static int CMD_NEWGROUPS = 3;
    public final static int CMD_NEWNEWS = 4;
    public final static int CMD_GROUP = 5;
    public final static int CMD_HEAD = 6;
    public final static int CMD_BODY = 7;
    public final static int CMD_ARTICLE = 8;
    public final static int CMD_STAT = 9;
    public final static int CMD_NEXT = 10;
    public final static int CMD_LAST = 11;
    public final static int CMD_POST = 12;
    public final static int CMD_QUIT = 13;
    public final static int CMD_HELP = 14;
    public final static int SCMD_IHAVE = 15;
    public final static int SCMD_SLAVE = 16;
    /**
     * MODE and XOVER index commands[] the same way the CMD_ values do; connect sends
     * commands[MODE] and getArticleHeaders(int, int) sends commands[XOVER].
     */
    public final static int MODE = 17;
    public final static int XOVER = 18;
    /**
     * The ASCII codes for carriage return, line feed and period.
     */
    private final static byte CR = 13;
    private final static byte LF = 10;
    private final static byte DOT = 46;

    /**
     * Command words indexed by the CMD_, SCMD_, MODE and XOVER constants, so commands[CMD_GROUP]
     * is entry 5. The array order must stay aligned with those values; its 19 entries cover
     * indices 0 through 18.
     */
    private final static String commands[];

    /**
     * Appended to every command in issueCommand; it is assigned in the second static block from
     * strings[7].
     */
    private final static String commandTerminator;

    static {
        // Each entry is built by passing a literal through prepareChars and then decryptString,
        // and the result is interned.
        commands = new String[]{
                decryptString(prepareChars("")), decryptString(prepareChars("")),
                decryptString(prepareChars("")), decryptString(prepareChars("")),
                decryptString(prepareChars("")), decryptString(prepareChars("")),
                decryptString(prepareChars("")), decryptString(prepareChars("")),
                decryptString(prepareChars("")), decryptString(prepareChars("")),
                decryptString(prepareChars("")), decryptString(prepareChars("")),
                decryptString(prepareChars("")), decryptString(prepareChars("")),
                decryptString(prepareChars("")), decryptString(prepareChars("")),
                decryptString(prepareChars("")), decryptString(prepareChars("")),
                decryptString(prepareChars(""))};
    }

    /**
     * Status codes compared against the value returned by code(). Most methods treat any code of
     * 400 (RESPONSE_SERVICE_DISCONTINUED) or more as a failure; postArticle also singles out the
     * four authentication codes 350, 381, 450 and 480.
     */
    public final static int RESPONSE_HELP = 100;

    public final static int RESPONSE_DEBUG = 199;
    public final static int RESPONSE_OK_POSTING_ALLOWED = 200;
    public final static int RESPONSE_OK_POSTING_NOT_ALLOWED = 201;
    public final static int RESPONSE_SLAVE_NOTED = 202;
    public final static int RESPONSE_CLOSING_CONNECTION = 205;
    public final static int RESPONSE_GROUP_SELECTED = 211;
    public final static int RESPONSE_ARTICLE_RETRIEVED_HEAD_AND_BODY_FOLLOW = 220;
    public final static int RESPONSE_ARTICLE_RETRIEVED_HEAD_FOLLOWS = 221;
    public final static int RESPONSE_ARTICLE_RETRIEVED_BODY_FOLLOWS = 222;
    public final static int RESPONSE_ARTICLE_RETRIEVED_REQUEST_TEXT_SEPARATELY = 223;
    public final static int RESPONSE_ARTICLE_LIST_BY_MESSAGE_ID_FOLLOWS = 230;
    public final static int RESPONSE_NEW_NEWSGROUP_LIST_FOLLOWS = 231;
    public final static int RESPONSE_ARTICLE_TRANSFERRED_OK = 235;
    public final static int RESPONSE_ARTICLE_POSTED_OK = 240;
    public final static int RESPONSE_AUTH_OK = 250;
    public final static int RESPONSE_AUTH_OK_OLD = 281;
    public final static int RESPONSE_SEND_ARTICLE_TO_TRANSFER = 335;
    public final static int RESPONSE_SEND_ARTICLE_TO_POST = 340;
    public final static int RESPONSE_CONTINUE_AUTH = 350;
    public final static int RESPONSE_AUTH_FAILED_OLD = 381;
    public final static int RESPONSE_SERVICE_DISCONTINUED = 400;
    public final static int RESPONSE_NO_SUCH_NEWSGROUP = 411;
    public final static int RESPONSE_NO_NEWSGROUP_SELECTED = 412;
    public final static int RESPONSE_NO_CURRENT_ARTICLE_SELECTED = 420;
    public final static int RESPONSE_NO_NEXT_ARTICLE = 421;
    public final static int RESPONSE_NO_PREVIOUS_ARTICLE = 422;
    public final static int RESPONSE_NO_SUCH_ARTICLE_NUMBER = 423;
    public final static int RESPONSE_NO_SUCH_ARTICLE_FOUND = 430;
    public final static int RESPONSE_ARTICLE_NOT_WANTED = 435;
    public final static int RESPONSE_TRANSFER_FAILED = 436;
    public final static int RESPONSE_ARTICLE_REJECTED = 437;
    public final static int RESPONSE_POSTING_NOT_ALLOWED = 440;
    public final static int RESPONSE_POSTING_FAILED = 441;
    public final static int RESPONSE_AUTH_FAILED = 450;
    public final static int RESPONSE_POSTING_REJECTED = 452;
    public final static int RESPONSE_AUTH_FAILED_OLD2 = 480;
    public final static int RESPONSE_POSTING_REJECTED_OLD = 482;
    public final static int RESPONSE_COMMAND_NOT_RECOGNIZED = 500;
    public final static int RESPONSE_COMMAND_SYNTAX_ERROR = 501;
    public final static int RESPONSE_PERMISSION_DENIED = 502;
    public final static int RESPONSE_PROGRAM_FAULT = 503;

    /**
     * False after setNewsgroup and true after the first cursor-based header or article fetch.
     * While it is true, the next and previous methods move the server cursor before fetching;
     * while it is false, they fetch the current article without moving.
     */
    private boolean articleSelected = false;
    private boolean debugEnabled = false;
    protected BufferedReader reader;
    protected BufferedOutputStream writer;
    /**
     * The port and the millisecond timeout are read only by connect, which passes both to
     * TimedSocket.getSocket.
     */
    protected int port = 119;
    protected int timeout = 30000;
    private NntpNewsgroup currentNewsgroup;
    private Socket socket;
    protected String hostname;
    protected String username;
    protected String password;
    private String newsgroupName;
    private transient Vector listeners = new Vector();
    /**
     * Every status line read by issueCommand is appended here for the rest of the session. The
     * greeting and the final post status are read directly and are not added. disconnect empties
     * it.
     */
    protected Vector serverResponse = new Vector();
    private transient PrintStream debugStream = System.out;
    /**
     * A proxyHost of null makes connect open a direct socket; the proxy port, credentials and type
     * are used only when a proxy host is set.
     */
    private final static int defaultProxyPort = 1080;
    private final static String defaultProxyType = decryptString(prepareChars(""));
    private String proxyHost = null;
    private int proxyPort = defaultProxyPort;
    private String proxyUsername = null;
    private String proxyPassword = null;
    private String proxyType = defaultProxyType;

    /**
     * Fixed texts used by position. Entry 0 is the message when no newsgroup is selected, 1 is
     * appended to the MODE command, 2 is the unknown-host message, and 3 is the message for I/O
     * failures. Entry 4 is written after an article body, 5 prefixes an unparsable response, 6 is
     * the formatDate pattern, and 7 is the command terminator.
     */
    private final static String[] strings;

    static {
        strings = new String[]{
                decryptString(prepareChars("")), decryptString(prepareChars("")),
                decryptString(prepareChars("")), decryptString(prepareChars("")),
                decryptString(prepareChars("")), decryptString(prepareChars("")),
                decryptString(prepareChars("")), decryptString(prepareChars(""))};
        commandTerminator = new String(strings[7]);
    }

    /**
     * Constructs a Nntp instance.
     */
    public Nntp() {
        // Every other constructor delegates here through this(), so a failed license check aborts
        // any construction with a RuntimeException that carries the checker's messages.
        LicenseChecker lc = new LicenseChecker();
        if (!lc.isLicenseValid()) {
            throw new RuntimeException(lc.getMessages());
        }
    }

    /**
     * Constructs a Nntp instance.
     *
     * @param hostname Hostname to connect to.
     * @param username Username to login with.
     * @param password Password to login with.
     */
    public Nntp(String hostname, String username, String password) {
        // this() runs first, so the license check happens before any field is set.
        this();
        this.hostname = hostname;
        this.username = username;
        this.password = password;
    }

    /**
     * Constructs a Nntp instance.
     *
     * @param hostname Hostname to connect to.
     */
    public Nntp(String hostname) {
        this();
        this.hostname = hostname;
    }

    /**
     * Returns the last server response message.
     */
    public String getResponseString() {
        // lastElement throws on an empty Vector, so before the first command this returns null
        // instead.
        synchronized (this) {
            return serverResponse.size() > 0 ? (String) serverResponse.lastElement() : null;
        }
    }

    /**
     * Returns an <code>Enumeration</code> of server response messages.
     */
    public Enumeration getResponseStrings() {
        // The enumeration walks the live Vector without taking the lock; a later command or a
        // disconnect changes what it sees.
        return serverResponse.elements();
    }

    /**
     * Opens a connection to the pre-defined host and port. The connection is then
     * authenticated using the pre-defined username and password.
     *
     * @throws NntpException
     */
    public void connect() throws NntpException {
        synchronized (this) {
            try {
                // The proxy overload is chosen only when proxyHost is set; both overloads use the
                // same hostname, port and timeout.
                socket = proxyHost == null ?
                        TimedSocket.getSocket(hostname, port, timeout)
                        :
                        TimedSocket.getSocket(hostname, port, timeout, proxyHost, proxyPort, proxyUsername, proxyPassword, proxyType);

                reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                writer = new BufferedOutputStream(socket.getOutputStream());

                // The greeting is read directly rather than through issueCommand, because no
                // command precedes it.
                String response = reader.readLine();
                debug(response);

                // For example, a greeting of "200 ready" passes, while "400 busy" throws with the
                // message "busy", the text after the first space.
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                    throw new NntpException(message(response));
                }

                // Authentication is skipped entirely when no username was given; a null password
                // is passed through unchanged.
                if (username != null) {
                    authenticate(username, password);
                }

                // A failure of the MODE command is only printed, so the session is still reported
                // as connected.
                try {
                    issueCommand(commands[MODE] + strings[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fireNntpConnected();
            } catch (UnknownHostException e) {
                // UnknownHostException is an IOException subclass, so it must be caught first to
                // get its own message, strings[2].
                throw new NntpException(strings[2], e);
            } catch (IOException e) {
                throw new NntpException(strings[3], e);
            }
        }
    }

    /**
     * Closes the Nntp connection to the server.
     */
    public void disconnect() {
        // Each close sits in its own try, so a failing or never-opened stream (a null field) does
        // not stop the remaining closes. The response history is cleared and the disconnected
        // event is fired even when no connection was ever made.
        synchronized (this) {
            try {
                reader.close();
            } catch (Exception e) {
            }
            try {
                writer.close();
            } catch (Exception e) {
            }
            try {
                socket.close();
            } catch (Exception e) {
            }
            serverResponse.removeAllElements();
            fireNntpDisconnected();
        }
    }

    /** Indicates the hostname addressed by the <code>Nntp</code>. */
    public void setHostname(String hostname) {
        synchronized (this) {
            this.hostname = hostname;
        }
    }

    /** Returns the hostname. */
    public String getHostname() {
        return hostname;
    }

    /** Indicates the port addressed by the <code>Nntp</code>. The default port is 119. */
    public void setPort(int port) {
        this.port = port;
    }

    /** Returns the port. */
    public int getPort() {
        return port;
    }


    /** Returns metadata about each available newsgroup on the server.
     *
     * @throws NntpException
     */
    public Enumeration getNewsgroups() throws NntpException {
        synchronized (this) {
            try {
                // A failing status code aborts the call before any list line is read. Otherwise
                // lines are read until an empty one, and each is parsed into an NntpNewsgroup.
                String response = issueCommand(commands[CMD_LIST]);
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                    throw new NntpException(message(response));
                }
                Vector v = new Vector();
                String line = reader.readLine();
                // If the stream ends before an empty line, readLine returns null and the equals
                // call throws; the generic catch turns this into an NntpException.
                while (!line.equals("")) {
                    NntpNewsgroup group = new NntpNewsgroup(line);
                    // Progress is reported with the count before the add, so the first event
                    // carries 0.
                    fireNntpProgress(v.size());
                    v.addElement(group);
                    line = reader.readLine();
                }
                return v.elements();
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[3], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    public Enumeration getNewsgroups(Date date) throws NntpException {
        synchronized (this) {
            try {
                // The date argument is rendered by formatDate with the pattern in strings[6].
                String response = issueCommand(commands[CMD_NEWGROUPS] + " " + formatDate(date));
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                    throw new NntpException(message(response));
                }
                Vector v = new Vector();
                String line = reader.readLine();

                while (!line.equals("")) {
                    NntpNewsgroup group = new NntpNewsgroup(line);
                    fireNntpProgress(v.size());
                    v.addElement(group);
                    line = reader.readLine();
                }
                return v.elements();
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[3], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    public NntpNewsgroup getCurrentNewsgroup() {
        return currentNewsgroup;
    }

    public NntpNewsgroup getNewsgroup(String newsgroup) throws NntpException {
        synchronized (this) {
            try {
                String response = issueCommand(commands[CMD_GROUP] + " " + newsgroup);
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                    throw new NntpException(message(response));
                }
                // The text after the status code of the GROUP reply is handed to NntpNewsgroup;
                // the server's current group changes as a side effect.
                return new NntpNewsgroup(message(response), true);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    public void setNewsgroup(NntpNewsgroup newsgroup) throws NntpException {
        synchronized (this) {
            // Only the group's name is used; the server is asked again for fresh group data.
            setNewsgroup(newsgroup.getName());
        }
    }

    public void setNewsgroup(String newsgroup) throws NntpException {
        synchronized (this) {
            // The name is stored before the server call. If getNewsgroup throws, newsgroupName
            // holds the new name while currentNewsgroup and articleSelected keep their old values.
            this.newsgroupName = new String(newsgroup);
            currentNewsgroup = getNewsgroup(newsgroup);
            // After this reset, the next cursor-based fetch returns the group's current article
            // instead of advancing past it.
            articleSelected = false;
        }
    }

    public NntpArticleHeader getNextHeader() throws NntpException {
        // This check reads currentNewsgroup before taking the lock.
        if (currentNewsgroup == null) {
            throw new NntpException(strings[0]);
        }
        synchronized (this) {
            try {
                String response;
                // On every call after the first, the cursor advances first; a failing status there
                // means there is no next article, which is reported as null rather than thrown.
                if (articleSelected) {
                    response = issueCommand(commands[CMD_NEXT]);
                    if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                        return null;
                    }
                }
                articleSelected = true;
                response = issueCommand(commands[CMD_HEAD]);
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                    throw new NntpException(message(response));
                }
                // The header lines that follow the HEAD status line are read by readArticleBytes.
                byte bytes[] = readArticleBytes();
                NntpArticleHeader h = new NntpArticleHeader(bytes);
                // The ID is the first token after the status code. For example, "221 3000 <id>
                // head" yields the message "3000 <id> head", and code() parses 3000 from it.
                h.setID(code(message(response)));
                fireNntpArticleHeaderRetrieved(h);
                return h;
            } catch (NntpException e) {
                throw e;
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[3], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    public synchronized Enumeration getArticleHeaders(int first, int last) throws NntpException {
        Vector headers = new Vector();
        try {
            String line;
            // The range arguments are appended directly after the command word to form the command
            // line.
            String response = issueCommand(commands[XOVER] + " " + first + "" + last);
            if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                throw new NntpException(message(response));
            }
            // Overview lines are read until the end of the stream or an empty line.
            while ((line = reader.readLine()) != null && !line.equals("")) {
                StringTokenizer st = new StringTokenizer(line,"\t");
                // The first four tab-separated fields are taken as article number, subject, author
                // and date. For example, "3000\tHello\tauthor\tdate" gives ID 3000. A line with
                // fewer fields, or a non-numeric first field, throws into the generic catch.
                int n = Integer.parseInt(st.nextToken());
                String subject = st.nextToken();
                String author = st.nextToken();
                String date = st.nextToken();
                NntpArticleHeader h = new NntpArticleHeader();
                h.setSubject(subject);
                h.setFrom(author);
                h.setDate(date);
                h.setID(n);
                headers.add(h);
            }
        } catch (IOException e) {
            // Unlike most other methods, an I/O error here wraps the exception without
            // disconnecting.
            throw new NntpException(e.getMessage(),e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new NntpException(e.getMessage(),e);
        }
        return headers.elements();
    }

    public Enumeration getArticleHeaders() throws NntpException {
        if (currentNewsgroup == null) {
            throw new NntpException(strings[0]);
        }
        Enumeration e = null;
        synchronized (this) {
            NntpNewsgroup ng = getCurrentNewsgroup();
            // The range is the group's first and last numbers as held by currentNewsgroup from the
            // last GROUP reply, so it can be stale if the group has changed since.
            e = getArticleHeaders(ng.getFirst(), ng.getLast());
        }
        return e;
    }

    public Enumeration getArticleHeaders(String newsgroup) throws NntpException {
        synchronized (this) {
            try {
                // The group is selected first, so the current group and article state are reset
                // before the headers are fetched.
                setNewsgroup(newsgroup);
                return getArticleHeaders();
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    public NntpArticleHeader getArticleHeader(int article) throws NntpException {
        if (currentNewsgroup == null) {
            throw new NntpException(strings[0]);
        }
        synchronized (this) {
            try {
                // STAT with a number makes that article current on the server, so the HEAD without
                // an argument that follows returns it. articleSelected is left unchanged.
                String response = issueCommand(commands[CMD_STAT] + " " + Integer.toString(article));
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                    throw new NntpException(message(response));
                }
                response = issueCommand(commands[CMD_HEAD]);

                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                    throw new NntpException(message(response));
                }
                byte bytes[] = readArticleBytes();
                NntpArticleHeader h = new NntpArticleHeader(bytes);
                h.setID(code(message(response)));
                fireNntpArticleHeaderRetrieved(h);
                return h;
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[3], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }

        }
    }

    /** Reads until the delimiter has been matched and returns the data without its last three bytes. */
    private byte[] readArticleBytes() throws IOException {
        // Each character read is appended to the output until the delimiter has been matched
        // completely or the stream ends. write(int) keeps only the low eight bits of each
        // character.
        byte[] delimiter = new byte[]{};
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        int i = 0;

        do {
            int c = reader.read();
            if (c == -1) {
                break;
            }
            bos.write(c);
            // i is the length of the delimiter prefix matched by the most recent bytes; the loop
            // ends when i reaches delimiter.length.
            if (delimiter[i] == c) {
                i++;
            } else {
                // restart the match; the current byte may begin the delimiter again
                i = 0;
                if (delimiter[i] == c) {
                    i++;
                }
            }
        } while (i != delimiter.length);
        byte bytes[] = bos.toByteArray();
        // The three bytes are trimmed even when the loop ended because the stream ran out.
        byte resultBytes[] = new byte[bytes.length - 3];
        System.arraycopy(bytes, 0, resultBytes, 0, bytes.length - 3);
        bos.close();
        return resultBytes;
    }

    public Enumeration getArticleHeaders(Date date) throws NntpException {
        if (currentNewsgroup == null) {
            throw new NntpException(strings[0]);
        }
        synchronized (this) {
            try {
                // The group name stored by setNewsgroup and the formatted date form the NEWNEWS
                // arguments. Each listed entry then goes through STAT and HEAD in turn, and the
                // first failing status aborts the whole list.
                String response = issueCommand(commands[CMD_NEWNEWS] + " " + newsgroupName + " " + formatDate(date));
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                    throw new NntpException(message(response));
                }
                // The returned lines are used as STAT arguments in the order the server sent them.
                String articleNumbers[] = readResponseLines();
                Vector headers = new Vector();
                for (int i = 0; i < articleNumbers.length; i++) {
                    response = issueCommand(commands[CMD_STAT] + " " + articleNumbers[i]);
                    if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                        throw new NntpException(message(response));
                    }
                    response = issueCommand(commands[CMD_HEAD]);

                    if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                        throw new NntpException(message(response));
                    }
                    byte bytes[] = readArticleBytes();
                    NntpArticleHeader h = new NntpArticleHeader(bytes);
                    h.setID(code(message(response)));
                    fireNntpArticleHeaderRetrieved(h);
                    headers.addElement(h);
                }
                return headers.elements();
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[3], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    public Enumeration getArticleHeaders(String messageId[], Date date) throws NntpException {
        synchronized (this) {
            try {
                StringBuffer sb = new StringBuffer();

                // The IDs are joined in array order into one argument string; an empty array gives
                // an empty argument.
                for (int i = 0; i < messageId.length; i++) {
                    sb.append(messageId[i]);
                    if(i < messageId.length - 1) {
                        sb.append("");
                    }
                }
                String response = issueCommand(commands[CMD_NEWNEWS] + " " + sb.toString() + " " + formatDate(date));

                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                    throw new NntpException(message(response));
                }
                String articleNumbers[] = readResponseLines();
                Vector headers = new Vector();

                for (int i = 0; i < articleNumbers.length; i++) {
                    // Unlike the overload above, each entry is passed straight to HEAD with no
                    // STAT step.
                    response = issueCommand(commands[CMD_HEAD] + " " + articleNumbers[i]);
                    if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                        throw new NntpException(message(response));
                    }
                    byte bytes[] = readArticleBytes();
                    NntpArticleHeader h = new NntpArticleHeader(bytes);
                    h.setID(code(message(response)));
                    fireNntpArticleHeaderRetrieved(h);
                    headers.addElement(h);
                }
                return headers.elements();
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[3], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    public NntpArticle getArticle(int article) throws NntpException {
        if (currentNewsgroup == null) {
            throw new NntpException(strings[0]);
        }
        synchronized (this) {
            try {
                // Every exception, I/O included, is rewrapped by message only; this overload does
                // not disconnect on I/O errors.
                String response = issueCommand(commands[CMD_ARTICLE] + " " + Integer.toString(article));
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                    throw new NntpException(message(response));
                }
                byte bytes[] = readArticleBytes();
                NntpArticle a = new NntpArticle(bytes);
                fireNntpArticleRetrieved(a);
                return a;
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    public NntpArticle getArticle(String messageId) throws NntpException {
        if (currentNewsgroup == null) {
            throw new NntpException(strings[0]);
        }
        synchronized (this) {
            try {
                // The message ID is sent as typed. The method still requires a selected group,
                // although the request does not use it.
                String response = issueCommand(commands[CMD_ARTICLE] + " " + messageId);
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                    throw new NntpException(message(response));
                }
                byte bytes[] = readArticleBytes();
                NntpArticle a = new NntpArticle(bytes);
                fireNntpArticleRetrieved(a);
                return a;
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[3], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    /**
     * Retrieves the next article within the connected newsgroup's
     * article range.
     *
     * @throws NntpException
     */
    public NntpArticle getNextArticle() throws NntpException {
        if (currentNewsgroup == null) {
            throw new NntpException(strings[0]);
        }
        synchronized (this) {
            try {
                String response = articleSelected ? issueCommand(commands[CMD_NEXT]) : commands[CMD_ARTICLE];
                if (articleSelected) {
                    // A failing NEXT means the cursor was already at the last article, and null is
                    // returned.
                    if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                        return null;
                    }
                    // ARTICLE with no argument fetches whatever the cursor now points to.
                    response = commands[CMD_ARTICLE];
                }
                articleSelected = true;
                response = issueCommand(response);
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                    throw new NntpException(message(response));
                }
                byte bytes[] = readArticleBytes();
                NntpArticle a = new NntpArticle(bytes);
                fireNntpArticleRetrieved(a);
                return a;
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[3], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    /**
     * Retrieves the previous article within the connected newsgroup's
     * article range.
     *
     * @throws NntpException
     */
    public NntpArticle getPreviousArticle() throws NntpException {
        if (currentNewsgroup == null) {
            throw new NntpException(strings[0]);
        }
        synchronized (this) {
            try {
                // Mirrors getNextArticle but moves the cursor backwards with the LAST command; a
                // failing LAST at the first article yields null.
                String response = articleSelected ? issueCommand(commands[CMD_LAST]) : commands[CMD_ARTICLE];
                if (articleSelected) {
                    if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                        return null;
                    }
                    response = commands[CMD_ARTICLE];
                }
                articleSelected = true;
                response = issueCommand(response);
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                    throw new NntpException(message(response));
                }
                byte bytes[] = readArticleBytes();
                NntpArticle a = new NntpArticle(bytes);
                fireNntpArticleRetrieved(a);
                return a;
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[3], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    /**
     * Retrieves the previous header within the connected newsgroup's
     * article range.
     *
     * @throws NntpException
     */
    public NntpArticleHeader getPreviousHeader() throws NntpException {
        if (currentNewsgroup == null) {
            throw new NntpException(strings[0]);
        }
        synchronized (this) {
            try {
                // Same cursor handling as getPreviousArticle, but it fetches only the header with
                // HEAD.
                String response = articleSelected ? issueCommand(commands[CMD_LAST]) : commands[CMD_HEAD];
                if (articleSelected) {
                    if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                        return null;
                    }
                    response = commands[CMD_HEAD];
                }
                articleSelected = true;
                response = issueCommand(response);
                byte bytes[] = readArticleBytes();
                NntpArticleHeader h = new NntpArticleHeader(bytes);
                // The ID is parsed as in getNextHeader, from the first token after the status
                // code.
                h.setID(code(message(response)));
                fireNntpArticleHeaderRetrieved(h);
                return h;
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[3], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    /**
     * Authenticates a user's login and password to the Nntp server.
     *
     * @throws NntpException
     */
    protected void authenticate() throws NntpException {
        // Uses the stored credentials; postArticle calls this when the server demands
        // authentication.
        authenticate(username, password);
    }

    /**
     * Authenticates a user's login and password to the Nntp server.
     *
     * @throws NntpException
     */
    protected void authenticate(String u, String p) throws NntpException {
        synchronized (this) {
            // The credentials are stored before any command, so a later authenticate() call reuses
            // them even if this attempt fails.
            setUsername(u);
            setPassword(p);
            try {
                String response = issueCommand(commands[CMD_AUTHUSER] + " " + u);
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                    throw new NntpException(message(response));
                }
                // A code between 301 and 399 asks for more, so the password is sent. For example,
                // 381 after the user command leads to the password command, while 281 finishes
                // without it.
                if (code(response) > 300) {
                    response = issueCommand(commands[CMD_AUTHPASS] + " " + p);
                    if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                        throw new NntpException(message(response));
                    }
                }
            } catch (Exception e) {
                // Failures are rewrapped by message only, so a connect that is authenticating gets
                // an NntpException without a cause.
                throw new NntpException(e.getMessage());
            }
        }
    }

    /**
     * Sends a NEWS article to the connected Nntp server.
     *
     * @throws NntpException
     */
    public void postArticle(NntpArticle article) throws NntpException {
        synchronized (this) {
            try {
                String response = issueCommand(commands[CMD_POST]);
                int code = code(response);
                // Codes of 500 and above fail at once. The four authentication codes trigger a
                // login with the stored credentials and a second POST. Any other code from 400 to
                // 499 fails.
                if (code >= RESPONSE_COMMAND_NOT_RECOGNIZED) {
                    throw new NntpException(message(response));
                } else {
                    if (code == RESPONSE_CONTINUE_AUTH ||
                            code == RESPONSE_AUTH_FAILED_OLD ||
                            code == RESPONSE_AUTH_FAILED ||
                            code == RESPONSE_AUTH_FAILED_OLD2) {

                        authenticate();

                        // For example, 480 leads to authenticate() and a repeated POST, which must
                        // then return a code below 400, such as 340.
                        response = issueCommand(commands[CMD_POST]);
                        if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                            throw new NntpException(message(response));
                        }
                    } else if (code >= RESPONSE_SERVICE_DISCONTINUED) {
                        throw new NntpException(message(response));
                    }
                }
                // The article bytes go out unchanged, followed by strings[4]; the flush forces the
                // whole post out before the status is read.
                writer.write(article.getMessage());
                writer.write(strings[4].getBytes());
                writer.flush();

                // The final status is read directly rather than through issueCommand, so it is not
                // recorded in the response history.
                response = reader.readLine();
                debug(response);

                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                    throw new NntpException(message(response));
                }
                fireNntpArticlePosted(article);
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[3], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    /** Indicates the username used when connecting to an Nntp server. */
    public void setUsername(String username) {
        synchronized (this) {
            this.username = username;
        }
    }

    /** Returns the username used when connecting to an Nntp server. */
    public String getUsername() {
        return username;
    }

    /** Indicates the password used when connecting to an Nntp server. */
    public void setPassword(String password) {
        synchronized (this) {
            this.password = password;
        }
    }

    /** Indicates the host used when connecting to a proxy server. */
    public void setProxyHost(String hostname) {
        // The proxy setters take effect only at the next connect.
        proxyHost = hostname;
    }

    /** Returns the proxy server host. */
    public String getProxyHost() {
        return proxyHost;
    }

    /** Indicates the port used when connecting to a proxy server. */
    public void setProxyPort(int port) {
        proxyPort = port;
    }

    /** Returns the proxy server port. */
    public int getProxyPort() {
        return proxyPort;
    }

    /**
     * Indicates the proxy server authentication information.
     *
     * @param username the username required to connect to the proxy server.
     * @param password the password required to connect to the proxy server.
     */
    public void setProxyAuthentication(String username, String password) {
        proxyUsername = username;
        proxyPassword = password;
    }

    public void setProxyHost(String hostname, int port) {
        proxyHost = hostname;
        proxyPort = port;
    }

    /**
     * Indicates the proxy server type.
     *
     * @param type the proxy server type.
     */
    public void setProxyType(String type) {
        proxyType = type;
    }

    /**
     * Restores the defaults; the null host makes the next connect go direct.
     */
    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, defaultProxyPort);
        setProxyType(defaultProxyType);
    }

    /**
     * Adds an <code>NntpListener</code> to the nntp session.
     */
    public synchronized void addNntpListener(NntpListener listener) {
        // The Vector allows duplicates, so a listener added twice is notified twice, and each
        // removal drops only one occurrence.
        listeners.addElement(listener);
    }

    /**
     * Removes an <code>NntpListener</code> from the nntp session.
     */
    public synchronized void removeNntpListener(NntpListener listener) {
        if (listeners.contains(listener)) {
            listeners.removeElement(listener);
        }
    }

    /** Fires connection event. */
    protected void fireNntpConnected() {
        NntpConnectedEvent e;
        Vector l = new Vector();
        int i = 0;
        synchronized (this) {
            // The listener list is cloned under the lock and iterated from the copy, so listeners
            // added or removed during delivery do not change this round. The fire methods below
            // follow the same pattern.
            l = (Vector) listeners.clone();
            e = new NntpConnectedEvent(this, getHostname());
        }
        while (i < l.size()) {
            ((NntpListener) l.elementAt(i++)).connected(e);
        }
    }

    /** Fires disconnection event. */
    protected void fireNntpDisconnected() {
        NntpDisconnectedEvent e;
        Vector l = new Vector();
        int i = 0;
        synchronized (this) {
            l = (Vector) listeners.clone();
            e = new NntpDisconnectedEvent(this, getHostname());
        }
        while (i < l.size()) {
            ((NntpListener) l.elementAt(i++)).disconnected(e);
        }
    }

    /** Fires article posted event. */
    protected void fireNntpArticlePosted(NntpArticle a) {
        NntpArticlePostedEvent e;
        Vector l = new Vector();
        int i = 0;
        synchronized (this) {
            l = (Vector) listeners.clone();
            e = new NntpArticlePostedEvent(this, a);
        }
        while (i < l.size()) {
            ((NntpListener) l.elementAt(i++)).articlePosted(e);
        }
    }

    /** Fires article retrieved event. */
    protected void fireNntpArticleRetrieved(NntpArticle a) {
        NntpArticleEvent e;
        Vector l = new Vector();
        int i = 0;
        synchronized (this) {
            l = (Vector) listeners.clone();
            e = new NntpArticleEvent(this, a);
        }
        while (i < l.size()) {
            ((NntpListener) l.elementAt(i++)).articleRetrieved(e);
        }
    }

    /** Fires article header event. */
    protected void fireNntpArticleHeaderRetrieved(NntpArticleHeader h) {
        NntpArticleHeaderEvent e;
        Vector l = new Vector();
        int i = 0;
        synchronized (this) {
            l = (Vector) listeners.clone();
            e = new NntpArticleHeaderEvent(this, h);
        }
        while (i < l.size()) {
            ((NntpListener) l.elementAt(i++)).articleHeaderRetrieved(e);
        }
    }

    /** Fires progress event. */
    protected void fireNntpProgress(int i) {
        NntpProgressEvent e;
        Vector l = new Vector();
        int j = 0;
        synchronized (this) {
            l = (Vector) listeners.clone();
            // The caller chooses the number: the running count of lines read so far.
            e = new NntpProgressEvent(this, i);
        }
        while (j < l.size()) {
            ((NntpListener) l.elementAt(j++)).progress(e);
        }
    }

    /** Returns a response code for a particular server response. */
    protected int code(String response) throws NntpException {
        try {
            // Parses the text before the first space; for example, "211 1234 1 1234 group" gives
            // 211. A response with no space, or a null one, throws, and the exception message is
            // strings[5] followed by the response.
            return Integer.parseInt(response.substring(0, response.indexOf(" ")));
        } catch (Exception e) {
            throw new NntpException(strings[5] + response);
        }
    }

    /** Returns a response message for a particular server response. */
    protected String message(String response) {
        // With no space, indexOf returns -1, so the substring starts at 0 and the whole response
        // is returned.
        return response.substring(response.indexOf(" ") + 1);
    }

    /** Formats a <tt>Date</tt> value for the NEWGROUPS and NEWNEWS commands. */
    private String formatDate(Date date) {
        // A new formatter is built on each call, so no formatter instance is shared between calls;
        // it uses the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(strings[6]);
        return dateFormat.format(date);
    }

    private String[] readResponseLines() throws IOException {
        Vector v = new Vector();
        String line = reader.readLine();
        // Lines are collected until an empty line. Progress is fired after each add with the new
        // count, so the first event carries 1.
        while (!line.equals("")) {
            v.addElement(line);
            line = reader.readLine();
            fireNntpProgress(v.size());
        }
        String responseLines[] = new String[v.size()];
        v.copyInto(responseLines);
        return responseLines;
    }

    /**
     * Indicates the timeout in milliseconds.
     *
     * @param timeout number of milliseconds to wait for a response from the server.
     */
    public void setTimeout(int timeout) {
        // In the shown code this is read only when connect opens the socket.
        this.timeout = timeout;
    }

    /** Returns the timout value in milliseconds. */
    public int getTimeout() {
        return timeout;
    }

    /**
     * A low-level method that allows for the issuance of native NNTP commands to the
     * connected NNTP server. <em>If used incorrectly, an out-of-synch condition may arise.</em>
     *
     * @param command Command to send to the connected NNTP server.
     * @throws NntpException
     */
    public String issueCommand(String command) throws NntpException {
        try {
            // This method takes no lock itself; the high-level methods call it while holding this
            // object's lock, and direct callers that interleave commands can desynchronize the
            // reply stream.
            command += commandTerminator;
            // keep the password out of the debug output
            debug(command.startsWith(commands[CMD_AUTHPASS] + " ") ? commands[CMD_AUTHPASS] + " ****" : command);
            // getBytes uses the platform default charset.
            writer.write(command.getBytes());
            writer.flush();
            String response = reader.readLine();
            debug(response);
            // A null line at end of stream is recorded too. All failures, including a null writer
            // before connect, are wrapped in NntpException.
            serverResponse.addElement(response);
            return response;
        } catch (Exception e) {
            throw new NntpException(e.getMessage(), e);
        }
    }

    /** Indicates whether debugging is turned on. */
    public void setDebug(boolean debug) {
        this.debugEnabled = debug;
    }

    /** Returns flag indicating whether debugging is turned on. */
    public boolean getDebug() {
        return debugEnabled;
    }

    protected void debug(String message) {

        // Output goes to debugStream, System.out by default, and only while debugging is enabled.
        if (debugEnabled) {
            debugStream.println(message);
        }
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setDebugStream(PrintStream os) {
        debugStream = os;
    }

    /**
     * Only arrays shorter than two characters are changed, by XOR-ing the first character with
     * 'L'; longer arrays are returned as they are.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 'L');
        }
        return chars;
    }

    /**
     * Each character is XOR-ed in place with one of five fixed key characters, chosen by its
     * position modulo 5, so the array passed in is modified. The result is interned, so equal
     * results share one String instance.
     */
    private static String decryptString(char[] chars) {
        int i = chars.length, j = 0;
        while (i > j) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 'W';
                    break;
                case 1:
                    key = '#';
                    break;
                case 2:
                    key = '\u0011';
                    break;
                case 3:
                    key = '\u0017';
                    break;
                default:
                    key = 'L';
                    break;
            }
            chars[j] = (char) (chars[j] ^ key);
            j++;
        }

        return new String(chars).intern();
    }
}

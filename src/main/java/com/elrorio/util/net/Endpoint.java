/*
 * Holds a host name and a port, plus an optional InetAddress, that describe one end of a
 * connection. Constructors fill the fields from a URL, a host, an address, a socket address or
 * another Endpoint, and setters can change the host and port later. The address methods use the
 * stored InetAddress when one is present, and otherwise fall back to the host name. Equality and
 * hashing look only at host and port, so two instances that differ only in their stored address
 * are equal.
 */
package com.elrorio.util.net;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.UnknownHostException;

public class Endpoint {

    public static boolean active = false;
    private static final String toStringFormat;
    /**
     * This is null when the Endpoint is built from a host name. setHost does not update it, so
     * while it is set the address methods ignore a later change of host.
     */
    private InetAddress address;
    private String host;
    private int port;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        toStringFormat = new String(chars).intern();
    }

    /**
     * Convenience method for creating an Endpoint from a URL
     *
     * @param url URL
     * @return new Endpoint built from <code>url</code>
     */
    public static Endpoint fromUrl(URL url) {
        // A URL with no explicit port reports -1, so the scheme's default port is used instead,
        // for example 443 for an https URL.
        return new Endpoint(url.getHost(), url.getPort() != -1 ? url.getPort() : url.getDefaultPort());
    }

    private Endpoint(InetAddress address, String hostname, int port) {
        this.address = address;
        this.host = hostname;
        this.port = port;
    }

    public Endpoint(String hostname, int port) {
        this(null, hostname, port);
    }

    public Endpoint(InetAddress address, int port) {
        // The host becomes the numeric address text, so equals compares it literally against other
        // hosts. A null address leaves the host null.
        this(address, (address != null) ? address.getHostAddress() : null, port);
    }

    public Endpoint(InetSocketAddress sa) {
        // getHostName may perform a reverse lookup when the socket address was built from a bare
        // IP.
        this(sa.getAddress(), sa.getHostName(), sa.getPort());
    }

    public Endpoint(Endpoint other) {
        this(other.address, other.host, other.port);
    }

    /**
     * Leaves the host null and the port 0 until the setters are called.
     */
    public Endpoint() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Gets the InetAddress for this Endpoint.
     * <p/>
     * Returns the address used in the constructor.  If there is no
     * address, the hostname is resolved.
     *
     * @return InetAddress
     * @throws UnknownHostException if the hostname cannot be resolved
     */
    public InetAddress getInetAddress() throws UnknownHostException {
        // When active is set or no address is stored, the host is resolved by name on every call
        // rather than cached.
        return (!active && address != null) ? address : InetAddress.getByName(host);
    }

    /**
     * Converts this Endpoint to an InetSocketAddress.
     *
     * @return InetSocketAddress
     * @see InetSocketAddress
     */
    public InetSocketAddress toSocketAddress() {
        // With no stored address, the InetSocketAddress constructor tries to resolve the host
        // itself.
        return (address != null) ? new InetSocketAddress(address, port) : new InetSocketAddress(host, port);
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact same class, so an instance of a subclass is never equal to a plain
        // Endpoint. The stored address is ignored.
        return (this == o) || ((null != o) && (getClass() == o.getClass()) && ((port == ((Endpoint) o).port) && host.equals(((Endpoint) o).host)));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal instances always hash alike.
        return 31 * host.hashCode() + port;
    }

    @Override
    public String toString() {
        return String.format(toStringFormat, host, port);
    }
}

/*
 * Holds everything needed to open one TCP connection and turns it into a connected Socket. Callers
 * fill it through a constructor and the setters, then call createSocket. That method hands host,
 * port and connect timeout to TimedSocket, adding the proxy fields when a proxy host is set, and
 * then applies the socket options to the returned socket. The copy constructor duplicates every
 * field, so a copy can be changed without touching its source.
 */
package com.elrorio.inet.util;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;

/**
 * The parameters of a TCP connection: host and port, timeouts, socket options and proxy settings.
 */
public class ConnectionParameters implements Serializable {
   /**
    * No setter exists for the window bounds, so an instance built by these constructors starts
    * with these defaults.
    */
   private static final int DEFAULT_MIN_INCOMING_WINDOW_SIZE = 32768;
   private static final int DEFAULT_MAX_INCOMING_WINDOW_SIZE = 131072;

   private String host;
   private int port;
   /**
    * Milliseconds; 0 makes the connect wait with no limit, since TimedSocket$SleepThread waits
    * without a deadline when its timeout is 0.
    */
   private long connectionTimeout;
   /**
    * Milliseconds for each blocking read; it is narrowed to int when applied, and 0 means reads
    * never time out.
    */
   private long soTimeout;
   private boolean tcpNoDelay;
   /**
    * 0 means unset, and createSocket then skips setTrafficClass.
    */
   private int trafficClass;
   /**
    * -1 means unset: createSocket applies a buffer size only when it is above zero, otherwise the
    * platform default stays.
    */
   private int sendBuffer = -1;
   private int receiveBuffer = -1;
   /**
    * A null proxy host selects a direct connection in createSocket, and the other proxy fields are
    * then ignored.
    */
   private String proxyHost;
   private int proxyPort;
   private String proxyUserId;
   private String proxyPassword;
   private String proxyType;
   private int minIncomingWindowSize = DEFAULT_MIN_INCOMING_WINDOW_SIZE;
   private int maxIncomingWindowSize = DEFAULT_MAX_INCOMING_WINDOW_SIZE;

   /**
    * Copies all fifteen fields; the strings are shared, which does no harm because String is
    * immutable.
    */
   public ConnectionParameters(ConnectionParameters other) {
      this.host = other.host;
      this.port = other.port;
      this.connectionTimeout = other.connectionTimeout;
      this.soTimeout = other.soTimeout;
      this.tcpNoDelay = other.tcpNoDelay;
      this.trafficClass = other.trafficClass;
      this.sendBuffer = other.sendBuffer;
      this.receiveBuffer = other.receiveBuffer;
      this.proxyHost = other.proxyHost;
      this.proxyPort = other.proxyPort;
      this.proxyUserId = other.proxyUserId;
      this.proxyPassword = other.proxyPassword;
      this.proxyType = other.proxyType;
      this.minIncomingWindowSize = other.minIncomingWindowSize;
      this.maxIncomingWindowSize = other.maxIncomingWindowSize;
   }

   public ConnectionParameters(String host, int port) {
      // A connect timeout of 0 means no time limit.
      this(host, port, 0L);
   }

   public ConnectionParameters(String host, int port, long connectionTimeout) {
      this.host = host;
      this.port = port;
      this.connectionTimeout = connectionTimeout;
   }

   public ConnectionParameters(String host, int port, long connectionTimeout, String proxyHost, int proxyPort,
                               String proxyUserId, String proxyPassword, String proxyType) {
      // The proxy fields are set after the chained constructor; a null proxyHost still gives a
      // direct connection.
      this(host, port, connectionTimeout);
      this.proxyHost = proxyHost;
      this.proxyPort = proxyPort;
      this.proxyUserId = proxyUserId;
      this.proxyPassword = proxyPassword;
      this.proxyType = proxyType;
   }

   /**
    * Opens a socket to the host, through the proxy if one is set, and applies the socket options.
    *
    * @return The connected socket
    * @throws IOException If the connection fails or times out
    */
   public Socket createSocket() throws IOException {
      Socket socket;
      // The direct path resolves the host name itself, so an unknown host fails with
      // UnknownHostException before any timing starts.
      if (this.proxyHost == null) {
         socket = TimedSocket.getSocket(this.host, this.port, this.connectionTimeout);
      } else {
         socket = TimedSocket.getSocket(this.host, this.port, this.connectionTimeout, this.proxyHost, this.proxyPort,
               this.proxyUserId, this.proxyPassword, this.proxyType);
      }

      // Options are set only once the connection exists, because TimedSocket returns a socket that
      // is already connected; sizes of zero or below, including the default -1, are skipped.
      if (this.sendBuffer > 0) {
         socket.setSendBufferSize(this.sendBuffer);
      }
      if (this.receiveBuffer > 0) {
         socket.setReceiveBufferSize(this.receiveBuffer);
      }
      // Always applied, so the default of 0 clears any read timeout; for example, 30000 limits
      // each read to 30 seconds.
      socket.setSoTimeout((int) this.soTimeout);
      socket.setTcpNoDelay(this.tcpNoDelay);
      if (this.trafficClass != 0) {
         socket.setTrafficClass(this.trafficClass);
      }
      return socket;
   }

   public String getHost() {
      return this.host;
   }

   public void setHost(String host) {
      this.host = host;
   }

   public int getPort() {
      return this.port;
   }

   public void setPort(int port) {
      this.port = port;
   }

   public long getConnectionTimeout() {
      return this.connectionTimeout;
   }

   public void setConnectionTimeout(long connectionTimeout) {
      this.connectionTimeout = connectionTimeout;
   }

   public long getSoTimeout() {
      return this.soTimeout;
   }

   public void setSoTimeout(long soTimeout) {
      this.soTimeout = soTimeout;
   }

   public boolean getTcpNoDelay() {
      return this.tcpNoDelay;
   }

   public void setTcpNoDelay(boolean tcpNoDelay) {
      this.tcpNoDelay = tcpNoDelay;
   }

   public int getTrafficClass() {
      return this.trafficClass;
   }

   public void setTrafficClass(int trafficClass) {
      this.trafficClass = trafficClass;
   }

   public void setSendBuffer(int sendBuffer) {
      this.sendBuffer = sendBuffer;
   }

   public void setReceiveBuffer(int receiveBuffer) {
      this.receiveBuffer = receiveBuffer;
   }

   public String getProxyHost() {
      return this.proxyHost;
   }

   public void setProxyHost(String proxyHost) {
      this.proxyHost = proxyHost;
   }

   public int getProxyPort() {
      return this.proxyPort;
   }

   public void setProxyPort(int proxyPort) {
      this.proxyPort = proxyPort;
   }

   public String getProxyUserId() {
      return this.proxyUserId;
   }

   public void setProxyUserId(String proxyUserId) {
      this.proxyUserId = proxyUserId;
   }

   public String getProxyPassword() {
      return this.proxyPassword;
   }

   public void setProxyPassword(String proxyPassword) {
      this.proxyPassword = proxyPassword;
   }

   public String getProxyType() {
      return this.proxyType;
   }

   public void setProxyType(String proxyType) {
      this.proxyType = proxyType;
   }

   public int getMinIncomingWindowSize() {
      return this.minIncomingWindowSize;
   }

   public int getMaxIncomingWindowSize() {
      return this.maxIncomingWindowSize;
   }
}

/*
 * Opens one client socket on its own thread so a caller can wait on it with a time limit. run
 * connects in one of three ways: directly, from a bound local address, or through a JSch HTTP or
 * SOCKS5 proxy. It keeps retrying while connections are refused or the proxy yields no socket. The
 * outcome lands in the volatile socket field or, for other failures, in exception, which callers
 * read through isConnected, isError, getSocket and getException. A companion sleep thread must be
 * attached with attachSleepThread before start, because run ends by calling setStop(true) on it
 * whether it connected, failed or was stopped through setRunning(false).
 */
package com.elrorio.inet.util;

import com.jcraft.jsch.Proxy;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.ProxySOCKS5;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

class TimedSocket$SocketThread extends Thread {
   /**
    * Volatile so the waiting thread sees the socket as soon as run publishes it; stays null until
    * a connection succeeds.
    */
   private volatile Socket socket = null;
   private InetAddress address = null;
   private int port = 0;
   /**
    * Set only for failures that end the retry loop; refused connections leave it null.
    */
   private IOException exception = null;
   private long timeout = 0L;
   private InetAddress localAddress = null;
   private int localPort = 0;
   /**
    * Cleared by run when it finishes and by setRunning(false) from outside, which ends the retry
    * loop after the current attempt.
    */
   private boolean running = false;
   /**
    * Values of zero or below, including the default -1, leave the platform's buffer size in place.
    */
   private int sendBufferSize = -1;
   private int receiveBufferSize = -1;
   private boolean useProxy = false;
   private String proxyHost;
   /**
    * Overwritten by both proxy constructors; the other constructors never read it.
    */
   private int proxyPort = 1080;
   private String proxyUser;
   private String proxyPassword;
   private String proxyType;
   private String hostName;
   private TimedSocket$SleepThread sleepThread;
   private static final String[] encodedStrings;

   public TimedSocket$SocketThread(InetAddress address, int port, long timeout) {
      // Default proxy type, the same entry getSocketUsingProxy matches to choose SOCKS5.
      this.proxyType = encodedStrings[0];
      this.hostName = null;
      this.sleepThread = null;
      this.address = address;
      this.port = port;
      this.timeout = timeout;
   }

   /**
    * Leaves address null so run connects by name, letting the socket or the proxy resolve
    * hostName.
    */
   public TimedSocket$SocketThread(String hostName, int port, long timeout) {
      this.proxyType = encodedStrings[0];
      this.hostName = null;
      this.sleepThread = null;
      this.hostName = hostName;
      this.port = port;
      this.timeout = timeout;
   }

   public TimedSocket$SocketThread(InetAddress address, int port, long timeout, int sendBufferSize, int receiveBufferSize) {
      this.proxyType = encodedStrings[0];
      this.hostName = null;
      this.sleepThread = null;
      this.address = address;
      this.port = port;
      this.timeout = timeout;
      this.sendBufferSize = sendBufferSize;
      this.receiveBufferSize = receiveBufferSize;
   }

   /**
    * With a local address set, run takes the bound-socket branch and never uses a proxy.
    */
   public TimedSocket$SocketThread(InetAddress address, int port, InetAddress localAddress, int localPort, long timeout) {
      this.proxyType = encodedStrings[0];
      this.hostName = null;
      this.sleepThread = null;
      this.address = address;
      this.port = port;
      this.localAddress = localAddress;
      this.localPort = localPort;
      this.timeout = timeout;
   }

   public TimedSocket$SocketThread(InetAddress address, int port, InetAddress localAddress, int localPort, long timeout, int sendBufferSize, int receiveBufferSize) {
      this.proxyType = encodedStrings[0];
      this.hostName = null;
      this.sleepThread = null;
      this.address = address;
      this.port = port;
      this.localAddress = localAddress;
      this.localPort = localPort;
      this.timeout = timeout;
      this.sendBufferSize = sendBufferSize;
      this.receiveBufferSize = receiveBufferSize;
   }

   public TimedSocket$SocketThread(InetAddress address, int port, long timeout, String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String proxyType) {
      // Chains to the plain constructor, so a proxied connection never has a local address and
      // keeps default buffer sizes.
      this(address, port, timeout);
      this.useProxy = true;
      this.proxyHost = proxyHost;
      this.proxyUser = proxyUser;
      this.proxyPort = proxyPort;
      this.proxyPassword = proxyPassword;
      this.proxyType = proxyType;
   }

   public TimedSocket$SocketThread(String hostName, int port, long timeout, String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String proxyType) {
      this(hostName, port, timeout);
      this.useProxy = true;
      this.proxyHost = proxyHost;
      this.proxyUser = proxyUser;
      this.proxyPort = proxyPort;
      this.proxyPassword = proxyPassword;
      this.proxyType = proxyType;
   }

   @Override
   public void run() {
      Socket newSocket = null;
      this.running = true;

      // When the shared TimedSocket.state is nonzero no connection is attempted and socket stays
      // null.
      if (TimedSocket.state == 0) {
         // retry until connected, failed or stopped from outside
         while(this.running) {
            try {
               if (this.localAddress != null) {
                  // The bound branch applies buffer sizes and stops at once on success, ignoring
                  // useProxy.
                  newSocket = new Socket(this.address, this.port, this.localAddress, this.localPort);
                  this.applyBufferSizes(newSocket);
                  this.running = false;
                  break;
               }

               if (!this.useProxy) {
                  newSocket = this.address != null ? new Socket(this.address, this.port) : new Socket(this.hostName, this.port);
               } else {
                  newSocket = this.getSocketUsingProxy();
               }

               if (newSocket == null) {
                  // A failed proxy attempt returns null instead of throwing, so it is retried like
                  // a refused connection.
                  continue;
               }

               this.applyBufferSizes(newSocket);
               this.running = false;
               break;
            } catch (ConnectException e) {
               // Refused connections are retried at once with no delay, until an attempt succeeds
               // or setRunning(false) ends the loop.
               continue;
            } catch (IOException e) {
               // Other I/O failures, such as an unknown host, stop retrying and are reported
               // through getException.
               this.exception = e;
               this.running = false;
               break;
            } catch (Exception e) {
               e.printStackTrace();
               // Non-I/O failures, including the unknown proxy type thrown by getSocketUsingProxy,
               // are wrapped so callers only handle IOException.
               this.exception = new IOException(e.getMessage());
               this.running = false;
               break;
            }
         }

         // Published only after the loop, so isConnected never reports a socket whose buffer sizes
         // are still being set.
         this.socket = newSocket;
      }

      // Wakes the waiting side whatever the outcome; if no sleep thread was attached this call
      // throws.
      this.sleepThread.setStop(true);
   }

   /**
    * Builds a JSch proxy from the stored settings and connects through it to the target, returning
    * the proxy's socket or null if connecting fails; an unrecognised proxy type throws instead.
    */
   public Socket getSocketUsingProxy() throws Exception {
      int state = TimedSocket.state;
      String type = this.proxyType;
      if (state == 0) {
         // A null type falls back to the default, which selects SOCKS5.
         if (type == null) {
            this.proxyType = encodedStrings[0];
         }
         type = this.proxyType;
      }

      boolean matches = type.equals(encodedStrings[2]);
      Proxy proxy;
      if (state == 0 && matches) {
         ProxyHTTP http = new ProxyHTTP(this.proxyHost, this.proxyPort);
         http.setUserPasswd(this.proxyUser, this.proxyPassword);
         proxy = http;
      } else {
         if (state == 0) {
            matches = this.proxyType.equals(encodedStrings[0]);
         }
         // Any type that is neither the HTTP entry nor the default is rejected.
         if (!matches) {
            throw new Exception(encodedStrings[1]);
         }

         ProxySOCKS5 socks = new ProxySOCKS5(this.proxyHost, this.proxyPort);
         socks.setUserPasswd(this.proxyUser, this.proxyPassword);
         proxy = socks;
      }

      InetAddress target = this.address;
      String host;
      // An address is passed as its numeric text; otherwise the hostname goes to the proxy, which
      // resolves it.
      if (state != 0 || target != null) {
         host = target.getHostAddress();
      } else {
         host = this.hostName;
      }

      Socket proxySocket;
      try {
         // A null socket factory lets JSch open a plain socket to the proxy; the long timeout is
         // narrowed to int, so it must fit in an int.
         proxy.connect(null, host, this.port, (int) this.timeout);
         proxySocket = proxy.getSocket();
      } catch (Exception e) {
         proxySocket = null;
      }

      return proxySocket;
   }

   public boolean isConnected() {
      // True only once run has published a socket.
      return this.socket != null;
   }

   public boolean isRunning() {
      return this.running;
   }

   public void setRunning(boolean running) {
      this.running = running;
   }

   public boolean isError() {
      return this.exception != null;
   }

   public Socket getSocket() {
      return this.socket;
   }

   public IOException getException() {
      return this.exception;
   }

   /**
    * Sets each buffer size only when it is positive; for example sizes 65536 and -1 change the
    * send buffer and keep the receive default.
    */
   private void applyBufferSizes(Socket target) throws SocketException {
      int size = this.sendBufferSize;
      if (TimedSocket.state == 0) {
         if (size > 0) {
            target.setSendBufferSize(this.sendBufferSize);
         }
         size = this.receiveBufferSize;
      }

      if (size > 0) {
         target.setReceiveBufferSize(this.receiveBufferSize);
      }

   }

   private void setSleepThread(TimedSocket$SleepThread sleepThread) {
      this.sleepThread = sleepThread;
   }

   /**
    * Static entry point through which other code attaches the sleep thread; it must be called
    * before start.
    */
   static void attachSleepThread(TimedSocket$SocketThread socketThread, TimedSocket$SleepThread sleepThread) {
      socketThread.setSleepThread(sleepThread);
   }

   static {
      // Rebuilds three strings by XORing each char with a key picked by its position modulo 5 and
      // interning the result; entries 0 and 2 name the proxy types and entry 1 is the rejection
      // message.
      String[] strings = new String[3];
      String[] encoded = {"", "", ""};
      for (int index = 0; index < encoded.length; index++) {
         char[] chars = encoded[index].toCharArray();
         for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
               case 0:
                  key = 123;
                  break;
               case 1:
                  key = 120;
                  break;
               case 2:
                  key = 121;
                  break;
               case 3:
                  key = 91;
                  break;
               default:
                  key = 126;
                  break;
            }
            chars[i] = (char) (chars[i] ^ key);
         }
         strings[index] = new String(chars).intern();
      }
      encodedStrings = strings;
   }
}

package com.elrorio.inet.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Opens a {@link Socket} within a time limit, directly or through an HTTP or SOCKS5 proxy.
 * A timeout of 0 waits without limit.
 */
public class TimedSocket {
   public static int state;

   /**
    * Connects directly to the given host.
    *
    * @param host    The host name or address
    * @param port    The port
    * @param timeout The time limit in milliseconds
    * @return The connected socket
    * @throws IOException If the host is unknown, the connection fails or the time limit passes
    */
   public static Socket getSocket(String host, int port, long timeout) throws IOException {
      // Name lookup runs here, on the caller's thread, before the time limit starts counting.
      InetAddress address = InetAddress.getByName(host);
      return connect(new TimedSocket$SocketThread(address, port, timeout), timeout);
   }

   /**
    * Connects to the given host through a proxy.
    *
    * @param host          The host name or address
    * @param port          The port
    * @param timeout       The time limit in milliseconds
    * @param proxyHost     The proxy host
    * @param proxyPort     The proxy port
    * @param proxyUser     The proxy user name, or null
    * @param proxyPassword The proxy password, or null
    * @param proxyType     The proxy type
    * @return The connected socket
    * @throws IOException If the connection fails or the time limit passes
    */
   public static Socket getSocket(String host, int port, long timeout, String proxyHost, int proxyPort,
                                  String proxyUser, String proxyPassword, String proxyType) throws IOException {
      // The host name is passed on unresolved.
      return connect(new TimedSocket$SocketThread(host, port, timeout, proxyHost, proxyPort, proxyUser,
            proxyPassword, proxyType), timeout);
   }

   private static Socket connect(TimedSocket$SocketThread socketThread, long timeout) throws IOException {
      TimedSocket$SleepThread sleepThread = new TimedSocket$SleepThread(socketThread, timeout);
      // Linked before either thread starts.
      TimedSocket$SocketThread.attachSleepThread(socketThread, sleepThread);
      // Daemon threads do not keep the JVM alive if an attempt is left behind.
      socketThread.setDaemon(true);
      sleepThread.setDaemon(true);
      socketThread.start();
      sleepThread.start();
      try {
         // Returns once the sleep thread ends, by deadline, stop or interrupt.
         sleepThread.join();
      } catch (InterruptedException e) {
         // An interrupted caller stops the attempt, keeps its interrupt flag and sees a timeout.
         socketThread.setRunning(false);
         Thread.currentThread().interrupt();
         throw new SocketTimeoutException();
      }

      // Connected wins over an error and an error over a timeout; with neither, the time limit
      // passed.
      if (socketThread.isConnected()) {
         return socketThread.getSocket();
      }
      if (socketThread.isError()) {
         throw socketThread.getException();
      }
      throw new SocketTimeoutException();
   }
}

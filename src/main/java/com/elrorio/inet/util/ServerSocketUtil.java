package com.elrorio.inet.util;

import java.io.IOException;
import java.net.ServerSocket;

import javax.net.ServerSocketFactory;

/**
 * Utility functions for creating a {@link ServerSocket} from a port range, optionally using a
 * {@link javax.net.ServerSocketFactory}.
 */
public class ServerSocketUtil {

  /**
   * Create a {@link ServerSocket} from a range of ports.
   * @param start The starting port
   * @param end The ending port
   * @return The {@link ServerSocket} object
   * @throws Exception If the server socket could not be created
   */
  public static ServerSocket createServerSocket(int start, int end)
      throws Exception {
    // The server socket
    ServerSocket serverSocket = null;

    // Loop through all of the ports
    for(int i = start; i <= end && serverSocket == null; i++) {

      // Try and create the server socket on the given port
      try {
        serverSocket = new ServerSocket(i, 0);
      } catch(IOException e) {
        // Just continue
      }
    }

    // Did we successfully create a server socket
    if(serverSocket == null) throw new Exception(errorMessage);

    // Return the created server socket
    return serverSocket;
  }

  /**
   * Create a {@link ServerSocket} from a range of ports using the given server socket factory
   * @param factory The server socket factory
   * @param start The starting port
   * @param end The ending port
   * @return The {@link ServerSocket} object
   * @throws Exception If the server socket could not be created
   */
  public static ServerSocket createServerSocket(ServerSocketFactory factory, int start, int end) throws Exception {
    ServerSocket serverSocket = null;

    // Loop through all of the ports
    for(int i = start; i <= end && serverSocket == null; i++) {

      // Try and create the server socket on the given port
      try {
        serverSocket = factory.createServerSocket(i, 0);
      } catch(IOException e) {
        // Just continue
      }
    }

    // Did we successfully create a server socket
    if(serverSocket == null) throw new Exception(errorMessage);

    // Return the created server socket
    return serverSocket;
  }

  private ServerSocketUtil() {
  }

  private static final String errorMessage = "".intern();
}

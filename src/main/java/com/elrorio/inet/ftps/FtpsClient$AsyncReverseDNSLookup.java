/*
 * Resolves a host name to its address text on a separate thread. On success host is overwritten
 * with the address and resolved is set. Callers read both values through the static accessors once
 * the thread has run.
 */
package com.elrorio.inet.ftps;

import java.net.InetAddress;

class FtpsClient$AsyncReverseDNSLookup
        extends Thread
{

           public FtpsClient$AsyncReverseDNSLookup( FtpsClient client, String host)
     {
           super();
       this.client = client;
           this.host = host;
       }

           @Override
           public void run()
     {
           try
       {
        // If resolution throws, host keeps the name it was given and resolved stays false.
        host = InetAddress.getByName( host ).getHostAddress();
                           resolved = true;
            }
           catch( Exception x )
       {
               resolved = false;
            }
           }

           static boolean isResolved( FtpsClient$AsyncReverseDNSLookup lookup )
     {
               // Reports false both before run() completes and after a failed lookup.
               return lookup.resolved ;
                  }

         static String getHost( FtpsClient$AsyncReverseDNSLookup lookup )
     {
                    return lookup.host ;
                }

      final FtpsClient client;
            private String host;
               private boolean resolved;
}

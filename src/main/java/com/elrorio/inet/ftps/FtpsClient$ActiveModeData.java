/*
 * Holds the hostname and command argument for an active-mode data connection. isEPRTRequired picks
 * the extended port form when the argument starts with the "|" delimiter.
 */
package com.elrorio.inet.ftps;

class FtpsClient$ActiveModeData
    {

         public FtpsClient$ActiveModeData(FtpsClient client, String hostname,
                                              String commandData)
           {
             this.client = client;
             this.hostname = null;
             this.commandData = null;
             this.hostname = hostname;
             this.commandData = commandData;
           }

          public String getHostname()
           {
             return hostname;
           }

         public String getCommandData()
           {
               return commandData;
           }

          public boolean isEPRTRequired()
           {
             // A null command argument makes this throw NullPointerException.
             return getCommandData().startsWith( "|" );
           }

      final FtpsClient client;
          private String hostname;
          private String commandData;
    }

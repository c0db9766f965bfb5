/*
 * Copies files directly between two servers. A command is issued on the source, and part of its
 * reply is forwarded as an argument to the destination. Two threads then run the source and
 * destination sides of the copy while the calling thread polls until both finish. transferDir
 * walks a directory tree recursively. mtransfer copies the plain files in the source's current
 * listing that match a filter. Listeners receive start and end events, which are dispatched from a
 * copy of the listener list taken under the object's lock.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.FxpEndEvent;
import com.elrorio.inet.ftp.FxpFailedEvent;
import com.elrorio.inet.ftp.FxpListener;
import com.elrorio.inet.ftp.FxpStartEvent;

import java.util.Enumeration;
import java.util.Vector;

public class Fxps
{

   /**
    * With flowFlag false, each side that is not already connected gets connected, source first.
    */
   private void ensureConnected( Ftps from, Ftps to ) throws FtpException
  {
           boolean connected = from.isConnected();
    if( !Ftps.flowFlag )
    {
      if( !connected )
                     from.connect();
      connected = to.isConnected();
    }
  if( !connected )
    to.connect();
  }

      /**
       * Enters dir on both servers, creating it on the destination, and copies its files and
       * subdirectories. Both servers' working directories are restored before returning or
       * throwing. Recursive calls use relative names: for a subdirectory b inside a, the inner
       * call enters b from a and restores a when it finishes.
       */
      public void transferDir( Ftps from, Ftps to, String dir) throws FtpException
 {
                boolean flowFlag = Ftps.flowFlag;
       ensureConnected( from, to );
         FtpException failure = null;

     String srcDir = from.getDir();
     String dstDir = to.getDir();
      from.setDir( dir );
    try
                {
           to.makeDir( dir );
        }
  catch( Exception ignore )
         {
         }
        to.setDir( dir );
            try
             {
               Enumeration files = from.getDirListing();
    // With flowFlag false, the loop runs until the listing is exhausted. continue jumps to the
    // loop condition.
    do
    {
           if( !files.hasMoreElements() )
              {
                                            break ;
              }
                        FtpFile file = (FtpFile)files.nextElement();
                     if( !flowFlag )
               {
                     if( !file.isDirectory() )
               {
                          transfer( from, to, file.getFilename() );
                                                          continue ;
       }
               }
                                // Directory entries reach here and are copied by a recursive call
                                // under the same name.
                                transferDir( from, to, file.getFilename() );
         }
             while( !flowFlag );
           }
            catch( FtpException x )
              {
             // Only FtpException is kept and rethrown after the directories are restored. Other
             // exceptions propagate straight through the finally block.
             failure = x;
          }
    finally
        {
        from.setDir( srcDir );
               to.setDir( dstDir );
        }
                // With flowFlag false, the method returns normally when nothing failed.
                if( !flowFlag )
                   {
                 if( failure == null )
                 {
                     return;
                 }
            }
                 throw failure;
         }

    public void transfer( Ftps from, Ftps to, String file) throws FtpException
  {
           boolean flowFlag = Ftps.flowFlag;
      ensureConnected( from, to );
          // strings[3] is tried on both servers. If either throws, isFtpsSource becomes false and
          // both sides are set to protection level 'C' instead.
          boolean isFtpsSource = true;
                try
            {
                from.issueCommand( strings[3] );
                 to.issueCommand( strings[3] );
        }
            catch( FtpException ignored )
        {
                 isFtpsSource = false;
            }
        if( isFtpsSource )
          {
            // When both servers accepted strings[3], the source also gets strings[4]. With
            // flowFlag false, the protection levels are left unchanged on this path.
            from.issueCommand( strings[4] );
            if( flowFlag )
            {
                   from.setProtectionLevel( 'C' );
                         to.setProtectionLevel( 'C' );
                  }
               }
      else
               {
        from.setProtectionLevel( 'C' );
             to.setProtectionLevel( 'C' );
              }
       // The start event fires before the data setup, so listeners see it even if the setup then
       // fails.
       fireFxpStart( from, to, file );
     String reply = from.issueCommand( strings[2] );
         // The part of the source's reply between the first and last occurrence of the delimiter
         // is appended to strings[1] and sent to the destination.
         String ipport = reply.substring( reply.indexOf( "" ) + 1, reply.lastIndexOf( "" ) );
        to.issueCommand( strings[1] + ipport );
       // The source thread is started first, and then the destination thread. Both run at the same
       // time and report errors through their failure fields.
       FxpsRetr retr = new FxpsRetr( this, from, to, file);
       retr.start();
             FxpsStor stor = new FxpsStor( this, from, to, file );
        stor.start();
             // Checks every 100 ms until neither thread is alive. Interrupted sleeps are ignored.
             // With flowFlag set, the loop body runs only once.
             do
               {
                  if( !stor.isAlive() && !retr.isAlive() )
               {
                               break ;
                       }
                        try
                {
                      Thread.sleep( 100L );
           }
                  catch( Exception ignore )
               {
                   }
              }
                     while( !flowFlag );
       // If both sides failed, only the source thread's failure is reported. On failure, the end
       // event is not fired and the protection levels are not reset.
       Exception failure = retr.failure != null ? retr.failure : stor.failure;
       if( failure != null )
            throw new FtpException( failure.getMessage(), failure );
                   fireFxpEnd( from, to, file );
            // After success with flowFlag false, the path depends on the setup. If the setup
            // commands succeeded, the source gets strings[0] and the method returns. Otherwise
            // both servers are set back to protection level 'P'.
            if( !flowFlag )
          {
                if( isFtpsSource )
                 {
                        from.issueCommand( strings[0] );
                    if( !flowFlag )
               {
                          return ;
                           }
           }
                        from.setProtectionLevel( 'P' );
                     }
            to.setProtectionLevel( 'P' );
           }

      public void mtransfer( Ftps from, Ftps to, String pattern) throws FtpException
        {
           boolean flowFlag = Ftps.flowFlag;
            // Only the source's current directory listing is used; subdirectories are not entered.
            Enumeration files = from.getDirListing();
        do
      {
                 if( !files.hasMoreElements() )
               {
                           break ;
              }
           FtpFile file = (FtpFile)files.nextElement();
                       String filename = file.getFilename();
            boolean matches = file.isDirectory();
           if( !flowFlag )
           {
               // With flowFlag false, directories are skipped. For example, a directory named docs
               // never matches, even when the filter would match its name.
               matches = !matches && matchesFilter( filename, pattern );
           }
            if( matches )
             {
                      transfer( from, to, filename );
                }
        }
              while( !flowFlag );
     }

    /**
     * The listener list is copied under the lock, so listeners can add or remove listeners during
     * dispatch without changing this round, and the lock is not held while they run. An exception
     * thrown by a listener stops delivery to the remaining listeners.
     */
    protected void fireFxpStart( Ftps from, Ftps to, String file)
    {
           boolean flowFlag = Ftps.flowFlag;
                FxpStartEvent event = new FxpStartEvent( from, to, file );
             Vector thisListeners ;
        synchronized( this )
     {
              thisListeners = (Vector)listeners.clone();
              }
        for( int i = 0; i < thisListeners.size(); i++ )
                 {
                     ((FxpListener)thisListeners.elementAt( i )).fxpStart( event );
              if( flowFlag )
          {
                  break ;
           }
                }
      }

    /**
     * Fired only after both transfer threads end with no failure recorded.
     */
    protected void fireFxpEnd( Ftps from, Ftps to, String file)
    {
           boolean flowFlag = Ftps.flowFlag;
             FxpEndEvent event = new FxpEndEvent( from, to, file );
        Vector thisListeners ;
           synchronized( this )
           {
               thisListeners = (Vector)listeners.clone();
        }
        for( int i = 0; i < thisListeners.size(); i++ )
           {
               ((FxpListener)thisListeners.elementAt( i )).fxpEnd( event );
                   if( flowFlag )
           {
                  break ;
                     }
         }
        }

         /**
          * Uses the same snapshot-and-dispatch pattern, carrying the cause inside the event.
          */
         protected void fireFxpFailed( Ftps from, Ftps to, String file, Exception cause)
     {
              boolean flowFlag = Ftps.flowFlag;
         FxpFailedEvent event = new FxpFailedEvent( from, to, file, cause );
          Vector thisListeners;
        synchronized( this )
           {
               thisListeners = (Vector)listeners.clone();
            }
       for( int i = 0; i < thisListeners.size(); i++ )
       {
                ((FxpListener)thisListeners.elementAt( i )).fxpFailed( event );
               if( flowFlag )
              {
               break ;
                }
       }
    }

     // Checks a file name against the given filter pattern.
     private static boolean matchesFilter( String name, String filter)
   {
           boolean flowFlag = Ftps.flowFlag;
         boolean matches = filter.equals( "" );
        if( flowFlag || matches )
               {
               return matches;
    }
        if( name.equals( filter ) )
               {
                   return true;
               }
        // substring(1) drops the filter's first character, so the remainder must end the name.
        if( filter.startsWith( "" ) && name.endsWith( filter.substring( 1 ) ) )
               {
                   return true;
               }
        if( !filter.endsWith( "" ) )
               {
                                                return false ;
               }
                                        // Everything before the last marker in the filter must
                                        // begin the name.
                                        String substr = filter.substring( 0, filter.lastIndexOf( "" ) );
               return name.startsWith(substr);
           }

           public synchronized void addFxpListener( FxpListener listener)
    {
              // Duplicates are kept, so a listener added twice receives each event twice.
              listeners.addElement( listener );
           }

    public synchronized void removeFxpListener( FxpListener listener)
    {
              boolean contains = listeners.contains( listener );
                       if( !Ftps.flowFlag && contains )
           {
                       // Vector.removeElement removes only the first occurrence, so a listener
                       // added twice needs two removals.
                       listeners.removeElement( listener );
                     }
    }

        // decode the command strings
        static
           {
            // Each entry is built from its char array by XOR with a key that cycles through five
            // values by i % 5, then interned.
            String table[] = new String[5];
           char chars[] = "".toCharArray();
              for (int i = 0; i < chars.length; i++)
    {
                  int key;
                  switch (i % 5)
                  {
                      case 0: key = 102; break;
                      case 1: key = 10; break;
                      case 2: key = 22; break;
                      case 3: key = 46; break;
                      default: key = 41; break;
                  }
                  chars[i] = (char) (chars[i] ^ key);
    }
                    table[0] = new String(chars).intern();
                     chars = "".toCharArray();
              for (int i = 0; i < chars.length; i++)
                        {
                  int key;
                  switch (i % 5)
                  {
                      case 0: key = 102; break;
                      case 1: key = 10; break;
                      case 2: key = 22; break;
                      case 3: key = 46; break;
                      default: key = 41; break;
                  }
                  chars[i] = (char) (chars[i] ^ key);
                 }
                table[1] = new String(chars).intern();
                            chars = "".toCharArray();
              for (int i = 0; i < chars.length; i++)
            {
                  int key;
                  switch (i % 5)
                  {
                      case 0: key = 102; break;
                      case 1: key = 10; break;
                      case 2: key = 22; break;
                      case 3: key = 46; break;
                      default: key = 41; break;
                  }
                  chars[i] = (char) (chars[i] ^ key);
             }
                          table[2] = new String(chars).intern();
                        chars = "".toCharArray();
              for (int i = 0; i < chars.length; i++)
              {
                  int key;
                  switch (i % 5)
                  {
                      case 0: key = 102; break;
                      case 1: key = 10; break;
                      case 2: key = 22; break;
                      case 3: key = 46; break;
                      default: key = 41; break;
                  }
                  chars[i] = (char) (chars[i] ^ key);
                      }
               table[3] = new String(chars).intern();
                  chars = "".toCharArray();
              for (int i = 0; i < chars.length; i++)
                 {
                  int key;
                  switch (i % 5)
                  {
                      case 0: key = 102; break;
                      case 1: key = 10; break;
                      case 2: key = 22; break;
                      case 3: key = 46; break;
                      default: key = 41; break;
                  }
                  chars[i] = (char) (chars[i] ^ key);
               }
                    table[4] = new String(chars).intern();
                   strings = table;
          }

      /**
       * Guarded by this object's lock. The fire methods copy the list under the same lock.
       */
      private Vector listeners = new Vector<>();
            /**
             * Command texts used by transfer. Index 3 is tried on both servers, 4 follows on the
             * source, 2 is sent to the source for the forwarded reply, 1 prefixes that text for
             * the destination, and 0 is issued on the source afterwards.
             */
            private static final String strings[];
}

package com.elrorio.inet.ssh;

/**
 * An exception that occurs when a timeout occurs in waiting for a Ssh task to finish.
 */
public class SshTaskTimeoutException extends SshException
{
    private transient SshTask task;
    private static String[] strings;
    
    static {
        String[] strings = new String[2];
        String tmp0 = "".intern();

        char c[] = tmp0.toCharArray();
        for(int i = 0, length=c.length; i<length; i++)
            c[i]=(char)(c[i]^"`d(\032F".charAt(i%5));

        strings[0] = new String(c).intern();
        
        String tmp1 = "".
                       intern();
        
        char c1[] = tmp1.toCharArray();
        for(int i = 0, length=c1.length; i<length; i++)
            c1[i]=(char)(c1[i]^"`d(\032F".charAt(i%5));
        
        strings[1] = new String(c1).intern();    
        SshTaskTimeoutException.strings = strings;
    }       
        
    /**
     * Creates an instance of SshTaskTimeoutException
     * @param task the SshTask that timed out.
     */
    public SshTaskTimeoutException(SshTask task)
    {
        super (strings[1] + task.getEndPromptTimeout() + strings[0]);
        
        this.task = task;
    }
    
    /**
     * Returns the SshTask that timed out.
     * @return the SshTask that timed out.
     */
    public SshTask getTask() { return this.task; }
}

package com.elrorio.inet.ftps;

/**
 * A thread class for FXP(s).
 *
 * @see Fxps
 * 
 */
public class FxpsStor extends Thread {
    
    private Fxps fxp;
    private Ftps sourceConnection;
    private Ftps targetConnection;
    private String fileName;
    Exception failure;
    private static final String commandPrefix;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        commandPrefix = new String(chars).intern();
    }

    /**
     * Creates a new <code>FxpsStor</code> instance.
     *
     * @param fxp the <code>Fxps</code> object to use
     * @param sc the source connection
     * @param tc the target connection
     * @param file the file name to transfer
     */
    public FxpsStor(Fxps fxp, Ftps sc, Ftps tc, String file) {
        this.fxp = fxp;
        sourceConnection = sc; 
        targetConnection = tc;
        fileName = file; 
    }
    
    public void run() {
        try {
            // send the command to the target connection
            targetConnection.issueCommand(commandPrefix + fileName);
            // check the command's reply
            targetConnection.readResponse();
        } catch (Exception e) {
            failure = e;
            fxp.fireFxpFailed(sourceConnection, targetConnection, 
                              fileName, e);
        }
    }

}

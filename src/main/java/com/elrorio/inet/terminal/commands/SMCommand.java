/*
 * Sets terminal modes from numeric arguments and builds the matching outgoing command string.
 * execute passes each argument in order to setMode. send writes either CANONICAL_FORM or the
 * arguments joined after a masked prefix. For modes 20, 7 and 6 it sets to true the same flags
 * that RMCommand sets to false.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class SMCommand implements ControlCommand {

    public static final String CANONICAL_FORM = decode("".toCharArray());
    private static final String prefix = decode("".toCharArray());
    private static final SMCommand instance = new SMCommand();

    public static SMCommand getInstance() {
        return instance;
    }

    private SMCommand() {
    }

    public void execute(int[] args, Terminal term) {
        // Null or empty args leave every mode unchanged.
        if (args == null || args.length <= 0) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            setMode(args[i], term);
        }
    }

    public void send(int[] args, Terminal term) {
        if (args == null || args.length == 0) {
            term.send(CANONICAL_FORM);
        } else {
            // Arguments are joined with ';' and terminated by 'h'; args {6} yields prefix + "6h",
            // and {20, 6} yields prefix + "20;6h".
            StringBuffer message = new StringBuffer(prefix);
            for (int i = 0; i < args.length; i++) {
                message.append(args[i]);
                if (i < args.length - 1) {
                    message.append(';');
                }
            }
            message.append('h');
            term.send(message.toString());
        }
    }

    /**
     * Recognises 20, 7 and 6; any other value matches no case and changes nothing, and later
     * values in the list are still applied.
     */
    private void setMode(int mode, Terminal term) {
        switch (mode) {
            case 20: {
                term.setLNMMode(true);
                break;
            }
            case 7: {
                term.setAutoWrapMode(true);
                break;
            }
            case 6: {
                term.getScreen().setOriginMode(true);
                break;
            }            
        }
    }

    // strings are stored masked with a repeating five-value XOR key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // i = 0 gives key 35, and i = 10 gives 10 % 5 = 0, so key 35 again.
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

/*
 * Resets terminal modes from a list of numeric arguments and builds the matching outgoing command
 * string. execute hands each argument, in order, to resetMode, which changes Terminal or screen
 * state. send either writes CANONICAL_FORM or joins the arguments after a masked prefix. The class
 * holds no per-terminal state, so its one shared instance serves every terminal passed in.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;
import com.elrorio.inet.terminal.VT52Set;

public class RMCommand implements ControlCommand {

    public static final String CANONICAL_FORM = decode("".toCharArray());
    private static final String prefix = decode("".toCharArray());
    private static final RMCommand instance = new RMCommand();

    public static RMCommand getInstance() {
        return instance;
    }

    private RMCommand() {
    }

    public void execute(int[] args, Terminal term) {
        // A null or empty argument list resets nothing, unlike send, which still writes
        // CANONICAL_FORM in that case.
        if (args == null || args.length <= 0) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            resetMode(args[i], term);
        }
    }

    public void send(int[] args, Terminal term) {
        if (args == null || args.length == 0) {
            term.send(CANONICAL_FORM);
        } else {
            // Joins the arguments with ';' and ends with 'l'; for args {20, 7} the message is
            // prefix + "20;7l", and for {6} it is prefix + "6l".
            StringBuffer message = new StringBuffer(prefix);
            for (int i = 0; i < args.length; i++) {
                message.append(args[i]);
                if (i < args.length - 1) {
                    message.append(';');
                }
            }
            message.append('l');
            term.send(message.toString());
        }
    }

    /**
     * Only 20, 2, 7 and 6 have an effect; any other value matches no case and is ignored, so an
     * unknown mode in a list does not stop the ones after it.
     */
    private void resetMode(int value, Terminal term) {
        switch (value) {
            case 20: {
                term.setLNMMode(false);
                break;
            }
            case 2: {
                // Mode 2 swaps the terminal's whole command set for the VT52Set singleton rather
                // than clearing a flag as the other cases do.
                term.setCommandSet(VT52Set.getInstance());
                break;
            }
            case 7: {
                term.setAutoWrapMode(false);
                break;
            }
            case 6: {
                term.getScreen().setOriginMode(false);
                break;
            }
        }
    }

    // strings are stored masked with a repeating five-value XOR key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

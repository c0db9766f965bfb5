/*
 * Clears tab stops on the terminal screen and builds the matching outgoing command string. execute
 * turns each argument into a call to clearTabStop, which clears either every tab on the screen or
 * only the one on the cell under the cursor. send writes CANONICAL_FORM or joins the arguments
 * after a masked prefix.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class TBCCommand implements ControlCommand {

    public static final String CANONICAL_FORM = decode("".toCharArray());
    private static final String prefix = decode("".toCharArray());
    private static final TBCCommand instance = new TBCCommand();

    public static TBCCommand getInstance() {
        return instance;
    }

    private TBCCommand() {
    }

    public void execute(int[] args, Terminal term) {
        // With no arguments it acts as a single 0, clearing only the tab stop at the cursor's
        // cell.
        if (args == null || args.length == 0) {
            clearTabStop(0, term);
        } else {
            for (int i = 0; i < args.length; i++) {
                clearTabStop(args[i], term);
            }
        }
    }

    public void send(int[] args, Terminal term) {
        if (args == null || args.length == 0) {
            term.send(CANONICAL_FORM);
        } else {
            // For args {0, 3} the message is prefix + "0;3g".
            StringBuffer message = new StringBuffer(prefix);
            for (int i = 0; i < args.length; i++) {
                message.append(args[i]);
                if (i < args.length - 1) {
                    message.append(';');
                }
            }
            message.append('g');
            term.send(message.toString());
        }
    }

    private void clearTabStop(int value, Terminal term) {
        // Value 3 clears all tab stops through the screen, and 0 clears the stop on the cursor's
        // current cell; any other value is ignored.
        switch (value) {
            case 3: {
                term.getScreen().clearTabs();
                break;
            }
            case 0: {
                term.getScreen().getCursor().getCell().setTabstop(false);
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
                    key = 4;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

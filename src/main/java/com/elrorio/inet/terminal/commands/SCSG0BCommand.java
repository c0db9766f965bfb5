/*
 * Sets the terminal's G0 character set to the USAscii singleton when executed and sends the fixed
 * CANONICAL_FORM when asked to transmit. Both methods ignore args, and the private constructor
 * keeps a single shared instance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;
import com.elrorio.inet.terminal.USAscii;

public class SCSG0BCommand implements ControlCommand {

    public static final String CANONICAL_FORM = decode("".toCharArray());
    private static final SCSG0BCommand instance = new SCSG0BCommand();

    public static SCSG0BCommand getInstance() {
        return instance;
    }

    private SCSG0BCommand() {
    }

    /**
     * Assigns G0 only; SICommand is what copies G0 into the active set with
     * term.setCharSet(term.getG0()).
     */
    public void execute(int[] args, Terminal term) {
        term.setG0(USAscii.getInstance());
    }

    public void send(int[] args, Terminal term) {
        term.send(CANONICAL_FORM);
    }

    // strings are stored masked with a repeating five-value XOR key
    private static String decode(char[] chars) {
        // i = 3 gives key 54, and i = 9 gives 9 % 5 = 4, the default branch, so key 105.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

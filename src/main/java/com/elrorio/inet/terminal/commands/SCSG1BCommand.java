/*
 * Sets the terminal's G1 character set to the USAscii singleton when executed and sends the fixed
 * CANONICAL_FORM when asked to transmit. Both methods ignore args, and the private constructor
 * keeps a single shared instance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;
import com.elrorio.inet.terminal.USAscii;

public class SCSG1BCommand implements ControlCommand {

    public static final String CANONICAL_FORM = decode("".toCharArray());
    private static final SCSG1BCommand instance = new SCSG1BCommand();

    public static SCSG1BCommand getInstance() {
        return instance;
    }

    private SCSG1BCommand() {
    }

    /**
     * Assigns G1 only; SOCommand is what copies G1 into the active set with
     * term.setCharSet(term.getG1()).
     */
    public void execute(int[] args, Terminal term) {
        term.setG1(USAscii.getInstance());
    }

    public void send(int[] args, Terminal term) {
        term.send(CANONICAL_FORM);
    }

    // strings are stored masked with a repeating five-value XOR key
    private static String decode(char[] chars) {
        // i = 2 gives key 25, and i = 12 gives 12 % 5 = 2, so key 25 again.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

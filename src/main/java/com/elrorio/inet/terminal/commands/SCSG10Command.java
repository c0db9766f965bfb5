/*
 * Sets the terminal's G1 character set to the SpecialGraphic singleton when executed and sends the
 * fixed CANONICAL_FORM when asked to transmit. Both methods ignore args, and the private
 * constructor keeps a single shared instance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.SpecialGraphic;
import com.elrorio.inet.terminal.Terminal;

public class SCSG10Command implements ControlCommand {

    public static final String CANONICAL_FORM = decode("".toCharArray());
    private static final SCSG10Command instance = new SCSG10Command();

    public static SCSG10Command getInstance() {
        return instance;
    }

    private SCSG10Command() {
    }

    /**
     * Assigns G1 only; SOCommand is what copies G1 into the active set with
     * term.setCharSet(term.getG1()).
     */
    public void execute(int[] args, Terminal term) {
        term.setG1(SpecialGraphic.getInstance());
    }

    public void send(int[] args, Terminal term) {
        term.send(CANONICAL_FORM);
    }

    // strings are stored masked with a repeating five-value XOR key
    private static String decode(char[] chars) {
        // i = 1 gives key 43, and i = 6 gives 6 % 5 = 1, so key 43 again.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

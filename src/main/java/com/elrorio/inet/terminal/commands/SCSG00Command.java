/*
 * Sets the terminal's G0 character set to the SpecialGraphic singleton when executed and sends the
 * fixed CANONICAL_FORM when asked to transmit. Both methods ignore args, and the private
 * constructor keeps a single shared instance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.SpecialGraphic;
import com.elrorio.inet.terminal.Terminal;

public class SCSG00Command implements ControlCommand {

    public static final String CANONICAL_FORM = decode("".toCharArray());
    private static final SCSG00Command instance = new SCSG00Command();

    public static SCSG00Command getInstance() {
        return instance;
    }

    private SCSG00Command() {
    }

    /**
     * Assigns G0 only; SICommand is what copies G0 into the active set with
     * term.setCharSet(term.getG0()).
     */
    public void execute(int[] args, Terminal term) {
        term.setG0(SpecialGraphic.getInstance());
    }

    public void send(int[] args, Terminal term) {
        term.send(CANONICAL_FORM);
    }

    // strings are stored masked with a repeating five-value XOR key
    private static String decode(char[] chars) {
        // For i = 4 the default branch applies, giving key 98, and i = 5 wraps back to key 2.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
}

/*
 * Switches the terminal's active character set to the shared special-graphics set when executed,
 * and sends its fixed canonical form. Both methods ignore their parameters. The command is a
 * singleton reached through getInstance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.SpecialGraphic;
import com.elrorio.inet.terminal.Terminal;

public class GMCommand implements ControlCommand {

    public static final String CANONICAL_FORM = decode("");
    private static final GMCommand instance = new GMCommand();

    public static GMCommand getInstance() {
        return instance;
    }

    private GMCommand() {
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded) {
        // Each character is XORed with 62, 97, 83, 42 or 7 according to its index modulo 5, and
        // the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public void execute(int[] parameters, Terminal term) {
        term.setCharSet(SpecialGraphic.getInstance());
    }

    public void send(int[] parameters, Terminal term) {
        term.send(CANONICAL_FORM);
    }

}

/*
 * Erases the screen by calling Screen.erase with the last row and last column, ignores any
 * parameters, and sends its fixed canonical form. This is the same Screen call the
 * erase-in-display command makes for parameter 0, so both commands produce the same result on
 * screen.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class EESCommand implements ControlCommand {

    public static final String CANONICAL_FORM = decode("");
    private static final EESCommand instance = new EESCommand();

    public static EESCommand getInstance() {
        return instance;
    }

    private EESCommand() {
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded) {
        // The XOR key for each character is one of five fixed values chosen by index modulo 5;
        // index 5 wraps back to key 53.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void execute(int[] parameters, Terminal term) {
        Screen scrn = term.getScreen();
        scrn.erase(scrn.getMaxRow(), scrn.getMaxCol());
    }

    @Override
    public void send(int[] parameters, Terminal term) {
        term.send(CANONICAL_FORM);
    }

}

/*
 * Erases the current screen line from the cursor column through the last column, whatever
 * parameters are passed. send writes its fixed canonical form. A single instance is exposed
 * through getInstance, and the constant is built by decode when the class loads.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class EELCommand implements ControlCommand {

    public static final String CANONICAL_FORM = decode("");
    private static final EELCommand instance = new EELCommand();

    public static EELCommand getInstance() {
        return instance;
    }

    private EELCommand() {
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded) {
        // Keys cycle through 23, 28, 61, 115 and 15 by index modulo 5; for example, index 3 uses
        // 115 and index 8 uses it again.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void execute(int[] parameters, Terminal term) {
        Screen scrn = term.getScreen();
        // The span starts at the cursor's current column, so a cursor in column 1 clears the whole
        // line.
        scrn.eraseLine(scrn.getCursor().column(), scrn.getMaxCol());
    }

    @Override
    public void send(int[] parameters, Terminal term) {
        term.send(CANONICAL_FORM);
    }

}

/*
 * Erases parts of the terminal screen for an erase-in-display command and can write that command
 * back out. execute applies each numeric parameter in turn through erase, and treats a missing or
 * empty list as a single 0. send writes the prefix, the parameters joined by semicolons and a
 * closing 'J', or the canonical form when none are given. The single instance comes from
 * getInstance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class EDCommand implements ControlCommand {

    public static final String CANONICAL_FORM = decode("");
    private static final EDCommand instance = new EDCommand();
    private static final String prefix = decode("");

    public static EDCommand getInstance() {
        return instance;
    }

    private EDCommand() {
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded) {
        // The index modulo 5 picks one of five fixed XOR keys, so indices 4 and 9 both use 112.
        // The interned result becomes the constants above.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void execute(int[] parameters, Terminal term) {
        // A missing list behaves like parameter 0, so a bare command takes the cursor-to-end path.
        if ((parameters == null) || parameters.length == 0) {
            erase(0, term);
            return;
        }

        for (int i = 0; i < parameters.length; i++) {
            erase(parameters[i], term);
        }
    }

    @Override
    public void send(int[] parameters, Terminal term) {
        if ((parameters == null) || parameters.length == 0) {
            term.send(CANONICAL_FORM);
            return;
        }

        StringBuffer stringBuffer = new StringBuffer(prefix);
        for (int i = 0; i < parameters.length; i++) {
            stringBuffer.append(parameters[i]);
            if (i < parameters.length - 1) {
                stringBuffer.append(';');
            }
        }

        stringBuffer.append('J');

        term.send(stringBuffer.toString());
    }

    /**
     * Values other than 0, 1 and 2 fall through the switch and change nothing. Case 0 passes the
     * last row and column and case 1 passes row 1, column 1; the region each call clears follows
     * Screen.erase(row, col).
     */
    private void erase(int param, Terminal term) {
        Screen scrn = term.getScreen();
        switch (param) {
            case 0:     // cursor to end
                scrn.erase(scrn.getMaxRow(), scrn.getMaxCol());
                break;

            case 1:     // from beginning to cursor
                scrn.erase(1, 1);
                break;

            case 2:     // clear screen
                scrn.erase();
        }

    }

}

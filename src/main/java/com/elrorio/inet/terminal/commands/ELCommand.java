/*
 * Erases within the cursor's line according to numeric parameters. Parameter 0 erases from the
 * cursor column to the last column, 1 from column 1 to the cursor, and 2 the whole line; other
 * values do nothing. execute applies each parameter in order and defaults to 0 when none are
 * given. send builds the command text from the prefix, semicolon-separated parameters and a
 * trailing 'K', or sends the canonical form. Column 1 is treated as the start of the line.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class ELCommand implements ControlCommand {

    public static final String CANONICAL_FORM = decode("");
    private static final ELCommand instance = new ELCommand();
    private static final String prefix = decode("");

    public static ELCommand getInstance() {
        return instance;
    }

    private ELCommand() {
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded) {
        // Keys 31, 35, 41, 110 and 105 repeat every five characters. For example, index 6 takes 6
        // % 5 = 1 and so key 35.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void execute(int[] parameters, Terminal term) {
        // if there are not parameters, or one parameter is 0, then clear from cursor to end of line
        if ((parameters == null) || parameters.length == 0) {
            eraseLine(0, term);
            return;
        }

        // Parameters apply one after another, so {1, 0} erases start to cursor and then cursor to
        // end, which covers the whole line.
        for (int i = 0; i < parameters.length; i++) {
            eraseLine(parameters[i], term);
        }
    }

    @Override
    public void send(int[] parameters, Terminal term) {
        if ((parameters == null) || parameters.length == 0) {
            term.send(CANONICAL_FORM);
            return;
        }

        // For {2} this builds the prefix followed by 2K. A single value gets no semicolon because
        // the separator is added only before a following value.
        StringBuffer stringBuffer = new StringBuffer(prefix);
        for (int i = 0; i < parameters.length; i++) {
            stringBuffer.append(parameters[i]);
            if (i < parameters.length - 1) {
                stringBuffer.append(';');
            }
        }

        stringBuffer.append('K');

        term.send(stringBuffer.toString());
    }


    private void eraseLine(int param, Terminal term) {
        Screen scrn = term.getScreen();
        // The cursor column and the width are read afresh for each parameter, so each case works
        // from the cursor position at that moment.
        int col = scrn.getCursor().column();
        int maxCol = scrn.getMaxCol();
        switch (param) {
            case 0: // cursor to end of line
                scrn.eraseLine(col, maxCol);
                break;

            case 1: // start to cursor
                scrn.eraseLine(1, col);
                break;

            case 2: // erase whole line.
                scrn.eraseLine(1, maxCol);
        }

    }

}

/*
 * Marks the cell under the cursor as a tab stop, which is the flag the horizontal tab command
 * searches for. send writes its fixed canonical form, and parameters are ignored.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class HTSCommand implements ControlCommand {

    public static final String CANONICAL_FORM = decode("");
    private static final HTSCommand instance = new HTSCommand();

    public static HTSCommand getInstance() {
        return instance;
    }

    private HTSCommand() {
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded) {
        // Keys 79, 1, 55, 110 and 68 cycle by index modulo 5, so indices 4 and 9 both use 68. The
        // decoded text is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void execute(int[] parameters, Terminal term) {
        // The stop is stored on the cell itself, not as a column number. It is set to true
        // whatever its current value, so repeating the command has no further effect.
        term.getScreen().getCursor().getCell().setTabstop(true);
    }

    @Override
    public void send(int[] parameters, Terminal term) {
        term.send(CANONICAL_FORM);
    }

}

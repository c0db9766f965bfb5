/*
 * Performs an index: calls scrollUp on the cursor without touching its column, and sends its fixed
 * canonical form. Unlike the next-line command and the line feed in new-line mode, it makes no
 * moveHome call. Parameters are ignored, and one shared instance comes from getInstance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class INDCommand implements ControlCommand {

    public static final String CANONICAL_FORM = decode("");
    private static final INDCommand instance = new INDCommand();

    public static INDCommand getInstance() {
        return instance;
    }

    private INDCommand() {
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded) {
        // Each character's key is 39, 58, 103, 124 or 3, chosen by its index modulo 5. The XORed
        // characters are then joined and interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void execute(int[] parameters, Terminal term) {
        term.getScreen().getCursor().scrollUp();
    }

    @Override
    public void send(int[] parameters, Terminal term) {
        term.send(CANONICAL_FORM);
    }

}

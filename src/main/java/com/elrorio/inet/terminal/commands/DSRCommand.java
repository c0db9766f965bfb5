/*
 * Answers device status requests and can also write a device status command back out. execute runs
 * each integer code in turn through handleCode. Code 5 sends the first prefix as a fixed reply,
 * code 6 hands off to the cursor-position command's send, and any other code is ignored. send
 * builds the outgoing text from the second prefix, the parameters joined by semicolons and a
 * trailing 'n', or sends the canonical form when there are none. One shared instance is reached
 * through getInstance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class DSRCommand implements ControlCommand {

    public static final String CANONICAL_FORM = decode("");
    private static final DSRCommand instance = new DSRCommand();
    private static final String[] prefixes = new String[]{decode(""), decode("")};

    public static DSRCommand getInstance() {
        return instance;
    }

    private DSRCommand() {
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded) {
        // Each character is XORed with one of five fixed keys picked by its index modulo 5, so the
        // key sequence repeats every five characters. For example, index 7 gives 7 % 5 = 2 and key
        // 34. Running the same routine twice gives back its input, and the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void execute(int[] parameters, Terminal term) {
        // Null or empty input sends nothing at all, whereas send falls back to the canonical form
        // in that case.
        if ((parameters == null) || parameters.length <= 0) {
            return;
        }

        for (int i = 0; i < parameters.length; i++) {
            handleCode(parameters[i], term);
        }
    }

    @Override
    public void send(int[] parameters, Terminal term) {
        if ((parameters == null) || parameters.length == 0) {
            term.send(CANONICAL_FORM);
            return;
        }

        // Uses the second prefix; the first is kept for the status reply in handleCode. For {5, 6}
        // the text is that prefix followed by 5;6n, since a semicolon is added only between
        // values.
        StringBuffer stringBuffer = new StringBuffer(prefixes[1]);
        for (int i = 0; i < parameters.length; i++) {
            stringBuffer.append(parameters[i]);
            if (i < parameters.length - 1) {
                stringBuffer.append(';');
            }
        }

        stringBuffer.append('n');

        term.send(stringBuffer.toString());
    }

    private void handleCode(int code, Terminal term) {
        switch (code) {
            case 5:     // device status report
                term.send(prefixes[0]);
                return;

            case 6:     // cursor position report
                CPRCommand.getInstance().send(null, term);
                return;

            default:
                // ignore
        }
    }
}

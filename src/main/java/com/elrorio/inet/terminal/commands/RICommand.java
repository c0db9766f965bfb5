/*
 * Handles one control command as a stateless singleton: execute scrolls the cursor of the
 * terminal's screen down through term.getScreen().getCursor().scrollDown(), and send writes the
 * fixed CANONICAL_FORM to the terminal, so both methods ignore args.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class RICommand implements ControlCommand {

    /**
     * Unmasked once during class initialisation, before instance is built, so send only reads a
     * ready string.
     */
    public static final String CANONICAL_FORM = decode("".toCharArray());
    private static final RICommand instance = new RICommand();

    public static RICommand getInstance() {
        return instance;
    }

    private RICommand() {
    }

    public void execute(int[] args, Terminal term) {
        term.getScreen().getCursor().scrollDown();
    }

    public void send(int[] args, Terminal term) {
        term.send(CANONICAL_FORM);
    }

    // strings are stored masked with a repeating five-value XOR key
    private static String decode(char[] chars) {
        // The key cycles with i % 5; for example position 7 gives 7 % 5 = 2 and so key 56.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

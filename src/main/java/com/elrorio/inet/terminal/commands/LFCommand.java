/*
 * Handles a line feed. The cursor moves via scrollUp, and in new-line mode it also returns to the
 * first column, which makes it act like the next-line command. send writes a newline.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class LFCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "\n";
    private static final LFCommand instance = new LFCommand();

    public static LFCommand getInstance() {
        return instance;
    }

    private LFCommand() {
    }

    public void execute(int[] parameters, Terminal term) {
        Screen.Cursor cursor = term.getScreen().getCursor();
        cursor.scrollUp();

        //	If the new line mode is enabled
        if (term.isLNMMode()) {

            //	move to the first column
            cursor.moveHome();
        }
    }

    public void send(int[] parameters, Terminal term) {
        term.send(CANONICAL_FORM);
    }

}

/*
 * Moves the cursor right to the next cell marked as a tab stop, treating the last column as a stop
 * as well. send writes a tab character as the canonical form.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class HTCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "\t";
    private static final HTCommand instance = new HTCommand();

    public static HTCommand getInstance() {
        return instance;
    }

    private HTCommand() {
    }

    @Override
    public void execute(int[] parameters, Terminal term) {
        Screen scrn = term.getScreen();

        Screen.Cursor cursor = scrn.getCursor();

        // Stepping right once before testing means a cursor already on a tab stop moves on to the
        // next one.
        cursor.moveRight(1);

        while (!isTabStop(cursor, scrn.getMaxCol())) {
            cursor.moveRight(1);
        }
    }

    @Override
    public void send(int[] parameters, Terminal term) {
        term.send(CANONICAL_FORM);
    }

    private boolean isTabStop(Screen.Cursor cursor, int maxCol) {
        int col = cursor.column();
        return col == maxCol || cursor.getCell().isTabstop();
    }

}

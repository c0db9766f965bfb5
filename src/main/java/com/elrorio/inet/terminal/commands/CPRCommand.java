package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

/**
 * Cursor position report: answers a device status request with the row and
 * column of the cursor. Its canonical form and prefix are hidden like those of
 * its siblings, so they are empty here.
 */
public class CPRCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "";
    private static final String prefix = "";
    /**
     * A single shared instance; the class holds no state, so one object serves every terminal.
     */
    private static final CPRCommand instance = new CPRCommand();

    public static CPRCommand getInstance() {
        return instance;
    }

    private CPRCommand() {
    }

    // a report received from the remote host needs no action
    public void execute(int[] parameters, Terminal term) {
    }

    public void send(int[] parameters, Terminal term) {
        Screen.Cursor cursor = term.getScreen().getCursor();
        // The report is prefix, row, ';', column and 'R': a cursor at row 5, column 12 sends the
        // prefix followed by "5;12R".
        term.send(new StringBuffer(prefix).append(cursor.row()).append(';').append(cursor.column()).append('R').toString());
    }

}

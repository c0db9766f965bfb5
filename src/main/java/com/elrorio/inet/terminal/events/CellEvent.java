package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;

/**
 * A character has been written into the cell at the given row and column (1-based).
 */
public class CellEvent implements TerminalEvent {
    private final int row;
    private final int column;

    /**
     * Row and column are stored as given; nothing here checks that they are 1-based.
     */
    public CellEvent(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    /**
     * Dispatches to the listener's cell handler with this event.
     */
    public void accept(TerminalListener listener) {
        listener.onCellEvent(this);
    }
}

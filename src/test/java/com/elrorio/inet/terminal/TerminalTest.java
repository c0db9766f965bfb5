/*
 * Tests Terminal in two ways. One test connects to a scripted TelnetPeer and checks Telnet option
 * negotiation, the screen contents and cell events. The other tests feed text through dataReceived
 * on a small terminal that is never connected. They then run escape-sequence command singletons
 * directly, checking cursor movement, erasing, scroll regions and tab stops. Rows and columns are
 * 1-based.
 */
package com.elrorio.inet.terminal;

import static com.elrorio.inet.telnet.TelnetPeer.*;
import static org.junit.jupiter.api.Assertions.*;

import com.elrorio.inet.telnet.TelnetDataReceivedEvent;
import com.elrorio.inet.telnet.TelnetPeer;
import com.elrorio.inet.terminal.commands.CUFCommand;
import com.elrorio.inet.terminal.commands.CUPCommand;
import com.elrorio.inet.terminal.commands.CUUCommand;
import com.elrorio.inet.terminal.commands.DECSTBMCommand;
import com.elrorio.inet.terminal.commands.EDCommand;
import com.elrorio.inet.terminal.commands.ELCommand;
import com.elrorio.inet.terminal.commands.HTCommand;
import com.elrorio.inet.terminal.commands.HTSCommand;
import com.elrorio.inet.terminal.commands.LFCommand;
import com.elrorio.inet.terminal.commands.TBCCommand;
import com.elrorio.inet.terminal.events.CellEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TerminalTest {

    /**
     * Joins a row's cell values and strips trailing blanks, so an erased or unwritten row compares
     * as "".
     */
    private static String row(Screen screen, int row) {
        StringBuilder text = new StringBuilder();
        for (int col = 1; col <= screen.getMaxCol(); col++) {
            text.append(screen.getCell(row, col).getValue());
        }
        return text.toString().stripTrailing();
    }

    /**
     * Builds the parameter array for execute. Passing null instead selects a command's default
     * parameters.
     */
    private static int[] params(int... values) {
        return values;
    }

    @Test
    void negotiatesAndShowsTextOnScreen() throws Exception {
        byte[] name = "test-term".getBytes();
        try (TelnetPeer peer = new TelnetPeer(p -> {
            // The peer asks for TERMINAL-TYPE (24) and NAWS (31), offers ECHO (1) and
            // SUPPRESS-GO-AHEAD (3), and asks for option 5.
            p.send(IAC, DO, 24, IAC, DO, 31, IAC, WILL, 1, IAC, WILL, 3, IAC, DO, 5);
            assertArrayEquals(new int[]{IAC, WILL, 24}, p.read(3));
            // The NAWS subnegotiation sends width and height as two bytes each: 0,80 and 0,24,
            // matching the 80 columns and 24 rows passed to the Terminal.
            assertArrayEquals(new int[]{IAC, WILL, 31, IAC, SB, 31, 0, 80, 0, 24, IAC, SE}, p.read(12));
            // The terminal accepts ECHO and SUPPRESS-GO-AHEAD but refuses option 5.
            assertArrayEquals(new int[]{IAC, DO, 1, IAC, DO, 3, IAC, WONT, 5}, p.read(9));
            // Subnegotiation code 1 requests the terminal type. The reply uses code 0, and IAC SB
            // 24 0, the 9-byte name and IAC SE add up to name.length + 6 = 15 bytes.
            p.send(IAC, SB, 24, 1, IAC, SE);
            int[] type = p.read(name.length + 6);
            assertArrayEquals(new int[]{IAC, SB, 24, 0}, java.util.Arrays.copyOf(type, 4));
            for (int i = 0; i < name.length; i++) {
                assertEquals(name[i], type[4 + i]);
            }
            assertArrayEquals(new int[]{IAC, SE}, java.util.Arrays.copyOfRange(type, 4 + name.length, type.length));
            // "a" and "b" fill row 1. CR LF moves to row 2, column 1, and the tab moves to column
            // 9, the next stop with stops every 8 columns. So "c" sits after eight blanks.
            p.send("ab\r\n\tc");
        })) {
            Terminal terminal = new Terminal("test-term", "127.0.0.1", peer.port(), 24, 80, 100);
            // Cell events arrive from the terminal's receiving thread, so the list must allow
            // concurrent adds.
            List<CellEvent> cells = new CopyOnWriteArrayList<>();
            // The latch counts the three printable characters a, b and c.
            CountDownLatch written = new CountDownLatch(3);
            terminal.addObserver(new TerminalAdapter() {
                @Override
                public void onCellEvent(CellEvent event) {
                    cells.add(event);
                    written.countDown();
                }
            });
            terminal.connect();
            assertTrue(written.await(5, TimeUnit.SECONDS));
            Screen screen = terminal.getScreenCopy();
            assertEquals("ab", row(screen, 1));
            assertEquals("        c", row(screen, 2));
            // The third cell event is the "c" written at row 2, column 9.
            assertEquals(2, cells.get(2).getRow());
            assertEquals(9, cells.get(2).getColumn());
            assertNull(terminal.getException());
            terminal.disconnect();
        }
    }

    private static Terminal terminalWith(String text) {
        // The terminal has 5 rows and 10 columns. Port 1 is never used, because text is fed
        // through dataReceived and applied before the call returns.
        Terminal terminal = new Terminal("t", "127.0.0.1", 1, 5, 10, 0);
        terminal.dataReceived(new TelnetDataReceivedEvent(terminal, text));
        return terminal;
    }

    @Test
    void cursorMovesStopAtTheEdges() {
        Terminal terminal = terminalWith("");
        Screen.Cursor cursor = terminal.getScreen().getCursor();
        // CUP(3,4) goes to row 3, column 4. CUU 2 then reaches row 1, and CUF 3 reaches column 7.
        CUPCommand.getInstance().execute(params(3, 4), terminal);
        assertEquals(3, cursor.row());
        assertEquals(4, cursor.column());
        CUUCommand.getInstance().execute(params(2), terminal);
        CUFCommand.getInstance().execute(params(3), terminal);
        assertEquals(1, cursor.row());
        assertEquals(7, cursor.column());
        // The default CUU of 1 stops at the top row. CUF 20 from column 7 stops at column 10.
        CUUCommand.getInstance().execute(null, terminal);
        CUFCommand.getInstance().execute(params(20), terminal);
        assertEquals(1, cursor.row());
        assertEquals(10, cursor.column());
        // CUP without parameters homes the cursor to row 1, column 1.
        CUPCommand.getInstance().execute(null, terminal);
        assertEquals(1, cursor.row());
        assertEquals(1, cursor.column());
    }

    @Test
    void eraseInLineAndDisplay() {
        Terminal terminal = terminalWith("abcdefghij\nklmnopqrst\nuvwxyz");
        Screen screen = terminal.getScreen();
        CUPCommand.getInstance().execute(params(2, 4), terminal);
        // EL 1 erases from the start of the line through the cursor column, so columns 1 to 4 are
        // cleared. EL with its default then erases from the cursor to the end, leaving the row
        // blank.
        ELCommand.getInstance().execute(params(1), terminal);
        assertEquals("    opqrst", row(screen, 2));
        ELCommand.getInstance().execute(null, terminal);
        assertEquals("", row(screen, 2));
        CUPCommand.getInstance().execute(params(1, 3), terminal);
        // ED 0 at row 1, column 3 keeps "ab" and clears everything after it to the end of the
        // screen. ED 2 then clears the whole screen.
        EDCommand.getInstance().execute(params(0), terminal);
        assertEquals("ab", row(screen, 1));
        assertEquals("", row(screen, 3));
        EDCommand.getInstance().execute(params(2), terminal);
        assertEquals("", row(screen, 1));
    }

    @Test
    void scrollRegionKeepsRowsOutsideIt() {
        Terminal terminal = terminalWith("1\n2\n3\n4\n5");
        Screen screen = terminal.getScreen();
        // DECSTBM limits scrolling to rows 2 to 4 and homes the cursor to row 1.
        DECSTBMCommand.getInstance().execute(params(2, 4), terminal);
        assertEquals(1, screen.getCursor().row());
        CUPCommand.getInstance().execute(params(4, 1), terminal);
        // A line feed on the bottom margin, row 4, scrolls rows 2 to 4 only: "2" is lost, "3" and
        // "4" move up, and row 4 is cleared. Rows 1 and 5 stay as they were, and the cursor stays
        // on row 4.
        LFCommand.getInstance().execute(null, terminal);
        assertEquals("1", row(screen, 1));
        assertEquals("3", row(screen, 2));
        assertEquals("4", row(screen, 3));
        assertEquals("", row(screen, 4));
        assertEquals("5", row(screen, 5));
        assertEquals(4, screen.getCursor().row());
    }

    @Test
    void tabStopsAreSetAndCleared() {
        Terminal terminal = terminalWith("");
        Screen.Cursor cursor = terminal.getScreen().getCursor();
        // TBC 3 clears every tab stop. The stop set at column 4 on row 1 then applies on row 3, so
        // a tab there lands on column 4.
        TBCCommand.getInstance().execute(params(3), terminal);
        CUPCommand.getInstance().execute(params(1, 4), terminal);
        HTSCommand.getInstance().execute(null, terminal);
        CUPCommand.getInstance().execute(params(3, 1), terminal);
        HTCommand.getInstance().execute(null, terminal);
        assertEquals(4, cursor.column());
        // TBC with its default clears only the stop at the cursor's column, 4. With no stops left,
        // a tab from column 1 runs to the last column, 10.
        TBCCommand.getInstance().execute(null, terminal);
        CUPCommand.getInstance().execute(params(3, 1), terminal);
        HTCommand.getInstance().execute(null, terminal);
        assertEquals(10, cursor.column());
    }
}

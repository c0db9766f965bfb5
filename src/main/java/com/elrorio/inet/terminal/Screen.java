package com.elrorio.inet.terminal;

/**
 * The character cells of a terminal, with the cursor, the scrolling region
 * (top and bottom margins) and the tab stops (every eighth column at first).
 * Rows and columns are numbered from 1.
 */
public class Screen {
  private final int rows;
  private final int cols;
  private final Cell[][] cells;
  private final boolean[] tabstops;
  private int top;
  private int bottom;
  private boolean originMode = false;
  private final Cursor cursor = new Cursor();

  /**
   * @param rows       number of rows
   * @param cols       number of columns
   * @param scrollback number of lines scrolled off the top that a terminal may keep;
   *                   this screen keeps none
   */
  public Screen(int rows, int cols, int scrollback) {
    this.rows = rows;
    this.cols = cols;
    this.top = 1;
    this.bottom = rows;
    this.tabstops = new boolean[cols];
    // Index 0 never gets a stop; 80 columns give stops at indexes 8, 16, ..., 72, i.e. columns 9,
    // 17, ..., 73.
    for (int col = 8; col < cols; col += 8) {
      tabstops[col] = true;
    }
    this.cells = new Cell[rows][cols];
    for (int row = 0; row < rows; row++) {
      for (int col = 0; col < cols; col++) {
        // Every cell refers to the one tabstops array.
        cells[row][col] = new Cell(tabstops, col);
      }
    }
  }

  /**
   * Copies the given screen: cells, tab stops, margins and cursor position.
   *
   * @param screen the screen to copy
   */
  public Screen(Screen screen) {
    // Builds new cells and its own tab stop array before copying values, so the copy shares no
    // cells or stops with the original.
    this(screen.rows, screen.cols, 0);
    System.arraycopy(screen.tabstops, 0, tabstops, 0, cols);
    for (int row = 0; row < rows; row++) {
      for (int col = 0; col < cols; col++) {
        cells[row][col].copy(screen.cells[row][col]);
      }
    }
    top = screen.top;
    bottom = screen.bottom;
    originMode = screen.originMode;
    cursor.row = screen.cursor.row;
    cursor.col = screen.cursor.col;
  }

  public Cursor getCursor() {
    return cursor;
  }

  public int getMaxRow() {
    return rows;
  }

  public int getMaxCol() {
    return cols;
  }

  /**
   * @param row    row, from 1
   * @param column column, from 1
   * @return the cell at that position
   */
  public Cell getCell(int row, int column) {
    // Positions are not clamped; values outside 1..rows or 1..cols throw
    // ArrayIndexOutOfBoundsException.
    return cells[row - 1][column - 1];
  }

  /**
   * Sets the scrolling region and moves the cursor home; ignored unless
   * 1 &lt;= top &lt; bottom &lt;= rows.
   *
   * @param top    first row of the region
   * @param bottom last row of the region
   */
  public void setMargins(int top, int bottom) {
    if (top < 1 || bottom > rows || top >= bottom) {
      return;
    }
    this.top = top;
    this.bottom = bottom;
    // Home is relative to the region when origin mode is on.
    cursor.moveTo(1, 1);
  }

  /**
   * In origin mode the cursor positions are relative to the scrolling region
   * and stay inside it. The cursor moves home.
   *
   * @param originMode true to set origin mode
   */
  public void setOriginMode(boolean originMode) {
    this.originMode = originMode;
    cursor.moveTo(1, 1);
  }

  /**
   * Erases the whole screen.
   */
  public void erase() {
    eraseRange(0, rows * cols - 1);
  }

  /**
   * Erases from the cursor to the given position, both included.
   *
   * @param row    row of the other end
   * @param column column of the other end
   */
  public void erase(int row, int column) {
    // Cells are numbered row by row from 0, so the range wraps across line ends; e.g. 80 columns,
    // cursor at 2,5 gives 84.
    int here = (cursor.row - 1) * cols + cursor.col - 1;
    int there = (row - 1) * cols + column - 1;
    eraseRange(Math.min(here, there), Math.max(here, there));
  }

  /**
   * Erases the columns from..to, both included, of the cursor's row.
   *
   * @param from first column
   * @param to   last column
   */
  public void eraseLine(int from, int to) {
    int start = (cursor.row - 1) * cols;
    // from and to must lie within 1..cols; larger values reach into the following row.
    eraseRange(start + from - 1, start + to - 1);
  }

  private void eraseRange(int from, int to) {
    for (int i = from; i <= to; i++) {
      // The linear index splits into row i / cols and column i % cols.
      cells[i / cols][i % cols].clear();
    }
  }

  public void clearTabs() {
    for (int col = 0; col < cols; col++) {
      tabstops[col] = false;
    }
  }

  // moves the rows first+1..last of the scrolling region to first..last-1 (up), or the reverse
  private void scroll(boolean up) {
    // Copies from the far end, so each source row is read before it is overwritten; e.g. margins
    // 5..10 scrolling up copy rows 6..10 into 5..9.
    for (int i = 0; i < bottom - top; i++) {
      int row = up ? top + i : bottom - i;
      int from = up ? row + 1 : row - 1;
      for (int col = 0; col < cols; col++) {
        cells[row - 1][col].copy(cells[from - 1][col]);
      }
    }
    // The row that was scrolled away from is blanked with default attributes.
    int blank = up ? bottom : top;
    for (int col = 0; col < cols; col++) {
      cells[blank - 1][col].clear();
    }
  }

  /**
   * The position where the terminal writes the next character.
   */
  public class Cursor {
    private int row = 1;
    private int col = 1;

    public int row() {
      return row;
    }

    public int column() {
      return col;
    }

    public Cell getCell() {
      return cells[row - 1][col - 1];
    }

    /**
     * Moves right; stops at the last column.
     *
     * @param n number of columns
     */
    public void moveRight(int n) {
      col = Math.min(col + n, cols);
    }

    /**
     * Moves up; stops at the top margin, or at the first row when above it.
     *
     * @param n number of rows
     */
    public void moveUp(int n) {
      // e.g. top 5: from row 7 up 4 stops at 5; from row 3, above the region, up 4 stops at 1.
      row = Math.max(row - n, row >= top ? top : 1);
    }

    /**
     * Moves to the given position, relative to the scrolling region in origin mode.
     *
     * @param line   row, from 1
     * @param column column, from 1
     */
    public void moveTo(int line, int column) {
      if (originMode) {
        row = Math.max(top, Math.min(top + line - 1, bottom));
      } else {
        row = Math.max(1, Math.min(line, rows));
      }
      col = Math.max(1, Math.min(column, cols));
    }

    /**
     * Moves to the first column.
     */
    public void moveHome() {
      col = 1;
    }

    /**
     * Moves down one row; at the bottom margin the scrolling region scrolls up instead.
     */
    public void scrollUp() {
      // Only the bottom margin scrolls; below it the cursor moves down to the last row and then
      // stays.
      if (row == bottom) {
        scroll(true);
      } else if (row < rows) {
        row++;
      }
    }

    /**
     * Moves up one row; at the top margin the scrolling region scrolls down instead.
     */
    public void scrollDown() {
      // Only the top margin scrolls; above it the cursor moves up to row 1 and then stays.
      if (row == top) {
        scroll(false);
      } else if (row > 1) {
        row--;
      }
    }
  }
}

package com.elrorio.inet.terminal;

/**
 * A character position of the Screen. Tab stops belong to the column: every
 * cell of a column shares its tab stop.
 */
public class Cell {
  private char value = ' ';
  private CellAttributes attributes = CellAttributes.getInstance();
  private final boolean[] tabstops;
  private final int column;

  Cell(boolean[] tabstops, int column) {
    // The array is shared with the Screen and every cell of the column, so setTabstop changes the
    // whole column.
    this.tabstops = tabstops;
    this.column = column;
  }

  public char getValue() {
    return value;
  }

  public void setValue(char value) {
    this.value = value;
  }

  public void setAttributes(CellAttributes attributes) {
    this.attributes = attributes;
  }

  public boolean isTabstop() {
    return tabstops[column];
  }

  public void setTabstop(boolean tabstop) {
    tabstops[column] = tabstop;
  }

  // takes the character and attributes of another cell
  void copy(Cell other) {
    // Tab stops are left alone; they stay with the column, not the content.
    value = other.value;
    attributes = other.attributes;
  }

  void clear() {
    value = ' ';
    attributes = CellAttributes.getInstance();
  }
}

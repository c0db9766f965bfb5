/*
 * Maps canonical forms to the ControlCommand singletons of the VT52 mode, in the same way as
 * VT100Set: one eagerly built shared instance whose table is filled in the private constructor and
 * only read afterwards. Its eleven entries reuse several command classes that VT100Set also
 * registers, such as LF, HT, ESC, CUU, CUF, RI and DECID, so a form handled by both sets maps to
 * the same command class.
 */
package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.commands.LFCommand;
import com.elrorio.inet.terminal.commands.HTCommand;
import com.elrorio.inet.terminal.commands.ESCCommand;
import com.elrorio.inet.terminal.commands.CUUCommand;
import com.elrorio.inet.terminal.commands.CUFCommand;
import com.elrorio.inet.terminal.commands.CUHCommand;
import com.elrorio.inet.terminal.commands.EESCommand;
import com.elrorio.inet.terminal.commands.EELCommand;
import com.elrorio.inet.terminal.commands.RICommand;
import com.elrorio.inet.terminal.commands.GMCommand;
import com.elrorio.inet.terminal.commands.DECIDCommand;
import com.elrorio.inet.terminal.commands.ControlCommand;
import com.elrorio.inet.terminal.commands.NullCommand;

import java.util.Hashtable;

/**
 * The command set of the VT52 mode. Commands are looked up by their canonical form.
 */
public class VT52Set implements CommandSet {
  private static final VT52Set INSTANCE = new VT52Set();
  private final Hashtable table = new Hashtable();

  public static VT52Set getInstance() {
    return INSTANCE;
  }

  /**
   * Eleven puts; any form absent here, even one that VT100Set registers, makes getCommand return
   * NullCommand rather than null.
   */
  private VT52Set() {
    table.put(LFCommand.CANONICAL_FORM, LFCommand.getInstance());
    table.put(HTCommand.CANONICAL_FORM, HTCommand.getInstance());
    table.put(ESCCommand.CANONICAL_FORM, ESCCommand.getInstance());
    table.put(CUUCommand.CANONICAL_FORM, CUUCommand.getInstance());
    table.put(CUFCommand.CANONICAL_FORM, CUFCommand.getInstance());
    table.put(CUHCommand.CANONICAL_FORM, CUHCommand.getInstance());
    table.put(EESCommand.CANONICAL_FORM, EESCommand.getInstance());
    table.put(EELCommand.CANONICAL_FORM, EELCommand.getInstance());
    table.put(RICommand.CANONICAL_FORM, RICommand.getInstance());
    table.put(GMCommand.CANONICAL_FORM, GMCommand.getInstance());
    table.put(DECIDCommand.CANONICAL_FORM, DECIDCommand.getInstance());
  }

  /**
   * Same test as VT100Set: codes below 0x20 and DEL 0x7F.
   */
  public boolean isControlChar(char character) {
    return character < 0x20 || character == 0x7F;
  }

  /**
   * A null form throws from Hashtable.get.
   */
  public ControlCommand getCommand(String canonicalForm) {
    ControlCommand command = (ControlCommand) table.get(canonicalForm);
    return command == null ? NullCommand.getInstance() : command;
  }
}

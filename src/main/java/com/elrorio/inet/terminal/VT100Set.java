/*
 * Maps the canonical form of a received control character or escape sequence to the singleton
 * ControlCommand that handles it, for a terminal in VT100 ANSI mode. The table is filled once, in
 * the private constructor of the single shared instance, and is only read afterwards, so a caller
 * does one lookup per completed sequence. Numeric parameters are not part of the key, so one entry
 * serves a command whatever its arguments.
 */
package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.commands.LFCommand;
import com.elrorio.inet.terminal.commands.HTCommand;
import com.elrorio.inet.terminal.commands.ESCCommand;
import com.elrorio.inet.terminal.commands.SICommand;
import com.elrorio.inet.terminal.commands.SOCommand;
import com.elrorio.inet.terminal.commands.CUPCommand;
import com.elrorio.inet.terminal.commands.CUUCommand;
import com.elrorio.inet.terminal.commands.CUFCommand;
import com.elrorio.inet.terminal.commands.DACommand;
import com.elrorio.inet.terminal.commands.DECIDCommand;
import com.elrorio.inet.terminal.commands.DECSTBMCommand;
import com.elrorio.inet.terminal.commands.DECTSTCommand;
import com.elrorio.inet.terminal.commands.DSRCommand;
import com.elrorio.inet.terminal.commands.EDCommand;
import com.elrorio.inet.terminal.commands.ELCommand;
import com.elrorio.inet.terminal.commands.HTSCommand;
import com.elrorio.inet.terminal.commands.INDCommand;
import com.elrorio.inet.terminal.commands.NELCommand;
import com.elrorio.inet.terminal.commands.RICommand;
import com.elrorio.inet.terminal.commands.RMCommand;
import com.elrorio.inet.terminal.commands.SMCommand;
import com.elrorio.inet.terminal.commands.SCSG00Command;
import com.elrorio.inet.terminal.commands.SCSG0BCommand;
import com.elrorio.inet.terminal.commands.SCSG10Command;
import com.elrorio.inet.terminal.commands.SCSG1BCommand;
import com.elrorio.inet.terminal.commands.TBCCommand;
import com.elrorio.inet.terminal.commands.ControlCommand;
import com.elrorio.inet.terminal.commands.NullCommand;

import java.util.Hashtable;

/**
 * The VT100 (ANSI mode) command set. Commands are looked up by their canonical form.
 */
public class VT100Set implements CommandSet {
  /**
   * Built eagerly when the class loads; the private constructor leaves getInstance as the only way
   * to reach the set.
   */
  private static final VT100Set INSTANCE = new VT100Set();
  /**
   * Raw Hashtable keyed by the canonical-form String; if two commands declared the same form, the
   * later put would replace the earlier entry.
   */
  private final Hashtable table = new Hashtable();

  public static VT100Set getInstance() {
    return INSTANCE;
  }

  /**
   * Twenty-six puts, one per command class; a sequence such as ESC [ 5 ; 10 H is looked up as the
   * escape's canonical form followed by [H, while ControlSequence keeps 5 and 10 apart as
   * parameters.
   */
  private VT100Set() {
    table.put(LFCommand.CANONICAL_FORM, LFCommand.getInstance());
    table.put(HTCommand.CANONICAL_FORM, HTCommand.getInstance());
    table.put(ESCCommand.CANONICAL_FORM, ESCCommand.getInstance());
    table.put(SICommand.CANONICAL_FORM, SICommand.getInstance());
    table.put(SOCommand.CANONICAL_FORM, SOCommand.getInstance());
    table.put(CUPCommand.CANONICAL_FORM, CUPCommand.getInstance());
    table.put(CUUCommand.CANONICAL_FORM, CUUCommand.getInstance());
    table.put(CUFCommand.CANONICAL_FORM, CUFCommand.getInstance());
    table.put(DACommand.CANONICAL_FORM, DACommand.getInstance());
    table.put(DECIDCommand.CANONICAL_FORM, DECIDCommand.getInstance());
    table.put(DECSTBMCommand.CANONICAL_FORM, DECSTBMCommand.getInstance());
    table.put(DECTSTCommand.CANONICAL_FORM, DECTSTCommand.getInstance());
    table.put(DSRCommand.CANONICAL_FORM, DSRCommand.getInstance());
    table.put(EDCommand.CANONICAL_FORM, EDCommand.getInstance());
    table.put(ELCommand.CANONICAL_FORM, ELCommand.getInstance());
    table.put(HTSCommand.CANONICAL_FORM, HTSCommand.getInstance());
    table.put(INDCommand.CANONICAL_FORM, INDCommand.getInstance());
    table.put(NELCommand.CANONICAL_FORM, NELCommand.getInstance());
    table.put(RICommand.CANONICAL_FORM, RICommand.getInstance());
    table.put(RMCommand.CANONICAL_FORM, RMCommand.getInstance());
    table.put(SMCommand.CANONICAL_FORM, SMCommand.getInstance());
    table.put(SCSG00Command.CANONICAL_FORM, SCSG00Command.getInstance());
    table.put(SCSG0BCommand.CANONICAL_FORM, SCSG0BCommand.getInstance());
    table.put(SCSG10Command.CANONICAL_FORM, SCSG10Command.getInstance());
    table.put(SCSG1BCommand.CANONICAL_FORM, SCSG1BCommand.getInstance());
    table.put(TBCCommand.CANONICAL_FORM, TBCCommand.getInstance());
  }

  /**
   * C0 characters 0x00 to 0x1F plus DEL; for example ESC (0x1B) counts, while space (0x20) and
   * 0x80 do not.
   */
  public boolean isControlChar(char character) {
    return character < 0x20 || character == 0x7F;
  }

  /**
   * Hashtable.get throws NullPointerException on a null form; any other unknown form falls back to
   * the shared NullCommand.
   */
  public ControlCommand getCommand(String canonicalForm) {
    ControlCommand command = (ControlCommand) table.get(canonicalForm);
    return command == null ? NullCommand.getInstance() : command;
  }
}

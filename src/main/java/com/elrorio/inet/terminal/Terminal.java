package com.elrorio.inet.terminal;

import com.elrorio.inet.telnet.DoOptionEvent;
import com.elrorio.inet.telnet.DoSubOptionEvent;
import com.elrorio.inet.telnet.DontOptionEvent;
import com.elrorio.inet.telnet.Telnet;
import com.elrorio.inet.telnet.TelnetConnectedEvent;
import com.elrorio.inet.telnet.TelnetDataReceivedEvent;
import com.elrorio.inet.telnet.TelnetDisconnectedEvent;
import com.elrorio.inet.telnet.TelnetException;
import com.elrorio.inet.telnet.TelnetListener;
import com.elrorio.inet.telnet.TelnetOption;
import com.elrorio.inet.telnet.WillOptionEvent;
import com.elrorio.inet.telnet.WontOptionEvent;
import com.elrorio.inet.terminal.events.CellEvent;
import com.elrorio.inet.terminal.events.CommandEvent;
import com.elrorio.inet.terminal.events.ExceptionEvent;
import com.elrorio.inet.terminal.events.TerminalEvent;

import java.io.IOException;
import java.util.Observable;

public class Terminal extends Observable implements TelnetListener {
  private static final String[] strings;
  static {
    String[] decoded = new String[9];
    DEFAULT_NAME = decode("");
    decoded[0] = decode("");
    decoded[1] = decode("");
    decoded[2] = decode("");
    decoded[3] = decode("");
    decoded[4] = decode("");
    decoded[5] = decode("");
    decoded[6] = decode("");
    decoded[7] = decode("");
    decoded[8] = decode("");
    strings = decoded;
  }

  // Removes the XOR mask from an encoded string.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      chars[i] ^=
        ((i % 5) == 0 ? 10 :
        ((i % 5) == 1 ? 62 :
        ((i % 5) == 2 ? 98 :
        ((i % 5) == 3 ? 67 : 8))));
    }
    return new String(chars).intern();
  }

  private Telnet telnet;
  private Screen screen;
  private CommandSet commandSet = VT100Set.getInstance();
  private CellAttributes cellAttributes = CellAttributes.getInstance();
  private final ControlSequence controlSequence = new ControlSequence();
  private String name;
  private CharacterSet g0Set = USAscii.getInstance();
  private CharacterSet g1Set = SpecialGraphic.getInstance();
  private CharacterSet charSet = g0Set;
  private boolean autoWrapMode = false;
  private boolean lnmMode = true;
  private Exception exception = null;
  public static final String DEFAULT_NAME;
  public static int state;

  public Terminal(
    String name, String host,
     int port, int rows, int cols,
      int scrollback) {
    if (state 
          == 0) {
      if (name == null) {
      throw new NullPointerException(strings[1]);
      
      }
     this.name = name;

    telnet = new Telnet(host, port);
    telnet.addTelnetListener(this);
    screen = new Screen(rows, cols, scrollback);
    }
  }

  public Terminal(String host,
   int port,
 int scrollback) {
    this(DEFAULT_NAME, host, port, 24, 80, scrollback);
  }

  public Terminal(String host, int port,
 int rows,
  int cols) {
    this(DEFAULT_NAME, host, port, rows, cols, 500);
  }

  public Terminal(String host, int port) {
    this(host, port, 500);
  }

  public void connect() throws TelnetException {
    telnet.connect();
  }

  public void disconnect() {
    telnet.disconnect();
  }

  public Screen getScreen() {
    return screen;
  }

  public Screen getScreenCopy(){
  return new Screen(screen);
  }

  public Exception getException() {
    return exception;
  }

  public CharacterSet getG0() {
    return g0Set;
  }

  public void setG0(CharacterSet charset) {
    if (charset == null) {
  throw new NullPointerException(strings[8]);
    }
    g0Set = charset;
  }

  public CharacterSet getG1() {
    return g1Set;
  }

  public void setG1(CharacterSet charset) {
    if (charset == null) {
  throw new NullPointerException(strings[2]);
    }
    g1Set = charset;
  }

  public CharacterSet getCharSet() {
    return charSet;
  }

  public void setCharSet(CharacterSet charSet) {
    if (charSet == null) {
  throw new NullPointerException(strings[7]);
    }
    this.charSet = charSet;
  }

  public boolean isAutoWrapMode() {
    return autoWrapMode;
  }

  public void setAutoWrapMode(boolean autoWrapMode) {
    this.autoWrapMode = autoWrapMode;
  }

  public boolean isLNMMode() {
    return lnmMode;
  }

  public void setLNMMode(boolean lnmMode) {
    this.lnmMode = lnmMode;
  }

  public CommandSet getCommandSet() {
    return commandSet;
  }

  public void setCommandSet(CommandSet commandSet) {
    if (commandSet == null) {
  throw new NullPointerException(strings[0]);
    }
    this.commandSet = commandSet;
  }

  public void send(String command) {
    if (command == null) {
  throw new NullPointerException(strings[6]);
    }
    try {
      telnet.getOutputStream().write(command.getBytes());
    } catch (Exception e) {
      exception = e;
      fireEvent(new ExceptionEvent(e));
    }
  }

  public void send(char command) {
    try {
      telnet.getOutputStream().write(command);
    } catch (Exception e) {
      exception = e;
      fireEvent(new ExceptionEvent(e));
    }
  }

  public void newSequence() {
    controlSequence.startNew();
  }

  public void breakSequence() {
    controlSequence.reset();
  }

  public CellAttributes getCellAttributes() {
    return cellAttributes;
  }

  public void setCellAttributes(CellAttributes cellAttributes) {
    if (cellAttributes == null) {
  throw new NullPointerException(strings[5]);
    }
    this.cellAttributes = cellAttributes;
  }

  public void connected(TelnetConnectedEvent event) {
  }

  public void disconnected(TelnetDisconnectedEvent event) {
  }

  public void doOption(DoOptionEvent event) {
    TelnetOption option = event.getOption();
    int state = Terminal.state;
    if (state == 0) {
      switch (option.getOptionCode()) {
      case 1: // echo
  sendWillOrWont(option, true);
      break;
      case 24: // terminal type
  sendWillOrWont(option, true);
      break;
      case 31: // window size
  sendWillOrWont(option, true);
  sendWindowSize();
      break;
      default:
  telnet.sendWontOption(option);
		break;
      }
    }
  }


  public void dontOption(DontOptionEvent event) {

    TelnetOption option = event.getOption();
    int state = Terminal.state;
    if (state == 0) {
      switch (option.getOptionCode()) {
      case 1: // echo
  sendWillOrWont(option, false);
      break;
	default:
  telnet.sendWontOption(option);
	break;
      }
    }
  }

  public void willOption(WillOptionEvent event) {
    TelnetOption option = event.getOption();
    int state = Terminal.state;
    if (
    state
    == 0) {
      switch (option.getOptionCode()) {
      case 1: // echo
  sendDoOrDont(option, 
	  true);
	break;
      case 3: // suppress go-ahead
  sendDoOrDont(option,
	   true);
      break;
      default:
  telnet.sendDontOption(option);
	break;
      }
    }
  }

  public void wontOption(WontOptionEvent event) {
    TelnetOption option = event.getOption();
    int state = Terminal.state;
    if (state == 0) {
      switch (option.getOptionCode()) {
      case 1: // echo
  sendDoOrDont(option, false);
	break;
      case 3: // suppress go-ahead
  sendDoOrDont(option, false);
	break;
      default:
  telnet.sendDontOption(option);
	break;
      }
    }
  }

  public void doSubOption(DoSubOptionEvent event) {
    TelnetOption option = event.getOption();
    int state = Terminal.state;
    if (state == 0) {
      switch (option.getOptionCode()) {
      case 24: // terminal type
  sendTerminalType();
	break;
      case 31: // window size
  sendWindowSize();
	return;
      default:
        return;
      }
    }
  }

  public void dataReceived(TelnetDataReceivedEvent event) {
    if (state == 0) {
    if (event == null) {
      throw new NullPointerException(strings[3]);
    }
}
    String data = event.getData();
    if (state == 0) {
    if (data == null) {
      throw new NullPointerException(strings[4]);
    }
}
    for (int i = 0; i < data.length() ; ++i) {
      processChar(data.charAt(i));
    if (state != 0)break;
    }
  }

  private void processChar(char character) {
      boolean condition = commandSet.isControlChar(character);
      int state = Terminal.state;
    if (state
      == 0) {
      if (condition) {
  dispatchCommand(charToString(character),  null);
	if (state == 0) return;
      }
 condition = this.controlSequence.inProgress();
    }
    if (condition) {
 appendSequenceChar(character);
      if (state == 0) return;
    }
    this.printChar(character);
  }

  private void appendSequenceChar(char character) {
    controlSequence.append(character);
    int state = Terminal.state
       ;
if(state == 0) {
    if(!controlSequence.isComplete()) return;}
    dispatchCommand(controlSequence.getCanonicalForm(),
	controlSequence.getParameters());
  }

  private void dispatchCommand(String commandString, int[] args) {
     executeCommand(commandString, 
	 commandString, args);
  }

  private void executeCommand(String canonicalForm, String command
     , int[] args) {
    setChanged();
    notifyObservers(new CommandEvent(canonicalForm, command));
    commandSet.getCommand(canonicalForm).execute(args, this);
  }

  private String charToString(char character) {
    return String.valueOf(character);
  }

  private void printChar(char printableChar) {
    Screen.Cursor cursor = screen.getCursor();
    int state = Terminal.state;
    if(state == 0) {
      if ((cursor.column() == (screen.getMaxCol() - 1))
	   &&
   this.autoWrapMode){

  cursor.scrollUp();
  cursor.moveHome();
    }}
    Cell cell = cursor.getCell();
    cell.setValue(charSet.encode(printableChar));
    cell.setAttributes(cellAttributes);
    int row = cursor.row();
    int column = cursor.column();
    cursor.moveRight(1);
    fireEvent(new CellEvent(row, column));
  }
  private void fireEvent(TerminalEvent event) {
    this.setChanged();
    this.notifyObservers(event);
  }

  private void sendDoOrDont(TelnetOption option, boolean doOrDont) {
    if (doOrDont) {
      telnet.sendDoOption(option);
if(state == 0)      return;
    }
    telnet.sendDontOption(option);
  }

  private void sendWillOrWont(TelnetOption option, boolean willOrWont) {

    if (willOrWont){
      telnet.sendWillOption(option);
      if(state == 0) return;
    }
    telnet.sendWontOption(option);

  }

  private void sendTerminalType() {
    try {
      // SB TERMINAL-TYPE IS <name> SE
      telnet.sendCommand(250, 24);
      telnet.getOutputStream().write((int)'\u0000');
      telnet.getOutputStream().write(name.getBytes());
      telnet.sendCommand(240);
    } catch (IOException e) {
      exception = e;
      fireEvent(new ExceptionEvent(e));
    }
  }

  private void sendWindowSize() {
    try {
      // SB NAWS <cols> <rows> SE
      telnet.sendCommand(250, 31);
      telnet.getOutputStream().write(toBigEndianBytes(screen.getMaxCol()));
      telnet.getOutputStream().write(toBigEndianBytes(screen.getMaxRow()));
      telnet.sendCommand(240);
    } catch (IOException e) {
      exception = e;
      fireEvent(new ExceptionEvent(e));
    }
  }

  private byte[] toBigEndianBytes(int value) {

    byte[] bytes = new byte[2];
    bytes[0] = (byte)(value >> 8);
    bytes[1] = (byte)(value);
    return bytes;
  }

}

/*
 * Parses raw MIME bytes into headers, a body and nested parts, and writes them back out as bytes.
 * The byte-array constructor splits headers from body, then parseHeaders fills the header list and
 * name index, and parseMultipart cuts the body at the boundary and parses each piece recursively
 * as a child message. getMessage returns the original bytes while neither this message nor any
 * nested part is marked changed; otherwise it rebuilds the text from headers, the body and each
 * part's own getMessage. The setters and header methods set the shared changed flag, which forces
 * that rebuild.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.Uuencode;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;
import com.elrorio.util.LicenseChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements MIME message semantics.
 */
public
class MimeMessage implements Serializable {

  /**
   * Body supplied by a caller, held unencoded; getMessage runs it through the transfer-encoding
   * codec when writing, and it takes precedence over messageBody there.
   */
  protected byte[] definedBody            = null;
  /**
   * Body text as parsed, still in its transfer encoding; getBodyData decodes it on demand.
   */
  protected byte[] messageBody            = null;
  /**
   * Original input bytes, returned unchanged by getMessage until something is changed.
   */
  protected byte[] message                = null;
  protected String contentType            = null;
  protected String characterEncoding      = null;
  protected Vector headers                = new Vector();
  protected Vector parts                  = new Vector();
  /**
   * Maps each lowercased header name to the most recently added or replaced header of that name,
   * while headers keeps every header in order, duplicates included.
   */
  protected Hashtable headerIndex         = new Hashtable();
  /**
   * Set by every mutator; the parsing constructor clears it at the end so a freshly parsed message
   * reuses its input bytes.
   */
  protected boolean changed               = false;
  private File bodyFile                   = null;
  public static int mode = 0;
  /**
   * Filled once by the static initializer at the end of the class.
   */
  private static final String[] strings;

  /**
   * Throws a RuntimeException carrying the checker's messages when the license check fails;
   * otherwise starts with empty header and part lists.
   */
  public MimeMessage() {
    LicenseChecker lic = new LicenseChecker();
    if (lic.isLicenseValid())
      {
        headers = new Vector();
        parts = new Vector();
      }
    else
      throw new RuntimeException (lic.getMessages());

  }

  /**
   * Exceptions raised while splitting or parsing are caught here, so a malformed input yields a
   * partly filled message rather than an error.
   */
  public MimeMessage(byte[] _message) throws MimeException {
    this.message = _message;
    try {
      ByteBuffer _msg = new ByteBuffer(message);
      ByteBuffer _headers = new ByteBuffer();
      ByteBuffer _body    = new ByteBuffer();
      // When the separator in strings[17] is found, everything before it is the header block and
      // the body starts four bytes past the match.
      int region = _msg.indexOf(strings[17].getBytes());
      if (region != -1) {
        _headers.append(_msg.getBuffer(0, region));
        _body.append(_msg.getBuffer(region + 4));
      }
      else {
        // Without that separator the input is walked line by line, split on strings[1].
        ByteBufferTokenizer _lines = new ByteBufferTokenizer(_msg, strings[1].getBytes(),
                                                             true, false);
        int i = 0;
        boolean _foldingComplete = false;
        while (_lines.hasMoreElements()) {
          ByteBuffer _line = (ByteBuffer) _lines.nextElement();
          // Until the first line that is neither indented nor contains a colon, lines count as
          // headers; from that line on, every line goes to the body, even ones containing a colon.
          if (_foldingComplete==false &&
              (_line.indexOf((byte)0x20) == 0 ||
               _line.indexOf((byte)0x09) == 0)) {
            _headers.append(_line);
            _headers.append(strings[1].getBytes());
          }
          else if (_foldingComplete==false && _line.indexOf((byte)':') != -1) {
            _headers.append(_line);
            _headers.append(strings[1].getBytes());
          }
          else {
            _foldingComplete = true;
            _body.append(_line);
            _body.append(strings[1].getBytes());
          }
          i++;
        }
      }
      // Headers must be parsed first because parseMultipart reads the content type header to find
      // the boundary.
      parseHeaders(_headers);
      parseMultipart(_body);
    } catch (Exception e) {
    } finally {
      // Runs after parseMultipart's addPart calls, which set changed, so the parsed message still
      // returns its input from getMessage.
      changed = false;
    }
  }

  public byte[] getMessage() throws MimeException {
    // Reuses the original bytes only if neither this message nor any part below it, at any depth,
    // has been marked changed.
    if (this.message != null && this.changed==false && !partChanged()) {
      return this.message;
    }
    try {

      ByteBuffer _output    = new ByteBuffer();

      // Each header is written through its toString and followed by the strings[1] separator,
      // converted with the strings[2] encoding.
      for (int h = 0; h < this.headers.size(); h++) {
        _output.append(((MimeHeader)this.headers.elementAt(h)).toString(),
                                                           strings[2]);
        _output.append(strings[1], strings[2]);
      }
      if (this.definedBody != null && this.definedBody.length > 0) {
        _output.append(strings[1], strings[2]);

        // The codec is picked from the transfer-encoding header value; when the factory returns
        // null the body bytes are copied as they are.
        Codec _mimeCodec = CodecFactory.getCodec(getContentTransferEncoding());
        if (_mimeCodec == null) {
          _output.append(this.definedBody);
        }
        else {
          char[] ret = _mimeCodec.encode(this.definedBody);
          if (_mimeCodec instanceof Uuencode) {
            // uuencoded data is broken into lines of 64 characters
            for (int m = 0; m < ret.length; m++) {
              if (m % 64 == 0 && m > 0)
                _output.append('\n');
              _output.append(ret[m]);
            }
          }
          else {
            _output.append(new String(ret), strings[2]);
          }
        }
        if (this.parts.size() > 0)
          _output.append(strings[1], strings[2]);
        for (int h = 0; h < this.parts.size(); h++) {
          // Since definedBody is non-null inside this branch, the condition always holds and every
          // part, the first included, gets a leading separator.
          if (h != 0 || this.definedBody != null) {
            _output.append(strings[1], strings[2]);
          }
          // Each part is introduced by a line made of strings[0], the boundary and strings[1],
          // then the part's own serialized bytes.
          _output.append(strings[0], strings[2]);
          _output.append(getBoundary(), strings[2]);
          _output.append(strings[1], strings[2]);
          _output.append(((MimeMessage)this.parts.elementAt(h)).getMessage());
        }
        // The closing delimiter repeats strings[0] after the boundary, the same shape
        // parseMultipart searches for to find where the parts end.
        if (parts.size()>0) {
          _output.append(strings[1], strings[2]);
          _output.append(strings[0], strings[2]);
          _output.append(getBoundary(), strings[2]);
          _output.append(strings[0], strings[2]);
          _output.append(strings[1], strings[2]);
        }
      }
      else {
        // No body was set by a caller, so the parsed messageBody is written back unchanged,
        // without passing through a codec.
        _output.append(strings[1], strings[2]);
        byte[] tmpBody = this.messageBody;
        if (tmpBody != null && tmpBody.length > 0) {
          _output.append(this.messageBody);
          if (this.parts.size() > 0)
            _output.append(strings[1], strings[2]);
        }
        for (int h = 0; h < this.parts.size(); ++h) {
          if (h !=0) {
            _output.append(strings[1], strings[2]);
          }
          _output.append(strings[0], strings[2]);
          _output.append(this.getBoundary(), strings[2]);
          _output.append(strings[1], strings[2]);
          _output.append(((MimeMessage)this.parts.elementAt(h)).getMessage());
        }
        if (parts.size()>0) {
          _output.append(strings[1], strings[2]);
          _output.append(strings[0], strings[2]);
          _output.append(this.getBoundary(), strings[2]);
          _output.append(strings[0], strings[2]);
          _output.append(strings[1], strings[2]);
        }
      }

      return _output.toByteArray();
    }
    catch (UnsupportedEncodingException _e) {
      throw new MimeException(strings[3], _e);
    }
  }

  // whether a part, or a part of one, has changed since it was parsed
  private boolean partChanged() {
    for (int p = 0; p < this.parts.size(); p++) {
      MimeMessage part = (MimeMessage)this.parts.elementAt(p);
      if (part.changed || part.partChanged())
        return true;
    }
    return false;
  }

  /**
   * Falls back to storing the whole body as messageBody when there is no content type header, its
   * value does not start with strings[12], or it has no boundary attribute.
   */
  private void parseMultipart(ByteBuffer body) throws UnsupportedEncodingException, MimeException {
    MimeHeader _contentType = this.getHeader(strings[4]);
    if (_contentType == null) {
      this.messageBody = body.toByteArray();
      return;
    }
    if (!_contentType.getValue().toLowerCase().startsWith(strings[12])) {
      this.messageBody = body.toByteArray();
      return;
    }
    MimeHeaderAttr _boundary = _contentType.getAttribute(strings[7]);
    if (_boundary == null) {
      this.messageBody = body.toByteArray();
      return;
    }
    // Double quotes are stripped from the boundary attribute, so a value written as "abc" and one
    // written as abc split the body the same way.
    String boundary = MimeMessage.strings[13] +
                      removeChar(_boundary.value.trim(), '\"') + strings[1];
    // Looks for the closing delimiter, first with the strings[13] prefix and then with strings[0];
    // text from there onward is dropped before splitting.
    int _bodyStart = body.indexOf(MimeMessage.strings[13] +
                                  removeChar(_boundary.value.trim(), '\"') + strings[0], strings[2]);
    if (_bodyStart == -1) {
      _bodyStart = body.indexOf(strings[0] +
                                removeChar(_boundary.value.trim(), '\"') + strings[0], strings[2]);
    }
    ByteBuffer tmp;
    if (_bodyStart == -1) {

      tmp = body.getBuffer(0);
    }
    else {
      tmp = body.getBuffer(0, _bodyStart);
    }

    // When the kept text begins with strings[0], strings[1] is prepended so that a delimiter at
    // the very start can match the boundary pattern built above.
    if (tmp.startsWith(strings[0], strings[2])) {
      ByteBuffer rtmp = new ByteBuffer();
      rtmp.append(strings[1], strings[2]);
      rtmp.append(tmp);
      tmp = rtmp;
    }
    ByteBufferTokenizer _mposms = new ByteBufferTokenizer(tmp, boundary.getBytes(strings[2]),
                                                          true, false);

    // the text before the first boundary is the body itself
    if (_mposms.hasMoreElements()) {
      this.messageBody = _mposms.nextBuffer().toByteArray();
    }

    // Each remaining piece is parsed by the byte-array constructor and added through addPart, so
    // nested multiparts are split recursively.
    while (_mposms.hasMoreElements()) {
      addPart(new MimeMessage(_mposms.nextBuffer().toByteArray()));
    }
  }

  /**
   * Splits the header block on CR LF and joins folded continuation lines onto the header they
   * belong to before handing each one to MimeHeader.parse.
   */
  private void parseHeaders(ByteBuffer body) throws UnsupportedEncodingException, MimeException {

    byte[] sep                      = new byte[2];
    sep[0]                          = 0x0d;
    sep[1]                          = 0x0a;

    ByteBufferTokenizer _lines      = new ByteBufferTokenizer(body, sep, true);

    ByteBuffer _line                = _lines.nextBuffer();
    ByteBuffer _header              = new ByteBuffer();

    // A single-line block is parsed as one header and added only if MimeHeader reports it valid;
    // the loop below then returns at once.
    boolean moreHdrs                = _lines.hasMoreElements();
    if (!moreHdrs) {
      MimeHeader _single            = new MimeHeader();
      _single.parse(body);
      if (_single.isValid()) {
        addHeader(_single);
      }
    }
    // For lines A and B: A is buffered, B is read and is not indented, so A is parsed; no lines
    // remain, so B is parsed as the last header and the method returns.
    while (true) {
      moreHdrs                      = _lines.hasMoreElements();
      if (!moreHdrs) {
        return;
      }

      _header.append(_line);

      _line                         = _lines.nextBuffer();

      // set when the input ends inside folded continuation lines
      boolean folding               = false;
      while (true) {
        // A continuation line starting with a space or tab is appended with its first character
        // dropped.
        if (_line.startsWith(" ", strings[2]) ||
            _line.startsWith("\t", strings[2])) {
          _header.append(_line.getBuffer(1));
          if (_lines.hasMoreElements()) {
            _line                   = _lines.nextBuffer();
            continue;
          }
          // Marks that input ran out inside a continuation, so the final-line step below must not
          // parse that line a second time.
          folding                   = true;
        }
        break;
      }
      // Blank collected text is skipped rather than parsed into an empty header.
      if (_header.toString().trim().length()>0) {
        MimeHeader _parsed          = new MimeHeader();
        _parsed.parse(_header);
        addHeader(_parsed);
      }

      _header                       = new ByteBuffer();

      moreHdrs =  _lines.hasMoreElements();

      // The line read last has not been buffered yet, so it is parsed here as the final header;
      // unlike the single-line case, it is added without a validity check.
      if (!moreHdrs && !folding) {
        _header.append(_line);

        MimeHeader _last            = new MimeHeader();
        _last.parse(_header);
        addHeader(_last);
        return;
      }
    }
  }

  /**
   * Removes every occurrence of c, not just leading or trailing ones; a string with none comes
   * back equal to the input.
   */
  protected static String removeChar(String inString, char c) {
    int n = inString.length();
    StringBuffer sb = new StringBuffer(n);
    for(int i = 0; i < n; ++i) {
      char ch = inString.charAt(i);
      if (ch != c)
        sb.append(ch);
    }
    return(sb.toString());
  }

  /**
   * Sets the content type and adds or replaces the matching header.
   */
  public void setContentType(String type) throws MimeException {
    // The field is set under the lock, while the header replacement takes the lock itself inside
    // addReplaceHeader.
    synchronized (this) {
      this.contentType = type;
    }
    addReplaceHeader(new MimeHeader(strings[4], type));
  }

  /***
   * Retrieves the content type
   */
  public String getContentType() {
    return this.contentType;
  }

  /***
   * Gets the value of the content transfer encoding header, or null
   * if there is none.
   */
  public String getContentTransferEncoding() {
    // This value selects the codec that getMessage and getBodyData use.
    MimeHeader _header = this.getHeader(strings[14]);
    if (_header == null)
      return null;
    return _header.getValue();
  }

  /***
   * Stores the file as the body attachment and sets a placeholder body.
   */
  public void setBodyAsFile(File bodyFile) {
    // Only the placeholder bytes from strings[15] become the body that getMessage writes; the file
    // is kept just for getBodyAsFile and is not read here.
    this.changed     = true;
    this.bodyFile    = bodyFile;
    this.definedBody = strings[15].getBytes();
    this.messageBody = null;
  }

  /***
   * Returns message body attachment as java.io.File. This is the file object
   * specified by setBodyAsFile(java.io.File).
   */
  public File getBodyAsFile() {
    return this.bodyFile;
  }

  /***
   * Sets the Mime Message body from a string, using the platform's
   * default character encoding.
   */
  public void setBody(String s) {
    synchronized(this) {
      // Uses the platform default charset; the byte-array overload sets changed and clears any
      // parsed body.
      setBody(s.getBytes());
    }
  }

  /***
   * Sets the Mime Message body from a string encoded with the specified
   * character encoding. When the content type header matches, the
   * encoding is added to it as an attribute.
   */
  public void setBody(String s, String encoding) throws MimeException {
    synchronized(this) {
      this.changed = true;
      try {
        // Clearing messageBody makes getBodyData and getRawBodyData return these bytes instead of
        // the parsed body.
        this.definedBody = s.getBytes(encoding);
        this.messageBody = null;
      }
      catch (UnsupportedEncodingException _e) {
        throw new MimeException(strings[9] + encoding + strings[11], _e);
      }
      //get or create the content type header
      MimeHeader _ct = this.getHeader(strings[4]);
      if (_ct==null) {
        // A missing content type header is created with the strings[10] value and added by
        // addReplaceHeader at the end.
        _ct = new MimeHeader(strings[4], strings[10]);
      }
      //change it as needed:
      if (_ct.getValue().toLowerCase().startsWith(strings[8])) {
        // The strings[6] attribute set here is the one getBody reads to choose its charset, so
        // text stored this way decodes with the same encoding.
        if (encoding == null) {
          _ct.addAttribute(new MimeHeaderAttr(strings[6],
            MimeMessage.strings[2]));
        }
        else {
          _ct.addAttribute(new MimeHeaderAttr(strings[6], encoding));
        }
      }
      addReplaceHeader(_ct);
    }
  }

  /***
   * Sets the message body as a byte array
   */
  public void setBody(byte[] msg) {
    // The bytes are kept by reference; getMessage encodes them with the transfer-encoding codec
    // only when writing.
    synchronized(this) {
      this.changed = true;
      this.definedBody = msg;
      this.messageBody = null;
    }
  }

  /**
   * Reads the whole file into memory in 1024-byte chunks and stores it as the body through
   * setBody(byte[]).
   */
  public void setBody(File f) throws IOException {
    synchronized(this) {
      FileInputStream fis = new FileInputStream(f);
      try {// buffer the data into memory
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len;
        while((len = fis.read(buf)) != -1) {
          baos.write(buf, 0, len);
        }
        setBody(baos.toByteArray());
      }
      catch(IOException e) {
        throw e;
      }
      finally {
        // Closes the stream whether reading succeeded or threw.
        fis.close();
      }
    }
  }

  /***
   * Returns named header value.
   */
  public String getHeaderValue(String name) {
    MimeHeader _header = this.getHeader(name);
    if (_header == null)
      return null;
    return _header.getValue();
  }

  /***
   * Returns named header
   */
  public MimeHeader getHeader(String name) {
    // Tries the lowercased key first, then scans every index key ignoring case; with duplicate
    // names the most recently indexed header is returned.
    MimeHeader _header = (MimeHeader) this.headerIndex.get(name.toLowerCase());
    if (_header == null) {
      Enumeration _e = this.headerIndex.keys();
      while (_e.hasMoreElements()) {
        String _s = (String)_e.nextElement();

        if (_s.equalsIgnoreCase(name)) {
          _header = (MimeHeader) this.headerIndex.get(_s);
          break;
        }
      }
    }

    return _header;
  }

  /***
   * Returns this Mime Message body as a String, decoded with the encoding
   * attribute of the content type header or a default encoding. Returns
   * an empty string if there is no body.
   */
  public String getBody() throws MimeException {
    // Uses the strings[6] attribute of the content type header as the charset, else the default in
    // strings[5].
    String _result    = null;
    String _encoding  = null;
    byte[] _byteBody = null;
    try {
      MimeHeader _contentType = (MimeHeader) getHeader(strings[4]);
      if (_contentType != null) {
        MimeHeaderAttr _charset = _contentType.getAttribute(strings[6]);
        if (_charset != null) {
          _encoding = _charset.getValue();
        }
      }
      if (_encoding == null) {
        _encoding = MimeMessage.strings[5];
      }
      _byteBody = this.getBodyData();
      if (_byteBody != null) {
        _result = new String(_byteBody, _encoding);
      }
    }
    catch (UnsupportedEncodingException _e) {
      // An unknown charset name falls back to the platform default charset.
      _result = new String(_byteBody);
    }
    catch (Exception _e) {}
    // A missing body, or any other exception while reading it, yields an empty string rather than
    // null.
    if (_result == null) {
      _result = "";
    }
    return _result;
  }

  /***
   * Returns the Mime Message body as a byte[] array, decoded with the codec
   * of the transfer encoding header when one applies.
   */
  public byte[] getBodyData() throws MimeException {
    // A parsed body is turned into text with the strings[2] encoding and decoded by the codec
    // named in the transfer-encoding header; without such a codec the parsed bytes are returned as
    // is.
    byte[] _result = null;
    try {
      if (this.messageBody != null) {
        MimeHeader _head = this.getHeader(strings[14]);
        Codec _mimeCodec = null;
        if (_head != null) {
          _mimeCodec = CodecFactory.getCodec(_head.getValue());
        }
        return _mimeCodec != null ? _mimeCodec.decode((new String(
          this.messageBody, strings[2])).toCharArray()) :
          this.messageBody;
      }
      // A caller-set body is returned without decoding, since it is held unencoded; an exception
      // from decoding is printed and null is returned.
      _result = this.definedBody;
    }
    catch (UnsupportedEncodingException _e) {
      _e.printStackTrace();
    }
    catch (Exception _e) {
      _e.printStackTrace();
    }
    return _result;
  }

  /**
   * Returns this raw body data.
   */
  public byte[] getRawBodyData() {
    // Same choice as getBodyData, parsed body first and then the caller-set body, but without any
    // decoding.
    byte[] _result = null;
    if (this.messageBody != null) {
      return (this.messageBody);
    }
    _result = this.definedBody;
    return _result;
  }

  /***
   * Returns Mime Message boundary if one has been defined.
   */
  public String getBoundary() throws MimeException {
    String _result = null;
    MimeHeader _contentType = this.getHeader(strings[4]);
    if (_contentType == null) {
      return _result;
    }
    MimeHeaderAttr _boundary = _contentType.getAttribute(strings[7]);
    if (_boundary == null) {
      return _result;
    }
    // Only surrounding whitespace is trimmed, so a quoted boundary attribute keeps its quotes
    // here.
    _result = _boundary.getValue().trim();
    return _result;
  }

  /***
   * Generates a random id
   */
  private String generateRandomId() {
    // For a random value of 0.5 this returns "500.0"; it is combined with the clock in addPart to
    // make boundaries unlikely to repeat.
    return Double.toString(Math.random() * 1000.0);
  }

  /***
   * Adds the specified message as a part. When no boundary is defined
   * yet, a boundary is generated and added to the content type header.
   */
  public void addPart(MimeMessage msg) throws MimeException {
    // Adds the part even when boundary generation fails, because the element is appended before
    // the content type header is examined.
    synchronized(this) {
      this.changed = true;
      this.parts.addElement(msg);
      if (getBoundary() == null) {
        // The new boundary is strings[18], then the current time in milliseconds, then the random
        // id.
        String _mb = MimeMessage.strings[18] + Long.toString(System.currentTimeMillis()) +
                     "" + this.generateRandomId();
        MimeHeader _existing = this.getHeader(strings[4]);
        MimeHeader _contentType = new MimeHeader(strings[4], strings[19]);
        // An existing content type header that already starts with strings[12] keeps its value and
        // only gains the boundary; otherwise a header with the strings[19] value replaces it.
        if (_existing != null && _existing.getValue().startsWith(strings[12])) {
          _contentType = _existing;
        }
        _contentType.addAttribute(new MimeHeaderAttr(strings[7], _mb));
        addReplaceHeader(_contentType);
        // The contentType field is set to strings[19] even when the existing header value was
        // kept.
        this.contentType = new String(strings[19]);
      }
      // Every addPart, including those made while parsing, removes the transfer-encoding header,
      // so getContentTransferEncoding then returns null for this message.
      removeHeader(strings[14]);
    }
  }

  /***
   * Returns enumeration of attached MimeMessages.
   */
  public Enumeration getParts() {
    // Enumerates the live parts list rather than a copy.
    return this.parts.elements();
  }

  /***
   * erases the attached part at the specified index position
   */
  public void removePart(int index) {
    synchronized(this) {
      this.changed = true;
      // An index outside the list makes the Vector throw, and no part is removed.
      this.parts.removeElementAt(index);
    }
  }

  /***
   * erases all of the attached parts
   */
  public void removeParts() {
    synchronized(this) {
      this.changed = true;
      // Removes parts only; the boundary attribute stays on the content type header.
      this.parts.clear();
    }
  }

  /***
   * Adds specified MimeHeader object to the collection.
   */
  public void addHeader(MimeHeader header) {
    // Appends even when a header of that name exists; the index then points at this newest header.
    synchronized(this) {
      this.changed = true;
      // Only a header whose lowercased name equals strings[16] updates the contentType field.
      if (header.name.toLowerCase().
        equals(strings[16]))
        this.contentType = header.value;
      this.headers.addElement(header);
      this.headerIndex.put(header.getName().toLowerCase(),
        header);
    }
  }

  /***
   * Adds specified MimeHeader object to the collection, replacing a
   * header with the same name.
   */
  public void addReplaceHeader(MimeHeader header) {
    synchronized(this) {
      this.changed = true;
      // The first header with a matching name is replaced in place, keeping its position in the
      // output order.
      int _n = indexOfHeader(header.name);
      if (_n == -1) {
        addHeader(header);
      }
      else {
        this.headers.set(_n, header);
      }
      this.headerIndex.put(header.name.toLowerCase(),
        header);
    }
  }

  /**
   * Wraps the name and value in a new MimeHeader, which may throw MimeException, then replaces as
   * above.
   */
  public void addReplaceHeader(String hdrName,
                               String hdrValue) throws
                               MimeException {
    synchronized(this) {
      this.addReplaceHeader(new MimeHeader(hdrName, hdrValue));
    }
  }

  /**
   * Compares lowercased names and returns the first match, or -1 when none matches.
   */
  private int indexOfHeader(String headerName) {
    int _h = -1;
    for(int i = 0; i < this.headers.size(); i++) {
      if (
        ( (MimeHeader) this.headers.elementAt(i)).
        name.toLowerCase().equals(headerName.
        toLowerCase())) {
        _h = i;
        break;
      }
    }
    return _h;
  }

  /***
   * Adds a header to the collection.<br>
   */
  public void addHeader(String name, String value) throws
    MimeException {
    this.addHeader(new MimeHeader(name, value));
  }

  /**
   * removes specified header from the collection.
   */
  public void removeHeader(String name) {
    // Returns without setting changed when the index has no entry for the name.
    if(!this.headerIndex.containsKey(name.toLowerCase()))
      return;
    this.changed = true;
    this.headerIndex.remove(name.toLowerCase());
    // Matches are gathered first and removed in a second pass, so removing by position never skips
    // a neighbouring duplicate.
    Vector _toRemove = new Vector();
    for (int h = 0; h < this.headers.size(); h++) {
      if (((MimeHeader)this.headers.elementAt(h)).getName().
          equalsIgnoreCase(name)) {
        _toRemove.add(this.headers.elementAt(h));
      }
    }
    for (int h = 0; h<_toRemove.size(); h++) {
      this.headers.remove(_toRemove.elementAt(h));
    }
  }

  /***
   * Returns an enumeration of current headers.<br>
   */
  public Enumeration getHeaders() {
    return this.headers.elements();
  }

  /**
   * Returns enumeration of matching headers.
   */
  public Enumeration getHeaders(String name) {
    // Returns a snapshot of every header with that name, ignoring case, in their stored order.
    Vector _vec = new Vector();
    for (int i = 0; i<this.headers.size(); i++) {
      MimeHeader _hd = (MimeHeader)this.headers.elementAt(i);
      if (_hd.getName().equalsIgnoreCase(name)) {
        _vec.addElement(_hd);
      }
    }
    return _vec.elements();
  }

  /***
   * Returns the attached part at the specified index position
   */
  public MimeMessage getPart(int id) {
    // An index outside the list makes the Vector throw.
    return (MimeMessage) this.parts.elementAt(id);
  }

  static {
    // Runs once at class load, before any constructor can use strings.
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", ""
    };
    String[] decoded = new String[20];
    for (int n = 0; n < encoded.length; n++) {
      char[] sud_z = encoded[n].toCharArray();
      for (int m = 0; m < sud_z.length; m++) {
        int key;
        // Each character is XORed with a key chosen by its position modulo 5, so the key sequence
        // repeats every five characters.
        switch (m % 5) {
          case 0:
            key = 111;
            break;
          case 1:
            key = 38;
            break;
          case 2:
            key = 99;
            break;
          case 3:
            key = 99;
            break;
          default:
            key = 120;
            break;
        }
        sud_z[m] = (char) (sud_z[m] ^ key);
      }
      // Interned, so equal decoded values share one String instance.
      decoded[n] = new String(sud_z).intern();
    }
    strings = decoded;
  }

}

/*
 * Feeds MLSDParser a four-line listing. Blank lines and lines without a "; " separator must be
 * dropped. Each kept entry's name is the text after "; ", inner spaces included, and its toString
 * is the whole raw line.
 */
package com.elrorio.inet.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.junit.jupiter.api.Test;

class MLSDParserTest {

  @Test
  void parsesOneEntryPerLineKeepingNameAndRawLine() throws Exception {
    String listing = "type=file;size=12; notes.txt\n\ntype=dir; with space\nbroken-line-without-name\n";
    Enumeration files = new MLSDParser().parse(new BufferedReader(new StringReader(listing)));
    List<String> names = new ArrayList<>();
    while (files.hasMoreElements()) {
      FtpFile file = (FtpFile) files.nextElement();
      names.add(file.getFilename() + "|" + file);
    }
    assertEquals(List.of("notes.txt|type=file;size=12; notes.txt", "with space|type=dir; with space"), names);
  }
}

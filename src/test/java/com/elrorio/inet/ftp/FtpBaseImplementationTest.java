/*
 * Runs FtpBaseImplementation against an Apache FtpServer that is started for each test on a
 * loopback port picked by the system. The server has one user whose home is a fresh temporary
 * directory. Setup points the client at that port and registers a listener that appends every
 * upload, rename and progress event to a shared list, so each test can check which events fired
 * and in what order. Each test connects by itself, and teardown disconnects the client and stops
 * the server. Results are checked both through the client and directly on disk under the home
 * directory.
 */
package com.elrorio.inet.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives {@link FtpBaseImplementation} (the engine behind {@link Ftp}) against
 * an in-process Apache FtpServer on 127.0.0.1.
 */
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class FtpBaseImplementationTest {

  /**
   * This is the FTP user's home directory, so files written here appear in the server root /, and
   * uploads land here.
   */
  @TempDir
  Path home;

  private FtpServer server;
  private int port;
  private FtpBaseImplementation ftp;
  /**
   * The listener registered in start fills this list and the assertions read it. JUnit makes a new
   * instance for each test, so tests that check event positions start with an empty list.
   */
  private final List<FtpEvent> events = new ArrayList<>();

  @BeforeEach
  void start() throws Exception {
    FtpServerFactory serverFactory = new FtpServerFactory();
    ListenerFactory listenerFactory = new ListenerFactory();
    listenerFactory.setServerAddress("127.0.0.1");
    // Port 0 lets the system pick a free port; the real port is read from the listener once the
    // server has started.
    listenerFactory.setPort(0);
    DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
    data.setPassiveAddress("127.0.0.1");
    // Passive ports 0 likewise lets the server take any free port for each passive data
    // connection.
    data.setPassivePorts("0");
    listenerFactory.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
    serverFactory.addListener("default", listenerFactory.createListener());

    PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
    // The clear-text encryptor makes the stored password match the one the client sends, exactly
    // as written.
    users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
    UserManager userManager = users.createUserManager();
    BaseUser user = new BaseUser();
    user.setName("alice");
    user.setPassword("secret");
    user.setHomeDirectory(home.toString());
    List<Authority> authorities = new ArrayList<>();
    // Without WritePermission the uploads, renames, deletes and makeDir calls in the tests would
    // be refused.
    authorities.add(new WritePermission());
    user.setAuthorities(authorities);
    userManager.save(user);
    serverFactory.setUserManager(userManager);

    server = serverFactory.createServer();
    server.start();
    // The listener was created with port 0, so the bound port is only known after server.start.
    Listener listener = serverFactory.getListeners().get("default");
    port = listener.getPort();

    ftp = new FtpBaseImplementation();
    ftp.setHost("127.0.0.1");
    ftp.setPort(port);
    ftp.setUser("alice");
    ftp.setPassword("secret");
    ftp.setTimeout(10000);
    ftp.addListener(new FtpListener() {
      public void upload(FtpUploadEvent event) {
        events.add(event);
      }

      public void renameFile(FtpRenameFileEvent event) {
        events.add(event);
      }

      public void progress(FtpProgressEvent event) {
        events.add(event);
      }
    });
  }

  @AfterEach
  void stop() {
    // Tests end in different states, such as already disconnected or after a refused login, and
    // teardown calls disconnect in every case.
    ftp.disconnect();
    server.stop();
  }

  /**
   * Produces repeatable test bytes: byte i is the low 8 bits of i*31+7. For example, i=0 gives 7,
   * i=1 gives 38, and i=9 gives 286, which wraps to 30.
   */
  private static byte[] data(int size) {
    byte[] bytes = new byte[size];
    for (int i = 0; i < size; i++) {
      bytes[i] = (byte) (i * 31 + 7);
    }
    return bytes;
  }

  /**
   * Downloads the named file, starting at the given byte offset, into memory and returns the bytes
   * received.
   */
  private byte[] download(String name, long offset) throws FtpException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ftp.download(out, name, offset);
    return out.toByteArray();
  }

  /**
   * Listing entries are raw objects. Returns the FtpFile with the given name, or fails the test
   * and shows the whole listing in the message.
   */
  private FtpFile find(Vector listing, String name) {
    for (Object o : listing) {
      if (((FtpFile) o).getFilename().equals(name)) {
        return (FtpFile) o;
      }
    }
    throw new AssertionError(name + " not listed in " + listing);
  }

  @Test
  void connectLogsInAndWrongPasswordIsRefused() throws Exception {
    ftp.connect();
    assertTrue(ftp.isConnected());
    assertEquals("/", ftp.getDir());
    assertTrue(ftp.noop().startsWith("200"));
    // Logging in again on a connection that is already open must succeed and leave the directory
    // at /.
    ftp.login(); // again, as callers of connect() may do
    assertEquals("/", ftp.getDir());
    ftp.disconnect();
    assertFalse(ftp.isConnected());

    ftp.setPassword("wrong");
    assertThrows(FtpException.class, () -> ftp.connect());
    // After the refused login, the server's 530 reply code can still be read from getResponseCode.
    assertEquals(530, ftp.getResponseCode());
  }

  @Test
  void uploadListDownloadFiresEvents() throws Exception {
    byte[] content = data(20000);
    // With a block size of 4096 and 20000 bytes there are 5 blocks: four full ones and a last one
    // of 3616 bytes. This gives five progress events.
    ftp.setBlockTransferSize(4096);
    ftp.connect();
    // The target path is the local path that the upload event reports; the data itself comes from
    // the stream.
    ftp.setTargetPath("/local/a.bin");
    // The third argument is append and the fourth is the resume offset, as the resume test below
    // shows. upload returns the remote file name.
    assertEquals("a.bin", ftp.upload(new ByteArrayInputStream(content), "a.bin", false, 0, content.length, false));
    ftp.makeDir("sub");

    assertArrayEquals(content, Files.readAllBytes(home.resolve("a.bin")));
    // makeDir fires no event, so the last two of the six events are the final progress event and
    // the upload event.
    FtpUploadEvent upload = (FtpUploadEvent) events.get(events.size() - 1);
    assertEquals("a.bin", upload.getFilename());
    assertEquals(content.length, upload.getSize());
    assertEquals("/", upload.getPath());
    assertEquals("/local/a.bin", upload.getLocalPath());
    FtpProgressEvent progress = (FtpProgressEvent) events.get(events.size() - 2);
    assertEquals(content.length, progress.getBytesTransferred());
    // Direction 0 marks an upload; the download below expects direction 1.
    assertEquals(0, progress.getDirection());
    assertEquals(6, events.size()); // five blocks of progress, then the upload

    Vector listing = ftp.getDirListing("");
    // The root now holds only a.bin and the sub directory.
    assertEquals(2, listing.size());
    FtpFile file = find(listing, "a.bin");
    assertFalse(file.isDirectory());
    assertEquals(content.length, file.getFilesize());
    assertTrue(find(listing, "sub").isDirectory());
    assertEquals(2, ftp.getNameListing("").size());

    // The list is cleared so that its last entry is the download's final progress event.
    events.clear();
    assertArrayEquals(content, download("a.bin", 0));
    FtpProgressEvent last = (FtpProgressEvent) events.get(events.size() - 1);
    assertEquals(1, last.getDirection());
    // For a download, getTotal is the full file size, 20000.
    assertEquals(content.length, last.getTotal());
  }

  @Test
  void resumeUploadAndDownloadAtOffset() throws Exception {
    byte[] content = data(10000);
    // The server already holds the first 4000 bytes, so the upload resumes at offset 4000 while
    // reading the same full-length stream.
    Files.write(home.resolve("r.bin"), java.util.Arrays.copyOf(content, 4000));
    ftp.connect();
    // a caller that peeked at the stream leaves bytes in its buffer, and skip stops at them
    BufferedInputStream peeked = new BufferedInputStream(new ByteArrayInputStream(content), 1024);
    // Reading one byte fills the 1024-byte buffer, and reset moves back to its start. A single
    // skip of 4000 then covers only the 1024 buffered bytes, so the file matches only if upload
    // keeps skipping until it has passed the full offset.
    peeked.mark(1);
    peeked.read();
    peeked.reset();
    ftp.upload(peeked, "r.bin", false, 4000, content.length, false);
    assertArrayEquals(content, Files.readAllBytes(home.resolve("r.bin")));

    // A download from offset 6000 returns only the last 4000 of the 10000 bytes.
    byte[] tail = download("r.bin", 6000);
    assertArrayEquals(java.util.Arrays.copyOfRange(content, 6000, 10000), tail);

    // Append mode adds the two bytes after the existing 10000, so the size becomes 10002.
    ftp.upload(new ByteArrayInputStream(new byte[] {1, 2}), "r.bin", true, 0, 2, false);
    assertEquals(10002, ftp.getFileSize("r.bin"));
  }

  @Test
  void renameDeleteSizeAndTimestamps() throws Exception {
    Files.write(home.resolve("old.txt"), "hello".getBytes(StandardCharsets.US_ASCII));
    ftp.connect();
    assertEquals(5, ftp.getFileSize("old.txt"));

    // The value is a whole number of seconds since the epoch, and the round trip through the
    // server must return it unchanged.
    Date when = new Date(1500000000000L);
    ftp.setFileModificationTime("old.txt", when);
    assertEquals(when, ftp.getFileTimeStamp("old.txt"));

    ftp.renameFile("old.txt", "new.txt");
    // No upload or progress events come before the rename in this test, so the rename event is the
    // first one.
    FtpRenameFileEvent rename = (FtpRenameFileEvent) events.get(0);
    assertEquals("old.txt", rename.getOldName());
    assertEquals("new.txt", rename.getNewName());
    assertTrue(Files.exists(home.resolve("new.txt")));

    ftp.deleteFile("new.txt");
    assertFalse(Files.exists(home.resolve("new.txt")));
    // The file is gone, so deleting it again or asking for its size is refused with FtpException.
    assertThrows(FtpException.class, () -> ftp.deleteFile("new.txt"));
    assertThrows(FtpException.class, () -> ftp.getFileSize("new.txt"));
  }

  @Test
  void directoriesChangeAndDeleteRecursively() throws Exception {
    ftp.connect();
    ftp.makeDir("d");
    // setDir works relative to the current directory, and getDir reports the absolute path /d.
    ftp.setDir("d");
    assertEquals("/d", ftp.getDir());
    ftp.makeDir("e");
    ftp.upload(new ByteArrayInputStream(data(10)), "e/f.bin", false, 0, 10, false);
    ftp.dirUp();
    assertEquals("/", ftp.getDir());
    // d still holds e and e/f.bin, so a non-recursive delete is refused.
    assertThrows(FtpException.class, () -> ftp.deleteDir("d", false));

    // A recursive delete removes d and everything in it, and the current directory stays at /.
    ftp.deleteDir("d", true);
    assertFalse(Files.exists(home.resolve("d")));
    assertEquals("/", ftp.getDir());
    assertThrows(FtpException.class, () -> ftp.setDir("d"));
  }

  @Test
  void streamsEndTheirTransferOnClose() throws Exception {
    byte[] content = data(3000);
    ftp.connect();
    // Closing the stream ends the upload, so the input stream and the NOOP below can run on the
    // same control connection.
    try (OutputStream out = ftp.getOutputStream("s.bin", false, 0)) {
      out.write(content);
    }
    // Reading from offset 1000 yields bytes 1000 to 2999 of the uploaded content.
    try (InputStream in = ftp.getInputStream("s.bin", 1000)) {
      assertArrayEquals(java.util.Arrays.copyOfRange(content, 1000, 3000), in.readAllBytes());
    }
    // A 200 reply here shows that no transfer reply is left waiting on the control connection.
    assertTrue(ftp.noop().startsWith("200"));

    String unique = ftp.uploadUnique(new ByteArrayInputStream(content), "s.bin");
    assertTrue(unique.startsWith("/s.bin."), unique); // the server's name for the new file
    // The returned name is an absolute path, so dropping its leading slash gives the file's name
    // under home.
    assertArrayEquals(content, Files.readAllBytes(home.resolve(unique.substring(1))));
  }

  @Test
  void machineListingFiltersByRegex() throws Exception {
    Files.write(home.resolve("x1.txt"), new byte[3]);
    Files.write(home.resolve("y.txt"), new byte[4]);
    ftp.connect();
    // A machine listing of the current directory returns both files.
    Vector all = ftp.getMachineDirListing("");
    assertEquals(2, all.size());
    // The second argument is a regex on file names; x.* matches only x1.txt, whose size is 3.
    Vector some = ftp.getMachineDirListing("", "x.*");
    assertEquals(1, some.size());
    assertEquals(3, ((FtpFile) some.get(0)).getFilesize());
    assertEquals(4, ftp.getMachineFileListing("y.txt").getFilesize());
  }

  @Test
  void activeModeTransfers() throws Exception {
    byte[] content = data(50000);
    ftp.connect();
    // Active mode is switched on after connecting, so each data connection is opened by the server
    // toward the client.
    ftp.setPassive(false);
    ftp.upload(new ByteArrayInputStream(content), "act.bin", false, 0, content.length, false);
    assertArrayEquals(content, download("act.bin", 0));
    // The fresh home directory holds only act.bin.
    assertEquals(1, ftp.getDirListing("").size());
  }

  @Test
  void commandsNeedAConnectionUnlessConnectBeforeCommand() throws Exception {
    // Without a connection a command is refused, but with connectBeforeCommand the client connects
    // on demand and the same call succeeds.
    assertThrows(FtpException.class, () -> ftp.getDir());
    ftp.setConnectBeforeCommand(true);
    assertEquals("/", ftp.getDir());
    assertTrue(ftp.isConnected());

    // XYZZY is not an FTP command. issueCommandCheck turns the error reply into an exception,
    // while issueCommand returns the reply text, which here has a 5xx code.
    assertThrows(FtpException.class, () -> ftp.issueCommandCheck("XYZZY"));
    assertTrue(ftp.issueCommand("XYZZY").startsWith("5"));
  }

  @Test
  void interruptStopsATransfer() throws Exception {
    ftp.connect();
    // The second listener calls interrupt on every progress event, so with 1024-byte blocks the
    // 100000-byte upload stops long before it ends.
    ftp.setBlockTransferSize(1024);
    ftp.addListener(new FtpListener() {
      public void upload(FtpUploadEvent event) {
      }

      public void renameFile(FtpRenameFileEvent event) {
      }

      public void progress(FtpProgressEvent event) {
        ftp.interrupt();
      }
    });
    assertThrows(FtpException.class,
        () -> ftp.upload(new ByteArrayInputStream(data(100000)), "i.bin", false, 0, 100000, false));
    assertTrue(ftp.interrupted());
    // An interrupted upload fires no upload event, only progress events.
    assertFalse(events.stream().anyMatch(e -> e instanceof FtpUploadEvent));

    // After reset the session must answer commands again, which the NOOP checks.
    ftp.reset();
    assertTrue(ftp.noop().startsWith("200"));
    // Only part of the data reached the server before the interrupt.
    assertTrue(Files.size(home.resolve("i.bin")) < 100000);
  }

  @Test
  void protocolInterpreterSendsAndReadsReplies() throws Exception {
    ftp.connect();
    // The interpreter sends commands over the control connection that ftp already opened, and
    // reads their replies from that same connection.
    FtpProtocolInterpreter pi = new FtpProtocolInterpreter(ftp);
    pi.sendCommand("PWD");
    // PWD answers 257 followed by the quoted current directory.
    assertTrue(pi.receiveReply().startsWith("257 \"/\""));

    Files.write(home.resolve("p.txt"), new byte[5]);
    assertTrue(ftp.getFeatures().size() > 0);
    assertTrue(ftp.isFeatureSupported("MDTM"));
    assertFalse(ftp.isFeatureSupported("NOSUCHFEATURE"));
    assertTrue(ftp.getSystemType().startsWith("UNIX"));
  }

  @Test
  void transfersReachAnEventsListenerAsFtpEvents() throws Exception {
    // Records each call to the second kind of listener, in order, as text.
    List<String> calls = new ArrayList<>();
    ftp.addListener(new com.elrorio.inet.ftp.events.FtpListener() {
      public void fileNotFound(com.elrorio.inet.ftp.events.FtpEvent event) {
        calls.add("notFound");
      }

      public void downloadFinished(com.elrorio.inet.ftp.events.FtpEvent event) {
        calls.add("downloadFinished");
      }

      public void downloadProgress(com.elrorio.inet.ftp.events.FtpEvent event) {
        calls.add("downloadProgress " + event.getRemoteName() + " " + event.getBytesRead() + "/"
            + event.getFilesize());
      }

      public void uploadFinished(com.elrorio.inet.ftp.events.FtpEvent event) {
        calls.add("uploadFinished " + event.getRemoteName() + " " + event.getLocalName() + " "
            + event.getBytesRead());
      }

      // This callback throws, yet the upload still completes and reports uploadFinished. So a
      // failure in a listener is not passed on to the caller.
      public void uploadProgress(com.elrorio.inet.ftp.events.FtpEvent event) throws FtpException {
        // A command issued from inside the callback during the upload works, and getDir returns /.
        calls.add("uploadProgress " + event.getBytesRead() + " in " + ftp.getDir());
        throw new FtpException("listener failure");
      }
    });
    ftp.connect();
    // The event reports only the file name of the target path, local.bin, as the local name.
    ftp.setTargetPath(home.resolve("dir").resolve("local.bin").toString());
    ftp.upload(new ByteArrayInputStream(data(100)), "e.bin", false, 0, 100, false);
    ftp.setTargetPath(null);
    download("e.bin", 0);
    // The 100 bytes travel as one upload progress event, then the upload finishes, then there is
    // one download progress event; no fileNotFound or downloadFinished call is expected.
    assertEquals(List.of("uploadProgress 100 in /", "uploadFinished e.bin local.bin 100", "downloadProgress e.bin 100/100"),
        calls);
  }
}

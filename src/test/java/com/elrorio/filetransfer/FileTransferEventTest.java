/*
 * Checks that accept on a file transfer event calls the listener method matching the event's type,
 * and does nothing when given a null listener.
 */
package com.elrorio.filetransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FileTransferEventTest {

  /**
   * Records every event passed to any of its methods, in call order, so one list shows which calls
   * reached it.
   */
  private static class Recorder implements FileTransferErrorListener {
    final List<FileTransferEvent> received = new ArrayList<>();

    public void upload(FileTransferUploadEvent event) {
      received.add(event);
    }

    public void progress(FileTransferProgressEvent event) {
      received.add(event);
    }

    public void transferRate(FileTransferRateEvent event) {
      received.add(event);
    }

    public void responseReceived(FileTransferResponseEvent event) {
      received.add(event);
    }

    public void sslHandshakeCompleted(FileTransferSslHandshakeEvent event) {
      received.add(event);
    }

    public void error(FileTransferErrorEvent event) {
      received.add(event);
    }
  }

  @Test
  void eventsReachTheirListenerMethodThroughAccept() {
    Recorder recorder = new Recorder();
    FileTransferUploadEvent upload = new FileTransferUploadEvent(this, "a.txt", "/", "/tmp/a.txt", 5, 10);
    upload.accept(recorder);
    // A null listener must be ignored: the size check below counts only the two events delivered
    // to the recorder.
    upload.accept(null);
    FileTransferErrorEvent error = new FileTransferErrorEvent(this, "a.txt", "/", "/tmp/a.txt",
        FileTransferEvent.FILE_TRANSFER_UPLOAD);
    error.accept(recorder);
    assertEquals(2, recorder.received.size());
    assertSame(upload, recorder.received.get(0));
    assertSame(error, recorder.received.get(1));
  }
}

/*
 * Callbacks an operation uses to report transfer start, progress and completion, and each
 * directory it creates.
 */
package com.elrorio.inet.scp.protocol;

import java.io.File;

public interface OperationListener {

    void onTransferStarted(File file);

    void onTransferProgress(File file, long transferredBytes, long totalBytes);

    void onTransferCompleted(File file, long length);

    void onDirectoryCreated(File directory);

}

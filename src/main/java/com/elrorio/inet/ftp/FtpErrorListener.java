package com.elrorio.inet.ftp;

/** An {@link FtpListener} that is also told of failed transfers. */
public interface FtpErrorListener extends FtpListener
{
	/**
	 * Called when a transfer failed.
	 *
	 * @param event FtpErrorEvent
	 */
	void error(FtpErrorEvent event);
}

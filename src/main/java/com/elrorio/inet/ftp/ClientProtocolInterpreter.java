package com.elrorio.inet.ftp;

/** Sends commands to a server and reads its replies. */
public interface ClientProtocolInterpreter
{
	/**
	 * Sends a command to the server.
	 *
	 * @param command the command line
	 * @throws FtpException if the command cannot be sent
	 */
	void sendCommand(String command) throws FtpException;

	/**
	 * Reads the next reply of the server.
	 *
	 * @return the reply
	 * @throws FtpException if the reply cannot be read
	 */
	String receiveReply() throws FtpException;
}

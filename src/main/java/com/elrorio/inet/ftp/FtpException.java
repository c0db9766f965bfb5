package com.elrorio.inet.ftp;

import com.elrorio.util.ExceptionWrapper;

/**
 * Exception thrown by the FTP classes. It may wrap the exception that caused
 * it, which is returned by {@link #getException()}.
 */
public class FtpException extends Exception implements ExceptionWrapper
{
	/* encapsulated exception */
	private Exception exception;

	/**
	 * FtpException constructor
	 *
	 * @param message String
	 */
	public FtpException(String message)
	{
		// With only a message, getException returns null.
		super(message);
	}

	/**
	 * FtpException constructor
	 *
	 * @param message String
	 * @param exception the exception that caused this one
	 */
	public FtpException(String message,Exception exception)
	{
		super(message,exception);
		// Kept alongside the cause passed to super, so getException and getCause return the same
		// exception.
		this.exception = exception;
	}

	/**
	 * FtpException constructor
	 *
	 * @param exception the exception that caused this one
	 */
	public FtpException(Exception exception)
	{
		super(exception);
		this.exception = exception;
	}

	/**
	 * Returns the wrapped exception.
	 *
	 * @return Exception or null
	 */
	public Exception getException()
	{
		return exception;
	}
}

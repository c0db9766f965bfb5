package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

/** Parses the lines of a server's directory listing into {@link FtpFile}s. */
public interface FtpFileParser
{
	/**
	 * Parses a directory listing.
	 *
	 * @param reader the lines of the listing
	 * @return Enumeration of FtpFile
	 * @throws IOException if the listing cannot be read
	 */
	Enumeration parse(BufferedReader reader) throws IOException;

	/**
	 * Returns the date and time of a file parsed by this parser.
	 *
	 * @param file FtpFile
	 * @return Date
	 * @throws ParseException if the date cannot be parsed
	 */
	Date getDateTime(FtpFile file) throws ParseException;

	/**
	 * Returns the date and time of a file parsed by this parser.
	 *
	 * @param file FtpFile
	 * @param timeZone the time zone of the server, or null
	 * @param locale the locale of the listing, or null
	 * @return Date
	 * @throws ParseException if the date cannot be parsed
	 */
	Date getDateTime(FtpFile file,TimeZone timeZone,Locale locale) throws ParseException;
}

package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Parses machine readable (MLSD) listings. Each line is read by
 * {@link MLSEntryAssembler}.
 */
public class MLSDParser implements FtpFileParser
{
	private final MLSEntryAssembler assembler = new MLSEntryAssembler();

	/** {@inheritDoc} */
	public Enumeration parse(BufferedReader reader) throws IOException
	{
		Vector files = new Vector();
		String line;

		while((line = reader.readLine()) != null)
		{
			// Blank lines, such as a trailing empty line, produce no entry.
			if(line.trim().length() == 0)
			{
				continue;
			}
			MLSEntry entry;
			try
			{
				entry = assembler.restoreEntry(line);
			}
			catch(IllegalArgumentException e)
			{
				// Lines the assembler rejects are dropped, so one bad line does not lose the rest
				// of the listing.
				continue;
			}
			// The raw line is kept so that getDateTime can read it again later.
			FtpFile file = new FtpFile(entry.getPathname(),line,this);
			// Without a type fact the entry stays a plain file.
			if(entry.getType() != null)
			{
				file.setDirectory(entry.getType().isDirectory());
			}
			if(entry.getSize() != null)
			{
				file.setFilesize(entry.getSize().toString());
			}
			files.addElement(file);
		}
		return files.elements();
	}

	/**
	 * Returns the modification date of an entry read by this parser, null if
	 * it has none.
	 */
	public Date getDateTime(FtpFile file) throws ParseException
	{
		return getDateTime(file,null,null);
	}

	/**
	 * Returns the modification date of an entry read by this parser, null if
	 * it has none. MLSD dates are in UTC, so the time zone and locale are not
	 * used.
	 */
	public Date getDateTime(FtpFile file,TimeZone timeZone,Locale locale) throws ParseException
	{
		try
		{
			// Parses the raw line again. An FtpFile read by another parser fails here, and the
			// failure surfaces as a ParseException at offset 0.
			return assembler.restoreEntry(file.getRaw()).getLastModificationDate();
		}
		catch(RuntimeException e)
		{
			throw new ParseException(e.getMessage(),0);
		}
	}
}

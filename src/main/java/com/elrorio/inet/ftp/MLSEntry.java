/*
 * Holds one entry of a machine-readable listing: a pathname fixed at construction and a set of
 * optional facts, each left null until a setter fills it. MLSDParser uses entries from
 * MLSEntryAssembler, copying the type and size into an FtpFile and reading the modification date
 * back on demand. Facts without a field of their own go into an ordered name-to-value map. Type
 * values are compared by identity against four shared constants, and Permissions is a plain set of
 * boolean flags.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Preconditions;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/** An entry of a machine readable (MLSD/MLST) listing: a pathname and its facts. */
public class MLSEntry
{
	/**
	 * Has no setter, so the name given to the constructor stays with the entry for its whole life.
	 */
	private final String pathname;
	/**
	 * A null size means the listing gave no size fact; MLSDParser copies the size into its FtpFile
	 * only when this is non-null.
	 */
	private Long size;
	/**
	 * This is the value MLSDParser.getDateTime returns, so an entry without a modification fact
	 * yields a null date there rather than an exception.
	 */
	private Date lastModificationDate;
	private Date creationDate;
	private Type type;
	private String uniqueId;
	private Permissions permissions;
	private String language;
	private String mediaType;
	private String charset;
	/**
	 * LinkedHashMap keeps facts in the order they were first set; setting the same name again
	 * replaces the value but keeps its original position.
	 */
	private final Map additionalFacts = new LinkedHashMap();

	/**
	 * MLSEntry constructor
	 *
	 * @param pathname String
	 */
	public MLSEntry(String pathname)
	{
		Preconditions.checkNotNull(pathname);
		this.pathname = pathname;
	}

	public String getPathname()
	{
		return pathname;
	}

	public Long getSize()
	{
		return size;
	}

	public void setSize(Long size)
	{
		this.size = size;
	}

	public Date getLastModificationDate()
	{
		return lastModificationDate;
	}

	public void setLastModificationDate(Date lastModificationDate)
	{
		this.lastModificationDate = lastModificationDate;
	}

	public Date getCreationDate()
	{
		return creationDate;
	}

	public void setCreationDate(Date creationDate)
	{
		this.creationDate = creationDate;
	}

	public Type getType()
	{
		return type;
	}

	public void setType(Type type)
	{
		this.type = type;
	}

	public String getUniqueId()
	{
		return uniqueId;
	}

	public void setUniqueId(String uniqueId)
	{
		this.uniqueId = uniqueId;
	}

	public Permissions getPermissions()
	{
		return permissions;
	}

	public void setPermissions(Permissions permissions)
	{
		this.permissions = permissions;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public String getMediaType()
	{
		return mediaType;
	}

	public void setMediaType(String mediaType)
	{
		this.mediaType = mediaType;
	}

	public String getCharset()
	{
		return charset;
	}

	public void setCharset(String charset)
	{
		this.charset = charset;
	}

	/**
	 * Returns the facts without a field of their own, by name.
	 *
	 * @return Map of String to String
	 */
	public Map getAdditionalFacts()
	{
		// Returns the live map rather than a copy, so changes a caller makes to it show up in this
		// entry.
		return additionalFacts;
	}

	public void setAdditionalFact(String name,String value)
	{
		additionalFacts.put(name,value);
	}

	/** The type fact of an entry. */
	public static class Type
	{
		/**
		 * The four built-in types use an empty OS name; isDirectory tests identity against these
		 * instances, so a separately built Type("","dir") is not treated as a directory.
		 */
		public static final Type FILE = new Type("","file");
		public static final Type CURRENT_DIRECTORY = new Type("","cdir");
		public static final Type PARENT_DIRECTORY = new Type("","pdir");
		public static final Type DIRECTORY = new Type("","dir");

		private final String osName;
		private final String name;

		/**
		 * Type constructor
		 *
		 * @param osName the operating system of an OS specific type, "" otherwise
		 * @param name the type name
		 */
		public Type(String osName,String name)
		{
			Preconditions.checkNotNull(osName);
			Preconditions.checkNotNull(name);
			this.osName = osName;
			this.name   = name;
		}

		public String getOsName()
		{
			return osName;
		}

		public String getName()
		{
			return name;
		}

		/**
		 * Returns true for the directory types.
		 *
		 * @return boolean
		 */
		public boolean isDirectory()
		{
			// With the identity test, CURRENT_DIRECTORY and PARENT_DIRECTORY count as directories
			// too, so MLSDParser marks "cdir" and "pdir" entries as directories in its FtpFiles.
			return this == DIRECTORY || this == CURRENT_DIRECTORY || this == PARENT_DIRECTORY;
		}
	}

	/** The permissions fact of an entry. */
	public static class Permissions
	{
		/**
		 * Every flag starts false, so a Permissions object with no setter called reports each
		 * operation as not allowed.
		 */
		private boolean fileAppendingAllowed;
		private boolean fileCreationAllowed;
		private boolean deletionAllowed;
		private boolean directoryEnteringAllowed;
		private boolean renamingAllowed;
		private boolean listingAllowed;
		private boolean directoryCreationAllowed;
		private boolean directoryPurgingAllowed;
		private boolean fileReadingAllowed;
		private boolean fileWritingAllowed;

		public boolean isFileAppendingAllowed() { return fileAppendingAllowed; }
		public void setFileAppendingAllowed(boolean allowed) { fileAppendingAllowed = allowed; }
		public boolean isFileCreationAllowed() { return fileCreationAllowed; }
		public void setFileCreationAllowed(boolean allowed) { fileCreationAllowed = allowed; }
		public boolean isDeletionAllowed() { return deletionAllowed; }
		public void setDeletionAllowed(boolean allowed) { deletionAllowed = allowed; }
		public boolean isDirectoryEnteringAllowed() { return directoryEnteringAllowed; }
		public void setDirectoryEnteringAllowed(boolean allowed) { directoryEnteringAllowed = allowed; }
		public boolean isRenamingAllowed() { return renamingAllowed; }
		public void setRenamingAllowed(boolean allowed) { renamingAllowed = allowed; }
		public boolean isListingAllowed() { return listingAllowed; }
		public void setListingAllowed(boolean allowed) { listingAllowed = allowed; }
		public boolean isDirectoryCreationAllowed() { return directoryCreationAllowed; }
		public void setDirectoryCreationAllowed(boolean allowed) { directoryCreationAllowed = allowed; }
		public boolean isDirectoryPurgingAllowed() { return directoryPurgingAllowed; }
		public void setDirectoryPurgingAllowed(boolean allowed) { directoryPurgingAllowed = allowed; }
		public boolean isFileReadingAllowed() { return fileReadingAllowed; }
		public void setFileReadingAllowed(boolean allowed) { fileReadingAllowed = allowed; }
		public boolean isFileWritingAllowed() { return fileWritingAllowed; }
		public void setFileWritingAllowed(boolean allowed) { fileWritingAllowed = allowed; }
	}
}

/*
 * Converts an MLSEntry to a single text line of name=value facts followed by a space and the
 * pathname, and parses such a line back into an MLSEntry. storeEntry writes the known fields in a
 * fixed order, then the entry's additional facts, then the pathname. restoreEntry splits at the
 * first space, splits the facts, and matches each name case-insensitively to a setter; names it
 * does not recognise go into the additional facts. Private helpers handle dates, types and
 * permission letters in both directions. The class keeps no instance state, and each date
 * formatter is built inside the call that uses it, so no formatter is shared between calls.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ftp.MLSEntry.Permissions;
import com.elrorio.inet.ftp.MLSEntry.Type;
import com.elrorio.util.Preconditions;
import com.elrorio.util.ByteDecoder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public final class MLSEntryAssembler
{

    public String storeEntry( MLSEntry entry )
    {
        // Each field is written only when it is non-null, so an entry with no fields set produces
        // just the additional facts, a space and the pathname.
        Preconditions.checkNotNull( entry );

        StringBuffer buffer = new StringBuffer();

        if( entry.getSize() != null )
        {
            appendField( sizeKey, entry.getSize().toString(), buffer );
        }

        if( entry.getLastModificationDate() != null )
        {
            appendField( modifyKey, formatDate( entry.getLastModificationDate() ), buffer );
        }

        if( entry.getCreationDate() != null )
        {
            appendField( createKey, formatDate( entry.getCreationDate() ), buffer );
        }

        if( entry.getType() != null )
        {
            Type type = entry.getType();
            String typeName = type.getName();
            String osPrefix = EMPTY_STRING;

            // getOsName must not return null here, because length() is called on it directly. An
            // empty OS name writes the bare type name; a non-empty one writes it as a prefix, so
            // OS name "OS.unix" and name "slink" give the value "OS.unix=slink".
            String osName = type.getOsName();

            if( osName.length() > 0 )
            {
                osPrefix = type.getOsName() + EQUALS_CHAR;
            }

            // The type value can itself contain '=', which restoreEntry keeps intact because it
            // splits each fact only at its first '='.
            appendField( typeKey, osPrefix + typeName, buffer );
        }

        if( entry.getUniqueId() != null )
        {
            appendField( uniqueIdKey, entry.getUniqueId(), buffer );
        }

        if( entry.getPermissions() != null )
        {
            appendField( permissionsKey, formatPermissions( entry.getPermissions() ), buffer );
        }

        if( entry.getLanguage() != null )
        {
            appendField( languageKey, entry.getLanguage(), buffer );
        }

        if( entry.getMediaType() != null )
        {
            appendField( mediaTypeKey, entry.getMediaType(), buffer );
        }

        if( entry.getCharset() != null )
        {
            appendField( charsetKey, entry.getCharset(), buffer );
        }

        // Additional facts come after the known fields, in the iteration order of the entry's map.
        appendFacts( entry.getAdditionalFacts(), buffer );

        buffer.append( SPACE_CHAR );
        buffer.append( entry.getPathname() );

        return buffer.toString();
    }

    private void appendField( String fieldName, String value, StringBuffer buffer )
    {
        buffer.append( fieldName ).append( EQUALS_CHAR ).append( value ).append( EMPTY_STRING );
    }

    /**
     * The map must be non-null, since keySet() is called on it without a check. Keys and values
     * are cast to String, so entries of other types would fail with a ClassCastException. Null
     * values are skipped, so a name mapped to null is left out of the output.
     */
    private void appendFacts( Map facts, StringBuffer buffer )
    {
        Iterator factsNamesIterator = facts.keySet().iterator();

        while( factsNamesIterator.hasNext() )
        {
            String name = (String)factsNamesIterator.next();
            String value = (String)facts.get( name );

            if( value != null )
            {
                appendField( name, value, buffer );
            }
        }
    }

    public MLSEntry restoreEntry( String entry )
    {
        Preconditions.checkNotNull( entry );

        // Only the first space is used, so a pathname may contain spaces: "x=1 my file.txt" gives
        // facts "x=1" and pathname "my file.txt".
        int spaceIndex = entry.indexOf( SPACE_CHAR );
        // The space must come after at least one character, so a line that starts with a space or
        // has no space at all fails this check.
        Preconditions.checkGreaterThan( spaceIndex, 0L, messages[ 1 ] );

        String facts = entry.substring( 0, spaceIndex );
        String pathname = entry.substring( spaceIndex + 1 );

        MLSEntry result = new MLSEntry( pathname );

        String[] factsArray = ByteDecoder.split( facts, EMPTY_STRING, false );

        for( int f = 0; f < factsArray.length; f++ )
        {
            String fact = factsArray[ f ];

            int equalsIndex = fact.indexOf( EQUALS_CHAR );
            // A fact without '=' fails this check. A value may contain further '=' characters,
            // because only the first one separates the name from the value.
            Preconditions.checkNotLessThan( equalsIndex, 0L, messages[ 0 ] );

            String name = fact.substring( 0, equalsIndex );
            String value = fact.substring( equalsIndex + 1 );

            if( sizeKey.equalsIgnoreCase( name ) )
            {
                // A non-numeric size makes the Long constructor throw NumberFormatException rather
                // than using one of the messages.
                result.setSize( new Long( value ) );
            }
            else if( modifyKey.equalsIgnoreCase( name ) )
            {
                result.setLastModificationDate( parseDate( value ) );
            }
            else if( createKey.equalsIgnoreCase( name ) )
            {
                result.setCreationDate( parseDate( value ) );
            }
            else if( typeKey.equalsIgnoreCase( name ) )
            {
                result.setType( parseType( value ) );
            }
            else if( uniqueIdKey.equalsIgnoreCase( name ) )
            {
                result.setUniqueId( value );
            }
            else if( permissionsKey.equalsIgnoreCase( name ) )
            {
                // The value is lowercased first, so upper-case permission letters are read the
                // same as lower-case ones.
                result.setPermissions( parsePermissions( value.toLowerCase() ) );
            }
            else if( languageKey.equalsIgnoreCase( name ) )
            {
                result.setLanguage( value );
            }
            else if( mediaTypeKey.equalsIgnoreCase( name ) )
            {
                result.setMediaType( value );
            }
            else if( charsetKey.equalsIgnoreCase( name ) )
            {
                result.setCharset( value );
            }
            else
            {
                // Any name that matches none of the known keys, in any letter case, is kept as an
                // additional fact with its original spelling.
                result.setAdditionalFact( name, value );
            }
        }

        return result;
    }

    private String formatDate( Date date )
    {
        // A time with no sub-second part uses the plain pattern, any other uses the millisecond
        // pattern: 1500 ms gives 1500 % 1000 = 500, so the millisecond pattern; 2000 ms gives 0,
        // so the plain one.
        boolean outputInMillis = date.getTime() % 1000L != 0L;

        SimpleDateFormat formatter = new SimpleDateFormat(
                outputInMillis ? timeMillisFormat : timeFormat );

        return formatter.format( date );
    }

    /**
     * The millisecond pattern is tried first and the plain pattern only if it fails. If both fail,
     * the ParseException is replaced by an IllegalArgumentException carrying messages[0], the same
     * message used for a malformed fact.
     */
    private Date parseDate( String ftpDateTime )
    {
        try
        {
            try
            {
                SimpleDateFormat formatter = new SimpleDateFormat( timeMillisFormat );

                return formatter.parse( ftpDateTime );
            }
            catch( ParseException ignore )
            {
                SimpleDateFormat formatter = new SimpleDateFormat( timeFormat );

                return formatter.parse( ftpDateTime );
            }
        }
        catch( ParseException ex )
        {
            throw new IllegalArgumentException( messages[ 0 ] );
        }
    }

    /**
     * The four predefined types are matched by name, ignoring case, and returned as the shared
     * constants. Anything else must have the form os=name and becomes a new Type; a value with no
     * '=' fails the check below.
     */
    private Type parseType( String ftpType )
    {
        if( Type.FILE.getName().equalsIgnoreCase( ftpType ) )
        {
            return Type.FILE;
        }
        else if( Type.CURRENT_DIRECTORY.getName().equalsIgnoreCase( ftpType ) )
        {
            return Type.CURRENT_DIRECTORY;
        }
        else if( Type.PARENT_DIRECTORY.getName().equalsIgnoreCase( ftpType ) )
        {
            return Type.PARENT_DIRECTORY;
        }
        else if( Type.DIRECTORY.getName().equalsIgnoreCase( ftpType ) )
        {
            return Type.DIRECTORY;
        }
        else
        {
            int equalsIndex = ftpType.indexOf( EQUALS_CHAR );
            Preconditions.checkNotLessThan( equalsIndex, 0L, messages[ 0 ] );

            String osName = ftpType.substring( 0, equalsIndex );
            return new Type( osName, ftpType.substring( equalsIndex + 1 ) );

        }
    }

    /**
     * Letters are always written in this fixed order, one per allowed permission, so a Permissions
     * object with nothing allowed yields an empty string.
     */
    private String formatPermissions( Permissions permissions )
    {
        StringBuffer buffer = new StringBuffer();

        if( permissions.isFileAppendingAllowed() )
        {
            buffer.append( appendFlag );
        }

        if( permissions.isFileCreationAllowed() )
        {
            buffer.append( createFlag );
        }

        if( permissions.isDeletionAllowed() )
        {
            buffer.append( deleteFlag );
        }

        if( permissions.isDirectoryEnteringAllowed() )
        {
            buffer.append( enterFlag );
        }

        if( permissions.isRenamingAllowed() )
        {
            buffer.append( renameFlag );
        }

        if( permissions.isListingAllowed() )
        {
            buffer.append( listFlag );
        }

        if( permissions.isDirectoryCreationAllowed() )
        {
            buffer.append( mkdirFlag );
        }

        if( permissions.isDirectoryPurgingAllowed() )
        {
            buffer.append( purgeFlag );
        }

        if( permissions.isFileReadingAllowed() )
        {
            buffer.append( readFlag );
        }

        if( permissions.isFileWritingAllowed() )
        {
            buffer.append( writeFlag );
        }

        return buffer.toString();
    }

    /**
     * Letters may come in any order. Repeated letters only set the same flag again, and letters
     * that match no flag are ignored. Every flag starts in the state of a new Permissions object
     * and is only ever switched on here.
     */
    private Permissions parsePermissions( String ftpPermissions )
    {
        Permissions result = new Permissions();

        int permissionsCount = ftpPermissions.length();

        for( int p = 0; p < permissionsCount; p++ )
        {
            char permission = ftpPermissions.charAt( p );

            if( appendFlag == permission )
            {
                result.setFileAppendingAllowed( true );
            }
            else if( createFlag == permission )
            {
                result.setFileCreationAllowed( true );
            }
            else if( deleteFlag == permission )
            {
                result.setDeletionAllowed( true );
            }
            else if( enterFlag == permission )
            {
                result.setDirectoryEnteringAllowed( true );
            }
            else if( renameFlag == permission )
            {
                result.setRenamingAllowed( true );
            }
            else if( listFlag == permission )
            {
                result.setListingAllowed( true );
            }
            else if( mkdirFlag == permission )
            {
                result.setDirectoryCreationAllowed( true );
            }
            else if( purgeFlag == permission )
            {
                result.setDirectoryPurgingAllowed( true );
            }
            else if( readFlag == permission )
            {
                result.setFileReadingAllowed( true );
            }
            else if( writeFlag == permission )
            {
                result.setFileWritingAllowed( true );
            }
        }

        return result;
    }

    // Removes the XOR masking from a stored string constant
    private static String decode( String masked )
    {
        // Each character is XORed with one of five mask values chosen by its index modulo 5, so
        // the pattern repeats every five characters.
        char[] chars = masked.toCharArray();

        for( int index = 0; index < chars.length; index++ )
        {
            int mask;

            switch( index % 5 )
            {
                case 0:
                    mask = 104;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 3;
                    break;
                case 3:
                    mask = 6;
                    break;
                default:
                    mask = 119;
                    break;
            }

            chars[ index ] = (char)( chars[ index ] ^ mask );
        }

        // Interning makes equal decoded constants share one String instance.
        return new String( chars ).intern();
    }

    /**
     * Fact names used when writing entries; on reading they are compared ignoring case.
     */
    private static final String sizeKey = decode( "" );
    private static final String modifyKey = decode( "" );
    private static final String createKey = decode( "" );
    private static final String typeKey = decode( "" );
    private static final String uniqueIdKey = decode( "" );
    private static final String permissionsKey = decode( "" );
    private static final String languageKey = decode( "" );
    private static final String mediaTypeKey = decode( "" );
    private static final String charsetKey = decode( "" );

    /**
     * Single-letter permission flags shared by formatPermissions and parsePermissions, so writing
     * and reading use the same letters.
     */
    private static final char appendFlag = 'a';
    private static final char createFlag = 'c';
    private static final char deleteFlag = 'd';
    private static final char enterFlag = 'e';
    private static final char renameFlag = 'f';
    private static final char listFlag = 'l';
    private static final char mkdirFlag = 'm';
    private static final char purgeFlag = 'p';
    private static final char readFlag = 'r';
    private static final char writeFlag = 'w';

    private static final char SPACE_CHAR = ' ';
    private static final char EQUALS_CHAR = '=';

    private static final String EMPTY_STRING = "";

    /**
     * Date patterns for SimpleDateFormat: formatDate picks one by whether the time has a
     * sub-second part, and parseDate tries the millisecond one first.
     */
    private static final String timeFormat = decode( "" );
    private static final String timeMillisFormat = decode( "" );

    /**
     * messages[0] is used for a fact without '=', a malformed type and an unreadable date;
     * messages[1] is used when the line has no usable space.
     */
    private static final String[] messages = {
        decode( "" ),
        decode( "" ),
    };
}

/*
 * Represents one name/value attribute of a MIME header. It is built either by parsing raw bytes at
 * the first '=' or from a name and value that are RFC 2047 encoded in a given charset. Getters
 * decode the stored value on demand through RFC2047Encoder, and toString joins name and value back
 * together. Message texts and the default charset come from a static string table that is filled
 * once when the class loads.
 */
package com.elrorio.inet.mime;

import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class MimeHeaderAttr implements Serializable
{
	protected String name;

	protected String value;

	/**
	 * Characters whose presence makes needsQuoting report true; each character of the value is
	 * compared against every entry.
	 */
	private static final char[] delimiters = "".toCharArray();

	public MimeHeaderAttr()
	{
		name = "";
		value = "";
	}

	public MimeHeaderAttr(String value) throws MimeException
	{
		this();

		// getBytes uses the platform default charset, so how non-ASCII input turns into bytes
		// depends on the JVM setting.
		parse(value.getBytes());
	}

	public MimeHeaderAttr(byte[] data) throws MimeException
	{
		this();

		parse(data);
	}

	public MimeHeaderAttr(String name, String value) throws MimeException
	{
		// Delegates with strings[1] as the charset, so the default charset comes from the string
		// table.
		this(name, value, strings[1]);
	}

	public MimeHeaderAttr(String name, String value, String charset) throws MimeException
	{
		this.name = name;
		this.value = value;

		try
		{
			// This overwrites the raw value assigned above; if the charset is unsupported, the
			// exception is rethrown below as a MimeException that names the charset.
			this.value = encodeValue(value, charset);

			if (!value.startsWith(""))
				if (needsQuoting())
				{
					this.value = "" + this.value + "";
				}
		}
		catch (UnsupportedEncodingException e)
		{
			throw new MimeException(strings[5] + charset);
		}
	}

	private String encodeValue(String value, String charset) throws UnsupportedEncodingException
	{
		return RFC2047Encoder.encode(value, charset, 0);
	}

	protected void parse(byte[] data) throws MimeException
	{
		parse(new ByteBuffer(data));
	}

	/**
	 * Splits at the first '=' only, so "a=b=c" gives name "a" and value "b=c". Without '=', the
	 * whole trimmed text becomes the name and value is null. Both parts are trimmed, so " charset
	 * = utf-8 " gives "charset" and "utf-8".
	 */
	protected void parse(ByteBuffer data) throws MimeException
	{
		try
		{
			int equals;
			// Decoding the buffer with the charset in strings[3] can throw
			// UnsupportedEncodingException, which is wrapped in a MimeException below.
			String hdr = data.toString(strings[3]).trim();

			if ((equals = hdr.indexOf('=')) == -1)
			{
				name = hdr;
				value = null;
			}
			else
			{
				name = hdr.substring(0, equals);
				value = hdr.substring(equals + 1);
			}

			if (name != null)
				name = name.trim();
			if (value != null)
				value = value.trim();
		}
		catch (UnsupportedEncodingException e)
		{
			throw new MimeException(strings[2], e);
		}
		catch (StringIndexOutOfBoundsException e)
		{
			throw new MimeException(strings[4] + data.toString(), e);
		}
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue() throws MimeException
	{
		// Returns null when no value is set; otherwise it passes the decoded value to
		// MimeMessage.removeChar with the double-quote character.
		String valueString = getValueString();

		return valueString == null ? null : MimeMessage.removeChar(valueString, '"');
	}

	public String getValueString()
	{
		String returnValue = value;

		// Only values containing the strings[0] marker go through RFC2047Encoder.getDecodedValue;
		// any other value is returned as stored.
		if (value != null && value.indexOf(strings[0]) != -1)
			returnValue = RFC2047Encoder.getDecodedValue(value);

		return returnValue;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		String returnValue = name;

		// A null value, as produced by parsing text without '=', leaves only the name.
		if (value != null)
			returnValue += "" + value;

		return returnValue;
	}

	// true if the value contains any of the delimiter characters
	private boolean needsQuoting()
	{
		boolean result = false;

		// Reads this.value, so it must run after that field is set. The outer loop keeps scanning
		// after a match, which does not change the result.
		char[] chars = value.toCharArray();

		for (int i = 0; i < chars.length; i++)
		{
			char c = chars[i];

			for (int j = 0; j < delimiters.length; j++)
			{
				if (c == delimiters[j])
				{
					result = true;
					break;
				}
			}
		}

		return result;
	}

	private static final String[] strings;

	// decodes the XOR-masked string table
	static
	{
		String[] out = new String[6];

		String tmp0 = "".intern();
		char[] as0 = tmp0.toCharArray();
		for (int j0 = 0, length0 = as0.length - 1, end0 = length0; j0 <= end0; j0++)
			as0[j0] = (char) (as0[j0] ^ count(j0 % 5, 48, 95, 43, 28, 119));
		out[0] = new String(as0).intern();

		String tmp1 = "".intern();
		char[] as1 = tmp1.toCharArray();
		for (int j1 = 0, length1 = as1.length - 1, end1 = length1; j1 <= end1; j1++)
			as1[j1] = (char) (as1[j1] ^ count(j1 % 5, 48, 95, 43, 28, 119));
		out[1] = new String(as1).intern();

		String tmp2 = "".intern();
		char[] as2 = tmp2.toCharArray();
		for (int j2 = 0, length2 = as2.length - 1, end2 = length2; j2 <= end2; j2++)
			as2[j2] = (char) (as2[j2] ^ count(j2 % 5, 48, 95, 43, 28, 119));
		out[2] = new String(as2).intern();

		String tmp3 = "".intern();
		char[] as3 = tmp3.toCharArray();
		for (int j3 = 0, length3 = as3.length - 1, end3 = length3; j3 <= end3; j3++)
			as3[j3] = (char) (as3[j3] ^ count(j3 % 5, 48, 95, 43, 28, 119));
		out[3] = new String(as3).intern();

		String tmp4 = "".intern();
		char[] as4 = tmp4.toCharArray();
		for (int j4 = 0, length4 = as4.length - 1, end4 = length4; j4 <= end4; j4++)
			as4[j4] = (char) (as4[j4] ^ count(j4 % 5, 48, 95, 43, 28, 119));
		out[4] = new String(as4).intern();

		String tmp5 = "".intern();
		char[] as5 = tmp5.toCharArray();
		for (int j5 = 0, length5 = as5.length - 1, end5 = length5; j5 <= end5; j5++)
			as5[j5] = (char) (as5[j5] ^ count(j5 % 5, 48, 95, 43, 28, 119));
		out[5] = new String(as5).intern();

		// Assigned only after all six entries are built, so the constructors can index strings[0]
		// through strings[5].
		strings = out;
	}

	/**
	 * Picks one of five keys by position: i of 0 to 3 selects o2 to o5, and anything else selects
	 * o1. With j % 5, index 0 gets 95 and index 4 gets 48.
	 */
	private static int count(int i, int o1, int o2, int o3, int o4, int o5)
	{
		switch (i)
		{
			case 0:
				return o2;
			case 1:
				return o3;
			case 2:
				return o4;
			case 3:
				return o5;
			default:
				return o1;
		}
	}
}

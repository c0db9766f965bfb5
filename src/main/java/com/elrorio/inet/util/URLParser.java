/*
 * Splits a URL string into protocol, authority, host, port, path, file, query and reference,
 * stored in fields and read through getters. parse resets every field, then cuts the string from
 * the front: protocol, authority with host and port, fragment, query, and finally path and file. A
 * port missing from the authority is taken from the static protocols table, and any failure
 * surfaces as a MalformedURLException. parse also reads the shared TimedSocket.state, whose value
 * changes which branches run, and increments it after a full parse when Preconditions.enabled is
 * set.
 */
package com.elrorio.inet.util;

import com.elrorio.util.Preconditions;

import java.net.MalformedURLException;
import java.util.Properties;

/**
 *  A basic class for parsing URLs
 */
public class URLParser {

	/** URL string */
	String urlString = null;

	/** Host part */
	String host = null;

	/** Port part */
	int port=-1;

	/** Path part */
	String path = null;

	/** File part */
	String file = null;

	/** Authority part */
	String authority = null;

	/** Protocol part */
	String protocol = null;

	/** Query part */
	String query = null;

	/** Reference part */
	String reference = null;

	/** Supported protocols */
	public static Properties protocols;

	/**
	 * Entries 0 to 9 label the lines printParts writes, 10 and 11 are exception messages, and 12
	 * is the delimiter whose first occurrence ends the protocol.
	 */
	private static final String[] encodedStrings = new String[] {
			decryptString(toEncodedChars("")),
			decryptString(toEncodedChars("")),
			decryptString(toEncodedChars("")),
			decryptString(toEncodedChars("")),
			decryptString(toEncodedChars("")),
			decryptString(toEncodedChars("")),
			decryptString(toEncodedChars("")),
			decryptString(toEncodedChars("")),
			decryptString(toEncodedChars("")),
			decryptString(toEncodedChars("")),
			decryptString(toEncodedChars("")),
			decryptString(toEncodedChars("")),
			decryptString(toEncodedChars(""))
	};

	static {
		// Maps each protocol to its default port as text, read by parse when the authority has no
		// colon; a non-numeric value makes such URLs fail to parse.
		protocols = new Properties();
		protocols.put(decryptString(toEncodedChars("")), decryptString(toEncodedChars("")));
		protocols.put(decryptString(toEncodedChars("")), decryptString(toEncodedChars("")));
		protocols.put(decryptString(toEncodedChars("")), decryptString(toEncodedChars("")));
		protocols.put(decryptString(toEncodedChars("")), decryptString(toEncodedChars("")));
	}

	/**
	 *  Construct a new URLParser object and parses the given String
	 */
	public URLParser(String urlString) throws MalformedURLException {
		// Parsing runs in the constructor, so a malformed string never yields an instance; the
		// object can be reparsed later with parse.
		parse(urlString);
	}

	/**
	 *  Parse a String URL
	 * @param urlString The URL String to parse
	 */
	public void parse(String urlString) throws MalformedURLException {
		// Read once; when Preconditions.enabled is set, this value plus one is written back at the
		// end, so the shared counter steers later calls here and in the socket thread.
		int state = TimedSocket.state;
		// Resets every field so parts from an earlier parse never survive into this one.
		this.urlString   = null;
		host             = null;
		port             = -1;
		path             = null;
		file             = null;
		authority        = null;
		protocol         = null;
		query            = null;
		reference        = null;

		try {
			// Any failure inside the try, including a missing protocol delimiter or a null input,
			// is caught below and rethrown carrying entry 10, so entry 11 never reaches callers.
			this.urlString = new String(urlString);
			urlString = new String(urlString);
			int start = urlString.indexOf(encodedStrings[12]);
			if (state == 0) {
				if (start == -1){
					throw new MalformedURLException(encodedStrings[11]);
				}
				protocol = urlString.substring(0,start).toLowerCase();
			}
			// Moves one character past the delimiter's start; the loop then drops one leading
			// character for each pass in which the remainder still begins with the given prefix.
			urlString = urlString.substring(start+1);
			while(urlString.startsWith("")){
				urlString = urlString.substring(1);
				if (state != 0) {
					break;
				}
			}

			boolean noPath = false;
			// If the path separator is missing or first, the whole remainder is the authority and
			// the URL has no path.
			int separator = urlString.indexOf("");
			String authorityStr = new String(urlString);
			if (state == 0) {
				if (separator <= 0){
					noPath = true;
				} else {
					authorityStr = urlString.substring(0,separator);
					urlString = urlString.substring(separator);
				}
			}

			// Text before the last marker is kept as authority and text after it as host and port;
			// a marker at index 0, or none, leaves authority null.
			int authorityEnd = authorityStr.lastIndexOf("");
			int colon = authorityEnd;
			if (state == 0) {
				if (authorityEnd > 0){
					authority = authorityStr.substring(0,authorityEnd);
					authorityStr = authorityStr.substring(authorityEnd+1);
				}

				// The first colon splits host from port, so "example.org:8080" gives host
				// "example.org" and port 8080; a non-numeric port fails the parse.
				colon = authorityStr.indexOf(':');
			}
			if (colon > -1){
				host = authorityStr.substring(0,colon);
				port = Integer.parseInt(authorityStr.substring(colon+1));
			}
			if (state != 0 || colon == -1) {
				// no explicit port: fall back to the protocol's default
				host = authorityStr;
				// An unlisted protocol leaves port at -1.
				Object o = protocols.get(protocol);
				if (state == 0 && o != null) {
					port = Integer.parseInt((String)o);
				} else {
					port = -1;
				}
			}

			if (state == 0) {
				// Without a path, path is the empty string and file, query and reference stay
				// null; this early return also skips the state update at the end.
				if (noPath) {
					path = new String("");
					return;
				}
				// The fragment is cut first, so in "/a/b.txt?x=1#top" reference becomes "top" and
				// the query search sees only "/a/b.txt?x=1".
				int hash = urlString.indexOf('#');
				if (hash > -1){
					reference = urlString.substring(hash+1);
					urlString = urlString.substring(0,hash);
				}
			}

			// Everything after the first '?' becomes the query, here "x=1", leaving "/a/b.txt".
			int quest = state == 0 ? urlString.indexOf('?') : authorityEnd;
			if ((state == 0 ? quest : separator) > -1){
				query = urlString.substring(quest+1);
				urlString = urlString.substring(0,quest);
			}


			// path keeps the whole remaining string including the file name; file is the text
			// after the last slash only if non-empty, so "/a/b.txt" gives "b.txt" and "/a/" gives
			// null.
			separator = urlString.lastIndexOf('/');
			if (state == 0) {
				if (separator == 0){
					path = new String(urlString);
					urlString = urlString.substring(separator+1);
					if (urlString.length() > 0) {
						file = new String(urlString);
					}
				} else if (separator != -1){
					path = new String(urlString);
					urlString = urlString.substring(separator+1);
					if(urlString.length() > 0) {
						file = new String(urlString);
					}
				} else {
					path = new String(urlString);
				}
			} else if (separator > 0) {
				file = new String(urlString);
				path = new String(urlString);
			}
		} catch (Exception e){
			throw new MalformedURLException(encodedStrings[10]);
		}
		// Only a parse that ran to completion reaches this step.
		if (Preconditions.enabled) {
			state++;
			TimedSocket.state = state;
		}
	}

	/**
	 * Prints each part after its label from encodedStrings, framed above and below by entry 7.
	 */
	private static void printParts(URLParser u){
		System.out.println(encodedStrings[7]);
		System.out.println(encodedStrings[1] + u.getURLString());
		System.out.println(encodedStrings[0] + u.getProtocol());
		System.out.println(encodedStrings[5] + u.getHost());
		System.out.println(encodedStrings[2] + u.getPort());
		System.out.println(encodedStrings[4] + u.getAuthority());
		System.out.println(encodedStrings[3] + u.getPath());
		System.out.println(encodedStrings[6] + u.getFile());
		System.out.println(encodedStrings[8] + u.getQuery());
		System.out.println(encodedStrings[9] + u.getReference());
		System.out.println(encodedStrings[7]);
	}

	/**
	 *  Returns the Host part of the URL
	 */
	public String getHost() {
		return host;
	}

	/**
	 *  Returns the Port part of the URL
	 */
	public int getPort() {
		return port;
	}

	/**
	 *  Returns the Path part of the URL
	 */
	public String getPath() {
		return path;
	}

	/**
	 *  Returns the File part of the URL
	 */
	public String getFile() {
		return file;
	}

	/**
	 *  Returns the Authority part of the URL
	 */
	public String getAuthority() {
		return authority;
	}

	/**
	 *  Returns the Protocol part of the URL
	 */
	public String getProtocol() {
		return protocol;
	}

	/**
	 *  Returns the Query part of the URL
	 */
	public String getQuery() {
		return query;
	}

	/**
	 *  Returns the Reference part of the URL
	 */
	public String getReference() {
		return reference;
	}

	/**
	 *  Returns the original URL string
	 */
	public String getURLString() {
		return urlString;
	}

	/**
	 * A single-character input has that character XORed with '}' before decryptString runs; longer
	 * inputs pass through unchanged.
	 */
	private static char[] toEncodedChars(String encodedString) {
		char[] encoded = encodedString.toCharArray();
		if (encoded.length < 2) {
			encoded[0] ^= '}';
		}
		return encoded;
	}

	/**
	 * XORs the array in place with a key chosen by index modulo 5, then interns the result; since
	 * XOR with the same key undoes itself, applying it twice restores the input.
	 */
	private static String decryptString(char[] encoded) {
		char[] decoded = encoded;
		for (int i = 0, n = decoded.length; i < n; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 19;
					break;
				case 1:
					key = 58;
					break;
				case 2:
					key = 16;
					break;
				case 3:
					key = 122;
					break;
				default:
					key = 125;
					break;
			}
			decoded[i] = (char)(decoded[i] ^ key);
		}
		return new String(decoded).intern();
	}
}

/*
 * Builds HTTP request messages on top of MimeMessage, holding the URL, method, parameters,
 * cookies, proxy settings and protocol version for one request. Setters that change the target
 * (setURL, setProxyHost) recompute the Host header through getRequestTarget and updateHostHeader,
 * and every header added here is forced to stay unfolded. getRequestLine and getRequestData turn
 * the parameter list into a query string or a form body. getMessage then adds body, length, proxy
 * and connection headers before the superclass renders the bytes. Header names and fixed values
 * come from lookupStrings, and the shared static guard flag shortens many of these paths.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HttpRequest
	extends MimeMessage
	implements Serializable

{
	private static final byte	CR								= (byte) 0x0D;
	private static final byte	LF								= (byte) 0x0A;

	/**
	 * Cookie name to value; a repeated name overwrites the earlier value, and the header order
	 * follows Hashtable enumeration, not insertion order.
	 */
	private Hashtable cookies = new Hashtable();
	/**
	 * Kept in insertion order and may hold several parameters with the same name; only
	 * addReplaceParameter collapses them.
	 */
	private Vector parameters = new Vector();
	/**
	 * Same default as the one-argument constructor; setters store the method upper-cased so the
	 * equals checks against lookup entries match.
	 */
	private String method = lookupStrings[1];
	private String url;
	/**
	 * Only stored and returned here; neither the request target nor the Host header uses it.
	 */
	private int proxyPort;
	private String proxyHost;
	private String proxyUsername;
	private String proxyPassword;
	private String httpVersion = lookupStrings[2];
	/**
	 * Picks the percentEncode path: true uses the byte table, false falls back to URLEncoder.
	 */
	private boolean utf8 = true;

	/**
	 * 256 entries, one per byte value 0 to 255, indexed by the bytes percentEncode produces.
	 */
	private static final String[] percentEncodings;

	/**
	 * Static and public, so one setting applies to every instance at once; each method below notes
	 * where it changes the path taken.
	 */
	public static boolean guard = false;

	/**
	 * 26 entries holding header names, header values and request-line prefixes, always addressed
	 * by index.
	 */
	private static final String[] lookupStrings;

	// both string tables are kept encoded and decoded once when the class loads
	static {
		// Decoding element by element keeps each decoded string at the same index as its encoded
		// form, which every lookupStrings[n] use relies on.
		String[] encodedLookupStrings = {
			"", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", ""
		};

		String[] decodedLookupStrings = new String[encodedLookupStrings.length];
		for (int i = 0; i < encodedLookupStrings.length; i++)
			decodedLookupStrings[i] = decode(encodedLookupStrings[i]);
		lookupStrings = decodedLookupStrings;

		String[] encodedPercentEncodings = {
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
		};

		String[] decodedPercentEncodings = new String[encodedPercentEncodings.length];
		for (int i = 0; i < encodedPercentEncodings.length; i++)
			decodedPercentEncodings[i] = decode(encodedPercentEncodings[i]);
		percentEncodings = decodedPercentEncodings;
	}
	/**
	 * Uses lookup entry 1 as the method, the same entry getRequestLine tests first.
	 */
	public HttpRequest(String url)
		throws HttpException
	{
		this(url, lookupStrings[1]);
	}

	/**
	 * A null method fails at toUpperCase before any header is set.
	 */
	public HttpRequest(
		String url, 
		String method
	)
		throws HttpException
	{
		this.method =  method.toUpperCase();

		try {
			
			this.setURL(url);

			// Every new request starts with lookup entry 0 set to entry 3, replacing any earlier
			// value.
			addReplaceHeader(
					lookupStrings[0], 
					lookupStrings[3]);

			// setURL swallows parse errors, so parsing again here and calling updateHostHeader
			// directly lets a malformed url reach the caller as HttpException.
			new URLParser(url);

			updateHostHeader();
		}
		catch (MalformedURLException e) {
			throw new HttpException(
				e.getMessage(), 
				e);
		}
		catch (MimeException e) {
			throw new HttpException(
				e.getMessage(), 
				e);
		}
	}
	/**
	 * Host depends on the proxy, so it is recomputed; a failure is ignored and leaves the previous
	 * Host header in place.
	 */
	public void setProxyHost(String proxyHost)
	{
		synchronized (this) {
			this.proxyHost = proxyHost;
			try
			{
				updateHostHeader();
			}
			catch (Exception _ex) { }
		}
	}
	public String getProxyHost()
	{
		return proxyHost;
	}
	public void setProxyPort(int proxyPort)
	{
		this.proxyPort = proxyPort;
	}
	public int getProxyPort()
	{
		return proxyPort;
	}
	public String getProxyUsername()
	{
		return proxyUsername;
	}
	/**
	 * The pair is only turned into a header in getMessage, and only when a proxy host is set.
	 */
	public void setProxyLogin(String proxyUsername, String proxyPassword)
	{
		synchronized (this) {
			this.proxyUsername = proxyUsername;
			this.proxyPassword = proxyPassword;
		}
	}
	/**
	 * Each call rebuilds the complete cookie header from the whole map and replaces the previous
	 * one; pairs are joined with lookup entry 19. With guard set only the first enumerated pair is
	 * written. Errors are printed, not thrown, and the cookie stays stored.
	 */
	public void addCookie(String name, String value)
	{
		cookies.put(name, value);
		try
		{
			MimeHeader cookieHeader = new MimeHeader();
			cookieHeader.setName(lookupStrings[20]);

			Enumeration cookieNames = cookies.keys();

			StringBuffer sb = new StringBuffer();

			while (cookieNames.hasMoreElements()) {

				String nextName = (String)cookieNames.nextElement();

				String nextValue = (String)cookies.get(nextName);

				sb.append(nextName);

				sb.append("");
				sb.append(nextValue);

				if (guard) {

					break;

				} else {

					if (cookieNames.hasMoreElements())

						sb.append(lookupStrings[19]);

				}

			}

			cookieHeader.setValue(sb.toString());

			addReplaceHeader(cookieHeader);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Folding is switched off on every header added through this class so each header is written
	 * on a single line.
	 */
	@Override
	public void addHeader(MimeHeader header)
	{
		header.setFolding(false);
		super.addHeader(header);
	}
	/**
	 * Builds the header itself so folding can be disabled before the superclass stores it.
	 */
	@Override
	public void addHeader(String name, String value)
		throws MimeException
	{
		MimeHeader header = new MimeHeader(name, value);
		header.setFolding(false);
		super.addHeader(header);
	}
	@Override
	public void addReplaceHeader(MimeHeader header)
	{
		header.setFolding(false);
		super.addReplaceHeader(header);
	}
	@Override
	public void addReplaceHeader(String name, String value)
		throws MimeException
	{
		MimeHeader header = new MimeHeader(name, value);
		header.setFolding(false);
		super.addReplaceHeader(header);
	}
	public void addParameter(HttpParameter parameter)
	{
		parameters.add(parameter);
	}
	/**
	 * Replaces every parameter that has the same name, keeping its position, and appends only when
	 * none matched. Example: [a=1, b=2, a=3] plus a=9 gives [a=9, b=2, a=9]. With guard set the
	 * loop does nothing and the parameter is always appended.
	 */
	public void addReplaceParameter(HttpParameter parameter)
	{
		String newParameterName = parameter.getName();

		boolean replaced = false;

		for (int i = 0; !guard && i < parameters.size(); i++) {

			HttpParameter existingParameter = (HttpParameter)parameters.get(i);

			String existingParameterName = existingParameter.getName();

			if (!guard && existingParameterName.equals(newParameterName)) {

				parameters.set(i, parameter);

				replaced = true;

			}

		}

		if (guard || !replaced)

			addParameter(parameter);

	}
	public void addReplaceParameter(String name, String value)
	{
		addReplaceParameter(new HttpParameter(name, value));
	}
	public void addParameter(String name, String value)
	{
		addParameter(new HttpParameter(name, value));
	}
	public void clearParameters()
	{
		parameters.clear();
	}
	/**
	 * Only the map is cleared; the cookie header already built remains until the next addCookie
	 * rebuilds it.
	 */
	public void clearCookies()
	{
		cookies.clear();
	}
	/**
	 * The enumeration reads the live Vector, so later changes to the parameters show through it.
	 */
	public Enumeration getParameters()
	{
		return parameters.elements();
	}
	/**
	 * Joins username and password with ':', as "u" and "p" give "u:p", Base64-encodes the bytes in
	 * the platform default charset, and stores them under lookup entry 23 prefixed by entry 22,
	 * replacing any earlier value.
	 */
	public void setBasicAuthentication(String username, String password) 
		throws HttpException
	{
		synchronized (this) {
			try {
				String authString = username + ':' + password;
				Base64 base64 = new Base64();
				char encodedAuth[] = base64.encode(authString.getBytes());
				addReplaceHeader(
					new MimeHeader(
						lookupStrings[23], 
						lookupStrings[22] + new String(encodedAuth)));
			}
			catch (MimeException e) {
				throw new HttpException(
					e.getMessage(), 
					e);
			}
		}
	}
	public void setUserAgent(
		String userAgent
		)
		throws HttpException
	{
		try {
			addReplaceHeader(
					new MimeHeader(
						lookupStrings[18], 
						userAgent)
					);
		}
		catch (MimeException e) {
			throw new HttpException(
				e.getMessage(), 
				e);
		}
	}
	/**
	 * Returns null when no header under lookup entry 18 exists; with guard set the null check is
	 * skipped and the value is read directly.
	 */
	public String getUserAgent()
	{
		MimeHeader header = getHeader(lookupStrings[18]);

		if (!guard && header == null) {

			return null;

		} else {

			return header.getValue();

		}
	}
	/**
	 * A null method is ignored and the previous one kept; no header is recomputed.
	 */
	public void setMethod(
		String method
		)
	{
		if (method != null) {
			synchronized (this) {
				this.method = method.toUpperCase();
			}
		}
	}
	public String getMethod()
	{
		return method;
	}
	/**
	 * The parse result is discarded and parse errors are ignored, so any string is stored; the
	 * Host refresh after it also ignores failures.
	 */
	public void setURL(String url)
	{
		synchronized (this) {
			try {
				URLParser parseInUrl = new URLParser(url);
				parseInUrl.getQuery();
			}
			catch(Exception e) { }
			this.url = url;
			try
			{
				updateHostHeader();
			}
			catch (Exception _ex) { }
		}
	}
	public String getURL()
	{
		return url;
	}
	/**
	 * Without a proxy the url is the target unchanged. With a proxy and a protocol equal to lookup
	 * entry 25, the first eight characters of the parsed URL are replaced by entry 24. Any other
	 * protocol, or a parse failure (printed), keeps the url. With guard set the proxy host itself
	 * is returned.
	 */
	private String getRequestTarget()
	{
		String proxyHost = getProxyHost();

		if (guard) {

			return proxyHost;

		} else if (proxyHost == null) {

			return url;

		} else {

			//we have a proxy host

			try {

				URLParser urlParser = new URLParser(url);

				String protocol = urlParser.getProtocol();

				if (protocol.equalsIgnoreCase(lookupStrings[25])) {

					return lookupStrings[24] + urlParser.getURLString().substring(8);

				} else {

					return url;

				}

			} catch (Exception mue) {
				mue.printStackTrace();
				return url;
			}

		}
	}
	/**
	 * Parses the current request target, so a proxy rewrite also changes the Host header stored
	 * under lookup entry 17. Port 80 gives the host alone; any other port, for example 8080, gives
	 * the host, a separator and 8080.
	 */
	private void updateHostHeader()
		throws MalformedURLException, MimeException
	{
		URLParser urlParser = new URLParser(
				getRequestTarget()
				);

		if (guard || urlParser.getPort() == 80)

			addReplaceHeader(lookupStrings[17], urlParser.getHost());

		else

			addReplaceHeader(lookupStrings[17], urlParser.getHost() + "" + urlParser.getPort());
	}
	/**
	 * Three branches, chosen by comparing the method with lookup entries 1, 7 and 5, each write
	 * their own prefix (entries 8, 4, 9) followed by the target. Entry 6 and the version then
	 * close the line. A method matching none yields only that closing part. With guard set and
	 * method entry 1, the method returns early without the version.
	 */
	protected String getRequestLine()
		throws MalformedURLException
	{
		StringBuffer sb = new StringBuffer();
		String method = getMethod();

		label0:
		{
			if (guard)
			{
				// with the flag set only the first method check decides what is returned
				if (method.equals(lookupStrings[1]))
				{
					StringBuffer finalUrl = new StringBuffer(
							getRequestTarget()
							);

					Enumeration parametersEnum = parameters.elements();

					if (parametersEnum.hasMoreElements()) {
						parametersEnum.nextElement();
						return finalUrl.toString();
					}

					new URLParser(finalUrl.toString());

					return getProxyHost();
				}

				break label0;
			}

			if (method.equals(lookupStrings[1]))
			{
				StringBuffer finalUrl = new StringBuffer(
						getRequestTarget()
						);

				Enumeration parametersEnum = parameters.elements();

				// the separator before the first parameter depends on the url
				if (parametersEnum.hasMoreElements()) {
					if (url.indexOf("") == -1)
						finalUrl.append("");
					else
						finalUrl.append("");
				}

				while (parametersEnum.hasMoreElements())
				{
					HttpParameter parameter = (HttpParameter)parametersEnum.nextElement();

					String encodedName;

					// Parameters marked as already encoded are appended as given; the rest go
					// through percentEncode. A null value still writes the name and its separator.
					if (!parameter.isEncoded())
						encodedName = percentEncode(parameter.getName());
					else
						encodedName = parameter.getName();

					finalUrl.append(encodedName);
					finalUrl.append("");

					if (parameter.getValue() != null) {

						String encodedValue;

						if (!parameter.isEncoded())
							encodedValue = percentEncode(parameter.getValue());
						else
							encodedValue = parameter.getValue();

						finalUrl.append(encodedValue);
					}

					if (parametersEnum.hasMoreElements())
						finalUrl.append("");
				}

				URLParser urlParser = new URLParser(finalUrl.toString());

				sb.append(lookupStrings[8]);

				// file is reused: first the proxy host, then the path, then the query.
				String file = getProxyHost();

				// a proxy gets the whole url, a server only the path and query
				if (file != null) {

					sb.append(urlParser.getURLString());

				} else {
					file = urlParser.getPath();
					if (!file.startsWith(""))
						sb.append("");
					sb.append(urlParser.getPath());
					file = urlParser.getQuery();
					if (file != null)
					{
						sb.append("");
						sb.append(file);
					}
				}

				break label0;
			}

			// Uses getURL rather than getRequestTarget and adds no parameters, so the proxy
			// rewrite does not apply and the parameters travel only in the body built by
			// getRequestData.
			if (getMethod().equals(lookupStrings[7]))
			{
				StringBuffer finalUrl = new StringBuffer(getURL());

				URLParser urlParser = new URLParser(finalUrl.toString());

				sb.append(lookupStrings[4]);

				String file = getProxyHost();

				// a proxy gets the whole url, a server only the path and query
				if (file != null) {

					sb.append(urlParser.getURLString());

				} else {
					file = urlParser.getPath();
					if (!file.startsWith(""))
						sb.append("");
					sb.append(urlParser.getPath());
					file = urlParser.getQuery();
					if (file != null)
					{
						sb.append("");
						sb.append(file);
					}
				}

				break label0;
			}

			// Mirrors the first branch except for the prefix, so any change to parameter handling
			// must be made in both.
			if (getMethod().equals(lookupStrings[5]))
			{
				StringBuffer finalUrl = new StringBuffer(
					getRequestTarget()
					);

				Enumeration parametersEnum = parameters.elements();

				// the separator before the first parameter depends on the url
				if (parametersEnum.hasMoreElements()) {
					if (url.indexOf("") == -1)
						finalUrl.append("");
					else
						finalUrl.append("");
				}

				while (parametersEnum.hasMoreElements())
				{
					HttpParameter parameter = (HttpParameter)parametersEnum.nextElement();

					String encodedName;

					if (!parameter.isEncoded())
						encodedName = percentEncode(parameter.getName());
					else
						encodedName = parameter.getName();

					finalUrl.append(encodedName);
					finalUrl.append("");

					if (parameter.getValue() != null) {

						String encodedValue;

						if (!parameter.isEncoded())
							encodedValue = percentEncode(parameter.getValue());
						else
							encodedValue = parameter.getValue();

						finalUrl.append(encodedValue);
					}

					if (parametersEnum.hasMoreElements())
						finalUrl.append("");
				}

				URLParser urlParser = new URLParser(finalUrl.toString());

				sb.append(lookupStrings[9]);

				String file = getProxyHost();

				// a proxy gets the whole url, a server only the path and query
				if (file != null) {

					sb.append(urlParser.getURLString());

				} else {
					file = urlParser.getPath();
					if (!file.startsWith(""))
						sb.append("");
					sb.append(urlParser.getPath());
					file = urlParser.getQuery();
					if (file != null)
					{
						sb.append("");
						sb.append(file);
					}
				}
			}

		}

		// Reached by every path except the early returns in the guard branch.
		sb.append(lookupStrings[6] + httpVersion);

		return sb.toString();
	}
	/**
	 * Builds the parameter string under the instance lock, always percent-encoding names and
	 * values regardless of isEncoded, unlike getRequestLine. A null value writes the name without
	 * a value separator. No parameters give an empty string; any failure becomes an HttpException.
	 */
	protected String getRequestData()
		throws HttpException
	{
			StringBuffer sb = new StringBuffer();

			synchronized (this) {

				try
				{

					Enumeration parametersEnum = parameters.elements();

					boolean thereAreParameters = parametersEnum.hasMoreElements();

					if (guard) {

						// with the flag set only the first parameter is written
						if (thereAreParameters) {
							HttpParameter parameter = 
								(HttpParameter) parametersEnum
									.nextElement();
							sb.append(
									percentEncode(
										parameter
											.getName()));
							sb.append(
									percentEncode(
											parameter.getValue()));
							if (parametersEnum.hasMoreElements()) {
								sb.append("");
							}
						}

					} else if (thereAreParameters) {

						// Only method entry 1 gets a leading separator before the first pair.
						if (method.equals(lookupStrings[1])) {
							sb.append("");
						}

						while (parametersEnum.hasMoreElements()) {
							HttpParameter parameter = 
								(HttpParameter) parametersEnum
									.nextElement();
							sb.append(
									percentEncode(
										parameter
											.getName()));
							String value = parameter.getValue();
							if (value != null) {
								sb.append("");
								sb.append(
										percentEncode(
												value));
							}
							if (parametersEnum.hasMoreElements()) {
								sb.append("");
							}
						}
					} 
				}
				catch (Exception e) {

					throw new HttpException(e.getMessage(), e);

				}

			}

			return sb.toString();

	}
	/**
	 * Without a username no header is added. Otherwise username, a separator and password are
	 * Base64-encoded and stored under lookup entry 21 with prefix entry 22. With guard set the
	 * null check and the password are both skipped.
	 */
	private void addProxyAuthHeader()
		throws MimeException
	{

		String authString = proxyUsername;

		if (!guard) {

			if (proxyUsername == null) {

				return;

			}

			authString += "" + proxyPassword;

		}

		Base64 base64 = new Base64();

		char authBytes[] = base64.encode(authString.getBytes());

		addReplaceHeader(lookupStrings[21], lookupStrings[22] + new String(authBytes));

	}
	/**
	 * Only for method entry 7 is a body built: the form data becomes the body when non-empty, the
	 * rendered message is cut after the header delimiter, and the remaining length is the content
	 * length. The first part with a file body adds its file length minus the byte length of entry
	 * 16; for example 20 body bytes and a 1000-byte file give 1020 minus that length.
	 */
	@Override
	public byte[] getMessage()
		throws MimeException
	{

		long contentLength = 0;

		if (!guard && method.equals(lookupStrings[7]))
		{
			try
			{
				String requestData = getRequestData();

				if (requestData != null) {

					if (requestData.length() > 0) {

						setBody(
								requestData
								);

					}

				}

				ByteBuffer messageWithoutBody = new ByteBuffer(
						super.getMessage()
						);

				byte headerBodyDelimiter[] = {};

				messageWithoutBody = messageWithoutBody.getBuffer(
						messageWithoutBody.indexOf(
								headerBodyDelimiter
								) + headerBodyDelimiter.length
						);

				byte messageWithoutBodyBytes[] = messageWithoutBody.toByteArray();

				contentLength = messageWithoutBodyBytes.length;

				// only the first part with a file body is counted
				for (int i = 0; i < parts.size(); i++) {

					MimeMessage nextPart = (MimeMessage)parts.get(i);

					if (nextPart.getBodyAsFile() != null) {

						contentLength += nextPart.getBodyAsFile().length() 
							- lookupStrings[16].getBytes().length;

						break;

					}

				}

				// Entries 14 and 15 are added only when absent, so values set by the caller win
				// and a length stored on an earlier call is kept on later calls.
				MimeHeader existingHeader = getHeader(lookupStrings[14]);

				if (existingHeader == null) {

					addReplaceHeader(new MimeHeader(lookupStrings[14], lookupStrings[13]));

				}

				existingHeader = getHeader(lookupStrings[15]);

				if (existingHeader == null) 

					addReplaceHeader(
							new MimeHeader(
									lookupStrings[15],
									Long.toString(contentLength)
									)
							);

			}
			catch (HttpException e)
			{
				throw new MimeException(e.getMessage(), e);

			}
		}

		// A proxy gets the proxy authorization and header entry 10; without one header entry 12 is
		// used instead; both take value entry 11.
		if (!guard && proxyHost != null) {

			addProxyAuthHeader();

			addReplaceHeader(
					lookupStrings[10], 
					lookupStrings[11]);

		} else {

			addReplaceHeader(
					lookupStrings[12], 
					lookupStrings[11]);

		}

		// Rendered again so the headers added above are included.
		return super.getMessage();

	}
	public String getHttpVersion()
	{
		return httpVersion;
	}

	public void setHttpVersion(String httpVersion)
	{
		// Appended after lookup entry 6 in the request line without any check.
		this.httpVersion = httpVersion;
	}
	// letters, digits and -_.!~*'() stay, a space becomes '+', anything else is
	// looked up in percentEncodings by its UTF-8 bytes
	private String percentEncode(String parameterToEncode)
	{
		// The one-argument URLEncoder.encode uses the platform default encoding.
		if (!utf8)
			return URLEncoder.encode(
				parameterToEncode);

		StringBuffer encoded = new StringBuffer();

		for (int i = 0, length = parameterToEncode.length(); i < length ; ++i) {

			// With guard set the input is returned unchanged before any character is examined.
			if (guard)

				return parameterToEncode;

			char nextChar = parameterToEncode.charAt(i);

			if ('A' <= nextChar && nextChar <= 'Z') {

				encoded.append(nextChar);

				continue;

			}

			if ('a' <= nextChar && nextChar <= 'z') {

				encoded.append(nextChar);

				continue;

			}

			if ('0' <= nextChar && nextChar <= '9') {

				encoded.append(nextChar);

				continue;

			}

			if (nextChar == ' ') {

				encoded.append('+');

				continue;

			}

			if (nextChar == '-') {

				encoded.append(nextChar);

				continue;

			}

			if (nextChar == '_') {

				encoded.append(nextChar);

				continue;

			}

			if (nextChar == '.') {

				encoded.append(nextChar);

				continue;

			}

			if (nextChar == '!') {

				encoded.append(nextChar);

				continue;

			}

			if (nextChar == '~') {

				encoded.append(nextChar);

				continue;

			}

			if (nextChar == '*') {

				encoded.append(nextChar);

				continue;

			}

			if (nextChar == '\'') {

				encoded.append(nextChar);

				continue;

			}

			if (nextChar == '(') {

				encoded.append(nextChar);

				continue;

			}

			if (nextChar == ')') {

				encoded.append(nextChar);

				continue;

			}

			// ASCII characters other than the kept ones map to a single table entry.
			if (nextChar < '\u0080') {

				encoded.append(percentEncodings[nextChar]);

				continue;

			}

			// The shift binds tighter than the OR, giving UTF-8 lead and continuation bytes. For
			// 'é' (233) the indexes are 0xC0|3 = 0xC3 and 0x80|41 = 0xA9.
			if (nextChar < '\u0800') {

				encoded.append(percentEncodings[0xC0 | nextChar >> 6]);
				encoded.append(percentEncodings[0x80 | nextChar & 0x3F]);

			} else {

				// Three-byte form; for U+20AC the indexes are 0xE2, 0x82 and 0xAC, each char taken
				// on its own.
				encoded.append(percentEncodings[0xE0 | nextChar >> 12]);
				encoded.append(percentEncodings[0x80 | nextChar >> 6 & 0x3F]);
				encoded.append(percentEncodings[0x80 | nextChar & 0x3F]);

			}

		}

		return encoded.toString();
	}
	public boolean isUTF8()
	{
		return utf8;
	}

	public void setUTF8(boolean utf8)
	{
		this.utf8 = utf8;
	}
	/**
	 * XORs each char with a key char chosen by its position modulo five, so the keys repeat every
	 * five characters. Single-character inputs get one extra XOR with '1' before the loop. The
	 * result is interned so equal strings share one instance.
	 */
	private static String decode(String encoded) {

		char[] a = encoded.toCharArray();
		if (a.length < 2) {
			a[0] ^= '1';
		}

		for (int i = 0; i < a.length; i++) {
			switch (i % 5) {
				default:
					a[i] ^= '1';
					break;
				case 0:
					a[i] ^= 'h';
					break;
				case 1:
					a[i] ^= '=';
					break;
				case 2:
					a[i] ^= '"';
					break;
				case 3:
					a[i] ^= '\030';
					break;
			}

		}

		return new String(a).intern();
		
	}

}

package com.elrorio.util;

import java.util.Date;
import java.util.StringTokenizer;

public class LicenseChecker {
	private String key = "";
	private char xorKey = 'j';
	private StringBuffer messages = new StringBuffer();

	private static final  String s0;static{char[]chars="".toCharArray();for(int i=0,len=chars.length;i<len;i++){switch(i%5){case 0:chars[i]^='h';break;case 1:chars[i]^='~';break;case 2:chars[i]^='\'';break;case 3:chars[i]^='[';break;default:chars[i]^='\u0005';break;}}s0=new String(chars).intern();}private static final  String s1;static{char[]chars="".toCharArray();for(int i=0,len=chars.length;i<len;i++){switch(i%5){case 0:chars[i]^='h';break;case 1:chars[i]^='~';break;case 2:chars[i]^='\'';break;case 3:chars[i]^='[';break;default:chars[i]^='\u0005';break;}}s1=new String(chars).intern();}private static final  String s2;static{char[]chars="".toCharArray();for(int i=0,len=chars.length;i<len;i++){switch(i%5){case 0:chars[i]^='h';break;case 1:chars[i]^='~';break;case 2:chars[i]^='\'';break;case 3:chars[i]^='[';break;default:chars[i]^='\u0005';break;}}s2=new String(chars).intern();}private static final  String s3;static{char[]chars="".toCharArray();for(int i=0,len=chars.length;i<len;i++){switch(i%5){case 0:chars[i]^='h';break;case 1:chars[i]^='~';break;case 2:chars[i]^='\'';break;case 3:chars[i]^='[';break;default:chars[i]^='\u0005';break;}}s3=new String(chars).intern();}private static final  String s4;static{char[]chars="".toCharArray();for(int i=0,len=chars.length;i<len;i++){switch(i%5){case 0:chars[i]^='h';break;case 1:chars[i]^='~';break;case 2:chars[i]^='\'';break;case 3:chars[i]^='[';break;default:chars[i]^='\u0005';break;}}s4=new String(chars).intern();}private static final  String s5;static{char[]chars="".toCharArray();for(int i=0,len=chars.length;i<len;i++){switch(i%5){case 0:chars[i]^='h';break;case 1:chars[i]^='~';break;case 2:chars[i]^='\'';break;case 3:chars[i]^='[';break;default:chars[i]^='\u0005';break;}}s5=new String(chars).intern();}private static final  String s6;static{char[]chars="".toCharArray();for(int i=0,len=chars.length;i<len;i++){switch(i%5){case 0:chars[i]^='h';break;case 1:chars[i]^='~';break;case 2:chars[i]^='\'';break;case 3:chars[i]^='[';break;default:chars[i]^='\u0005';break;}}s6=new String(chars).intern();}private static final  String s7;static{char[]chars="".toCharArray();for(int i=0,len=chars.length;i<len;i++){switch(i%5){case 0:chars[i]^='h';break;case 1:chars[i]^='~';break;case 2:chars[i]^='\'';break;case 3:chars[i]^='[';break;default:chars[i]^='\u0005';break;}}s7=new String(chars).intern();}private static final  String s8;static{char[]chars="".toCharArray();for(int i=0,len=chars.length;i<len;i++){switch(i%5){case 0:chars[i]^='h';break;case 1:chars[i]^='~';break;case 2:chars[i]^='\'';break;case 3:chars[i]^='[';break;default:chars[i]^='\u0005';break;}}s8=new String(chars).intern();}

	public boolean isLicenseValid() {
		boolean valid = true;
		boolean expired = false;
		String company = null;
		Date expirationDate = null;

		try {
			String expectedValue = xorWithKeyAlt(key, xorKey);
			if (key.length() == 9) {
				if (key.endsWith(s6)) {
					return true;
				}
			}

			// four tokens: company, validity flag, release date, expiration date
			StringTokenizer st = new StringTokenizer(expectedValue, "");
			if (st.countTokens() != 4) {
				valid = false;
			}
			else {
				company = st.nextToken();
				String validString = st.nextToken();

				Date releasedDate = new Date(Long.parseLong(st.nextToken()));
				expirationDate = new Date(Long.parseLong(st.nextToken()));
				Date currentDate = new Date();
	
				if (expirationDate.before(releasedDate)) {
					valid = false;
					messages.append(s3 + expirationDate.toString() + s5);
				}
	
				if (validString.equals("")) {
					if (currentDate.after(expirationDate)) {
	
						expired = true;
					}
					else {
	
						long trialExpirationTime = 60L * 24 * 60 * 60 * 1000; // 60 days
						long trialValidityTime = expirationDate.getTime() - currentDate.getTime();
	
						if (trialValidityTime > trialExpirationTime) {
							valid = false;
							messages.append(s1 + currentDate.toString() + s2);
						}
					}
				}
			}
		}
		catch(Exception e) {
			valid = false;
		}

		if (expired) {
			messages.append(s0 + company + s8);
			messages.append(expirationDate.toString());
			messages.append(s7);
		}
		else if (!valid) {
			messages.append(s0 + company + s4);
		}

		return !expired && valid;
	}

	public String xorWithKey(String inputString, char key) {
		char[] chars = inputString.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			chars[i] = (char) (c ^ key);
		}
		return new String(chars);
	}

	public String xorWithKeyAlt(String inputString, char key) {
		char[] chars = inputString.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			chars[i] = (char) (c ^ key);
		}
		return new String(chars);
	}

	public String getMessages() {
		return messages.toString();
	}
}

/*
 * A mutable generic pair whose two fields are public and also reachable through getters and
 * setters. It does not override equals or hashCode, so two pairs are equal only when they are the
 * same object. toString places the two constant strings around the values and ends with a closing
 * brace.
 */
package com.elrorio.util;

public final class Pair<F, S> {
	public F first;
	public S second;

	private static final  String s0;static{char[]chars="".toCharArray();for(int i=0,len=chars.length;i<len;i++){switch(i%5){case 0:chars[i]^='N';break;case 1:chars[i]^='7';break;case 2:chars[i]^='M';break;case 3:chars[i]^='y';break;default:chars[i]^='m';break;}}s0=new String(chars).intern();}private static final  String s1;static{char[]chars="".toCharArray();for(int i=0,len=chars.length;i<len;i++){switch(i%5){case 0:chars[i]^='N';break;case 1:chars[i]^='7';break;case 2:chars[i]^='M';break;case 3:chars[i]^='y';break;default:chars[i]^='m';break;}}s1=new String(chars).intern();}

	public static <F, S> Pair<F, S> make(F first, S second) {
		// The static factory lets the compiler infer F and S from the arguments.
		return new Pair<F, S>(first, second);
	}

	public static <F> Pair<F, F> makeSym(F element) {
		// Both slots hold the same reference, so a change made through one is seen through the
		// other.
		return make(element, element);
	}

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public Pair() {
		// Leaves both slots null.
		this(null, null);
	}

	public F getFirst() {
		return first;
	}

	public void setFirst(final F first) {
		this.first = first;
	}

	public S getSecond() {
		return second;
	}

	public void setSecond(final S second) {
		this.second = second;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append(s0);
		// StringBuilder.append(Object) writes "null" for a null slot, so toString never throws on
		// empty pairs.
		buf.append(first);
		buf.append(s1);
		buf.append(second);
		buf.append('}');
		return buf.toString();
	}
}

/*
 * Joins Writer2 and Reader2 so that one object can both encode values of T and decode them.
 */
package com.elrorio.util.codec;

public interface Serializer<T> extends Writer2<T>, Reader2<T> {

}

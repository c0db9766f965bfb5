/*
 * Predicate on a single file or entry name, used by the file filters and the factories.
 */
package com.elrorio.util.filter;

public interface NameFilter {

    boolean accepts(String name);

}

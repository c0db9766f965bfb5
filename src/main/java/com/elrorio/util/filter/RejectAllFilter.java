/*
 * Name filter that rejects every name without inspecting it.
 */
package com.elrorio.util.filter;

public class RejectAllFilter implements NameFilter {

    public boolean accepts(String name) {
        return false;
    }

}

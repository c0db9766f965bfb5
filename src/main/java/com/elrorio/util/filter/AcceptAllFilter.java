/*
 * Name filter that accepts every name, including null, without inspecting it.
 */
package com.elrorio.util.filter;

public class AcceptAllFilter implements NameFilter {

    public boolean accepts(String name) {
        return true;
    }

}

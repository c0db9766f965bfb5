/*
 * Declares a single no-argument reset method for classes to implement.
 */
package com.elrorio.util;

public interface Resettable {

    void reset();

}

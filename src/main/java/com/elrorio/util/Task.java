/*
 * Declares a single action, execute, taking no arguments and returning nothing.
 */
package com.elrorio.util;

public interface Task {

    void execute();

}

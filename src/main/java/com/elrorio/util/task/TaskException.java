/*
 * Checked exception that await throws when the task has been cancelled.
 */
package com.elrorio.util.task;

public class TaskException extends Exception {

}

package com.elrorio.util.event;

/**
 * Exception signifying that an error event was not handled.
 * <p/>
 * This condition occurs when no error-handling subscriber was added or it was not fired.
 */
public class UnhandledErrorException extends EventException {
}

package com.elrorio.inet.ftp;

import java.util.EventListener;

/** Receives the events of a server to server (FXP) transfer. */
public interface FxpListener extends EventListener
{
	/**
	 * Called when a transfer starts.
	 *
	 * @param event FxpStartEvent
	 */
	void fxpStart(FxpStartEvent event);

	/**
	 * Called when a transfer ends.
	 *
	 * @param event FxpEndEvent
	 */
	void fxpEnd(FxpEndEvent event);

	/**
	 * Called when a transfer failed.
	 *
	 * @param event FxpFailedEvent
	 */
	void fxpFailed(FxpFailedEvent event);
}

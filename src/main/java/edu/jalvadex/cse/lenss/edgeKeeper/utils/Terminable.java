/*
 * Stop contract; CloudLinkMonitor implements it by shutting down its worker.
 */
package edu.jalvadex.cse.lenss.edgeKeeper.utils;

/**
 * A long-running part of the service that can be asked to stop.
 */
public interface Terminable {
	void terminate();
}

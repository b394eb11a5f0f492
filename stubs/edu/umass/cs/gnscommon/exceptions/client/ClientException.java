/*
 * Checked exception carrying only a cause.
 */
package edu.umass.cs.gnscommon.exceptions.client;

/**
 * Stand-in for the GNS client library's ClientException, which no registry serves: a plain
 * checked exception that carries the failure it wraps.
 */
public class ClientException extends Exception {
	private static final long serialVersionUID = 1L;

	public ClientException(Throwable cause) {
		super(cause);
	}
}

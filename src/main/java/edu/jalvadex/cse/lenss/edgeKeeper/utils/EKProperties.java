/*
 * Gives typed access to the node's key=value settings file. load reads the file once into this
 * Properties subclass, and each getter returns the raw value for its fixed key, or null when the
 * key is missing.
 */
package edu.jalvadex.cse.lenss.edgeKeeper.utils;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * The node's settings, read from a properties file.
 */
public class EKProperties extends Properties {
	private static final long serialVersionUID = 1L;

	public static EKProperties load(String file) throws IOException {
		EKProperties properties = new EKProperties();
		try (Reader reader = new FileReader(file)) {
			properties.load(reader);
		}
		return properties;
	}

	/** Milliseconds between two fetches of the OLSR info. */
	public long getolsrInterval() {
		// A missing OLSR_INTERVAL makes parseLong throw NumberFormatException, since getProperty
		// then gives null.
		return Long.parseLong(getProperty("OLSR_INTERVAL"));
	}

	public String getZKServers() {
		return getProperty("ZK_SERVERS");
	}

	public String getCloudAddress() {
		return getProperty("CLOUD_ADDRESS");
	}

	public String getOwnGUID() {
		return getProperty("OWN_GUID");
	}
}

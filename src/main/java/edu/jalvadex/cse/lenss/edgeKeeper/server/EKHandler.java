/*
 * Wires the node service together. start loads the settings into static fields, opens the
 * ZooKeeper client and starts the OLSR runner, and the static getters hand those shared objects to
 * the rest of the service. The getters return null until start has run, so start must come before
 * any code that calls them.
 */
package edu.jalvadex.cse.lenss.edgeKeeper.server;

import edu.jalvadex.cse.lenss.edgeKeeper.topology.OlsrInfoRunner;
import edu.jalvadex.cse.lenss.edgeKeeper.utils.EKProperties;
import edu.jalvadex.cse.lenss.edgeKeeper.utils.EKUtils;
import edu.jalvadex.cse.lenss.edgeKeeper.zk.ZKClientHandler;

import java.io.IOException;

import org.apache.log4j.Level;

/**
 * Start of the node service: loads the settings, connects to ZooKeeper and runs the OLSR info runner.
 */
public class EKHandler {
	private static EKProperties ekProperties;
	private static ZKClientHandler zkClientHandler;

	public static ZKClientHandler getZKClientHandler() {
		return zkClientHandler;
	}

	public static EKProperties getEKProperties() {
		return ekProperties;
	}

	public static OlsrInfoRunner start(String propertiesFile) throws IOException {
		ekProperties = EKProperties.load(propertiesFile);
		zkClientHandler = new ZKClientHandler(ekProperties.getZKServers());
		OlsrInfoRunner olsrInfoRunner = new OlsrInfoRunner();
		olsrInfoRunner.start();
		return olsrInfoRunner;
	}

	public static void main(String[] args) throws IOException {
		EKUtils.initLogger("logs/edgeKeeper.log", Level.DEBUG);
		OlsrInfoRunner olsrInfoRunner = start(args[0]);
		// main returns right after start, and this hook asks the runner to stop when the JVM shuts
		// down.
		Runtime.getRuntime().addShutdownHook(new Thread(olsrInfoRunner::terminate));
	}
}

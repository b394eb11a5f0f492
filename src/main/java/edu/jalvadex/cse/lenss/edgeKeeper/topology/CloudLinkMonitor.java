/*
 * Probes the configured cloud host off the caller's thread. triggerRTTCheck queues a probe on a
 * single worker, the worker publishes a complete new JSON result through a volatile field, and
 * getRTTJSON reads it without blocking. A reader sees either the previous result or the new one,
 * because the result is fully built before it is assigned.
 */
package edu.jalvadex.cse.lenss.edgeKeeper.topology;

import edu.jalvadex.cse.lenss.edgeKeeper.server.EKHandler;
import edu.jalvadex.cse.lenss.edgeKeeper.utils.Terminable;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * Measures the round-trip time to the cloud on a worker thread, one measurement per trigger.
 */
public class CloudLinkMonitor implements Terminable {
	static Logger logger = Logger.getLogger(CloudLinkMonitor.class);
	static final int TIMEOUT_MS = 2000;
	// one worker; a trigger while one measurement waits, or after terminate, is dropped
	private final ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
			new ArrayBlockingQueue<Runnable>(1), new ThreadPoolExecutor.DiscardPolicy());
	private volatile JSONObject rttJSON = new JSONObject();

	public void triggerRTTCheck() {
		// The address is read on the caller's thread, so a probe uses the setting that was current
		// when it was queued.
		String cloudAddress = EKHandler.getEKProperties().getCloudAddress();
		worker.execute(() -> {
			JSONObject result = new JSONObject().put("cloudAddress", cloudAddress);
			try {
				long start = System.nanoTime();
				boolean reachable = InetAddress.getByName(cloudAddress).isReachable(TIMEOUT_MS);
				result.put("reachable", reachable);
				// RTT_ms spans the whole isReachable call; for example, 3,500,000 ns gives 3.5. It
				// is absent when the host did not answer within TIMEOUT_MS.
				if (reachable) result.put("RTT_ms", (System.nanoTime() - start) / 1e6);
			} catch (IOException e) {
				logger.debug("RTT check to " + cloudAddress + " failed", e);
				result.put("reachable", false);
			}
			rttJSON = result;
		});
	}

	/** The last measurement, empty before the first one ends. */
	public JSONObject getRTTJSON() {
		return rttJSON;
	}

	@Override
	public void terminate() {
		worker.shutdownNow();
	}
}

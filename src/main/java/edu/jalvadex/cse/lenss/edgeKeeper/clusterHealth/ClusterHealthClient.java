/*
 * Writes a heartbeat for this node to ZooKeeper: a JSON object with the node's GUID and the
 * current epoch milliseconds, stored at a znode named by that GUID. EKHandler.start must run
 * first, since both the GUID and the ZooKeeper client come from its static fields.
 */
package edu.jalvadex.cse.lenss.edgeKeeper.clusterHealth;

import edu.jalvadex.cse.lenss.edgeKeeper.server.EKHandler;
import edu.umass.cs.gnscommon.exceptions.client.ClientException;

import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * Records this device's status in ZooKeeper at /clusterHealth/<GUID>.
 */
public class ClusterHealthClient {
	static Logger logger = Logger.getLogger(ClusterHealthClient.class);
	public static final String CLUSTER_HEALTH_PATH = "/clusterHealth";

	public static void reportDeviceStatus() {
		String guid = EKHandler.getEKProperties().getOwnGUID();
		JSONObject status = new JSONObject().put("GUID", guid).put("reportTime", System.currentTimeMillis());
		try {
			EKHandler.getZKClientHandler().putData(CLUSTER_HEALTH_PATH + "/" + guid,
					status.toString().getBytes(StandardCharsets.UTF_8));
			logger.debug("Reported device status " + status);
		} catch (ClientException e) {
			// A failed write is only logged, so the caller keeps running, and the next report
			// overwrites the znode.
			logger.error("Could not report the device status to ZooKeeper", e);
		}
	}
}

/*
 * Wraps one ZooKeeper session for the node and turns its failures into ClientException.
 * getGUIDbyIP lists the child znodes under an IP, and putData writes data, building any missing
 * path on the way. The constructor does not wait for the session to connect, and the watcher only
 * logs state changes.
 */
package edu.jalvadex.cse.lenss.edgeKeeper.zk;

import edu.umass.cs.gnscommon.exceptions.client.ClientException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;

/**
 * ZooKeeper client of the node. The GUIDs registered for an IP are the children of /ip/<IP>.
 */
public class ZKClientHandler {
	static Logger logger = Logger.getLogger(ZKClientHandler.class);
	static final int SESSION_TIMEOUT_MS = 10000;
	private final ZooKeeper zk;

	public ZKClientHandler(String zkServers) throws IOException {
		zk = new ZooKeeper(zkServers, SESSION_TIMEOUT_MS,
				event -> logger.info("ZooKeeper " + zkServers + ": " + event.getState()));
	}

	/**
	 * Returns the GUIDs registered for the IP, an empty list when there are none.
	 */
	public List<String> getGUIDbyIP(String ip) throws ClientException {
		try {
			// A missing /ip/<IP> znode and one with no children both give an empty list, so
			// callers cannot tell them apart.
			return zk.getChildren("/ip/" + ip, false);
		} catch (KeeperException.NoNodeException e) {
			return new ArrayList<String>();
		} catch (KeeperException | InterruptedException e) {
			throw wrap(e);
		}
	}

	/**
	 * Writes the data at the path, creating the znode and any missing ancestor.
	 */
	public void putData(String path, byte[] data) throws ClientException {
		try {
			// a znode written before takes one round trip; only a new one walks its ancestors
			try {
				zk.setData(path, data, -1);
			} catch (KeeperException.NoNodeException e) {
				for (int slash = path.indexOf('/', 1); slash > 0; slash = path.indexOf('/', slash + 1)) {
					create(path.substring(0, slash), new byte[0]);
				}
				// create returns false when the znode appeared after the failed setData, for
				// example one made by another client, so the data is written over it instead.
				if (!create(path, data)) zk.setData(path, data, -1);
			}
		} catch (KeeperException | InterruptedException e) {
			throw wrap(e);
		}
	}

	/**
	 * Persistent znodes remain after this session closes.
	 */
	private boolean create(String path, byte[] data) throws KeeperException, InterruptedException {
		try {
			zk.create(path, data, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
			return true;
		} catch (KeeperException.NodeExistsException e) {
			return false;
		}
	}

	private ClientException wrap(Exception e) {
		// keep the interrupt flagged, so a terminating thread still stops at its next sleep
		if (e instanceof InterruptedException) Thread.currentThread().interrupt();
		return new ClientException(e);
	}
}

/*
 * End-to-end test of the node service against an in-process ZooKeeper and JsonInfoStandIn. It
 * registers GUIDs for two mesh IPs, writes a settings file, starts the service, and waits until
 * the runner's JSON carries a cloud probe result. It then checks that the mesh entries are tagged
 * with GUIDs, that a health znode exists for guid-1, and that the runner thread ends after
 * terminate.
 */
package edu.jalvadex.cse.lenss.edgeKeeper.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import edu.jalvadex.cse.lenss.edgeKeeper.topology.OlsrInfoRunner;
import edu.jalvadex.cse.lenss.edgeKeeper.zk.ZKClientHandler;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import olsrd.JsonInfoStandIn;
import org.apache.curator.test.TestingServer;
import org.apache.zookeeper.ZooKeeper;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EKHandlerTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 60000)
	public void runnerTagsTheMeshWithGUIDsAddsTheCloudRTTAndReportsStatus() throws Exception {
		try (TestingServer zkServer = new TestingServer()) {
			ZKClientHandler registry = new ZKClientHandler(zkServer.getConnectString());
			registry.putData("/ip/10.0.0.2/guid-2", new byte[0]);
			registry.putData("/ip/10.0.0.3/guid-3", new byte[0]);
			File settings = folder.newFile();
			Files.writeString(settings.toPath(), "OLSR_INTERVAL=100\nZK_SERVERS=" + zkServer.getConnectString()
					+ "\nCLOUD_ADDRESS=127.0.0.1\nOWN_GUID=guid-1\n");
			JsonInfoStandIn standIn = new JsonInfoStandIn(Paths.get("src/test/resources/mesh.json"));
			standIn.start();
			OlsrInfoRunner runner = EKHandler.start(settings.getPath());
			try {
				// The loop ends once a probe result holds cloudAddress; the 60 s test timeout
				// stops it if that never happens.
				while (!runner.getOLSRJSONObject().optJSONObject("FIELD_RTT_TO_CLOUD", new JSONObject()).has("cloudAddress")) {
					Thread.sleep(50);
				}
				JSONObject parsed = runner.getOLSRJSONObject();
				// Tags are JSON arrays: one registered GUID gives a one-element array, and an
				// unregistered IP gives an empty one.
				assertEquals("[\"guid-2\"]", parsed.getJSONArray("links").getJSONObject(0).get("remoteGUID").toString());
				assertEquals("[\"guid-2\"]", parsed.getJSONArray("neighbors").getJSONObject(0).get("GUID").toString());
				assertEquals("[\"guid-3\"]", parsed.getJSONArray("routes").getJSONObject(1).get("destGUID").toString());
				JSONObject poorLink = parsed.getJSONArray("topology").getJSONObject(0);
				assertEquals("[]", poorLink.get("lastHopGUID").toString()); // 10.0.0.1 has no GUID
				assertEquals("[\"guid-3\"]", poorLink.get("destinationGUID").toString());
				assertEquals("127.0.0.1", parsed.getJSONObject("FIELD_RTT_TO_CLOUD").getString("cloudAddress"));

				ZooKeeper zk = new ZooKeeper(zkServer.getConnectString(), 10000, event -> {});
				assertNotNull(zk.exists("/clusterHealth/guid-1", false));
				zk.close();
			} finally {
				runner.terminate();
				standIn.close();
			}
			// The join waits up to 5 s for the thread to finish after terminate before isAlive is
			// checked.
			runner.join(5000);
			assertFalse(runner.isAlive());
		}
	}
}

/*
 * Tests OlsrInfoFetcher against JsonInfoStandIn on its fixed local port. Each per-command call
 * must match its part of the full dump, and failures must surface as exceptions rather than empty
 * results. MESH is also reused by GraphBuilderTest.
 */
package edu.jalvadex.cse.lenss.edgeKeeper.topology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import olsrd.JsonInfoStandIn;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OlsrInfoFetcherTest {
	static final Path MESH = Paths.get("src/test/resources/mesh.json");
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	OlsrInfoFetcher fetcher = new OlsrInfoFetcher();

	@Test
	public void fetchesEachCommandFromTheDaemon() throws Exception {
		JsonInfoStandIn standIn = new JsonInfoStandIn(MESH);
		standIn.start();
		try {
			JSONObject all = fetcher.getAll();
			// similar compares JSON content, so field order in the two replies does not matter.
			assertTrue(all.getJSONArray("topology").similar(fetcher.getTopology()));
			assertEquals("10.0.0.2", fetcher.getLinks().getJSONObject(0).getString("remoteIP"));
			assertEquals("10.0.0.2", fetcher.getNeighbors().getJSONObject(0).getString("ipAddress"));
			assertEquals("10.0.0.3", fetcher.getRoutes().getJSONObject(1).getString("destination"));
		} finally {
			standIn.close();
		}
	}

	@Test
	public void failsWhenNothingListensOrTheReplyIsNotJSON() throws Exception {
		// Nothing listens yet, so the fetch fails with IOException.
		assertThrows(IOException.class, fetcher::getAll);
		Path notJSON = folder.newFile().toPath();
		Files.writeString(notJSON, "olsrd is starting up");
		JsonInfoStandIn standIn = new JsonInfoStandIn(notJSON);
		standIn.start();
		try {
			// The server answers with the non-JSON file text, so parsing throws JSONException
			// instead of giving an empty object.
			assertThrows(JSONException.class, fetcher::getAll);
		} finally {
			standIn.close();
		}
	}
}

/*
 * Checks GraphBuilder routing over the mesh served by JsonInfoStandIn. Before any fetch succeeds
 * there is no path; after one, the cheapest path follows link cost. An unknown target gives null,
 * an unreachable one gives infinite weight, and a failed rebuild leaves the previous graph in
 * place.
 */
package edu.jalvadex.cse.lenss.edgeKeeper.topology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.List;

import olsrd.JsonInfoStandIn;
import org.jgrapht.Graph;
import org.junit.Test;

public class GraphBuilderTest {

	@Test
	public void shortestPathAvoidsThePoorDirectLinkAndAFailedRebuildKeepsTheGraph() throws Exception {
		GraphBuilder graphBuilder = new GraphBuilder();
		graphBuilder.prepareGraph(); // nothing listens yet, so no graph is built in this JVM
		assertNull(graphBuilder.getShortestPath("10.0.0.1", "10.0.0.3"));

		JsonInfoStandIn standIn = new JsonInfoStandIn(OlsrInfoFetcherTest.MESH);
		standIn.start();
		try {
			graphBuilder.prepareGraph();
		} finally {
			standIn.close();
		}
		// direct 10.0.0.1 -> 10.0.0.3 costs 1/0.25 = 4; over 10.0.0.2 it costs 1/1.0 + 1/0.5 = 3
		assertEquals(List.of("10.0.0.1", "10.0.0.2", "10.0.0.3"),
				graphBuilder.getShortestPath("10.0.0.1", "10.0.0.3").getVertexList());
		assertEquals(3.0, graphBuilder.getShortestPathWeight("10.0.0.1", "10.0.0.3"), 1e-9);
		// A vertex absent from the graph gives null rather than an exception.
		assertNull(graphBuilder.getShortestPath("10.0.0.1", "10.0.0.9"));
		// the links are directed: nothing leads back from 10.0.0.3
		assertEquals(Double.POSITIVE_INFINITY, graphBuilder.getShortestPathWeight("10.0.0.3", "10.0.0.1"), 0);

		Graph built = graphBuilder.getTopology();
		graphBuilder.prepareGraph(); // nothing listens any more
		// assertSame, not assertEquals: the very same graph object must survive the failed fetch.
		assertSame(built, graphBuilder.getTopology());
	}
}

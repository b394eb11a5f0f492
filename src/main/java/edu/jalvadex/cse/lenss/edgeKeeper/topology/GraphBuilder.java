package edu.jalvadex.cse.lenss.edgeKeeper.topology;

import edu.jalvadex.cse.lenss.edgeKeeper.utils.EKUtils;

import java.io.IOException;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jgrapht.Graph;
import org.jgrapht.GraphPath;
import org.jgrapht.alg.shortestpath.DijkstraShortestPath;
import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.DirectedWeightedMultigraph;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a directed weighted multigraph of the OLSR topology. The graph and its Dijkstra instance
 * are static, so every instance shares the last graph built.
 */
public class GraphBuilder {
	static Logger logger = Logger.getLogger(GraphBuilder.class);
	private static DijkstraShortestPath dij;
	private static Graph topologyGraph;
	
	public void prepareGraph() {
		OlsrInfoFetcher jInfo = new OlsrInfoFetcher();
		try {
			JSONArray topologyJArray = jInfo.getTopology();
			@SuppressWarnings({ "rawtypes", "unchecked" })
			DirectedWeightedMultigraph multigraph = new DirectedWeightedMultigraph(DefaultWeightedEdge.class);
			logger.debug(multigraph.toString());
			for (int i=0; i < topologyJArray.length(); i++) {
				JSONObject node = topologyJArray.getJSONObject(i);
				String v1 = node.getString("lastHopIP");
				String v2 = node.getString("destinationIP");
				double linkQuality = node.getDouble("linkQuality");
				// The weight is the inverse of link quality, so better links cost less: quality
				// 0.5 gives 2.0, and quality 0 gives positive infinity.
				double edgeWeight = calculate_edge_weight(linkQuality);
				multigraph.addVertex(v1);
				multigraph.addVertex(v2);
				// In a multigraph, a repeated lastHop/destination pair adds a parallel edge
				// instead of replacing the old one.
				DefaultWeightedEdge e = (DefaultWeightedEdge) multigraph.addEdge(v1, v2);
				multigraph.setEdgeWeight(e, edgeWeight);
			}
			// assign the constructed graph to the static object
			topologyGraph = multigraph;
			// Both fields are set only after every entry has parsed. On a failure caught below,
			// the previous graph stays, and both fields stay null until the first build succeeds.
			dij = new DijkstraShortestPath(topologyGraph);
		} catch (NullPointerException | IOException | JSONException e) {
			logger.error("Problem in parsing graph", e);
		}
	}
	
	
	
	///// FUNCTIONS
	public Set<String> getVertices() {
		// Null until prepareGraph has built a graph once.
		if (topologyGraph == null) return null;
		return topologyGraph.vertexSet();
	}
	
	public Graph getTopology() {
		return topologyGraph;
	}
	
	public GraphPath getShortestPath(String v1, String v2) {
		// Null or unknown vertices give null, and so does a call before a graph exists.
		if ( topologyGraph == null || v1 == null || v2 == null || !topologyGraph.vertexSet().contains(v1) || !topologyGraph.vertexSet().contains(v2)) return null;
		return dij.getPath(v1, v2);
	}
	
	public double getShortestPathWeight(String v1, String v2) {
		// Where getShortestPath gives null (no directed path, or no such vertex or graph), the
		// weight is positive infinity, as for a link of quality 0.
		GraphPath gp = getShortestPath(v1,v2);
		return gp == null ? Double.POSITIVE_INFINITY : gp.getWeight();
	}
	
	
	
	/////// Helper functions
	private double calculate_edge_weight(double linkQuality) {
		//TODO for now giving the inverse of LQ as weight
		return 1/linkQuality;
	}
	
	
	
	/////// FOR test purpose
	public static void main(String[] args) throws Exception {
		EKUtils.initLogger("logs/test_log.log", Level.DEBUG);
		GraphBuilder gb = new GraphBuilder();
		gb.prepareGraph();
		logger.info(gb.getTopology().toString());
	}
	
}

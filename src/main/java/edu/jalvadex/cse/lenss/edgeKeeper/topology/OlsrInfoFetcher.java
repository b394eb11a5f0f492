/*
 * Fetches routing information as JSON from an info server on this machine over TCP. Each request
 * opens a new socket to host and port, sends one line holding a slash and a command key, reads
 * until the server closes the connection, and parses the whole reply as one JSON object. The array
 * getters send a key and then pull the array stored under the same name from the reply.
 */
package edu.jalvadex.cse.lenss.edgeKeeper.topology;

import edu.jalvadex.cse.lenss.edgeKeeper.utils.EKUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OlsrInfoFetcher {
	static Logger logger = Logger.getLogger(OlsrInfoFetcher.class);
	
	// variables
	String host = "127.0.0.1";
	int port = 12554;
	
	
	//////////////////////////////
	// Constants
	//////////////////////////////
	public static final String KEY_ALL = "all";
	/**
	 * Each key is sent as the command and, except for "all", is also the name of the reply array
	 * that its getter reads.
	 */
	public static final String KEY_GATEWAYS = "gateways";
	public static final String KEY_LINKS = "links";
	public static final String KEY_NEIGHBORS = "neighbors";
	public static final String KEY_ROUTES = "routes";
	public static final String KEY_TOPOLOGY = "topology";


	//////////////////////////////
	// Main Methods
	//////////////////////////////
	public JSONObject getJSONInfo(String cmdString) throws IOException, NullPointerException, JSONException {
		
		// If the method returns normally this holds a parsed object, since every parse failure is
		// thrown.
		JSONObject olsrJSON = null;
		
		//initialize variables
		Socket sock = null;
		BufferedReader in = null;
		PrintWriter out = null;
				
		try {
			// open socket to target OLSR Info Server
			sock = new Socket(host, port);
			in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
			// Auto-flush makes println send the request at once; otherwise it could stay buffered
			// while readLine waits for a reply.
			out = new PrintWriter(sock.getOutputStream(), true);

			String olsrTxt = "";
			
			//send the request to server
			out.println("/" + cmdString);
			String line;
			//obtain response from server
			while((line = in.readLine()) != null) {
				// Blank lines are dropped and the rest are joined with newlines; for example "{",
				// "", "}" becomes "{\n}\n".
				if (!line.equals("")) {
					olsrTxt = olsrTxt + line + "\n";
				}
			}
			//following step does JSON validation also, hence if invalid json will throw exception
			olsrJSON = new JSONObject(olsrTxt);
			logger.log(Level.ALL, "\nJSON Info obtained:\n" + olsrJSON.toString(4));
			
		}catch (IOException e) {
			logger.log(Level.ALL, "Couldn't get OLSR JSON Info. Failed I/O for socket to " + host + ":" + port);
			// The exception is logged and passed on, so callers decide how to recover.
			throw e; // re-throw
		}catch (JSONException e) {
			logger.log(Level.ALL, "Problem converting JSON Info text to JSON");
			throw e; // re-throw
		} finally {
			// The finally block closes the streams and socket whether the request succeeded or
			// failed.
			if (out != null)  out.close();
			if (in != null)   in.close();
			if (sock != null) sock.close();
		}

		return olsrJSON;
	}
	
	/**
	 * Returns the whole reply object, not one array, so callers can read several sections from a
	 * single fetch.
	 */
	public JSONObject getAll() throws NullPointerException, IOException, JSONException {
		return getJSONInfo(KEY_ALL);
	}
	
	/**
	 * Returns the JSONArray of topology related info
	 * @return
	 * @throws NullPointerException
	 * @throws IOException
	 * @throws JSONException
	 */
	public JSONArray getTopology() throws NullPointerException, IOException, JSONException {
		// A reply without a "topology" array makes getJSONArray throw JSONException.
		return getJSONInfo(KEY_TOPOLOGY).getJSONArray("topology");
	}
	
	public JSONArray getNeighbors() throws NullPointerException, IOException, JSONException {
		return getJSONInfo(KEY_NEIGHBORS).getJSONArray("neighbors");
	}
	
	public JSONArray getLinks() throws NullPointerException, JSONException, IOException {
		return getJSONInfo(KEY_LINKS).getJSONArray("links");
	}
	
	public JSONArray getRoutes() throws NullPointerException, IOException, JSONException  {
 		return getJSONInfo(KEY_ROUTES).getJSONArray("routes");
	}
	
	
	/**
	 * main: FOR test purpose
	 * @param args
	 * @throws IOException
	 * @throws NullPointerException
	 * @throws JSONException
	 */
	public static void main(String[] args) throws IOException, NullPointerException, JSONException {
		// Needs the info server listening on the port; each section is printed with an indent of
		// 4.
		EKUtils.initLogger("logs/test_log.log", Level.DEBUG);
		OlsrInfoFetcher olsrInfoFetcher = new OlsrInfoFetcher();
		
		System.out.println("ALL Info:");
		System.out.println(olsrInfoFetcher.getAll().toString(4));

		System.out.println("Links Info:");
		System.out.println(olsrInfoFetcher.getLinks().toString(4));
		
		System.out.println("Neighbors Info:");
		System.out.println(olsrInfoFetcher.getNeighbors().toString(4));
		
		System.out.println("Routes Info:");
		System.out.println(olsrInfoFetcher.getRoutes().toString(4));

		System.out.println("Topology Info:");
		System.out.println(olsrInfoFetcher.getTopology().toString(4));
		
		
	}
}

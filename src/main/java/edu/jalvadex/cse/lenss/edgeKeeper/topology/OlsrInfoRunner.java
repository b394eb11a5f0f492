package edu.jalvadex.cse.lenss.edgeKeeper.topology;

import edu.jalvadex.cse.lenss.edgeKeeper.clusterHealth.ClusterHealthClient;
import edu.jalvadex.cse.lenss.edgeKeeper.server.EKHandler;
import edu.jalvadex.cse.lenss.edgeKeeper.utils.Terminable;
import edu.jalvadex.cse.lenss.edgeKeeper.zk.ZKClientHandler;
import edu.umass.cs.gnscommon.exceptions.client.ClientException;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background thread that repeatedly fetches all OLSR info, tags its IPs with GUIDs, and caches the
 * result for getOLSRJSONObject.
 */
public class OlsrInfoRunner extends Thread implements Terminable {
	static Logger logger = Logger.getLogger(OlsrInfoRunner.class);
	boolean isTerminated;
	
	OlsrInfoFetcher jInfo = new OlsrInfoFetcher(); //initialize

	/**
	 * Starts as an empty object, so readers get {} rather than null before the first successful
	 * parse.
	 */
	JSONObject parsedOLSRJSONObj = new JSONObject();

	
	CloudLinkMonitor rttMonitor = new CloudLinkMonitor();
	
	
	//////////////////////////////
	// Helper Methods
	//////////////////////////////

	/**
	 * This method parses a given JSONObject and finds the list of Ip addresses in the network
	 * @param jsonInfoAll
	 * @return
	 * @throws NullPointerException
	 * @throws JSONException
	 */
	public Set<String> getListNodes(JSONObject jsonInfoAll) throws NullPointerException, JSONException{
		// A set, because one IP appears in many topology links. Only lastHopIP and destinationIP
		// are collected.
		Set<String> nodeList = new HashSet<String>();
		JSONArray topologyJArray = jsonInfoAll.getJSONArray("topology");
		for (int i=0; i < topologyJArray.length(); i++) {
			JSONObject link = topologyJArray.getJSONObject(i);
			nodeList.add(link.getString("lastHopIP"));
			nodeList.add(link.getString("destinationIP"));
		}
		logger.log(Level.ALL, "List of IPs found in OLSR Topology:"+nodeList.toString());
		return nodeList;
	}

	/**
	 * Overloaded method. This one fetches the JSON fresh to get the Ip list
	 * @return
	 * @throws NullPointerException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Set<String> getListNodes() throws NullPointerException, JSONException, IOException{
		return getListNodes(jInfo.getAll());
	}

	
	/**
	 * Method to obtain IP to GUID mapping by querying the ZooKeeper side API
	 * @param nodeList
	 * @return
	 * @throws NullPointerException
	 * @throws ClientException
	 * @throws IOException
	 */
	public Map<String, List<String>> getGUIDMap(Set<String> nodeList) throws NullPointerException, ClientException, IOException {
		ZKClientHandler zkClientHandler = EKHandler.getZKClientHandler();
		Map<String, List<String>> gmap = new HashMap<String, List<String>>();
		for (String ip: nodeList) {
			// One ZooKeeper lookup per IP. Each IP may map to several GUIDs.
			gmap.put(ip, zkClientHandler.getGUIDbyIP(ip));
		}
		logger.log(Level.ALL, "IP to GUID MAP:"+gmap.toString());
		return gmap;
	}
	
	/**
	 * Overloaded the above method. Does same thing but gets list of IPs fresh
	 * @return Returns a Map<IP, List<GUID>> of all the IPs and their GUIDs in the network
	 * @throws NullPointerException
	 * @throws ClientException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Map<String, List<String>> getGUIDMap() throws NullPointerException, ClientException, IOException, JSONException {
		return getGUIDMap(getListNodes());
	}
	
	
	/**
	 * Edits the fetched JSON in place and replaces the cache only when every step succeeds. On any
	 * caught failure, the previous result stays.
	 */
	void getAndParseAll(){
		try {
			JSONObject jsonAll = jInfo.getAll();
			// The map covers only IPs seen in the topology. Any other IP in links, neighbors or
			// routes gets null, and org.json's put with null removes the key, so that entry has no
			// GUID field.
			Map<String, List<String>> ipGuidMap = getGUIDMap(getListNodes(jsonAll));			
			JSONArray lJArray = jsonAll.getJSONArray("links");
			for (int i=0; i < lJArray.length(); i++) {
				JSONObject link = lJArray.getJSONObject(i);
				link.put("remoteGUID", ipGuidMap.get(link.getString("remoteIP")));
			}
			
			JSONArray nJArray = jsonAll.getJSONArray("neighbors");
			for (int i=0; i < nJArray.length(); i++) {
				JSONObject link = nJArray.getJSONObject(i);
				link.put("GUID", ipGuidMap.get(link.getString("ipAddress")));
			}
			
			JSONArray rJArray = jsonAll.getJSONArray("routes");
			for (int i=0; i < rJArray.length(); i++) {
				JSONObject link = rJArray.getJSONObject(i);
				link.put("destGUID", ipGuidMap.get(link.getString("destination")));
			}
			
			JSONArray topologyJArray = jsonAll.getJSONArray("topology");
			for (int i=0; i < topologyJArray.length(); i++) {
				JSONObject link = topologyJArray.getJSONObject(i);
				link.put("lastHopGUID", ipGuidMap.get(link.getString("lastHopIP")));
				link.put("destinationGUID", ipGuidMap.get(link.getString("destinationIP")));
			}
			
			//now add the RTT to Cloud info
			jsonAll.put("FIELD_RTT_TO_CLOUD", rttMonitor.getRTTJSON());
			
			logger.log(Level.DEBUG,  "After parsing topology, the JSON Ino: \n" + jsonAll.toString(4));
			
			//save the parsed result
			parsedOLSRJSONObj = jsonAll;
			
		} catch (NullPointerException | IOException | JSONException | ClientException e) {
			logger.error("Problem in fetching the OLSR JSON or Parsing it.\n", e);
		}
	}


	public JSONObject getOLSRJSONObject() {
		return parsedOLSRJSONObj;
	}

	
	// The Thread that continously get the jOLSRd info and stores it on as a parsed JSONObject
	@Override
	public void run() {
		isTerminated = false;
		logger.info("Starting the JSON Parser");
		// An InterruptedException from sleep ends the loop. An interrupt during a fetch stays
		// flagged, so the next sleep throws at once.
		try {
			while(!isTerminated){
				ClusterHealthClient.reportDeviceStatus();
				//First trigger a RTT Check
				rttMonitor.triggerRTTCheck();
				
				//now get the DATA, get it map it to GUIDs and save as variable
				getAndParseAll();

				// Thread.sleep takes milliseconds, so getolsrInterval is read as milliseconds.
				sleep(EKHandler.getEKProperties().getolsrInterval());
			}
		} catch (InterruptedException e) {
			logger.debug("The OLSR topology fetcher is interrupted.");
		}
	}
	
	@Override
	public void terminate() {
		isTerminated = true;
		// The interrupt wakes the thread from sleep. Setting the flag alone could take up to a
		// full interval to stop it.
		this.interrupt();
		rttMonitor.terminate();
		logger.info("Terminated " + this.getClass().getName());
	}
}

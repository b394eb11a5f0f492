/*
 * Test server thread: start() serves until close(), which the tests call in finally blocks so the
 * fixed port is free again; main serves in the foreground instead.
 */
package olsrd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONObject;

/**
 * Stand-in for the OLSR routing daemon's jsoninfo plugin, which no registry serves. Listens on
 * 127.0.0.1:12554, reads one request line "/<command>", and answers from the mesh state in a JSON
 * file, read again at each request: "/all" gets the whole file, "/topology", "/links",
 * "/neighbors" and "/routes" get {"<command>": [...]}. It then closes the connection.
 */
public class JsonInfoStandIn extends Thread {
	public static final int PORT = 12554;
	private final ServerSocket server;
	private final Path stateFile;

	public JsonInfoStandIn(Path stateFile) throws IOException {
		this.stateFile = stateFile;
		this.server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket sock = server.accept()) {
				String request = new BufferedReader(new InputStreamReader(sock.getInputStream())).readLine();
				String command = request == null ? "" : request.trim().substring(1);
				String state = Files.readString(stateFile);
				String answer = command.equals("all") ? state
						: new JSONObject().put(command, new JSONObject(state).getJSONArray(command)).toString(4);
				sock.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
			} catch (IOException | RuntimeException e) {
				if (!server.isClosed()) System.err.println("jsoninfo stand-in: " + e);
			}
		}
	}

	/** Closes the port and waits for the server thread, whose pending accept keeps the port open until it ends. */
	public void close() throws IOException, InterruptedException {
		server.close();
		join();
	}

	public static void main(String[] args) throws IOException {
		System.out.println("jsoninfo stand-in on 127.0.0.1:" + PORT + ", serving " + args[0]);
		new JsonInfoStandIn(Paths.get(args[0])).run();
	}
}

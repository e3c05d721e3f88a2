package org.torlanix.rad.client;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;

import org.torlanix.rad.common.HelloRequest;
import org.torlanix.rad.common.Message;
import org.torlanix.rad.common.SqlMetadata;

/**
 * Talks to the RAD server: one socket per request. connect() looks for the server on the port
 * range and keeps the first port that answers a hello.
 */
public class Client {
	private String host;
	private int startPort;
	private int endPort;
	private int port;
	private boolean connected = false;
	// where request and reply names are written, null for nowhere
	private PrintStream log = null;

	/**
	 * Creates a new instance of Client
	 *
	 * @param logFile file the requests and replies are logged to, empty for none
	 * @param host server host, empty for the loopback address
	 * @param startPort first port of the range
	 * @param endPort last port of the range
	 * @throws IOException when the log file can't be opened
	 */
	public Client(String logFile, String host, int startPort, int endPort) throws IOException {
		this.host = host;
		this.startPort = startPort;
		this.endPort = endPort;
		if (logFile != null && !logFile.equals(""))
			setLog(new PrintStream(new FileOutputStream(logFile, true), true));
	}

	/**
	 * Sends a hello to each port of the range until the server answers
	 */
	public void connect() {
		connected = false;
		for (port = startPort; port <= endPort; port++) {
			try {
				Message m = sendRequest(new HelloRequest());
				if (m.getType() == Message.HELLO_RESPONSE) {
					connected = true;
					return;
				}
			} catch (Exception e) {
				// nobody or somebody else listens there: try the next port
			}
		}
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * @param log stream the request and reply names are written to
	 */
	public void setLog(PrintStream log) {
		this.log = log;
	}

	/**
	 * Sends a request to the server and waits for the answer
	 *
	 * @param request request to be sent
	 * @return response
	 * @throws Exception when the server can't be reached or answers no message
	 */
	public Message sendRequest(Message request) throws Exception {
		InetAddress ia;
		if (host == null || host.equals(""))
			ia = InetAddress.getByName(null);
		else
			ia = InetAddress.getByName(host);

		if (log != null)
			log.println(SqlMetadata.getDateTimeString() + " " + ia.getHostAddress() + ":" + port + " > " + request.getMessageName());
		Socket s = new Socket(ia, port);
		try {
			// our stream header goes first, or both ends wait for each other
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			out.writeObject(request);
			out.flush();
			Message res = (Message) in.readObject();
			if (log != null)
				log.println(SqlMetadata.getDateTimeString() + " " + ia.getHostAddress() + ":" + port + " < " + res.getMessageName());
			return res;
		} finally {
			s.close();
		}
	}
}

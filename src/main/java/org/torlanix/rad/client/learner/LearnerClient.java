package org.torlanix.rad.client.learner;

import java.io.IOException;

import org.torlanix.rad.client.Client;

/**
 * Client used by the learners' programs.
 */
public class LearnerClient extends Client {

	/**
	 * Creates a new instance of LearnerClient
	 *
	 * @param logFile file the requests and replies are logged to, empty for none
	 * @param host server host, empty for the loopback address
	 * @param startPort first port of the range
	 * @param endPort last port of the range
	 * @throws IOException when the log file can't be opened
	 */
	public LearnerClient(String logFile, String host, int startPort, int endPort) throws IOException {
		super(logFile, host, startPort, endPort);
	}
}

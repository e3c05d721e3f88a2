package org.torlanix.rad.learner;

import org.torlanix.rad.common.Message;

/**
 * Success reply for an InsertActivityRequest. info holds the new actividad id and is stored as
 * given.
 */
public class InsertActivityResponse extends Message {
	// type of response
	/**
	 * Gets type
	 * @return type
	 */
	public int getType() {
		return Message.INSERTACTIVITY_RESPONSE;
	}

	// holder for the new identifiers
	private String[] info;

	/**
	 * Creates a new instance of InsertActivityResponse
	 *
	 * @param login user's login
	 * @param password user's password
	 * @param info identifier of the new actividad
	 */
	public InsertActivityResponse(String login, String password, String[] info) {
		super(login, password);

		this.info = info;
	}

	/**
	 * Accessor for info
	 * @return identifier of the new actividad
	 */
	public String[] getInfo() {
		return this.info;
	}
}

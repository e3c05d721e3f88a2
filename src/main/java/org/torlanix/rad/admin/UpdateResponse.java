package org.torlanix.rad.admin;

import org.torlanix.rad.common.Message;

/**
 * Reply to an UpdateRequest with the number of rows the update changed.
 */
public class UpdateResponse extends Message {
	// type of response
	/**
	 * Gets type
	 * @return type
	 */
	public int getType() {
		return Message.UPDATE_RESPONSE;
	}

	// number of rows changed
	private int count;

	/**
	 * Creates a new instance of UpdateResponse
	 *
	 * @param login user's login
	 * @param password user's password
	 * @param count number of rows changed
	 */
	public UpdateResponse(String login, String password, int count) {
		super(login, password);

		this.count = count;
	}

	/**
	 * Accessor for count
	 * @return number of rows changed
	 */
	public int getCount() {
		return this.count;
	}
}

package org.torlanix.rad.common;

/**
 * Reply to a hello request; login and password stay null.
 */
public class HelloResponse extends Message {
	// type of response
	/**
	 * Gets type
	 * @return type
	 */
	public int getType() {
		return Message.HELLO_RESPONSE;
	}

	/**
	 * Creates a new instance of HelloResponse
	 */
	public HelloResponse() {
		// because there is no user data in response it may be passed with nulls
		super(null, null);
	}
}

package org.torlanix.rad.common;

/**
 * Has no user data, so login and password stay null.
 */
public class HelloRequest extends Message {
	// type of request
	/**
	 * Gets type
	 * @return type
	 */
	public int getType() {
		return Message.HELLO_REQUEST;
	}

	/**
	 * Creates a new instance of HelloRequest
	 */
	public HelloRequest() {
		// because there is no user data in request it may be passed with nulls
		super(null, null);

	}
}

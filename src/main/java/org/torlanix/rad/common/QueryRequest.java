package org.torlanix.rad.common;

/**
 * Asks the server to run the SQL text in query under the given credentials. The text is stored
 * unchanged.
 */
public class QueryRequest extends Message {
	// type of request
	/**
	 * Gets type
	 * @return type
	 */
	public int getType() {
		return Message.QUERY_REQUEST;
	}

	// sql query
	private String query;


	/**
	 * Creates a new instance of QueryRequest
	 *
	 * @param login user's login
	 * @param password user's password
	 * @param query sql query
	 */
	public QueryRequest(String login, String password, String query) {
		super(login, password);

		this.query = query;
	}


	/**
	 * Returns the query associated with this object
	 * @return query
	 */
	public String getQuery() {
		return this.query;
	}


}

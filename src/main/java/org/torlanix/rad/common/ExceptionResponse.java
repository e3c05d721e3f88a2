package org.torlanix.rad.common;

/**
 * Carries a server-side error text back to the client; CrearSesionGrupo rethrows its message as an
 * Exception.
 */
public class ExceptionResponse extends Message {
	// type of response
	/**
	 * Gets type
	 * @return type
	 */
	public int getType() {
		return Message.EXCEPTION_RESPONSE;
	}

	// Exception message
	private String exceptionMessage;

	/**
	 * Creates a new instance of ExceptionResponse
	 *
	 * @param login user's login
	 * @param password user's password
	 * @param message exception message
	 */
	public ExceptionResponse(String login, String password, String message) {
		super(login, password);

		this.exceptionMessage = message;
	}

	/**
	 * Accessor for exception message
	 *
	 * @return exception message
	 */
	public String getExceptionMessage() {
		return this.exceptionMessage;
	}
}

/*
 * Defines the base of every request and response passed between client and server: each concrete
 * message extends Message, states its kind by returning one of the integer codes below from
 * getType, and inherits the login and password fields. Because Message is Serializable, whole
 * message objects are written to and read from object streams, so the credentials travel inside
 * each message. getMessageName turns the code from getType back into readable text for output.
 */
package org.torlanix.rad.common;

import java.io.Serializable;

// Abstract class Message.java contains only login and password for requests and responses

public abstract class Message implements Serializable {
	/**
	 * Codes run from 0 to 24; apart from the exception response at 0, each request has an odd code
	 * and its response the next number up, for example 11 and 12. A new message kind needs a fresh
	 * code here and a matching branch in getMessageName.
	 */
	public static final int EXCEPTION_RESPONSE = 0;
	public static final int HELLO_REQUEST      = 1;
	public static final int HELLO_RESPONSE     = 2;
	public static final int USERDATA_REQUEST = 3;
	public static final int USERDATA_RESPONSE = 4;
	public static final int QUERY_REQUEST = 5;
	public static final int QUERY_RESPONSE = 6;
	public static final int UPDATE_REQUEST = 7;
	public static final int UPDATE_RESPONSE = 8;
	public static final int CLOSESERVER_REQUEST = 9;
	public static final int CLOSESERVER_RESPONSE = 10;
	public static final int CREATESESIONGRUPO_REQUEST = 11;
	public static final int CREATESESIONGRUPO_RESPONSE = 12;
	public static final int CLOSESESIONGRUPO_REQUEST = 13;
	public static final int CLOSESESIONGRUPO_RESPONSE = 14;
	public static final int INSERTACTIVITY_REQUEST = 15;
	public static final int INSERTACTIVITY_RESPONSE = 16;
	public static final int CLOSEACTIVITY_REQUEST = 17;
	public static final int CLOSEACTIVITY_RESPONSE = 18;
	public static final int UPDATEACTIVITY_REQUEST = 19;
	public static final int UPDATEACTIVITY_RESPONSE = 20;
	public static final int CLOSESESIONEQUIPO_REQUEST = 21;
	public static final int CLOSESESIONEQUIPO_RESPONSE = 22;
	public static final int CREATESESIONEQUIPO_REQUEST = 23;
	public static final int CREATESESIONEQUIPO_RESPONSE = 24;

	// login for user identification
	public String login;
	// password for user identification
	public String password;

	/**
	 * Creates a new instance of Message
	 *
	 * @param l login
	 * @param pwd password
	 */
	public Message(String l, String pwd) {
		// No check is made here, so null credentials are stored as given.
		login = l;
		password = pwd;
	}

	/**
	 * Gets Message Type
	 *
	 * @return message type
	 */
	public abstract int getType();


	/**
	 * Returns a string version of the message type, suitable for presenting to a user.
	 *
	 * @return message name
	 */
	public String getMessageName() {
                // getType is compared against each code in turn and the first match wins. A code
                // with no branch, for example 25, yields "unknown type: 25" rather than an
                // exception, so a constant added without a branch still works but prints this
                // fallback text.
                if (getType() == EXCEPTION_RESPONSE)       return "exception response";
                else if (getType() == HELLO_REQUEST)       return "hello request";
                else if (getType() == HELLO_RESPONSE)      return "hello response";
                else if (getType() == USERDATA_REQUEST)    return "user data request";
                else if (getType() == USERDATA_RESPONSE)   return "user data response";
                else if (getType() == QUERY_REQUEST)       return "query request";
                else if (getType() == QUERY_RESPONSE)      return "query response";
                else if (getType() == UPDATE_REQUEST)      return "update request";
                else if (getType() == UPDATE_RESPONSE)     return "update response";
		else if (getType() == CLOSESERVER_REQUEST) return "closeserver request";
		else if (getType() == CLOSESERVER_RESPONSE) return "closeserver response";
		else if (getType() == CREATESESIONGRUPO_REQUEST) return "create sesion grupo request";
		else if (getType() == CREATESESIONGRUPO_RESPONSE) return "create sesion grupo response";
		else if (getType() == CLOSESESIONGRUPO_REQUEST) return "close sesion grupo request";
		else if (getType() == CLOSESESIONGRUPO_RESPONSE) return "close sesion grupo response";
		else if (getType() == INSERTACTIVITY_REQUEST) return "insert activity request";
		else if (getType() == INSERTACTIVITY_RESPONSE) return "insert activity response";
		else if (getType() == CLOSEACTIVITY_REQUEST) return "close activity request";
		else if (getType() == CLOSEACTIVITY_RESPONSE) return "close activity response";
		else if (getType() == UPDATEACTIVITY_REQUEST) return "update activity request";
		else if (getType() == UPDATEACTIVITY_RESPONSE) return "update activity response";
		else if (getType() == CLOSESESIONEQUIPO_REQUEST) return "close sesion equipo request";
		else if (getType() == CLOSESESIONEQUIPO_RESPONSE) return "close sesion equipo response";
		else if (getType() == CREATESESIONEQUIPO_REQUEST) return "create sesion equipo request";
		else if (getType() == CREATESESIONEQUIPO_RESPONSE) return "create sesion equipo response";
		else                                       return "unknown type: " + getType();
	}
}

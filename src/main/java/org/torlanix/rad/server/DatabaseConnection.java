package org.torlanix.rad.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Holds one JDBC connection opened by the constructor. driver_loaded is static, so the driver is
 * loaded once per class, not per instance.
 */
class DatabaseConnection {
	// class variables for establishing connection
	String db_driver;
	String db_host;
	String db_user;
	String db_password;
	String db_initial_port;
	String db_final_port;

	// private type connection
	private Connection conn = null;

	// a flag to remember whether the driver has been loaded
	private static boolean driver_loaded = false;
	
	// *** CONSTRUCTOR ***
	DatabaseConnection(String db_driver, String db_host, String db_user, String db_password, String db_initial_port, String db_final_port) {
		super();

		// assign the class variables to current position
		this.db_driver = db_driver;
		this.db_host = db_host;
		this.db_user = db_user;
		this.db_password = db_password;
		this.db_initial_port = db_initial_port;
		this.db_final_port = db_final_port;

		// Connects only if the driver loaded. Otherwise, or if connecting fails, conn stays null:
		// isConnected is false and getConnection throws.
		loadDriver();
		if(driver_loaded) {
			connect();
		}
	}
	
	// *** PUBLIC METHODS ***
	// get connection method
	Connection getConnection() throws InternalError {
		// if the driver has not been correctly loaded, throw an exception
		if (!driver_loaded)
			throw new InternalError("The driver has not been loaded");

		// if the connection is not established, throw an exception
		if (conn == null)
			throw new InternalError("The connection is not established");

		// else, return the connection
		else
			return conn;
	}

	// check if conncetion is ok method
	boolean isConnected() {
		if(conn != null)
			return true;
		else
			return false;
	}

	// check if the driver is loaded method
	boolean driverIsLoaded() {
		return driver_loaded;
	}
	
	// *** EXTENDED METHODS ***
	// closes the connection
	protected void finalize() {		
		// Called by the collector, by connect before it replaces an open connection, and by
		// ServeOneRequest once its request is answered.
		try {
			conn.close();
		} catch (SQLException e) {
			System.err.println("An exception has been throwed in Connection.close(): "+e);
		}
	}
	
	// *** PRIVATE UTILITY METHODS ***
	// loads the driver
	private void loadDriver() {
		// A failed load leaves the flag false, so the next instance tries again.
		if (!driver_loaded) {
			try {
				System.out.println("Loading driver " + db_driver);
				// Loading the class runs its static initializer, which is where JDBC drivers
				// register with DriverManager.
				Class.forName(db_driver).newInstance();
				// set a flag that indicates we has succeded in 
				// loading the driver
				driver_loaded = true;
			}
			catch (ClassNotFoundException e) {
				// the exception is printed and the flag is cleared
				driver_loaded = false;
				System.err.println("The Driver can't be instantiated. An exception has been throwed: "+e);
			}
			catch (InstantiationException e) {
				// the exception is printed and the flag is cleared
				driver_loaded = false;
				System.err.println("The Driver can't be instantiated. An exception has been throwed: "+e);				
			}
			catch (IllegalAccessException e) {
				// the exception is printed and the flag is cleared
				driver_loaded = false;
				System.err.println("The Driver can't be instantiated. An exception has been throwed: "+e);				
			}
			
			// if driver loaded, print the database location
			if (driverIsLoaded())
				System.out.println("Database = " + db_host);
		}
	}
	
	// create a connection to the database
	private void connect() {
		// An existing connection is closed before it is replaced.
		if (conn != null)
			finalize();

		try {
			// open a connection and store it into the class variable
			conn = DriverManager.getConnection(db_host, db_user, db_password);
		} catch (SQLException e) {
			conn = null;
			System.out.println("Connection to database " + db_host + " failed.");
			e.printStackTrace();
		}
	}
}

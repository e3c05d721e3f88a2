package org.torlanix.rad.server;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.torlanix.rad.common.HelloRequest;
import org.torlanix.rad.common.Message;

/** Requests as ServerClose sends them, and rows of the RAD database of rad.sql. */
class ServerTestSupport {
	static final String DRIVER = "org.gjt.mm.mysql.Driver", URL = "jdbc:mysql://localhost/RAD";
	static final String USER = "RADServer", PWD = "DB_PASSWORD_PLACEHOLDER";
	static Connection db;

	/** one request on its own connection, and its reply */
	static Message send(int port, Object request) throws Exception {
		try (Socket so = new Socket(InetAddress.getByName(null), port)) {
			ObjectOutputStream os = new ObjectOutputStream(so.getOutputStream());
			os.flush();
			ObjectInputStream is = new ObjectInputStream(so.getInputStream());
			os.writeObject(request);
			os.flush();
			return (Message) is.readObject();
		}
	}

	/** a server in this JVM, as startProcessing runs it, once it answers */
	static void startServer(int port) throws Exception {
		startServer(port, URL);
		waitHello(port);
	}

	/** a server in this JVM on the database at url */
	static void startServer(int port, String url) {
		Server s = new Server(DRIVER, url, USER, PWD, "" + port, "" + port);
		Thread t = new Thread(() -> {
			try {
				s.startProcessing();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** waits until a server answers Hello on port */
	static void waitHello(int port) throws Exception {
		for (int i = 0; ; i++) {
			try {
				send(port, new HelloRequest());
				return;
			} catch (java.io.IOException e) {
				if (i == 100)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	/** a port no one listens on */
	static int freePort() throws Exception {
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	/** main of class c (Server, ServerClose: they end with System.exit) in its own process, working in dir;
	 * its output goes to dir/c.txt */
	static Process java(File dir, String c, int first, int last) throws Exception {
		String cp = "";
		for (Class<?> k : new Class<?>[] { Server.class, Class.forName(DRIVER) })
			cp += new File(k.getProtectionDomain().getCodeSource().getLocation().toURI()) + File.pathSeparator;
		// the server's console (Quiter) is the process's standard input, open until we close it
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
				c, "-INITIAL_PORT", "" + first, "-FINAL_PORT", "" + last)
				.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, c + ".txt")).start();
	}

	/** runs an insert or update; returns the generated id, if any */
	static int sql(String s, Object... v) throws Exception {
		if (db == null)
			db = DriverManager.getConnection(URL, USER, PWD);
		PreparedStatement ps = db.prepareStatement(s, PreparedStatement.RETURN_GENERATED_KEYS);
		for (int i = 0; i < v.length; i++)
			ps.setObject(i + 1, v[i]);
		ps.executeUpdate();
		ResultSet rs = ps.getGeneratedKeys();
		int id = rs.next() ? rs.getInt(1) : 0;
		ps.close();
		return id;
	}

	/** the rows of a query, columns joined by ' ' and rows by ',' */
	static String query(String s, Object... v) throws Exception {
		if (db == null)
			db = DriverManager.getConnection(URL, USER, PWD);
		PreparedStatement ps = db.prepareStatement(s);
		for (int i = 0; i < v.length; i++)
			ps.setObject(i + 1, v[i]);
		ResultSet rs = ps.executeQuery();
		List<String> l = new ArrayList<>();
		while (rs.next()) {
			List<String> r = new ArrayList<>();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				r.add(rs.getString(i));
			l.add(String.join(" ", r));
		}
		ps.close();
		return String.join(",", l);
	}
}

// Stands in for the browser page and its Java plug-in, which loaded the applets.
import java.applet.*;
import java.awt.*;
import java.awt.event.*;
import java.io.*;
import java.net.*;
import java.util.*;

/**
 * AppletHost CLASS WIDTH HEIGHT [name=value ...] [-- CLASS WIDTH HEIGHT ...]: each applet in its own
 * frame; all of them form one page. showDocument and showStatus print what they get.
 */
public class AppletHost implements AppletStub, AppletContext {
	static final Vector<Applet> page = new Vector<Applet>();

	static {
		// The plug-in passed javascript: URLs to the page; without a handler new URL throws.
		URL.setURLStreamHandlerFactory(p -> !"javascript".equals(p) ? null : new URLStreamHandler() {
			protected void parseURL(URL u, String spec, int start, int limit) {
				setURL(u, "javascript", null, -1, null, null, spec.substring(start, limit), null, null);
			}
			protected URLConnection openConnection(URL u) throws IOException {
				throw new IOException("javascript: is run by the page");
			}
		});
	}

	Applet applet;
	Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	boolean active;

	public static void main(String[] args) throws Exception {
		int i = 0;
		for (int j = 0; j <= args.length; j++)
			if (j == args.length || args[j].equals("--")) {
				open(Arrays.copyOfRange(args, i, j));
				i = j + 1;
			}
	}

	/** Starts one applet as the page did and returns it. */
	public static Applet open(String... args) throws Exception {
		AppletHost h = new AppletHost();
		h.applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		for (int i = 3; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			h.params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		h.applet.setStub(h);
		h.applet.setSize(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
		h.applet.setPreferredSize(h.applet.getSize());
		page.add(h.applet);
		h.applet.init();
		Frame f = new Frame(args[0]);
		f.add(h.applet);
		f.pack();
		f.setVisible(true);
		f.validate();
		h.active = true;
		h.applet.start();
		f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				h.active = false;
				h.applet.stop();
				h.applet.destroy();
				page.remove(h.applet);
				f.dispose();
				if (page.isEmpty())
					for (Window w : Window.getWindows())
						w.dispose();
			}
		});
		return h.applet;
	}

	// AppletStub
	public boolean isActive() {return active;}
	/**
	 * The document base here is the working directory, whereas a browser gives the URL of the page
	 * that holds the applet.
	 */
	public URL getDocumentBase() {
		try {return new File(System.getProperty("user.dir")).toURI().toURL();}
		catch (MalformedURLException e) {throw new RuntimeException(e);}
	}
	public URL getCodeBase() {
		try {return new URL(applet.getClass().getProtectionDomain().getCodeSource().getLocation(), ".");}
		catch (MalformedURLException e) {throw new RuntimeException(e);}
	}
	public String getParameter(String name) {return params.get(name);}
	public AppletContext getAppletContext() {return this;}
	public void appletResize(int width, int height) {
		applet.setPreferredSize(new Dimension(width, height));
		if (applet.getParent() instanceof Window)
			((Window) applet.getParent()).pack();
	}

	// AppletContext
	public AudioClip getAudioClip(URL url) {return Applet.newAudioClip(url);}
	public Image getImage(URL url) {return Toolkit.getDefaultToolkit().getImage(url);}
	public Applet getApplet(String name) {
		for (Applet a : page)
			if (name.equalsIgnoreCase(a.getParameter("name")))
				return a;
		return null;
	}
	public Enumeration<Applet> getApplets() {return page.elements();}
	public void showDocument(URL url) {showDocument(url, "_self");}
	/**
	 * Only prints the target and URL; a browser's applet context would load the document into that
	 * frame or window.
	 */
	public void showDocument(URL url, String target) {System.out.println("showDocument " + target + " " + url.toExternalForm());}
	public void showStatus(String status) {System.out.println("showStatus " + status);}
	static final Map<String, InputStream> streams = new HashMap<String, InputStream>();
	public void setStream(String key, InputStream stream) {streams.put(key, stream);}
	public InputStream getStream(String key) {return streams.get(key);}
	public Iterator<String> getStreamKeys() {return streams.keySet().iterator();}
}

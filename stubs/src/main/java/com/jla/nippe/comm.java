// Stands in for the LMS link from one applet to another applet of the same page.
package com.jla.nippe;

import java.applet.Applet;

public class comm {
	private Applet applet;
	private LMSApplet other;

	public comm(Applet applet) {
		this.applet = applet;
	}

	/** Finds the applet of the page with that name; true when it is an LMSApplet. */
	public boolean openCommTo(String name) {
		Applet a = applet.getAppletContext().getApplet(name);
		other = a instanceof LMSApplet ? (LMSApplet) a : null;
		return other != null;
	}

	public String getInfo(String key, String value) {
		return other.getInfo(key, value);
	}
}

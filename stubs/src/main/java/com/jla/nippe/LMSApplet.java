// Stands in for the learning-management system's applet base class, which DescartesA extends.
package com.jla.nippe;

import java.applet.Applet;
import java.awt.Dimension;

/**
 * Base of the applets an LMS drives: it asks them for information and tells them actions.
 */
public abstract class LMSApplet extends Applet {
	/** Size the applet proposes for its tag. */
	protected Dimension proposedDimension;

	/** Value the LMS sets for a parameter, or null when it overrides none (no LMS here). */
	public String filterParameter(String name) {
		return null;
	}

	/** True when the page comes from a web server. */
	public boolean inWeb() {
		String p = getDocumentBase().getProtocol();
		return p.equals("http") || p.equals("https");
	}

	public abstract String getInfo(String key, String value);

	public abstract void doAction(String action, String action_info);
}

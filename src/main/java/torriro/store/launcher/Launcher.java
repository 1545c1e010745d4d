/*
 * Starts by asking the platform to open a store launcher URI built from application properties,
 * then exits; if building or requesting that URI throws, it requests a fixed web address instead.
 */
package torriro.store.launcher;

import javax.microedition.midlet.MIDlet;

public class Launcher extends MIDlet {
	private static final String LAUNCHERID = "eahub";
	private static final String VARIANT = "eahub";
	private static final String DEFAULT_URL = "http://store.ovi.mobi/";
	
    public void startApp() {
    	launch();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

	public void exitMIDlet() {
		// Calls destroyApp itself because notifyDestroyed does not make the platform call it.
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Builds the x-store launcher URI from the JAD/manifest properties.
	 */
    private String generateLaunchUri() {
		StringBuffer buf = new StringBuffer();
		buf.append("x-store://launcher?");
		// launcherid and variant fall back to the constants when their properties are absent or
		// blank; version, name and vendor are appended as returned.
		buf.append("launcherid=").append(getValue("launcherid", LAUNCHERID)).append("&");
		buf.append("variant=").append(getValue("variant", VARIANT)).append("&");
		buf.append("version=").append(getAppProperty("MIDlet-Version")).append("&");
		buf.append("name=").append(getAppProperty("MIDlet-Name")).append("&");
		buf.append("vendor=").append(getAppProperty("MIDlet-Vendor"));
		return buf.toString();
    }
	
    private void launch() {
    	try {
			String url = generateLaunchUri();
			platformRequest(url);
			exitMIDlet();
        } catch(Exception e) {
			System.err.println("Launch error: " +e);
			e.printStackTrace();

			try {
				// If this request also throws, the MIDlet stays running.
				platformRequest(DEFAULT_URL);
				exitMIDlet();
			} catch(Exception e2) {
				// no further fallback
			}
        }
    }
    
	private String getValue(String name, String defaultValue) {
		String value = getAppProperty(name);
		// A whitespace-only value such as "  " counts as missing and yields the default.
		if (value == null || value.trim().length() <= 0) {
			value = defaultValue;
		}
		return value;
	}
}

package unnamed;

public final class Config {
	/** The MIDlet's application property of that name, or "" when it has none. */
	public static String lookup(String key) {
		String value = CanvasHolder.instance().midlet.getAppProperty(key);
		return value == null ? "" : value;
	}
}

package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One request to the catalogue server: a GET of text(429), the request id as the path and the
 * arguments as query parameters 0, 1, ... The reply is key=value lines, a blank line between
 * records. A failed connection or a status other than 200 goes to the screen's onStatus, a fault
 * record (one holding text(266)) to onResponse, and the records of a success to onSignal.
 */
public final class PendingAction implements Runnable {
	private final BaseScreen screen;
	/** The screen's state while the request runs: 1 shows Cancel, 2 takes no keys. */
	private int mode = 1;
	private int id;
	private Object[] args;
	/** Set by Settings.clearSelection: a reply that comes after it reaches no screen. */
	boolean dropped = false;

	public PendingAction(BaseScreen screen) {
		this.screen = screen;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void run(int id, Object[] args) {
		this.id = id;
		this.args = args;
		screen.setState(mode);
		new Thread(this).start();
	}

	public final void run() {
		Vector records = fetch(id, args);
		if (records != null) {
			screen.onSignal(id, records);
		}
		CanvasHolder.instance().refresh();
	}

	/**
	 * Sends one request and returns the records of a success. A failure or a fault goes to the
	 * screen and gives null, as does any reply once the request is dropped.
	 */
	final Vector fetch(int id, Object[] args) {
		Vector records;
		try {
			StringBuffer url = new StringBuffer(ImageLoader.text(429)).append(id);
			for (int i = 0; i < args.length; i++) {
				url.append(i == 0 ? '?' : '&').append(i).append('=').append(encode(String.valueOf(args[i])));
			}
			HttpConnection connection = (HttpConnection) Connector.open(url.toString(), Connector.READ);
			try {
				if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
					throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
				}
				records = records(connection.openInputStream());
			} finally {
				connection.close();
			}
		} catch (Exception e) {
			if (!dropped) {
				screen.onStatus(id, e.getMessage());
			}
			return null;
		}
		if (dropped) {
			return null;
		}
		if (!records.isEmpty() && ((Hashtable) records.elementAt(0)).containsKey(ImageLoader.text(266))) {
			screen.onResponse(id, (Hashtable) records.elementAt(0));
			return null;
		}
		return records;
	}

	/**
	 * Reads key=value lines, a blank line ending a record.
	 * A value of digits, with an optional leading '-', becomes an Integer.
	 */
	static Vector records(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		int count;
		while ((count = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, count);
		}
		in.close();
		String text = new String(bytes.toByteArray(), "UTF-8");
		Vector records = new Vector();
		Hashtable record = new Hashtable();
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end == -1) {
				end = text.length();
			}
			String line = text.substring(start, end);
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			int equals = line.indexOf('=');
			if (equals > 0) {
				record.put(line.substring(0, equals), value(line.substring(equals + 1)));
			} else if (line.length() == 0 && !record.isEmpty()) {
				records.addElement(record);
				record = new Hashtable();
			}
			start = end + 1;
		}
		if (!record.isEmpty()) {
			records.addElement(record);
		}
		return records;
	}

	private static Object value(String text) {
		for (int i = text.startsWith("-") ? 1 : 0; i < text.length(); i++) {
			if (text.charAt(i) < '0' || text.charAt(i) > '9') {
				return text;
			}
		}
		try {
			return Integer.valueOf(text);
		} catch (NumberFormatException e) {
			return text;
		}
	}

	/** Percent-encodes the UTF-8 bytes of everything but letters, digits and -_.~/ */
	private static String encode(String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || "-_.~/".indexOf(b) != -1) {
				out.append((char) b);
			} else {
				out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
			}
		}
		return out.toString();
	}
}

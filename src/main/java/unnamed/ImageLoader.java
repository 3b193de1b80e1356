/*
 * Loads classpath resources. The string table is parsed on the first text call through
 * PendingAction.records. The images are read with Image.createImage, and placeholders are cached
 * by id until release. load prints the stack trace and gives null for an image it cannot read.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The resources: the string table /strings.txt (id=value lines, read once) and the images, which
 * are blank placeholders.
 */
public final class ImageLoader {
	public static Image backgroundImage = load("/background.png");
	public static Image overlayImage = load("/overlay.png");
	public static Image headerIcon = load("/header.png");
	private static Hashtable strings = null;
	private static final Hashtable placeholders = new Hashtable();

	public static String text(int id) {
		if (strings == null) {
			try {
				// Only the first record is kept, so a blank line in the file ends the table there.
				strings = (Hashtable) PendingAction.records(ImageLoader.class.getResourceAsStream("/strings.txt")).elementAt(0);
			} catch (IOException e) {
				e.printStackTrace();
				// An unreadable table becomes an empty one, so later calls return null without
				// reading again.
				strings = new Hashtable();
			}
		}
		// Keys are the decimal id, so text(429) looks up "429".
		Object value = strings.get(String.valueOf(id));
		return value == null ? null : value.toString();
	}

	public static Image placeholder(int id) {
		Integer key = new Integer(id);
		Image image = (Image) placeholders.get(key);
		if (image == null) {
			// For example, id 3 loads /p3.png.
			image = load("/p" + id + ".png");
			placeholders.put(key, image);
		}
		return image;
	}

	public static Image loadPlaceholderImage() {
		return load("/logo.png");
	}

	public static Image loadDefaultThumbnail() {
		return load("/busy.png");
	}

	public static Image loadEmptyThumbnail() {
		return load("/idle.png");
	}

	/** Drops the loaded placeholders; placeholder(id) loads them again when asked. */
	public static void release() {
		placeholders.clear();
	}

	private static Image load(String name) {
		try {
			return Image.createImage(name);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}

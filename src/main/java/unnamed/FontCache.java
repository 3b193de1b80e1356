package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Fonts by id (5 small, 8 bold, 19 plain; any other id the default font), and the font set that
 * a screen, a MessageBox and a SelectList draw with.
 */
public final class FontCache {
	private static FontCache shared = null;

	public Font labelFont = get(8);
	public Font textFont = get(19);

	public static Font get(int id) {
		switch (id) {
			case 5:
				return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			case 8:
				return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			case 19:
				return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			default:
				return Font.getDefaultFont();
		}
	}

	public static FontCache create() {
		return new FontCache();
	}

	public static FontCache getDefault() {
		if (shared == null) {
			shared = create();
		}
		return shared;
	}
}

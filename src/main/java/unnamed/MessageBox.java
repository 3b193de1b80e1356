package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A label over a text wrapped to the width, in the label and text fonts of a FontCache. It is no
 * higher than maxHeight; a longer text scrolls by lines with the up and down keys.
 */
public final class MessageBox extends Widget {
	private final String label;
	private final FontCache fonts;
	private final int lineSpacing;
	private final int maxHeight;
	private Vector lines = new Vector();
	private int firstLine = 0;

	public MessageBox(String label, String text, FontCache fonts, int x, byte lineSpacing, int y, int maxHeight) {
		this.label = label;
		this.content = text;
		this.fonts = fonts;
		this.lineSpacing = lineSpacing;
		this.maxHeight = maxHeight;
		setBounds(new Rect(x, y, ScreenMetrics.screenWidth - 2 * x, maxHeight));
	}

	/** Wraps the text to the new width; the height follows, up to maxHeight. */
	public final void setBounds(Rect bounds) {
		super.setBounds(bounds);
		lines = new Vector();
		Font font = fonts.textFont;
		String text = (String) content;
		int start = 0;
		while (start < text.length()) {
			// end goes as far as fits; a line that overflows breaks at its last space.
			int end = start;
			int space = -1;
			while (end < text.length() && text.charAt(end) != '\n'
					&& font.substringWidth(text, start, end + 1 - start) <= bounds.width - 4) {
				if (text.charAt(end) == ' ') {
					space = end;
				}
				end++;
			}
			if (end < text.length() && text.charAt(end) != '\n' && space != -1) {
				end = space;
			}
			if (end == start && text.charAt(end) != '\n') {
				end++;
			}
			lines.addElement(text.substring(start, end));
			start = end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\n') ? end + 1 : end;
		}
		bounds.height = Math.min(maxHeight, labelHeight() + lines.size() * lineHeight());
	}

	public final void paint(Graphics g) {
		int y = bounds.y;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
		if (label != null) {
			g.setFont(fonts.labelFont);
			g.setColor(0x510e03);
			g.drawString(label, bounds.x + 2, y, Graphics.LEFT | Graphics.TOP);
			y += labelHeight();
		}
		g.setFont(fonts.textFont);
		g.setColor(0x000000);
		for (int i = firstLine; i < lines.size() && y < bounds.y + bounds.height; i++) {
			g.drawString((String) lines.elementAt(i), bounds.x + 2, y, Graphics.LEFT | Graphics.TOP);
			y += lineHeight();
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/** Up (-1) and down (-2) scroll a text longer than the box by a line. */
	public final void pointerPressed(int key, int type) {
		int shown = (bounds.height - labelHeight()) / lineHeight();
		if (key == -1 && firstLine > 0) {
			firstLine--;
		} else if (key == -2 && firstLine + shown < lines.size()) {
			firstLine++;
		}
	}

	private int labelHeight() {
		return label == null ? 0 : fonts.labelFont.getHeight() + lineSpacing;
	}

	private int lineHeight() {
		return fonts.textFont.getHeight() + lineSpacing;
	}
}

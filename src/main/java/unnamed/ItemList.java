/*
 * Draws and steps through the rows of a feed page, one String[] per row with at least three
 * columns. The images array holds one optional thumbnail per row; it must be at least as long as
 * rows, and setImage fills it by index. handleKey moves selectedIndex and shifts first, the top
 * row drawn, so the selection stays inside the bounds. paint then draws from first downward while
 * rows still start inside the bounds.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The rows of a feed page: a thumbnail beside the first column (the title) over the second and
 * third. Up and down move the selection, and the rows scroll to keep it in the bounds.
 */
public final class ItemList extends Widget {
	public static final int THUMB_WIDTH = 32;
	public static final int THUMB_HEIGHT = 32;
	public int selectedIndex = 0;
	private Vector rows;
	private Image[] images;
	/** The second column is a rating out of 10, drawn as a bar. */
	private final boolean ratingColumn;
	/**
	 * The index of the top row painted; only handleKey changes it.
	 */
	private int first = 0;

	public ItemList(String title, Vector rows, Image[] images, Rect bounds, boolean ratingColumn) {
		this.rows = rows;
		this.images = images;
		this.ratingColumn = ratingColumn;
		setBounds(bounds);
	}

	public final void setImage(Image image, int index) {
		images[index] = image;
	}

	public final boolean handleKey(int key, int action) {
		if (key == -1 && selectedIndex > 0) {
			selectedIndex--;
		} else if (key == -2 && selectedIndex < rows.size() - 1) {
			selectedIndex++;
		} else {
			// Other keys, and up or down at either end, return false so the caller can handle
			// them.
			return false;
		}
		int shown = Math.max(1, bounds.height / rowHeight());
		// Keeps first between selectedIndex - shown + 1 and selectedIndex. For example, height 150
		// with 44-pixel rows gives shown 3, and moving down to row 5 from first 2 sets first to
		// max(min(2, 5), 3) = 3.
		first = Math.max(Math.min(first, selectedIndex), selectedIndex - shown + 1);
		return true;
	}

	public final void paint(Graphics g) {
		Font titleFont = FontCache.get(8);
		Font font = FontCache.get(5);
		int x = bounds.x + THUMB_WIDTH + 6;
		int y = bounds.y;
		for (int i = first; i < rows.size() && y < bounds.y + bounds.height; i++) {
			String[] columns = (String[]) rows.elementAt(i);
			// The highlight shows only while the list has the focus.
			if (i == selectedIndex && isFocused()) {
				g.setColor(0xe1f955);
				g.fillRect(bounds.x, y, bounds.width, rowHeight() - 2);
			}
			if (images[i] != null) {
				g.drawImage(images[i], bounds.x + 2, y + 2, Graphics.LEFT | Graphics.TOP);
			}
			g.setColor(0x510e03);
			g.setFont(titleFont);
			g.drawString(columns[0], x, y + 2, Graphics.LEFT | Graphics.TOP);
			g.setFont(font);
			int line = y + 2 + titleFont.getHeight();
			if (ratingColumn) {
				// Here the second column must parse as an int. Ten 3-pixel bars sit 4 pixels
				// apart, and each lights while its step is below the rating, so a rating of 7
				// lights seven of them.
				int rating = Integer.parseInt(columns[1]);
				for (int step = 0; step < 10; step++) {
					g.setColor(step < rating ? 0xcf0e3a : 0x72938e);
					g.fillRect(x + step * 4, line + 2, 3, font.getHeight() - 4);
				}
				g.setColor(0x000000);
			} else {
				g.setColor(0x000000);
				g.drawString(columns[1], x, line, Graphics.LEFT | Graphics.TOP);
			}
			// The third column is right-aligned 2 pixels in from the edge, on the second line.
			g.drawString(columns[2], bounds.x + bounds.width - 2, line, Graphics.RIGHT | Graphics.TOP);
			y += rowHeight();
		}
	}

	public final void release() {
		super.release();
		rows = new Vector();
		images = new Image[0];
	}

	private int rowHeight() {
		// At least the 32-pixel thumbnail, or the title and second line when they are taller, plus
		// 6 pixels.
		return Math.max(THUMB_HEIGHT, FontCache.get(8).getHeight() + FontCache.get(5).getHeight()) + 6;
	}
}

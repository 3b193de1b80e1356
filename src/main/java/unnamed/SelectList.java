package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A list of text rows in the text font of its FontCache, one row selected and highlighted. It
 * scrolls when there are more rows than fit in its bounds.
 */
public final class SelectList extends Widget {
	public String[] items = new String[0];
	public int selectedIndex = 0;
	/** The y of the selected row, where a sub list opens beside it. */
	public int top = 0;
	public boolean cyclic = false;
	/** The room kept right of the text, where an item with a sub list shows its arrow. */
	public int marginX = 0;
	/** Set by SoftKeyMenu; a row is one line of the font, so neither changes the drawing. */
	public int marginY = 0;
	public int rowStyle = 0;
	public FontCache font = FontCache.getDefault();
	public int backgroundColor = 0xffffff;
	public int highlightColor = 0x000000;
	public int borderColor = 0x000000;
	/** Set when the rows changed since the last paint. */
	public boolean dirty = true;
	private boolean[] enabled = new boolean[0];
	private int first = 0;

	public final void setItems(String[] items) {
		this.items = items;
		enabled = new boolean[items.length];
		first = 0;
		setSelected(0);
	}

	public final void setSelected(int index) {
		int rowHeight = font.textFont.getHeight();
		int rows = Math.max(1, bounds.height / rowHeight);
		selectedIndex = index;
		if (index < first) {
			first = index;
		} else if (index >= first + rows) {
			first = index - rows + 1;
		}
		top = bounds.y + (index - first) * rowHeight;
		dirty = true;
	}

	/** Up (-1) and down (-2) move the selection; a cyclic list wraps at its ends. */
	public final void moveCursor(int keyCode, int state) {
		int index = selectedIndex;
		if (keyCode == -1) {
			index--;
		} else if (keyCode == -2) {
			index++;
		} else {
			return;
		}
		if (index < 0) {
			index = cyclic ? items.length - 1 : 0;
		} else if (index >= items.length) {
			index = cyclic ? 0 : items.length - 1;
		}
		setSelected(index);
	}

	public final String getItem(int index) {
		return items[index];
	}

	/** Marks an item that opens a sub list. */
	public final void setItemEnabled(int index, boolean enable) {
		enabled[index] = enable;
	}

	public final void paint(Graphics g) {
		int rowHeight = font.textFont.getHeight();
		g.setColor(backgroundColor);
		g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		g.setFont(font.textFont);
		for (int i = first; i < items.length && (i - first + 1) * rowHeight <= bounds.height; i++) {
			int y = bounds.y + (i - first) * rowHeight;
			if (i == selectedIndex) {
				g.setColor(highlightColor);
				g.fillRect(bounds.x, y, bounds.width, rowHeight);
				g.setColor(0xffffff);
			} else {
				g.setColor(0x000000);
			}
			g.drawString(items[i], bounds.x + 2, y, Graphics.LEFT | Graphics.TOP);
			if (enabled[i]) {
				g.drawString(">", bounds.x + bounds.width - marginX / 2, y, Graphics.HCENTER | Graphics.TOP);
			}
		}
		g.setColor(borderColor);
		g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		dirty = false;
	}

	public final void dispose() {
		release();
		items = new String[0];
		enabled = new boolean[0];
	}
}

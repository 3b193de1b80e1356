package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of everything drawn inside a screen: a rectangle, focus (keys go to the focused widget of a
 * ContentView) and an active flag (an open menu or list).
 */
public abstract class Widget {
	public Rect bounds;
	public boolean focusable = true;
	/** What the widget shows, where it keeps it as one object. */
	public Object content;
	private boolean focused = false;
	private boolean active = false;

	public Rect getBounds() {
		return bounds;
	}

	public void setBounds(Rect bounds) {
		this.bounds = bounds;
	}

	public abstract void paint(Graphics g);

	/** True when the key was consumed. */
	public boolean handleKey(int key, int action) {
		return false;
	}

	public void release() {
		bounds = null;
		content = null;
	}

	public final boolean isFocused() {
		return focused;
	}

	public final void setFocused(boolean focused) {
		this.focused = focused;
	}

	public final boolean isActive() {
		return active;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}
}

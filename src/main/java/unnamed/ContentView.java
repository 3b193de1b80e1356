package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The widgets of a screen in one column inside a rectangle, top to bottom. Keys go to the focused
 * widget; up and down that it does not take move the focus to the next focusable widget, or else
 * scroll the column.
 */
public final class ContentView {
	private final Rect rect;
	private final Vector widgets = new Vector();
	private int focus = -1;
	private int scroll = 0;

	public ContentView(Rect rect) {
		this.rect = rect;
	}

	/** The widget takes the column's width; the first focusable one gets the focus. */
	public final void add(Widget widget) {
		widget.setBounds(new Rect(rect.x, rect.y, rect.width, widget.getBounds().height));
		widgets.addElement(widget);
		if (focus == -1 && widget.focusable) {
			setFocus(widgets.size() - 1);
		}
	}

	public final void setFocus(int index) {
		if (focus != -1) {
			widget(focus).setFocused(false);
		}
		focus = index;
		widget(focus).setFocused(true);
	}

	public final boolean handleKey(int key, int action) {
		if (focus != -1 && widget(focus).handleKey(key, action)) {
			reveal(widget(focus));
			return true;
		}
		if (key != -1 && key != -2) {
			return false;
		}
		int step = key == -1 ? -1 : 1;
		for (int i = focus + step; i >= 0 && i < widgets.size(); i += step) {
			if (widget(i).focusable) {
				setFocus(i);
				reveal(widget(i));
				return true;
			}
		}
		int height = 0;
		for (int i = 0; i < widgets.size(); i++) {
			height += widget(i).getBounds().height;
		}
		scroll = Math.max(0, Math.min(scroll + step * ScreenMetrics.bodyFontHeight, height - rect.height));
		layout();
		return true;
	}

	/** Paints the widgets that show, each clipped to the rectangle, then clears the clip. */
	public final void paint(Graphics g) {
		layout();
		for (int i = 0; i < widgets.size(); i++) {
			Rect bounds = widget(i).getBounds();
			if (bounds.y < rect.y + rect.height && bounds.y + bounds.height > rect.y) {
				g.setClip(rect.x, rect.y, rect.width, rect.height);
				widget(i).paint(g);
			}
		}
		g.setClip(0, 0, ScreenMetrics.screenWidth, CanvasHolder.instance().canvas.getHeight());
	}

	/** The focused widget no longer shows its focus, while the screen is covered. */
	public final void stop() {
		if (focus != -1) {
			widget(focus).setFocused(false);
		}
	}

	public final void pause() {
		stop();
	}

	/** The focused widget shows its focus again. */
	public final void onBackground() {
		if (focus != -1) {
			widget(focus).setFocused(true);
		}
	}

	public final void release() {
		for (int i = 0; i < widgets.size(); i++) {
			widget(i).release();
		}
		widgets.removeAllElements();
		focus = -1;
	}

	private Widget widget(int index) {
		return (Widget) widgets.elementAt(index);
	}

	/** Places the widgets one under the other from the scroll position. */
	private void layout() {
		int y = rect.y - scroll;
		for (int i = 0; i < widgets.size(); i++) {
			widget(i).getBounds().y = y;
			y += widget(i).getBounds().height;
		}
	}

	/** Scrolls until the whole widget shows, or its top where it is higher than the rectangle. */
	private void reveal(Widget widget) {
		layout();
		Rect bounds = widget.getBounds();
		int below = Math.max(0, bounds.y + bounds.height - (rect.y + rect.height));
		int above = Math.max(0, rect.y - (bounds.y - below));
		scroll += below - above;
	}
}


/*
 * A full-screen canvas that connects itself and the midlet to the shared CanvasHolder and passes
 * painting, key and pointer events to it. After each event it repaints only if the active screen's
 * repaintNeeded flag is set.
 */
package unnamed;

import com.mframework.midlet.AppMIDlet;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends javax.microedition.lcdui.Canvas implements Runnable {
	public Graphics graphics;
	private final CanvasHolder engine;

	/**
	 * Both midlet and canvas are assigned before initialize is called, so they are already set
	 * when it runs.
	 */
	public GameCanvas(AppMIDlet midlet, boolean isReturningFromSleep) {
		setFullScreenMode(true);
		engine = CanvasHolder.instance();
		engine.midlet = midlet;
		engine.canvas = this;
		engine.initialize(isReturningFromSleep);
	}

	/**
	 * Keeps the last Graphics passed in, in the public field, before drawing is handed to
	 * CanvasHolder.
	 */
	public final void paint(Graphics g) {
		graphics = g;
		CanvasHolder.render(g);
	}

	private void resume() {
		CanvasHolder.onShow();
	}

	public final void run() {
	}

	public final void keyPressed(int keyCode) {
		CanvasHolder.handleKey(keyCode, getGameAction(keyCode));
		if (CanvasHolder.activeScreen.repaintNeeded) {
			repaint();
		}
	}

	public final void keyRepeated(int keyCode) {
		// While a key is held, only key codes -1 and -2 are passed on; repeats of any other key
		// are ignored.
		switch (keyCode) {
			case -2:
			case -1:
				CanvasHolder.handleKey(keyCode, getGameAction(keyCode));
				if (CanvasHolder.activeScreen.repaintNeeded) {
					repaint();
				}
				break;
			default:
				break;
		}
	}

	public final void keyReleased(int keyCode) {
		getGameAction(keyCode);
		if (CanvasHolder.activeScreen.repaintNeeded) {
			repaint();
		}
	}

	public final void pointerPressed(int x, int y) {
		CanvasHolder.handlePointer(x, y);
		if (CanvasHolder.activeScreen.repaintNeeded) {
			repaint();
		}
	}

	public final void pointerReleased(int x, int y) {
		if (CanvasHolder.activeScreen.repaintNeeded) {
			repaint();
		}
	}

	/**
	 * Becoming visible goes through resume to CanvasHolder.onShow.
	 */
	public final void showNotify() {
		resume();
	}

	public final void hideNotify() {
	}
}

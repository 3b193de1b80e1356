/*
 * Shows a new GameCanvas whenever the platform starts or resumes the MIDlet, telling it whether a
 * pause came before.
 */
package com.mframework.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/** The start: the canvas of the catalogue, full screen. */
public final class AppMIDlet extends MIDlet {
	private boolean isReturningFromSleep = false;

	protected final void startApp() {
		Display.getDisplay(this).setCurrent(new GameCanvas(this, isReturningFromSleep));
	}

	protected final void pauseApp() {
		// This is never cleared, so every later startApp passes true.
		isReturningFromSleep = true;
	}

	protected final void destroyApp(boolean unconditional) {
	}
}

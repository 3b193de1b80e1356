package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.mframework.midlet.AppMIDlet;

/**
 * The one engine object: the MIDlet, its canvas and the stack of screens, whose top is the
 * active screen that paints and takes the keys.
 */
public final class CanvasHolder {
	/** The application property with the preview image URLs, separated by spaces. */
	private static final String PREVIEW_IMAGES = "Preview-Images";
	private static CanvasHolder holder = null;
	public static GameScreen activeScreen = null;
	public static ImageLoader2 downloadListener = null;

	public AppMIDlet midlet;
	public GameCanvas canvas;
	private final Vector screens = new Vector();

	public static CanvasHolder instance() {
		if (holder == null) {
			holder = new CanvasHolder();
		}
		return holder;
	}

	/**
	 * Reads the settings and the preview images, then opens the home (screen 7, the larger
	 * program's) and the list over it. A MIDlet returning from sleep keeps its screens.
	 */
	public final void initialize(boolean isReturningFromSleep) {
		ScreenMetrics.init(canvas);
		ImageLoader2.settings = new Hashtable();
		String[] keys = { Menu.PATH_KEY, Menu.QUERY_KEY, Menu.TITLE_PATH_KEY, Menu.TITLE_QUERY_KEY, Menu.VIEW_KEY };
		for (int i = 0; i < keys.length; i++) {
			ImageLoader2.settings.put(keys[i], Config.lookup(keys[i]));
		}
		ImageLoader2.hasQuery = Config.lookup(Menu.QUERY_KEY).length() > 0;

		ImageLoader2.imagePaths.removeAllElements();
		String paths = Config.lookup(PREVIEW_IMAGES).trim() + " ";
		for (int start = 0, end; (end = paths.indexOf(' ', start)) != -1; start = end + 1) {
			if (end > start) {
				ImageLoader2.imagePaths.addElement(paths.substring(start, end));
			}
		}
		downloadListener = new ImageLoader2();
		downloadListener.loadImages(0, 2);

		if (!isReturningFromSleep) {
			goTo(7);
			goTo(10);
		}
	}

	public static void render(Graphics g) {
		activeScreen.paint(g);
	}

	public static void onShow() {
		instance().refresh();
	}

	public static void handleKey(int keyCode, int gameAction) {
		activeScreen.dispatchKey(keyCode, gameAction);
	}

	public static void handlePointer(int x, int y) {
		activeScreen.dispatchPress(x, y);
	}

	public final void refresh() {
		canvas.repaint();
	}

	/** Opens screen id over the active one. */
	public final void goTo(int id) {
		if (activeScreen != null) {
			activeScreen.onDestroy();
		}
		MainScreen screen = new MainScreen();
		screens.addElement(screen);
		activeScreen = screen;
		screen.onCommand(id);
		refresh();
	}

	/** Closes the active screen; the one under it comes back. */
	public final void back() {
		pop().onClose();
		show(pop());
	}

	/** Takes the top screen off the stack and returns it. */
	public final GameScreen pop() {
		GameScreen screen = (GameScreen) screens.lastElement();
		screens.removeElementAt(screens.size() - 1);
		return screen;
	}

	/** Puts a screen back on top of the stack as the active one. */
	public final void show(GameScreen screen) {
		screens.addElement(screen);
		activeScreen = screen;
		screen.onBackground();
		refresh();
	}
}

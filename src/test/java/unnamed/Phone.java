package unnamed;

import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import catalogue.CatalogueServer;

/**
 * Starts the stand-in server and the MIDlet in MicroEmulator (headless) once for all tests, and
 * drives the MIDlet as its keys do.
 */
final class Phone {
	static File home;
	static CatalogueServer server;
	/** The list that the start opened, and the screens on the stack then. */
	static MainScreen launched;
	static Vector started;

	static synchronized void start() throws Exception {
		if (launched != null) {
			return;
		}
		home = Files.createTempDirectory("phone").toFile();
		System.setProperty("user.home", home.getPath());
		new File(home, ".microemulator/filesystem/e:").mkdirs();
		startServer();
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--impl", "org.microemu.cldc.file.FileSystem",
				"--appclassloader", "system", "com.mframework.midlet.AppMIDlet", "--propertiesjad", "src/main/jad/Catalogue.jad" });
		waitFor(() -> CanvasHolder.activeScreen instanceof MainScreen && loaded((MainScreen) CanvasHolder.activeScreen));
		launched = screen();
		started = (Vector) ((Vector) field(CanvasHolder.instance(), CanvasHolder.class, "screens")).clone();
	}

	static void startServer() throws Exception {
		server = new CatalogueServer(8765, Paths.get("stubs/catalogue.txt"));
	}

	static MainScreen screen() {
		return (MainScreen) CanvasHolder.activeScreen;
	}

	/** The list's page is in: onSignal has put its rows between the two banners. */
	static boolean loaded(MainScreen list) {
		Vector widgets = list.content == null ? null : (Vector) field(list.content, ContentView.class, "widgets");
		return list.state == -1 && widgets != null && widgets.size() == 3 && widgets.elementAt(1) == list.itemList;
	}

	/** A new list of the newest items of the configured path, its thumbnails loaded. */
	static MainScreen openList() {
		ImageLoader2.sortKey = ImageLoader.text(254);
		CanvasHolder.instance().goTo(10);
		MainScreen list = screen();
		waitFor(() -> loaded(list) && list.loaderThread == null);
		return list;
	}

	static void keys(int... codes) {
		for (int code : codes) {
			CanvasHolder.instance().canvas.keyPressed(code);
		}
	}

	/** Opens the soft-key menu and chooses the entry with that text. */
	static void choose(MainScreen screen, String entry) {
		keys(-6);
		for (int i = 0; i < screen.menuItems.indexOf(entry); i++) {
			keys(-2);
		}
		keys(-5);
	}

	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** The text of the message dialog that the screen shows. */
	static String message(BaseScreen screen) {
		return (String) field(screen, BaseScreen.class, "message");
	}

	static String[] row(MainScreen list, int index) {
		return (String[]) ((Vector) field(list.itemList, ItemList.class, "rows")).elementAt(index);
	}

	static Object field(Object owner, Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}

/*
 * Tests the soft-key menu through key and pointer input and the text prompt that a screen opens.
 * The menu test drives the list with key codes and pointer presses at the canvas's bottom corners.
 * The prompt test uses an anonymous GameScreen that only records the text it receives.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void theSoftKeyMenuOpensMovesWithWrapAroundAndTakesEveryKeyWhileOpen() {
		MainScreen list = Phone.openList();
		SoftKeyMenu menu = list.mainMenu;
		int bottom = CanvasHolder.instance().canvas.getHeight() - 2;
		// A press in the bottom-left corner opens the menu, and one in the bottom-right corner
		// closes it.
		list.dispatchPress(4, bottom);
		assertTrue(menu.isSubOpen());
		list.dispatchPress(ScreenMetrics.screenWidth - 4, bottom);
		assertFalse(menu.isSubOpen());

		// Up wraps to Sort, right opens its sub list and left closes it, so down and up move on
		// the main list; fire then opens the sub list on its first entry, Newest, and takes it.
		list.dispatchKey(-6, 0);
		for (int key : new int[] { -1, -4, -2, -3, -2, -1 }) {
			assertTrue(menu.isSubOpen());
			list.dispatchKey(key, 0);
		}
		// The selection still on row 0 and no previous page show that down and right went to the
		// menu, not the list.
		assertEquals(0, list.itemList.selectedIndex);
		assertFalse(list.feed.hasPrevious());
		// A sort key that matches no entry makes the change to the Newest key visible.
		ImageLoader2.sortKey = "none";
		list.dispatchKey(-5, 0);
		list.dispatchKey(-5, 0);
		assertEquals(ImageLoader.text(254), ImageLoader2.sortKey);
		Phone.waitFor(() -> Phone.loaded(Phone.screen()));
		assertFalse(menu.isSubOpen());

		Phone.screen().dispatchPress(ScreenMetrics.screenWidth - 4, bottom);
		assertEquals(7, Phone.screen().screenId);
	}

	@Test
	public void aPromptHandsItsTextToTheScreen() {
		final String[] text = new String[1];
		GameScreen screen = new GameScreen() {
			public void onCommand(int id) {
			}

			public void paintContent(Graphics g) {
			}

			public boolean handleKeyPress(int key, int type) {
				return false;
			}

			public void onTextChanged(String changed) {
				text[0] = changed;
			}
		};
		Display display = Display.getDisplay(CanvasHolder.instance().midlet);
		screen.showPrompt("Search", "night");
		Phone.waitFor(() -> display.getCurrent() instanceof Prompt);
		Prompt prompt = (Prompt) display.getCurrent();
		assertEquals("night", prompt.getString());
		// Cancel leaves the text unset, so the screen gets no callback. Only the prompt's own ok
		// command hands the edited text on and returns the display to the canvas.
		prompt.commandAction(new Command(ImageLoader.text(41), Command.CANCEL, 1), prompt);
		assertNull(text[0]);
		prompt.setString("night train");
		prompt.commandAction((Command) Phone.field(prompt, Prompt.class, "ok"), prompt);
		assertEquals("night train", text[0]);
		Phone.waitFor(() -> display.getCurrent() == CanvasHolder.instance().canvas);
	}
}

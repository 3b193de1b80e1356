/*
 * Checks the screen stack that the start leaves behind, and what the back key (-7) does from the
 * list and from the details.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class NavigationTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void startOpensTheListOfTheConfiguredPathOverTheHome() {
		assertEquals(2, Phone.started.size());
		assertEquals(7, ((MainScreen) Phone.started.elementAt(0)).screenId);
		assertSame(Phone.launched, Phone.started.elementAt(1));
		assertEquals(10, Phone.launched.screenId);
		assertEquals("Music", Phone.launched.listTitle);
		assertEquals(8, Phone.launched.feed.getCount());
	}

	@Test
	public void backFromTheListWalksBackToTheHome() {
		Phone.openList();
		Phone.openList();
		// Even after two lists were opened, one back reaches the home screen, id 7.
		Phone.keys(-7);
		assertEquals(7, Phone.screen().screenId);
	}

	@Test
	public void backFromTheDetailsRestartsTheListsThumbnailLoader() {
		MainScreen list = Phone.openList();
		Phone.choose(list, ImageLoader.text(34));
		assertEquals(14, Phone.screen().screenId);
		// Opening the details sets cancelled on the list. Back clears it again and gives focus
		// back to the item list.
		assertTrue(list.cancelled);
		Phone.keys(-7);
		assertSame(list, Phone.screen());
		assertFalse(list.cancelled);
		assertTrue(list.itemList.isFocused());
	}
}

/*
 * Drives the details screen, id 14, through the one MIDlet that Phone starts for all tests. Each
 * test opens a fresh list, moves down to a row with key presses and picks a soft-key menu entry by
 * its text. Waits poll a screen's state until the local catalogue server's reply has arrived.
 * Tests that stop the server start it again in finally, so later tests can still reach it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

public class DetailsTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	/** Screen 14 for the row at index of a new list. */
	private static MainScreen details(int index) {
		MainScreen list = Phone.openList();
		for (int i = 0; i < index; i++) {
			Phone.keys(-2);
		}
		Phone.choose(list, ImageLoader.text(35));
		return Phone.screen();
	}

	@Test
	public void detailsShowTheFieldsAndARatingBarThatLeftAndRightChange() {
		MainScreen details = details(2);
		assertEquals(14, details.screenId);
		assertEquals("Paper Moon", details.titleField.content);
		assertEquals(ImageLoader.text(245), details.infoField.content);
		assertEquals("500.00 KB", details.sizeField.content);
		assertEquals("2026-12-17", details.dateField.content);
		assertEquals("An early demo.", details.descriptionField.content);

		RatingBar bar = details.sliderBar;
		assertTrue(bar.isFocused());
		assertEquals(4, bar.rating);
		// A canvas 320 high takes icon pair 10 and 11.
		int icon = ImageLoader.placeholder(10).getWidth();
		assertEquals(8, bar.getBounds().x);
		assertEquals(10 * (icon / 2), bar.getBounds().width);
		assertEquals(ScreenMetrics.labelFontHeight + 2 + ImageLoader.placeholder(10).getHeight() + 2, bar.getBounds().height);
		// Right (-4) takes the rating from 4 to 5. Six lefts from 5 stop at 0 instead of -1, and
		// eleven rights from 0 stop at 10, so the rating stays in 0..10.
		Phone.keys(-4);
		assertEquals(5, bar.rating);
		Phone.keys(-3, -3, -3, -3, -3, -3);
		assertEquals(0, bar.rating);
		Phone.keys(-4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4);
		assertEquals(10, bar.rating);
	}

	@Test
	public void anEmptyDescriptionShowsItsTextAndALongPageScrolls() {
		assertEquals(ImageLoader.text(115), details(6).descriptionField.content);

		Phone.openList();
		Phone.keys(-4);
		// loaded alone already holds for the first page, so the wait also needs hasPrevious to
		// know the page turn has landed.
		Phone.waitFor(() -> Phone.loaded(Phone.screen()) && Phone.screen().feed.hasPrevious());
		Phone.keys(-2, -2, -2);
		Phone.choose(Phone.screen(), ImageLoader.text(34));
		MainScreen details = Phone.screen();
		assertEquals("Last Dance", details.titleField.content);
		int top = details.titleField.getBounds().y;
		// Two downs scroll by two body-font lines, and the third up of the three that follow
		// changes nothing, because scrolling stops at the first line.
		Phone.keys(-2, -2);
		assertEquals(top - 2 * ScreenMetrics.bodyFontHeight, details.titleField.getBounds().y);
		Phone.keys(-1, -1, -1);
		assertEquals(top, details.titleField.getBounds().y);
	}

	@Test
	public void aRatingIsSentAndItsAnswerShown() throws Exception {
		MainScreen details = details(0);
		// Right then fire sends a rating of 5. This replaces the details with screen 53 until the
		// reply's message shows, and Ok (-6) returns to the details.
		Phone.keys(-4, -5);
		MainScreen sending = Phone.screen();
		assertEquals(53, sending.screenId);
		Phone.waitFor(() -> sending.state == 0);
		assertEquals(ImageLoader.text(106), Phone.message(sending));
		Phone.keys(-6);
		assertEquals(details, Phone.screen());

		// An unknown name and a rating of 110 each get a fault from the server. A stopped server
		// gives text 97 followed by the exception's message.
		assertEquals(ImageLoader.text(101), rate(sending, "no-such-item.mp3", 50));
		assertEquals(ImageLoader.text(103), rate(sending, "morning-tea.mp3", 110));
		Phone.server.stop();
		try {
			assertEquals(ImageLoader.text(97) + " Connection refused", rate(sending, "morning-tea.mp3", 50));
		} finally {
			Phone.startServer();
		}
	}

	/**
	 * Sends request 52 with a name and a rating on behalf of the given screen, then returns the
	 * message that screen shows once its state is back to 0.
	 */
	private static String rate(MainScreen screen, String name, int rating) {
		PendingAction request = new PendingAction(screen);
		request.setMode(2);
		request.run(52, new Object[] { name, Integer.valueOf(rating) });
		Phone.waitFor(() -> screen.state == 0);
		return Phone.message(screen);
	}

	@Test
	public void openLinkAsksTheDeviceForTheItemsLink() {
		// The listener runs on the MIDlet's threads while waitFor streams the list from the test
		// thread, hence the copy-on-write list.
		List<String> messages = new CopyOnWriteArrayList<>();
		Message.addListener((level, title, text, throwable) -> messages.add(text));
		Phone.choose(Phone.openList(), ImageLoader.text(32));
		Phone.waitFor(() -> messages.stream().anyMatch(text -> text.endsWith(" http://localhost:8765/file/morning-tea.mp3")));
	}

	@Test
	public void tagOpensScreen47ForTheItemsName() {
		MainScreen list = Phone.openList();
		// One down selects the second row, whose file name the entry stores in currentTag.
		Phone.keys(-2);
		Phone.choose(list, ImageLoader.text(206));
		assertEquals("harbour-lights.mp3", ImageLoader2.currentTag);
		assertEquals(47, Phone.screen().screenId);
	}
}

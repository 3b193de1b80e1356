/*
 * Checks the paged item list against the data that the local catalogue server answers: rows,
 * paging with right and left, thumbnails, sort orders, queries and error messages. Key codes go to
 * the shared canvas through Phone, and internal fields such as rows and images are read by
 * reflection. Several tests change shared settings, sortKey or hasQuery, or stop the server, and
 * restore them in finally, because every test class shares one running MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import catalogue.CatalogueServer;

public class ListTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void listShowsTheNewestItemsAPageAtATime() {
		MainScreen list = Phone.openList();
		assertArrayEquals(new String[] { "Morning Tea", "Today", "683.59 KB" }, Phone.row(list, 0));
		assertArrayEquals(new String[] { "Night Train", "1 days ago", "1.75 MB" }, Phone.row(list, 3));
		// The server's thumbnails and banners have replaced the blank placeholders.
		Image thumbnail = ((Image[]) Phone.field(list.itemList, ItemList.class, "images"))[0];
		int[] pixel = new int[1];
		thumbnail.getRGB(pixel, 0, 1, 1, 1, 1, 1);
		assertNotEquals(0xffdddddd, pixel[0]);
		// The banner section's image is 24 pixels high, the height of the server's banner.
		assertEquals(24, ((Image) Phone.field(list.secondSection, Section.class, "image")).getHeight());
		assertTrue(list.feed.hasNext());
		assertFalse(list.feed.hasPrevious());

		Phone.keys(-4);
		Phone.waitFor(() -> Phone.loaded(list) && list.feed.hasPrevious());
		// Eight items at four a page: the second page holds the last four and has no next page.
		assertEquals(4, list.feed.getCount());
		assertFalse(list.feed.hasNext());
		assertArrayEquals(new String[] { "Blue Hour", "1 Month ago", "2.09 MB" }, Phone.row(list, 0));
		assertArrayEquals(new String[] { "Old Radio", "1 years ago", "900 B" }, Phone.row(list, 2));
		assertArrayEquals(new String[] { "Last Dance", "2 years ago", "3.33 MB" }, Phone.row(list, 3));

		Phone.keys(-3);
		Phone.waitFor(() -> Phone.loaded(list) && !list.feed.hasPrevious());
		assertEquals("Morning Tea", Phone.row(list, 0)[0]);
	}

	@Test
	public void aPageTurnedWhileAThumbnailLoadsKeepsItsOwnThumbnails() throws Exception {
		// The first page's first thumbnail is answered only once the next page has all of its own.
		HttpServer http = (HttpServer) Phone.field(Phone.server, CatalogueServer.class, "server");
		Method handle = CatalogueServer.class.getDeclaredMethod("handle", HttpExchange.class);
		handle.setAccessible(true);
		CountDownLatch asked = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		http.createContext("/img/morning-tea.png", exchange -> {
			asked.countDown();
			new Thread(() -> {
				try {
					release.await();
					handle.invoke(Phone.server, exchange);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}).start();
		});
		try {
			ImageLoader2.sortKey = ImageLoader.text(254);
			CanvasHolder.instance().goTo(10);
			MainScreen list = Phone.screen();
			// Waiting for asked ensures the first page's loader is blocked on that thumbnail
			// before the page turns.
			assertTrue(asked.await(5, TimeUnit.SECONDS));
			Thread firstLoader = list.loaderThread;
			ItemList firstPage = list.itemList;
			Phone.keys(-4);
			// The old loader is still blocked, so the new page's thumbnails are complete as soon
			// as its own loader has finished and cleared loaderThread.
			Phone.waitFor(() -> list.itemList != firstPage && Phone.loaded(list) && list.loaderThread == null);
			Image[] thumbnails = ((Image[]) Phone.field(list.itemList, ItemList.class, "images")).clone();
			// The late reply arrives only now. The images must stay as they were, so a loader must
			// not write into a page that replaced its own.
			release.countDown();
			firstLoader.join(5000);
			assertArrayEquals(thumbnails, (Image[]) Phone.field(list.itemList, ItemList.class, "images"));
		} finally {
			// Counting down again in finally frees the blocked thread even if an assertion failed
			// first.
			release.countDown();
			http.removeContext("/img/morning-tea.png");
		}
	}

	@Test
	public void eachSortReloadsTheListWithItsColumn() {
		MainScreen list = Phone.openList();
		// Open the menu, go up to Sort, open its sub list with right, go down one entry and fire:
		// this gives the popular sort in a new screen.
		Phone.keys(-6, -1, -4, -2, -5);
		MainScreen popular = Phone.screen();
		assertNotSame(list, popular);
		Phone.waitFor(() -> Phone.loaded(popular));
		assertEquals(ImageLoader.text(256), ImageLoader2.sortKey);
		assertArrayEquals(new String[] { "Last Dance", "Downloads: 3100", "3.33 MB" }, Phone.row(popular, 0));
		// Row 7 is the last of the eight items, so the list shows all of them sorted by download
		// count.
		assertEquals("Downloads: 150", Phone.row(popular, 7)[1]);

		// Fire opens the sub list on its first entry, and up then wraps to its last entry, which
		// is the rated sort.
		Phone.keys(-6, -1, -5, -1, -5);
		MainScreen rated = Phone.screen();
		Phone.waitFor(() -> Phone.loaded(rated));
		assertEquals(ImageLoader.text(255), ImageLoader2.sortKey);
		assertArrayEquals(new String[] { "Last Dance", "9", "3.33 MB" }, Phone.row(rated, 0));
		assertTrue((Boolean) Phone.field(rated.itemList, ItemList.class, "ratingColumn"));

		// Fire twice takes the first entry, so the newest sort brings Morning Tea back to the top.
		Phone.keys(-6, -1, -5, -5);
		Phone.waitFor(() -> Phone.loaded(Phone.screen()));
		assertEquals("Morning Tea", Phone.row(Phone.screen(), 0)[0]);
	}

	@Test
	public void aQueryListsTheItemsWhoseTitlesHoldIt() {
		ImageLoader2.settings.put(Menu.QUERY_KEY, "night");
		ImageLoader2.hasQuery = true;
		try {
			MainScreen list = Phone.openList();
			assertEquals("Search", list.listTitle);
			// Three titles hold "night", and they fit on one page, so there is no next page.
			assertEquals(3, list.feed.getCount());
			assertFalse(list.feed.hasNext());
		} finally {
			ImageLoader2.hasQuery = false;
		}
	}

	@Test
	public void faultsOnTheListShowTheirMessagesAndOkLeavesIt() {
		// No match for the query gives text 101. An empty path, and an unknown sort key on a real
		// path, both end in text 104.
		assertEquals(ImageLoader.text(101), failedFirstLoad(Menu.QUERY_KEY, "no such title", true));
		assertEquals(ImageLoader.text(104), failedFirstLoad(Menu.PATH_KEY, "", false));
		ImageLoader2.sortKey = "oldest";
		assertEquals(ImageLoader.text(104), failedFirstLoad(Menu.PATH_KEY, "/music", false));

		MainScreen list = Phone.openList();
		// A fault code with no text of its own, here 77, shows as its number.
		assertEquals(ImageLoader.text(290), fault(list, 8));
		assertEquals(ImageLoader.text(104), fault(list, 1002));
		assertEquals("77", fault(list, 77));
	}

	@Test
	public void aFailedConnectionLeavesTheFirstLoadAndReturnsToThePagedList() throws Exception {
		MainScreen list = Phone.openList();
		Phone.server.stop();
		try {
			Phone.keys(-4);
			// Right asks the stopped server for the next page. The failure shows text 97 and a
			// space before the error's own words.
			Phone.waitFor(() -> list.state == 0);
			assertTrue(Phone.message(list).startsWith(ImageLoader.text(97) + " "));
			Phone.keys(-6);
			assertSame(list, Phone.screen());
			assertEquals(-1, list.state);
			// Ok keeps the page that was already shown, so a failed page turn loses nothing.
			assertEquals("Morning Tea", Phone.row(list, 0)[0]);

			CanvasHolder.instance().goTo(10);
			MainScreen failed = Phone.screen();
			Phone.waitFor(() -> failed.state == 0);
			Phone.keys(-6);
			// When the very first load fails there is nothing to go back to, so Ok leaves for the
			// home screen, id 7.
			assertEquals(7, Phone.screen().screenId);
		} finally {
			Phone.startServer();
		}
	}

	@Test
	public void cancelWhileTheListLoadsLeavesItAndDropsTheReply() throws Exception {
		MainScreen list = Phone.openList();
		Phone.server.stop();
		// A socket on the server's port that accepts but never answers keeps each request pending,
		// so state 1 can be seen.
		try (ServerSocket silent = new ServerSocket(8765)) {
			Phone.keys(-4);
			assertEquals(1, list.state);
			Phone.keys(-7);
			assertEquals(-1, list.state);
			assertSame(list, Phone.screen());

			CanvasHolder.instance().goTo(10);
			MainScreen loading = Phone.screen();
			assertEquals(1, loading.state);
			Phone.keys(-7);
			assertSame(list, Phone.screen());
			// The two cancelled loads each hold a connection. Closing both lets their failures
			// arrive, and after 300 ms neither screen has changed, so the dropped replies are
			// ignored.
			silent.accept().close();
			silent.accept().close();
			Thread.sleep(300);
			assertEquals(1, loading.state);
			assertEquals(-1, list.state);
		} finally {
			Phone.startServer();
		}
	}

	/** Opens a list with one setting changed, and leaves it with Ok once its message shows. */
	private static String failedFirstLoad(String key, String value, boolean query) {
		// Hashtable-style put returns the old value, which finally puts back.
		Object old = ImageLoader2.settings.put(key, value);
		ImageLoader2.hasQuery = query;
		try {
			CanvasHolder.instance().goTo(10);
			MainScreen list = Phone.screen();
			Phone.waitFor(() -> list.state == 0);
			Phone.keys(-6);
			assertEquals(7, Phone.screen().screenId);
			return Phone.message(list);
		} finally {
			ImageLoader2.settings.put(key, old);
			ImageLoader2.hasQuery = false;
		}
	}

	private static String fault(MainScreen list, int code) {
		// A fault record is keyed by text 266 for the code and text 265 for the message. It is
		// handed to onResponse as the reply to request 49, which is the page request.
		Hashtable record = new Hashtable();
		record.put(ImageLoader.text(266), Integer.valueOf(code));
		record.put(ImageLoader.text(265), "fault");
		list.onResponse(49, record);
		assertEquals(0, list.state);
		return Phone.message(list);
	}
}

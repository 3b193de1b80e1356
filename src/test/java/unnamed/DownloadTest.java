/*
 * Checks saving an item's file to the emulated memory card through the menu, and the
 * PageDownloader's listener calls on success and on failure. It also checks that preview images
 * rotate on loading panels. Files land under the temporary home that Phone sets as user.home, in
 * MicroEmulator's file system folder for drive e:.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class DownloadTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	private static File saved(String name) {
		return new File(Phone.home, ".microemulator/filesystem/e:/SampleData/" + name);
	}

	@Test
	public void downloadSavesTheItemsFileOnTheMemoryCard() {
		MainScreen list = Phone.openList();
		Phone.keys(-2);
		// One down selects the second row, harbour-lights.mp3, whose data size of 2621440 bytes is
		// checked below.
		Phone.choose(list, ImageLoader.text(33));
		MainScreen download = Phone.screen();
		assertEquals(18, download.screenId);
		Phone.waitFor(() -> download.state == 0);
		assertEquals("Saved to " + ImageLoader.text(426) + ".", Phone.message(download));
		assertEquals(2621440, saved("harbour-lights.mp3").length());
		Phone.keys(-6);
		assertEquals(list, Phone.screen());

		// Downloading the same item a second time ends with the same message, so a file that is
		// already there does not stop it.
		Phone.choose(list, ImageLoader.text(33));
		Phone.waitFor(() -> Phone.screen().state == 0);
		assertEquals("Saved to " + ImageLoader.text(426) + ".", Phone.message(Phone.screen()));
		Phone.keys(-6);

		// put returns the old value, which finally puts back. With view set to text 353, the entry
		// stays on the list: it goes to state 3 with message 278, and Ok returns the list to state
		// -1.
		Object view = ImageLoader2.settings.put(Menu.VIEW_KEY, ImageLoader.text(353));
		try {
			Phone.choose(list, ImageLoader.text(33));
			assertEquals(list, Phone.screen());
			assertEquals(3, list.state);
			assertEquals(ImageLoader.text(278), Phone.message(list));
			Phone.keys(-6);
			assertEquals(-1, list.state);
		} finally {
			ImageLoader2.settings.put(Menu.VIEW_KEY, view);
		}
	}

	@Test
	public void theDownloaderReportsProgressAndTheEndOrDeletesAFailedFile() throws Exception {
		List<String> reports = new CopyOnWriteArrayList<>();
		// The downloader calls this listener on its own thread, which is why reports is a
		// copy-on-write list.
		DownloadListener listener = new DownloadListener() {
			public void onProgress(int received, int total) {
				reports.add(received + "/" + total);
			}

			public void onComplete() {
				reports.add("complete");
			}

			public void onFinish() {
				reports.add("finish");
			}

			public void onError() {
				reports.add("error");
			}

			public void onStatus(int status) {
				reports.add("status " + status);
			}
		};
		new PageDownloader("http://localhost:8765/file/old-radio.mp3", listener, "file:///e:/Tests/old-radio.mp3").join();
		// Progress starts with -1 received before any byte is counted and then reports all 900 at
		// once. After that come complete, finish and a final status of -1.
		assertEquals(List.of("-1/900", "900/900", "complete", "finish", "status -1"), reports);
		assertEquals(900, new File(Phone.home, ".microemulator/filesystem/e:/Tests/old-radio.mp3").length());

		reports.clear();
		// A 404 reports only error and finish, and the target file is removed rather than left
		// empty.
		new PageDownloader("http://localhost:8765/file/missing.mp3", listener, "file:///e:/Tests/missing.mp3").join();
		assertEquals(List.of("error", "finish"), reports);
		assertFalse(new File(Phone.home, ".microemulator/filesystem/e:/Tests/missing.mp3").exists());

		// A server that only ever redirects: the download fails and leaves no empty file.
		HttpServer redirecting = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every answer is a 302 to /again on the same port, so the redirects never end. Port 0
		// above lets the system pick a free port.
		redirecting.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("Location", "http://localhost:" + redirecting.getAddress().getPort() + "/again");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		redirecting.start();
		try {
			reports.clear();
			new PageDownloader("http://localhost:" + redirecting.getAddress().getPort() + "/", listener, "file:///e:/Tests/looping.mp3").join();
			assertEquals(List.of("error", "finish"), reports);
			assertFalse(new File(Phone.home, ".microemulator/filesystem/e:/Tests/looping.mp3").exists());
		} finally {
			redirecting.stop(0);
		}
	}

	@Test
	public void eachLoadingPanelShowsTheNextPreviewImage() {
		Phone.waitFor(() -> ImageLoader2.loadedImages.size() == 2);
		MainScreen list = Phone.openList();
		int shown = ImageLoader2.previewIndex;
		// Each change to state 1 moves previewIndex on by one modulo the two loaded images, so two
		// changes bring it back.
		list.setState(1);
		assertEquals((shown + 1) % 2, ImageLoader2.previewIndex);
		Image panel = Image.createImage(ScreenMetrics.screenWidth, CanvasHolder.instance().canvas.getHeight());
		list.paint(panel.getGraphics());
		int[] pixel = new int[1];
		// Samples one pixel at the horizontal middle, a third of the way down, where a drawn
		// preview is expected instead of a white background.
		panel.getRGB(pixel, 0, 1, ScreenMetrics.screenWidth / 2, panel.getHeight() / 3, 1, 1);
		assertNotEquals(0xffffffff, pixel[0]);
		list.setState(1);
		assertEquals(shown, ImageLoader2.previewIndex);

		// With no loaded images the index falls back to 0. Setting state -1 and waiting for two
		// images again leaves the shared MIDlet as the other tests expect it.
		ImageLoader2.loadedImages.removeAllElements();
		list.setState(1);
		assertEquals(0, ImageLoader2.previewIndex);
		list.setState(-1);
		Phone.waitFor(() -> ImageLoader2.loadedImages.size() == 2);
	}
}

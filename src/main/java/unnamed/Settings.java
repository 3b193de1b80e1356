package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The paged feed of a list screen: the count of a path or query, then one page of items, each a
 * Hashtable keyed by the *_KEY names. While a request runs the screen shows its loading panel;
 * a new page reaches onSignal, failures and faults onStatus and onResponse (see PendingAction).
 */
public final class Settings {
	public static final String NAME_KEY = "name";
	public static final String TITLE_KEY = "title";
	public static final String RATING_KEY = "rating";
	public static final String COUNT_KEY = "count";
	public static final String SIZE_KEY = "size";
	public static final String AGE_KEY = "age";
	public static final String DATE_KEY = "date";
	public static final String DESCRIPTION_KEY = "description";
	public static final String LINK_KEY = "link";
	public static final String IMAGE_URL_KEY = "image";
	/** Read before a rating is sent: the item's name, which the rating names. */
	public static final String EXTRA_KEY = NAME_KEY;
	/** The key of the count request's reply. */
	private static final String TOTAL_KEY = "total";
	private static final int PAGE_SIZE = 8;

	private final BaseScreen screen;
	private PendingAction request = null;
	private Vector items = new Vector();
	private Image[] images = new Image[0];
	private int offset = 0;
	private int total = 0;

	public Settings(BaseScreen screen) {
		this.screen = screen;
	}

	/**
	 * Counts with request countId, then loads the first page with request pageId, whose offset and
	 * size go into pageArgs[offsetIndex] and pageArgs[sizeIndex].
	 */
	public final void requestPage(int countId, int pageId, Object[] countArgs, Object[] pageArgs, int offsetIndex, int sizeIndex) {
		load(countId, countArgs, pageId, pageArgs, offsetIndex, sizeIndex, 0);
	}

	public final void requestNext(int pageId, Object[] pageArgs, int offsetIndex, int sizeIndex) {
		load(0, null, pageId, pageArgs, offsetIndex, sizeIndex, offset + PAGE_SIZE);
	}

	public final void requestPrevious(int pageId, Object[] pageArgs, int offsetIndex, int sizeIndex) {
		load(0, null, pageId, pageArgs, offsetIndex, sizeIndex, Math.max(0, offset - PAGE_SIZE));
	}

	public final boolean hasNext() {
		return offset + items.size() < total;
	}

	public final boolean hasPrevious() {
		return offset > 0;
	}

	public final Hashtable getItem(int index) {
		return (Hashtable) items.elementAt(index);
	}

	public final int getCount() {
		return items.size();
	}

	public final void setImage(Image image, int index) {
		images[index] = image;
	}

	/** Drops the request in flight: its reply reaches no screen. */
	public final void clearSelection() {
		if (request != null) {
			request.dropped = true;
		}
	}

	/** The page at from replaces the current one only when it has arrived. */
	private void load(final int countId, final Object[] countArgs, final int pageId, final Object[] pageArgs,
			final int offsetIndex, final int sizeIndex, final int from) {
		final PendingAction action = request = new PendingAction(screen);
		screen.setState(1);
		screen.startScrolling();
		new Thread(new Runnable() {
			public final void run() {
				int count = total;
				boolean counted = true;
				if (countArgs != null) {
					Vector reply = action.fetch(countId, countArgs);
					counted = reply != null;
					if (counted) {
						count = ((Integer) ((Hashtable) reply.elementAt(0)).get(TOTAL_KEY)).intValue();
					}
				}
				if (counted) {
					pageArgs[offsetIndex] = new Integer(from);
					pageArgs[sizeIndex] = new Integer(PAGE_SIZE);
					Vector page = action.fetch(pageId, pageArgs);
					if (page != null) {
						items = page;
						images = new Image[page.size()];
						offset = from;
						total = count;
						screen.onSignal(pageId, page);
					}
				}
				CanvasHolder.instance().refresh();
			}
		}).start();
	}
}

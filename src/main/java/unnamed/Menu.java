package unnamed;

/**
 * The keys of ImageLoader2.settings. Each is also the name of the application property that
 * CanvasHolder.initialize reads into it.
 */
public final class Menu {
	public static final String PATH_KEY = "Catalogue-Path";
	public static final String QUERY_KEY = "Catalogue-Query";
	public static final String TITLE_PATH_KEY = "Catalogue-Path-Title";
	public static final String TITLE_QUERY_KEY = "Catalogue-Query-Title";
	public static final String VIEW_KEY = "Catalogue-View";
}

package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Sizes shared by every screen, set once by CanvasHolder.initialize from the canvas and the fonts
 * of FontCache.
 */
public final class ScreenMetrics {
	public static int horizontalMargin = 2;
	public static int screenWidth;
	public static int leftPanelWidth;
	/** The soft-key bar at the bottom, one line of font 8. */
	public static int smallRowHeight;
	public static int smallFontHeight;
	/** The header row and its font 8. */
	public static int listRowHeight;
	public static int listFontHeight;
	/** The footer band under the header, in font 5. */
	public static int captionRowHeight;
	public static int captionFontHeight;
	public static int labelFontHeight;
	public static int bodyFontHeight;
	/** The loading panel: a label line, the progress box and the percent line. */
	public static int panelHeight;

	public static void init(Canvas canvas) {
		screenWidth = canvas.getWidth();
		leftPanelWidth = screenWidth * 7 / 100;
		labelFontHeight = FontCache.get(8).getHeight();
		listFontHeight = labelFontHeight;
		listRowHeight = labelFontHeight + 4;
		smallRowHeight = labelFontHeight + 4;
		smallFontHeight = FontCache.get(5).getHeight();
		captionFontHeight = smallFontHeight;
		captionRowHeight = smallFontHeight + 2;
		bodyFontHeight = FontCache.get(19).getHeight();
		panelHeight = 2 * labelFontHeight + 2 * bodyFontHeight + 8;
	}
}

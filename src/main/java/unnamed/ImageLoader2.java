/*
 * Downloads images over HTTP and shrinks them to fit the screen width and the height left below
 * the small row and the panel. loadImages starts a background thread that takes each index of a
 * range in imagePaths, fetches it with downloadImage, resizes it with scaleImage and appends it to
 * the shared loadedImages vector. Indices that fail are skipped. Of the many static fields, only
 * imagePaths, loadedImages and previewIndex are used by the code here. The instance fields
 * currentImage and loaderThread hold the state of the running load.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLoader2 extends BaseScreen {
   public static String prefix = "";
   public static String suffix = "";
   public static boolean loaded = false;
   public static String cacheDir = "";
   public static String rootDir = "";
   public Vector items;
   public Vector selectedItems;
   public int selectedIndex;
   public Image thumbnail = null;
   public static String searchText = "";
   public static CanvasHolder currentScreen = null;
   public static Menu currentMenu = null;
   public static Hashtable settings = null;
   public static int screenWidth;
   public static String title = null;
   public static String subtitle = null;
   public static boolean hasQuery;
   public static boolean hasPrevious;
   public static String selectedName = null;
   public static boolean busy = false;
   public static Settings currentFeed = null;
   public static Hashtable cache = null;
   public static int pageIndex;
   public static String currentTag;
   public static String sortKey = "recent";
   /**
    * These images are loaded from ImageLoader once, when this class is first initialized.
    */
   public static Image placeholderImage = ImageLoader.loadPlaceholderImage();
   public static boolean paused = false;
   public static byte[] imageBytes = null;
   public static String recentLabel = "recent";
   public static String allLabel = "all";
   public static boolean sortByDate;
   public static boolean sortAscending;
   public static String query = "";
   public static String lastQuery = null;
   public static String lastPath = null;
   public static String lastName = null;
   /**
    * Assigned from rootDir and cacheDir at class initialization. Later changes to those fields do
    * not reach these copies.
    */
   public static String startDir = rootDir;
   public static String startPath = cacheDir;
   public static String pendingPath = null;
   public static String pendingName = null;
   public static String homeDir = rootDir;
   public static String homePath = cacheDir;
   public static Vector imagePaths = new Vector();
   public static Vector loadedImages = new Vector();
   public static int previewIndex;
   public static Image defaultThumbnail = ImageLoader.loadDefaultThumbnail();
   public static Image emptyThumbnail = ImageLoader.loadEmptyThumbnail();
   public static boolean loadingDone;
   public boolean repaintNeeded = true;
   public static Vector historyList = null;
   public static int ratingToSend = 0;
   public static String lastKey = null;
   public static String lastValue = null;
   public static boolean dirty = false;
   public static String dataRoot = "file:///e:/SampleData/";
   public static boolean offline = false;
   public static long cacheMaxAge = 172800000L;
   public static Vector pendingList;
   public static boolean refreshing = false;
   public static String dataRootName = ImageLoader.text(426);
   public static long lastLoadTime;
   public static long lastSaveTime;
   public static String errorMessage = null;
   public static String statusMessage = null;
   public static int retryCount;
   public static long timeoutMillis;
   public Image currentImage = null;
   public Thread loaderThread = null;

   // Nearest-neighbour resize: columns first, then rows, in 16.16 fixed point
   public static Image scaleImage(Image source, int width, int height) {
      int sourceWidth = source.getWidth();
      int sourceHeight = source.getHeight();
      Image columns = Image.createImage(width, sourceHeight);
      Graphics graphics = columns.getGraphics();
      // step is the number of source pixels per output pixel, in 16.16 fixed point. offset starts
      // half a step in, so each column samples near its middle. For example, 100 to 50 gives step
      // 131072 (2.0). Output column 0 takes source column 1 and column 1 takes source column 3.
      int step = (sourceWidth << 16) / width;
      int offset = step / 2;

      for(int x = 0; x < width; ++x) {
         // Clipping to one column keeps only that column of the shifted draw.
         graphics.setClip(x, 0, 1, sourceHeight);
         graphics.drawImage(source, x - (offset >> 16), 0, Graphics.TOP | Graphics.LEFT);
         offset += step;
      }

      // The source variable is reused for the final image. The row pass reads only from the
      // intermediate columns image.
      source = Image.createImage(width, height);
      graphics = source.getGraphics();
      step = (sourceHeight << 16) / height;
      offset = step / 2;

      for(int y = 0; y < height; ++y) {
         graphics.setClip(0, y, width, 1);
         graphics.drawImage(columns, 0, y - (offset >> 16), Graphics.TOP | Graphics.LEFT);
         offset += step;
      }

      return source;
   }

   /**
    * Clears loadedImages and resets previewIndex before the thread starts. endIndex is exclusive.
    * loaderThread is non-null while the thread runs and is set back to null when the loop ends.
    */
   public final void loadImages(final int startIndex, final int endIndex) {
      loadedImages.removeAllElements();
      previewIndex = 0;
      (this.loaderThread = new Thread(new Runnable() {
         public final void run() {
            for(int index = startIndex; index < endIndex; ++index) {
               ImageLoader2.this.currentImage = null;

               try {
                  if (index < ImageLoader2.imagePaths.size()) {
                     ImageLoader2.this.currentImage = ImageLoader2.downloadImage((String)ImageLoader2.imagePaths.elementAt(index));
                     int shrinkPercent;
                     // Only when both sides are too large is the image scaled straight to the
                     // whole box, without keeping its aspect ratio.
                     if (ImageLoader2.this.currentImage.getWidth() > ScreenMetrics.screenWidth && ImageLoader2.this.currentImage.getHeight() > CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - ScreenMetrics.panelHeight) {
                        ImageLoader2.this.currentImage = ImageLoader2.scaleImage(ImageLoader2.this.currentImage, ScreenMetrics.screenWidth, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - ScreenMetrics.panelHeight);
                     } else {
                        if (ImageLoader2.this.currentImage.getWidth() > ScreenMetrics.screenWidth) {
                           // Shrink the height by the same percentage as the width
                           shrinkPercent = (ImageLoader2.this.currentImage.getWidth() - ScreenMetrics.screenWidth) * 100 / ImageLoader2.this.currentImage.getWidth() * 100 / 100;
                           int heightCut = ImageLoader2.this.currentImage.getHeight() * shrinkPercent / 100;
                           ImageLoader2.this.currentImage = ImageLoader2.scaleImage(ImageLoader2.this.currentImage, ScreenMetrics.screenWidth, ImageLoader2.this.currentImage.getHeight() - heightCut);
                        }

                        // Also catches images that are still too tall after the width shrink. Only
                        // the height is reduced, so the width stays as it is.
                        if (ImageLoader2.this.currentImage.getHeight() > CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - ScreenMetrics.panelHeight) {
                           ImageLoader2.this.currentImage = ImageLoader2.scaleImage(ImageLoader2.this.currentImage, ImageLoader2.this.currentImage.getWidth(), CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - ScreenMetrics.panelHeight);
                        }
                     }

                     ImageLoader2.loadedImages.addElement(ImageLoader2.this.currentImage);
                  }
               } catch (Exception e) {
                  ImageLoader2.this.currentImage = null;
               }
            }

            ImageLoader2.this.loaderThread = null;
         }
      })).start();
   }

   // Never shown as a screen: it only loads the preview images of the loading panels.
   public final void onCommand(int commandId) {
   }

   public final void paintContent(Graphics g) {
   }

   public final boolean handleKeyPress(int keyCode, int type) {
      return false;
   }

   // Downloads an image, following at most five redirects; null on any failure
   public static Image downloadImage(String url) {
      int redirects = 0;
      HttpConnection connection = null;
      InputStream input = null;

      try {
         do {
            // Counts the requests already redirected. Five redirect answers in a row end in null,
            // so at most five connections are opened.
            if (redirects >= 5) {
               return null;
            }

            connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
            input = connection.openInputStream();
            int responseCode;
            // Responses 301, 302, 303 and 307 replace the URL with the Location header. The
            // connection is closed before the next one opens.
            if ((responseCode = connection.getResponseCode()) >= HttpConnection.HTTP_MOVED_PERM && responseCode <= HttpConnection.HTTP_SEE_OTHER || responseCode == HttpConnection.HTTP_TEMP_REDIRECT) {
               url = connection.getHeaderField("location");
               input.close();
               connection.close();
            } else {
               // Any other status, including other 2xx codes, closes everything and returns null.
               if (responseCode == HttpConnection.HTTP_OK) {
                  Image image = Image.createImage(input);
                  input.close();
                  connection.close();
                  return image;
               }

               input.close();
               connection.close();
               return null;
            }

            ++redirects;
         } while(redirects <= 5);

         return null;
      } catch (Exception e) {
         // Errors during cleanup are swallowed, including those from a connection that was never
         // opened, so the method still returns null.
         try {
            connection.close();
            input.close();
         } catch (Exception e1) {
         }
         return null;
      }
   }
}

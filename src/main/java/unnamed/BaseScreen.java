/*
 * Base class for screens that draw onto a shared canvas and route key and pointer input according
 * to an integer state. paint layers the background or overlay, the content view and the header and
 * footer bars. It then draws a per-state panel: image preview and progress in states 1 and 2,
 * title band and message dialog in 0 and 3, subclass content otherwise. Last come the soft key for
 * that state. dispatchKey and dispatchPress send input to the soft-key menu matching the same
 * state. showLoading enters state 1, starts a PageDownloader reporting back here and a 200 ms
 * repaint timer; onComplete and onError return to state -1, whose next paint stops the timer.
 * initMenus must run before setMenuItems, setMenuLabel or addMenuItem, which dereference mainMenu
 * without a check.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Subclasses supply onCommand, paintContent and handleKeyPress; the remaining callbacks are empty
 * hooks to override as needed.
 */
public abstract class BaseScreen implements DownloadListener {

    // Header / footer text
    private String headerText;
    /**
     * When both header and footer text are null, paintHeaderFooter draws neither bar.
     */
    private String footerText;

    // Layout
    public int titleAreaHeight = 0;
    /**
     * Height of the top icon when showIcon is set, otherwise 0; setHeaderAndFooter recomputes it,
     * and both bars are drawn below it.
     */
    public int topOffset = 0;
    /**
     * setHeaderAndFooter reads this flag, so set it before calling that method.
     */
    public boolean showIcon = false;

    // Menu and button references
    public SoftKeyMenu mainMenu = null;
    /**
     * Soft key painted and fed input only in state 1.
     */
    public SoftKeyMenu cancelButton = null;
    /**
     * Soft key painted and fed input in states 0 and 3, together with the message dialog.
     */
    public SoftKeyMenu okButton = null;

    // Screen style
    public int backgroundColor = 0x510e03;
    /**
     * Besides filling the screen, this flag makes paint redraw the background over the header and
     * footer strips after the content view.
     */
    public boolean showBackground = true;
    public boolean showOverlay = false;

    // Dialog
    private String title = "Message";
    private String message = "Error occur.";
    /**
     * Built by showMessage and painted only by paintTitleBar, so it is visible only in states 0
     * and 3.
     */
    private MessageBox dialog;

    // State
    public int screenId = -1;
    /**
     * Drawn in the bottom panel only while progress is not -1; otherwise statusText is shown
     * instead.
     */
    public String progressLabel;

    // Dialog prompt
    private Prompt prompt = null;
    private PageDownloader loadingView = null;
    private PendingAction pendingAction = null;

    // Font cache
    public FontCache fontSet;

    // Content view
    public ContentView content;

    // Animation
    private Timer timer = null;
    /**
     * The three counters are advanced by the scroll timer on every tick and wrapped back when they
     * pass the right-hand bound.
     */
    private int animFrame = 10;
    private int offsetX = ScreenMetrics.horizontalMargin * 16;
    private int offsetY = ScreenMetrics.horizontalMargin * 16 * 2;
    /**
     * Null whenever no animation is scheduled; startScrolling uses this to avoid scheduling a
     * second task.
     */
    private TimerTask scrollTask = null;

    // Progress
    public String statusText;
    /**
     * Flipped on every bottom-panel paint to alternate between two thumbnail images.
     */
    public boolean checked = false;
    /**
     * -1 means no download progress is known; setProgress and onStatus set it, resetScroll puts it
     * back to -1.
     */
    private int progress = -1;
    public int progressPercent = 0;

    // Screen state
    public int state = -1;

    // Overlay / highlight
    private String htmlTag;
    /**
     * Only read when htmlTag is non-null, and then it must be non-null too or paint throws.
     */
    private Rect safeArea;
    private String overlayContent = null;

    // Label rendering
    private int labelX = 0;
    private int labelY = 0;

    public abstract void onCommand(int commandId);

    // Lifecycle callbacks
    public void onEnter() {}

    /**
     * The dialog's last two arguments are placed against paintTitleBar's band: the first lands 4
     * pixels below the white line at height/2 + fontHeight + 2. For example, a canvas of 320 with
     * a font height of 14 and smallFontHeight 20 gives 180 and 160 - 20 - 20 = 120.
     */
    public final void showMessage(String title, String message) {
        this.title = title;
        this.message = message;
        if (fontSet == null) {
            fontSet = FontCache.create();
        }
        dialog = new MessageBox(null, this.message, this.fontSet, 0, (byte) 1,
                CanvasHolder.instance().canvas.getHeight() / 2 + 1 + FontCache.get(8).getHeight() + 5,
                CanvasHolder.instance().canvas.getHeight() / 2 - ScreenMetrics.smallFontHeight
                        - (FontCache.get(8).getHeight() + 6));
    }

    // Main paint dispatcher
    public final void paint(Graphics g) {
        // An OutOfMemoryError abandons the rest of this frame silently, while other exceptions are
        // printed, so a failing step never propagates out of paint.
        try {
            if (showBackground) {
                g.setColor(backgroundColor);
                g.fillRect(0, 0, CanvasHolder.instance().canvas.getWidth(), CanvasHolder.instance().canvas.getHeight());
                g.drawImage(ImageLoader.backgroundImage, 4, 19, 0);
            }

            // The overlay image sits at 40% of the canvas height, for example y = 128 on a
            // 320-pixel canvas.
            if (showOverlay) {
                g.setColor(backgroundColor);
                g.fillRect(0, 0, CanvasHolder.instance().canvas.getWidth(), CanvasHolder.instance().canvas.getHeight());
                g.setColor(0, 0, 0);
                g.drawImage(ImageLoader.overlayImage, 4,
                        CanvasHolder.instance().canvas.getHeight() * 40 / 100, 0);
            }

            // Content view
            if (content != null) {
                // Content is painted before the header and footer strips are restored below, so
                // anything it draws there is covered.
                content.paint(g);
            }

            // Repaint background over the header and footer areas
            if (showBackground) {
                // The top strip is titleAreaHeight tall. The bottom strip spans smallRowHeight
                // plus half of placeholder 17's height. Each is clipped in turn and the background
                // redrawn inside it.
                g.setClip(0, 0, CanvasHolder.instance().canvas.getWidth(), titleAreaHeight);
                g.drawImage(ImageLoader.backgroundImage, 4, 19, 0);
                g.setClip(0,
                        CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - ImageLoader.placeholder(17).getHeight() / 2,
                        CanvasHolder.instance().canvas.getWidth(), ScreenMetrics.smallRowHeight + ImageLoader.placeholder(17).getHeight() / 2);
                g.drawImage(ImageLoader.backgroundImage, 4, 19, 0);
                // The clip is restored to the full canvas so later drawing is not confined to the
                // footer strip.
                g.setClip(0, 0, CanvasHolder.instance().canvas.getWidth(), CanvasHolder.instance().canvas.getHeight());
            }

            if (showIcon) {
                g.drawImage(ImageLoader2.placeholderImage, 0, 0, 0);
            }

            paintHeaderFooter(g);

            // Paint by state
            if (state == 1 || state == 2) {
                // Only states 1 and 2 leave the scroll timer running. Every other state calls
                // resetScroll on each paint, which also clears the prompt, the pending action and
                // the progress value.
                paintBottomBar(g);
            } else if (state == 0) {
                resetScroll();
            } else {
                resetScroll();
                paintContent(g);
            }

            // Paint highlight / overlay text
            if (htmlTag != null) {
                // clipRect only narrows the current clip and nothing below widens it again, so the
                // soft keys painted afterwards are limited to safeArea too.
                g.clipRect(safeArea.x, safeArea.y, safeArea.width, safeArea.height);
                if (fontSet == null) {
                    g.setColor(0xffffff);
                    g.drawString(overlayContent, labelX, safeArea.y, Graphics.TOP | Graphics.LEFT);
                    g.drawString(overlayContent, labelY, safeArea.y, Graphics.TOP | Graphics.LEFT);
                }
            }

            // Paint soft keys
            if (state == -1) {
                // In state -1 the main menu is painted, followed by the paintOverlay hook.
                if (mainMenu != null) {
                    mainMenu.paint(g);
                }
                paintOverlay(g);
            } else if (state == 1) {
                if (cancelButton != null) {
                    cancelButton.paint(g);
                }
            } else if (state == 0 || state == 3) {
                paintTitleBar(g);
                if (okButton != null) {
                    okButton.paint(g);
                }
            }
        } catch (OutOfMemoryError e) {
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook called only in state -1, after the main menu, so its drawing lies on top of the soft
     * key.
     */
    public void paintOverlay(Graphics g) {}

    /**
     * Called for every state except 0, 1 and 2, which includes -1 and 3.
     */
    public abstract void paintContent(Graphics g);

    /**
     * Reached from dispatchKey only in state -1: for keys other than -6 and -7 while no submenu is
     * open, or for every key when mainMenu is null.
     */
    public abstract boolean handleKeyPress(int keyCode, int type);

    // Menu initialization
    public final void initMenus() {
        // Only missing menus are created, so repeated calls keep existing ones. A setCommand
        // failure is printed and leaves that button without its command; if the okButton
        // constructor throws, okButton stays null.
        if (mainMenu == null) {
            mainMenu = new SoftKeyMenu(this);
        }
        if (cancelButton == null) {
            cancelButton = new SoftKeyMenu(this);
            try {
                cancelButton.setCommand("Cancel", 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (okButton == null) {
            try {
                okButton = new SoftKeyMenu(this);
                okButton.setCommand("Ok", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Header / footer setup
    public final void setHeaderAndFooter(String header, String footer) {
        // A footer overrides the header's height. With topOffset 0, listRowHeight 20 and
        // captionRowHeight 16, header alone gives 24 and a footer gives 36. With both null,
        // titleAreaHeight keeps its previous value.
        topOffset = 0;
        if (showIcon) {
            topOffset = ImageLoader2.placeholderImage.getHeight();
        }
        if (header != null) {
            titleAreaHeight = topOffset + 2 + ScreenMetrics.listRowHeight + 2;
        }
        if (footer != null) {
            titleAreaHeight = topOffset + ScreenMetrics.listRowHeight + ScreenMetrics.captionRowHeight;
        }
        headerText = header;
        footerText = footer;
    }

    /**
     * Draws a band from mid-screen down to smallFontHeight above the bottom, with a dark title
     * strip one font height plus 2 tall and a white line beneath. The title is centred in the
     * strip and the dialog is drawn below it.
     */
    public final void paintTitleBar(Graphics g) {
        g.setColor(0xe1f955);
        g.fillRect(0, CanvasHolder.instance().canvas.getHeight() / 2,
                ScreenMetrics.screenWidth,
                CanvasHolder.instance().canvas.getHeight() / 2 - ScreenMetrics.smallFontHeight);

        g.setColor(0x510e03);
        g.fillRect(0, CanvasHolder.instance().canvas.getHeight() / 2,
                ScreenMetrics.screenWidth, FontCache.get(8).getHeight() + 2);

        g.setColor(0xffffff);
        g.drawLine(0, CanvasHolder.instance().canvas.getHeight() / 2 + FontCache.get(8).getHeight() + 2,
                ScreenMetrics.screenWidth,
                CanvasHolder.instance().canvas.getHeight() / 2 + FontCache.get(8).getHeight() + 2);

        g.setColor(0xffffff);
        g.setFont(FontCache.get(8));
        g.drawString(title,
                ScreenMetrics.screenWidth / 2 - FontCache.get(8).stringWidth(title) / 2,
                CanvasHolder.instance().canvas.getHeight() / 2 + 1, 0);

        // Dialog errors are printed so that paint still goes on to draw the Ok soft key.
        try {
            if (dialog != null) {
                dialog.paint(g);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Header text is vertically centred in the list row. For example, a row of 20 with a font of
     * 14 gives an offset of 3. The footer row sits directly beneath it, its text centred the same
     * way within captionRowHeight.
     */
    public final void paintHeaderFooter(Graphics g) {
        // Header bar
        if (headerText != null) {
            g.setColor(0xe1f955);
            g.drawImage(ImageLoader.headerIcon, 6, topOffset + 2, 0);
            g.setFont(FontCache.get(8));
            g.setColor(0x510e1f);
            g.drawString(headerText, 12, topOffset + 2
                    + (ScreenMetrics.listRowHeight - ScreenMetrics.listFontHeight) / 2, 0);
        }

        // Footer bar
        if (footerText != null) {
            g.setColor(0x365a);
            g.fillRect(0, topOffset + ScreenMetrics.listRowHeight,
                    ScreenMetrics.screenWidth, ScreenMetrics.captionRowHeight);
            g.setFont(FontCache.get(5));
            g.setColor(0xfcff);
            g.drawString(footerText, 2, topOffset + ScreenMetrics.listRowHeight
                    + (ScreenMetrics.captionRowHeight - ScreenMetrics.captionFontHeight) / 2, 0);
        }
    }

    /**
     * Integer division truncates: 50 of 200 gives 25 and 1 of 3 gives 33. A total of 0 throws
     * ArithmeticException, and value * 100 overflows int beyond about 21 million.
     */
    public final void setProgress(int value, int total) {
        progress = value;
        progressPercent = value * 100 / total;
    }

    // Image preview and progress panel
    private void paintBottomBar(Graphics g) {
        // Any failure, such as previewIndex lying outside loadedImages, is swallowed so the
        // progress panel below is still drawn.
        try {
            if (ImageLoader2.loadedImages.elementAt(ImageLoader2.previewIndex) != null) {
                g.setColor(0xffffff);
                g.fillRect(0, 0, ScreenMetrics.screenWidth,
                        CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - ScreenMetrics.panelHeight);
                g.drawImage((Image) ImageLoader2.loadedImages.elementAt(ImageLoader2.previewIndex),
                        ScreenMetrics.screenWidth / 2,
                        (CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - ScreenMetrics.panelHeight) / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        } catch (Exception e) {}

        // The panel sits just above the bottom row. With a canvas of 320, smallRowHeight 20 and
        // panelHeight 40, it spans y 260 to 300.
        g.setClip(0, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - ScreenMetrics.panelHeight,
                ScreenMetrics.screenWidth, ScreenMetrics.panelHeight);
        g.setColor(0xf7ffc9);
        g.fillRect(0, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - ScreenMetrics.panelHeight,
                ScreenMetrics.screenWidth, ScreenMetrics.panelHeight);
        g.setColor(0x000000);
        g.drawRect(0, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - ScreenMetrics.panelHeight,
                ScreenMetrics.screenWidth - 1, ScreenMetrics.panelHeight - 1);

        g.setFont(FontCache.get(8));
        g.setColor(0x000000);
        // The inner bar is inset 7% of the width on each side. A width of 240 gives x 16 and a
        // width of 208, and it is vertically centred on bodyFontHeight.
        g.setClip(ScreenMetrics.screenWidth * 7 / 100,
                CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - ScreenMetrics.panelHeight
                        + (ScreenMetrics.panelHeight - ScreenMetrics.bodyFontHeight) / 2,
                ScreenMetrics.screenWidth - ScreenMetrics.screenWidth * 7 / 100 * 2,
                ScreenMetrics.bodyFontHeight);

        g.setColor(0xffffff);
        g.fillRect(ScreenMetrics.screenWidth * 7 / 100,
                CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - ScreenMetrics.panelHeight
                        + (ScreenMetrics.panelHeight - ScreenMetrics.bodyFontHeight) / 2,
                ScreenMetrics.screenWidth - ScreenMetrics.screenWidth * 7 / 100 * 2 - 1,
                ScreenMetrics.bodyFontHeight - 1);

        // Because the scroll timer refreshes the canvas every 200 ms while loading, swapping
        // images on each paint makes the bar blink.
        if (!checked) {
            g.drawImage(ImageLoader2.defaultThumbnail, ScreenMetrics.screenWidth * 7 / 100,
                    CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - ScreenMetrics.panelHeight
                            + (ScreenMetrics.panelHeight - ScreenMetrics.bodyFontHeight) / 2, 0);
            checked = true;
        } else {
            g.drawImage(ImageLoader2.emptyThumbnail, ScreenMetrics.screenWidth * 7 / 100,
                    CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - ScreenMetrics.panelHeight
                            + (ScreenMetrics.panelHeight - ScreenMetrics.bodyFontHeight) / 2, 0);
            checked = false;
        }

        g.setColor(0x000000);
        g.drawRect(ScreenMetrics.screenWidth * 7 / 100,
                CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - ScreenMetrics.panelHeight
                        + (ScreenMetrics.panelHeight - ScreenMetrics.bodyFontHeight) / 2,
                ScreenMetrics.screenWidth - ScreenMetrics.screenWidth * 7 / 100 * 2 - 1,
                ScreenMetrics.bodyFontHeight - 1);

        // The full clip is restored before the labels so they are not cut to the inner bar.
        g.setClip(0, 0, ScreenMetrics.screenWidth, CanvasHolder.instance().canvas.getHeight());

        // Known progress shows the label at the panel top plus 2 and the percentage further down.
        // With progress -1, statusText is shown instead, and with neither case no text is drawn.
        if (progressLabel != null && progress != -1) {
            g.drawString(progressLabel,
                    (ScreenMetrics.screenWidth - g.getFont().stringWidth(progressLabel)) / 2,
                    CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - ScreenMetrics.panelHeight + 2, 0);
            g.drawString(progressPercent + " %",
                    (ScreenMetrics.screenWidth - g.getFont().stringWidth(progressPercent + " %")) / 2,
                    CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - ScreenMetrics.panelHeight
                            + (ScreenMetrics.panelHeight / 2 + ScreenMetrics.bodyFontHeight) + 2, 0);
        } else if (statusText != null && progress == -1) {
            g.drawString(statusText,
                    (ScreenMetrics.screenWidth - g.getFont().stringWidth(statusText)) / 2,
                    CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - ScreenMetrics.panelHeight + 2, 0);
        }
    }

    /**
     * Draws two margin-wide columns of body-font height, dark then light, the first starting width
     * margins from x. A margin of 2 and a width of 3 place them at x + 6 and x + 8.
     */
    public static void paintSeparator(Graphics g, int x, int y, int width) {
        g.setColor(0x72938e);
        g.fillRect(x + width * ScreenMetrics.horizontalMargin, y,
                ScreenMetrics.horizontalMargin, ScreenMetrics.bodyFontHeight);
        g.setColor(0xeffca5);
        g.fillRect(x + (width + 1) * ScreenMetrics.horizontalMargin, y,
                ScreenMetrics.horizontalMargin, ScreenMetrics.bodyFontHeight);
    }

    // Scroll animation timer
    public final void startScrolling() {
        // An existing timer is reused, and a new task is scheduled only when none exists. The
        // first run comes after 200 ms, then one every 200 ms.
        if (timer == null) {
            timer = new Timer();
        }
        if (scrollTask == null) {
            scrollTask = new TimerTask() {
                @Override
                public final void run() {
                    try {
                        animFrame++;
                        offsetX++;
                        offsetY++;
                        // The bound is the midpoint of the area right of the left panel. A screen
                        // of 240 with a left panel of 40 gives 140. At most one counter is wrapped
                        // per tick, and each wraps relative to another counter.
                        if (offsetY > (ScreenMetrics.screenWidth - ScreenMetrics.leftPanelWidth) / 2 + ScreenMetrics.leftPanelWidth) {
                            offsetY = animFrame - 16 * ScreenMetrics.horizontalMargin;
                        } else if (offsetX > (ScreenMetrics.screenWidth - ScreenMetrics.leftPanelWidth) / 2 + ScreenMetrics.leftPanelWidth) {
                            offsetX = offsetY - 16 * ScreenMetrics.horizontalMargin;
                        } else if (animFrame > (ScreenMetrics.screenWidth - ScreenMetrics.leftPanelWidth) / 2 + ScreenMetrics.leftPanelWidth) {
                            animFrame = offsetX - 16 * ScreenMetrics.horizontalMargin;
                        }
                        // Exceptions are swallowed so the timer thread keeps running; this refresh
                        // is what repaints the blinking progress bar.
                        CanvasHolder.instance().refresh();
                    } catch (Exception e) {}
                }
            };
            timer.schedule(scrollTask, 200L, 200L);
        }
    }

    // Cleanup
    public final void resetScroll() {
        // Putting progress back to -1 makes the bottom panel show statusText again on its next
        // use.
        if (scrollTask != null) {
            scrollTask.cancel();
        }
        scrollTask = null;
        prompt = null;
        pendingAction = null;
        progress = -1;
        stopScrolling();
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so the field is nulled to let
     * startScrolling create a fresh one.
     */
    public final void stopScrolling() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    // Callbacks
    public void onTextChanged(String text) {}

    public void onResponse(int code, Hashtable data) {}

    public void onStatus(int code, String message) {}

    public void onNotify(String message) {}

    public void onDataReceived(byte[] data) {}

    public void onHide() {}

    // Command dispatching
    public final void setMenuItems(Vector items) {
        // Throws NullPointerException if initMenus has not run yet.
        mainMenu.setItems(items);
    }

    public final void setMenuLabel(String label) {
        mainMenu.menuTitle = label;
    }

    /**
     * Key events go to the soft key for the current state, which receives every key while its
     * submenu is open. With the submenu closed, states 0 and 3 also forward key -5 to okButton and
     * send other keys to the dialog; states 2 and unknown states ignore input. The result is
     * always true.
     */
    public final boolean dispatchKey(int keyCode, int type) {
        if (state == 1) {
            if (cancelButton != null) {
                if (!cancelButton.isSubOpen()) {
                    switch (keyCode) {
                        case -7:
                        case -6:
                            cancelButton.keyPressed(keyCode, type);
                            break;
                    }
                } else {
                    cancelButton.keyPressed(keyCode, type);
                }
            }
        } else if (state == 0 || state == 3) {
            if (okButton != null) {
                if (!okButton.isSubOpen()) {
                    switch (keyCode) {
                        case -7:
                        case -6:
                        case -5:
                            okButton.keyPressed(keyCode, type);
                            break;
                        default:
                            if (dialog != null) {
                                dialog.pointerPressed(keyCode, type);
                            }
                            break;
                    }
                } else {
                    okButton.keyPressed(keyCode, type);
                }
            }
        } else if (state == -1) {
            if (mainMenu != null) {
                if (!mainMenu.isSubOpen()) {
                    switch (keyCode) {
                        case -7:
                        case -6:
                            mainMenu.keyPressed(keyCode, type);
                            break;
                        default:
                            handleKeyPress(keyCode, type);
                            break;
                    }
                } else {
                    mainMenu.keyPressed(keyCode, type);
                }
            } else {
                handleKeyPress(keyCode, type);
            }
        }
        return true;
    }

    /**
     * States 1 and -1 pass presses to their menu. In states 0 and 3 both branches reach okButton,
     * so the dialog never receives pointer presses here. The result is always true.
     */
    public final boolean dispatchPress(int x, int y) {
        SoftKeyMenu menu;
        if (state == 1) {
            if (cancelButton == null) {
                return true;
            }
            menu = cancelButton;
        } else if (state == 0 || state == 3) {
            if (okButton == null) {
                return true;
            } else if (!okButton.isSubOpen()) {
                okButton.pointerPressed(x, y);
                return true;
            } else {
                menu = okButton;
            }
        } else if (state == -1) {
            if (mainMenu == null) {
                return true;
            } else {
                menu = mainMenu;
            }
        } else {
            return true;
        }
        menu.pointerPressed(x, y);
        return true;
    }

    // State management
    public final void setState(int s) {
        // Entering state 1 with a download listener advances the preview image, wrapping at the
        // end: with 3 images, index 2 becomes 0. Entering -1 with the index past the list asks the
        // listener to load the next range.
        if (s == 1) {
            if (CanvasHolder.downloadListener != null) {
                ImageLoader2.previewIndex++;
                if (ImageLoader2.previewIndex >= ImageLoader2.loadedImages.size()) {
                    ImageLoader2.previewIndex = 0;
                }
            }
        } else if (s == -1 && CanvasHolder.downloadListener != null && ImageLoader2.previewIndex >= ImageLoader2.loadedImages.size()) {
            CanvasHolder.downloadListener.loadImages(ImageLoader2.previewIndex, ImageLoader2.previewIndex + 2);
        }
        state = s;
        CanvasHolder.instance().refresh();
    }

    public final void setStatus(String text, String label) {
        statusText = text;
        progressLabel = label;
    }

    /**
     * Stored until the next resetScroll, which any paint in states other than 1 and 2 triggers.
     */
    public final void showPrompt(String message, String defaultValue) {
        prompt = new Prompt(message, defaultValue, this);
    }

    /**
     * Unlike initMenus, failures from setCommand propagate to the caller.
     */
    public final void addMenuItem(String label, int position) throws Exception {
        mainMenu.setCommand(label, position);
    }

    public void onSignal(int signal, Object data) {}

    public void onStart() {}

    public void onStop() {}

    /**
     * setState(1) runs first so the progress panel and Cancel key are active before the downloader
     * starts reporting.
     */
    public final void showLoading(String url, String filter) {
        setState(1);
        loadingView = new PageDownloader(url, this, filter);
        startScrolling();
    }

    // Download progress from the PageDownloader that showLoading started
    public void onProgress(int received, int total) {
        // Forwards to setProgress, so a total of 0 from the downloader would throw here.
        setProgress(received, total);
    }

    /**
     * Returning to state -1 makes the next paint call resetScroll, stopping the repaint timer.
     */
    public void onComplete() {
        setState(-1);
    }

    public void onError() {
        setState(-1);
    }

    public void onFinish() {
        resetScroll();
    }

    /**
     * Any value other than -1 switches the bottom panel from statusText to the label and
     * percentage.
     */
    public void onStatus(int status) {
        progress = status;
    }

    // Lifecycle
    public void onDestroy() {
        // The image loader is released even when there is no content view.
        if (content != null) {
            content.stop();
        }
        ImageLoader.release();
    }

    // Background / close
    public void onBackground() {
        // Unlike onClose and onDestroy, this only pauses the content and leaves images loaded.
        if (content != null) {
            content.pause();
        }
    }

    public void onClose() {
        if (content != null) {
            content.stop();
            content.release();
        }
        ImageLoader.release();
    }
}

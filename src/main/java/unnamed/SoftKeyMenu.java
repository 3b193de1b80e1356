/*
 * Draws a soft-key bar along the bottom of the canvas and, when more than one item is registered,
 * a pop-up list of items with optional sub-lists, passing the chosen command string to the
 * BaseScreen through onNotify. Items arrive through setCommand, setItemAt or setItems, each of
 * which rebuilds the main SelectList and reallocates the per-item arrays, so setSubItems and
 * setItemEnabled must be called after the last rebuild. The widget's active flag means the pop-up
 * is open and subOpen means a sub-list is showing; keyPressed changes both, and paint reads them
 * to choose between bar labels and pop-up. pointerPressed turns taps on the bar labels into the
 * same key codes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SoftKeyMenu extends Widget {
    private BaseScreen listener;
    /**
     * Command strings in order; one entry is shown directly as the left label and fired at once,
     * more than one becomes a menu under menuTitle.
     */
    public Vector items = new Vector();
    public String rightCommand = null;
    private String middleCommand = null;
    private Font labelFont = null;
    private Font itemFont = null;
    private SelectList mainList = null;
    private SelectList subList = null;

    /**
     * Parallel arrays indexed like items, reallocated by rebuildList; itemHasSub marks main
     * entries that open their subItems row as a sub-list, and both stay null until a rebuild with
     * more than one item.
     */
    private String[] itemLabels = null;
    private boolean[] itemHasSub = null;
    private String[][] subItems = null;
    private boolean subOpen = false;

    /**
     * Rows shown before a list is cut off, shared by main and sub-lists.
     */
    public int maxVisibleItems = 0;

    public String menuTitle = "Options";

    public SoftKeyMenu(BaseScreen listener) {
        int canvasHeight = CanvasHolder.instance().canvas.getHeight();
        // Multiplying before dividing keeps integer precision: a 320 px canvas with 16 px rows
        // gives 320*70/100 = 224, then 224/16 = 14 rows.
        maxVisibleItems = canvasHeight * 70 / 100 / (FontCache.get(19).getHeight());
        this.listener = listener;
        labelFont = FontCache.get(8);
        itemFont = FontCache.get(19);
        mainList = new SelectList();
        subList = new SelectList();
    }

    // type 0: menu item, 1: right soft key, 2: middle soft key
    public final void setCommand(String command, int type) throws Exception {
        switch (type) {
            case 0:
                items.addElement(command);
                rebuildList();
                break;
            case 1:
                if (rightCommand == null) rightCommand = command;
                else throw new Exception("You can not add two commands at Right Soft Keys");
                break;
            case 2:
                if (middleCommand == null) middleCommand = command;
                else throw new Exception("You can not add two commands at Middle Soft Keys");
                break;
            default: throw new Exception("Invalid Type Value");
        }
    }

    /** True while the menu's list is open: every key then goes to the menu. */
    public final boolean isSubOpen() {
        return isActive();
    }

    /**
     * Replaces the label at a valid index; the rebuild that follows also clears every sub-list
     * flag and sub-item array set before.
     */
    public final void setItemAt(String command, int index) throws Exception {
        if (index < 0) {
            throw new Exception("Index can not be negative value");
        } else if (index >= items.size()) {
            throw new Exception("Invalid Index position");
        } else {
            items.setElementAt(command, index);
            rebuildList();
        }
    }

    /**
     * Labels are centred vertically in the bar as bottom - rowHeight + (rowHeight - fontHeight) /
     * 2, so a 20 px bar with 14 px text starts the text 3 px below the bar top.
     */
    public final void paint(Graphics g) {
        g.setColor(5312003);
        g.fillRect(0, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight, ScreenMetrics.screenWidth,ScreenMetrics.smallRowHeight);

        g.setColor(5312003);
        g.fillRect(0, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight + 2, ScreenMetrics.screenWidth,ScreenMetrics.smallRowHeight);

        if (!isActive()) {
            if (rightCommand != null) {
                g.setFont(labelFont);
                g.setColor(0xe6f4ff);
                g.drawString(rightCommand, ScreenMetrics.screenWidth - labelFont.stringWidth(rightCommand) - 2, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight + (ScreenMetrics.smallRowHeight - labelFont.getHeight()) / 2, 0);
            }
            // A single item is drawn as its own label, while several items show only the menu
            // title.
            if (items.size() ==1) {
                String s;
                if ((s = (String)items.elementAt(0)) != null) {
                    g.setFont(labelFont);
                    g.setColor(0xe6f4ff);
                    g.drawString(s, 2, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight + (ScreenMetrics.smallRowHeight - labelFont.getHeight()) / 2, 0);
                }
            } else if (items.size() > 1) {
                g.setFont(labelFont);
                g.setColor(0xe6f4ff);
                g.drawString(menuTitle, 2, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight + (ScreenMetrics.smallRowHeight - labelFont.getHeight()) / 2, 0);
            }
            // The middle command gets separator bars near one third and two thirds of the width
            // and is centred between them.
            if (middleCommand != null) {
                g.setColor(5312003);
                g.fillRect(ScreenMetrics.screenWidth/3+1,  CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight, 2, ScreenMetrics.smallRowHeight);
                g.fillRect(ScreenMetrics.screenWidth/3+ScreenMetrics.screenWidth/3-2,  CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight, 2, ScreenMetrics.smallRowHeight);
                g.setColor(5312003);
                g.fillRect(ScreenMetrics.screenWidth/3+1,  CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight+2, ScreenMetrics.screenWidth/3-1, ScreenMetrics.smallRowHeight);
                g.setColor(5312003);
                g.fillRect(ScreenMetrics.screenWidth/3+1,  CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight, 2, ScreenMetrics.smallRowHeight);
                g.fillRect(ScreenMetrics.screenWidth/3+ScreenMetrics.screenWidth/3-2,  CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight, 2, ScreenMetrics.smallRowHeight);

                g.setFont(labelFont);
                g.setColor(0xe6f4ff);
                g.drawString(middleCommand, (ScreenMetrics.screenWidth - labelFont.stringWidth(middleCommand)) / 2, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight + (ScreenMetrics.smallRowHeight - labelFont.getHeight()) / 2, 0);
            }
        } else {
            // While the pop-up is open the bar labels change to Select and Cancel, matching what
            // the select and right soft keys do in keyPressed.
            g.setColor(5312003);
            g.fillRect(0, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight + 2, ScreenMetrics.screenWidth / 2 - 1,ScreenMetrics.smallRowHeight - 2);
            g.setColor(5312003);
            g.fillRect(ScreenMetrics.screenWidth / 2 + 1, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight + 2, ScreenMetrics.screenWidth / 2, ScreenMetrics.smallRowHeight - 2);

            g.setFont(labelFont);
            g.setColor(0xe6f4ff);
            g.drawString("Select", 2, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight + (ScreenMetrics.smallRowHeight - labelFont.getHeight()) / 2, 0);
            g.drawString("Cancel", ScreenMetrics.screenWidth - labelFont.stringWidth("Cancel") - 2, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight + (ScreenMetrics.smallRowHeight - labelFont.getHeight()) / 2, 0);

            g.setColor(0xfcfffd);
            // The clip is 1 px wider than the frame on each side, so the frame drawn from x - 2
            // with width + 3 stays inside it; the full clip is restored afterwards for later
            // drawing.
            g.setClip(mainList.getBounds().x - 2, mainList.getBounds().y - 2, mainList.getBounds().width + 4, mainList.getBounds().height + 4);
            g.fillRect(mainList.getBounds().x - 2, mainList.getBounds().y - 2, mainList.getBounds().width + 3, mainList.getBounds().height + 3);

            mainList.paint(g);

            g.setColor(0x000000);
            g.drawRect(mainList.getBounds().x - 2, mainList.getBounds().y - 2, mainList.getBounds().width + 3, mainList.getBounds().height + 3);

            g.setClip(0, 0, ScreenMetrics.screenWidth, CanvasHolder.instance().canvas.getHeight());

            // The sub-list is drawn after the main list so it overlaps the main list where the two
            // meet.
            if (subOpen) {
                g.setColor(0xfcfffd);
                g.setClip(subList.getBounds().x - 2, subList.getBounds().y - 2, subList.getBounds().width + 4, subList.getBounds().height + 4);
                g.fillRect(subList.getBounds().x - 2, subList.getBounds().y - 2, subList.getBounds().width + 3, subList.getBounds().height + 3);

                subList.paint(g);

                g.setColor(0x000000);
                g.drawRect(subList.getBounds().x - 2, subList.getBounds().y - 2, subList.getBounds().width + 3, subList.getBounds().height + 3);

                g.setClip(0, 0, ScreenMetrics.screenWidth, CanvasHolder.instance().canvas.getHeight());
            }
        }
    }

    /**
     * Returns true when this widget handled the key, though the movement keys return false even
     * after moving the cursor; every key reaches the menu only while it is open.
     */
    public final boolean keyPressed(int keyCode, int state) {
        switch (keyCode) {
            // Key -7 acts as the right soft key: when closed it fires rightCommand; when open, the
            // first press hides just the sub-list and the next closes the whole menu.
            case -7: if (!isActive()) {
                if (rightCommand != null) {
                    listener.onNotify(rightCommand);
                    return true;
                }
                return false;
            } else {
                if (subOpen) {
                    subOpen = false;
                    subList.setActive(false);
                    return true;
                }
                setActive(false);
                mainList.setActive(false);
                return false;
            }

            case -6:
            // Keys -6 and -5 select: when closed, one item fires at once and several open the menu
            // with the first row chosen.
            case -5:  if (!isActive()) {
                if (items.size() == 1) {
                    listener.onNotify((String)items.elementAt(0));
                    return true;
                } else if (items.size() > 1) {
                    mainList.setSelected(0);
                    setActive(true);
                    mainList.setActive(true);
                    return true;
                }
                return false;
            } else {
                // In an entry with a sub-list, the first press opens it and a second press fires
                // the chosen sub-item and closes both lists; other entries fire their own label
                // and close the menu.
                if (itemHasSub[mainList.selectedIndex]) {
                    if (subOpen) {
                        listener.onNotify(subList.getItem(subList.selectedIndex));
                        subList.setActive(false);
                        setActive(false);
                        mainList.setActive(false);
                        subOpen = false;
                        return true;
                    }
                    subOpen = true;
                    buildSubList();
                    subList.setActive(true);
                } else {
                    listener.onNotify((String) items.elementAt(mainList.selectedIndex));
                    setActive(false);
                    mainList.setActive(false);
                }
                return true;
            }
            // Key -4 opens the current entry's sub-list without firing, and -3 hides it; neither
            // counts as handled.
            case -4:if (isActive() && itemHasSub[mainList.selectedIndex] && !subOpen) {
                subOpen = true;

                buildSubList();

                subList.setActive(true);
            }
            return false;
            case -3:if (isActive() && itemHasSub[mainList.selectedIndex] && subOpen) {
                subOpen = false;
            }
            return false;
            // Down wraps at the end: with five rows, index 4 jumps to 0 rather than moving the
            // cursor.
            case -2: if (isActive()) {
                if (!subOpen) {
                    if (mainList.selectedIndex == mainList.items.length - 1) {
                        mainList.setSelected(0);
                    } else {
                        mainList.moveCursor(keyCode, state);
                    }
                } else {
                    if (subList.selectedIndex == subList.items.length - 1) {
                        subList.setSelected(0);
                    } else {
                        subList.moveCursor(keyCode, state);
                    }
                }
            }
            return false;
            // Up wraps the other way, from index 0 to the last row.
            case -1: if (isActive()) {
                if (!subOpen) {
                    if (mainList.selectedIndex == 0) {
                        mainList.setSelected(mainList.items.length - 1);
                    } else {
                        mainList.moveCursor(keyCode, state);
                    }
                } else {
                    if (subList.selectedIndex == 0) {
                        subList.setSelected(subList.items.length - 1);
                    } else {
                        subList.moveCursor(keyCode, state);
                    }
                }
            }
            return false;
        }
        // Any other key goes to the main list while open, even when a sub-list is showing.
        if (isActive()) {
            mainList.moveCursor(keyCode, state);
            return true;
        }
        return false;
    }

    /**
     * The left hit area runs from x = 2 to the width of menuTitle, and the right one covers
     * rightCommand's width at the right edge, both in the bottom smallFontHeight pixels; with a
     * 320 px canvas and 16 px text that is y from 304 to 320.
     */
    public final void pointerPressed(int x, int y) {
        if (x >= 2 && x <= labelFont.stringWidth(menuTitle) && y >= CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallFontHeight && y <= CanvasHolder.instance().canvas.getHeight()) {
            keyPressed(-6, 0);
        }
        if (rightCommand != null && x >= CanvasHolder.instance().canvas.getWidth() - labelFont.stringWidth(rightCommand) && x <= CanvasHolder.instance().canvas.getWidth() && y >= CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallFontHeight && y <= CanvasHolder.instance().canvas.getHeight()) {
            keyPressed(-7, 0);
        }
    }

    /**
     * Keeps the given Vector itself, so its later changes are not reflected in the list until
     * another rebuild.
     */
    public final void setItems(Vector items) {
        this.items = items;
        rebuildList();
    }

    /**
     * A single item is left in place, and neither the list nor the per-item arrays are rebuilt
     * here.
     */
    public final void clearItems() {
        if (items.size() > 1)
            items.removeAllElements();
    }

    /**
     * Does nothing for one item or none, leaving the arrays from an earlier rebuild or null.
     */
    private void rebuildList() {
        if(items.size()>1) {
            int x=0;
            int y=0;
            // Width is screen minus 40 percent, rounded in whole hundreds: 240 px gives 240 - 2 *
            // 40 = 160.
            int w=ScreenMetrics.screenWidth - ScreenMetrics.screenWidth / 100 * 40;
            int h=0;
            if (items.size() <= maxVisibleItems) {
                // Places the list so it ends just above the bar: canvas 320, bar 20, row 16 and
                // five items give y = 320 - 20 - 80 - 1 = 219 and h = 80.
                y = CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - itemFont.getHeight() * items.size() - 1;
                h = itemFont.getHeight() * (items.size());
            } else {
                y = CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - itemFont.getHeight() * maxVisibleItems - 1;
                h = itemFont.getHeight() * (maxVisibleItems);
            }

            mainList.cyclic = true;
            mainList.marginX = 19;
            mainList.marginY = 19;
            mainList.setBounds(new Rect(2, y - 1, w, h));
            mainList.rowStyle = 103;
            mainList.font = FontCache.getDefault();
            mainList.backgroundColor = 0xfcfffd;
            mainList.highlightColor = 0x2b48;
            mainList.borderColor = 0xcf0e3a;

            // Fresh arrays drop every earlier sub-list flag and sub-item row.
            itemLabels = new String[items.size()];
            itemHasSub = new boolean[items.size()];
            subItems = new String[items.size()][];

            for(int i=0;i<items.size();i++)
                itemLabels[i] = (String)items.elementAt(i);
            mainList.setItems(itemLabels);
            mainList.setSelected(0);
        }
    }

    /**
     * After disposal the items Vector is null and the main list is released.
     */
    public final void dispose() {
        content = null;
        if (mainList != null) {
            mainList.dispose();
            mainList = null;
        }
        middleCommand = null;
        rightCommand = null;
        if(items != null) {
            items.removeAllElements();
            items = null;
        }
    }

    /**
     * The same flag both enables the row in the main list and marks it as opening a sub-list; the
     * index must fall inside the arrays from the last rebuild.
     */
    public final void setItemEnabled(int index, boolean enable) {
        itemHasSub[index] = enable;
        mainList.dirty = true;
        mainList.setItemEnabled(index, enable);
    }

    /**
     * Stores the sub-list labels shown when the entry at index is opened; it has an effect only
     * once setItemEnabled marks that entry.
     */
    public final void setSubItems(int index, String[] items) {
        subItems[index] = items;
    }

    /**
     * Sizes and places the sub-list for the current main entry on each opening, so it always
     * reflects the latest subItems row.
     */
    private void buildSubList() {
        Graphics g	= CanvasHolder.instance().canvas.graphics;
        int x,y,w;
        x=y=w=0;
        for (int i = 0; i < subItems[mainList.selectedIndex].length; i++) {
            g.setFont(FontCache.get(19));
            // Width is the widest label in font 19, so measuring through the canvas graphics
            // leaves that font set there.
            if (g.getFont().stringWidth(subItems[mainList.selectedIndex][i]) >= w) {
                w = g.getFont().stringWidth(subItems[mainList.selectedIndex][i]);
            }
        }
        // Capped at the main list's width, otherwise padded by 10 px.
        if(w>mainList.getBounds().width)
            w = mainList.getBounds().width;
        else
            w += 10;
        // The sub-list overlaps the main list's right edge by 10 px and is pulled left if it would
        // pass the canvas edge: main x 2 and width 160 give x 152, and with w 100 on a 240 px
        // canvas 252 > 240 moves x to 130.
        x = mainList.getBounds().x + mainList.getBounds().width - 10;
        if(x+w > CanvasHolder.instance().canvas.getWidth()) {
            x = CanvasHolder.instance().canvas.getWidth() - w - 10;
        }
        int h=0;
        if(subItems[mainList.selectedIndex].length <= maxVisibleItems) {
            h = itemFont.getHeight() * (subItems[mainList.selectedIndex].length);
        } else {
            h = itemFont.getHeight() * (maxVisibleItems);
        }
        y = mainList.top;
        // keep the sub list above the soft key bar
        if(y+h > CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight) {
            // Shifts up by the overflow: top 218 and h 96 end at 314 on a 320 px canvas with a 20
            // px bar, so y drops by 14 to 204.
            y = y - ((y+h) - (CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight));
        }

        subList.cyclic = true;
        subList.marginX = 19;

        subList.marginY = 19;

        subList.setBounds(new Rect(x+1, y-1, w, h));
        subList.rowStyle = 103;
        subList.font = FontCache.getDefault();
        subList.backgroundColor = 0xfcfffd;
        subList.highlightColor = 0x2b48;
        subList.borderColor = 0xcf0e3a;
        // The sub-list always opens on its first row.
        subList.setItems(subItems[mainList.selectedIndex]);
        subList.setSelected(0);
    }
}

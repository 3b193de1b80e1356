/*
 * Runs a paged feed browser whose look and behaviour follow the screen id given to onCommand: a
 * list of items with thumbnails, an item's details, a file save, and a rating send. onCommand
 * builds each screen and starts its request through Settings or PendingAction. Replies come back
 * by request id: onStatus gets a message string, onResponse gets a reply table holding an error
 * code, and onSignal gets the result, which for the list builds the rows and starts the background
 * loader. State that lives across screens sits in static fields of ImageLoader2: currentFeed,
 * pageIndex, sortKey, ratingToSend and hasQuery. A loader thread writes thumbnails into feed and
 * itemList while the UI thread may page or leave, so the cancelled flag and the itemList identity
 * are shared between the two threads.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Behaviour depends on screenId. Screen 10 shows a paged list of feed items with thumbnails
 * loaded in the background. Screen 14 shows the fields of the item at ImageLoader2.pageIndex.
 * Screen 53 sends request 52 for that item. Request ids 49, 52 and 60 link the requests to the
 * replies in onStatus, onResponse and onSignal.
 */
public final class MainScreen extends GameScreen {
   /**
    * Created only by onSignal 49, and only for the three sortKey values it tests. onClose releases
    * it and sets it to null.
    */
   public ItemList itemList;
   /**
    * Read-only detail fields for screen 14, each built from one key of the item at
    * ImageLoader2.pageIndex. onClose drops them.
    */
   public MessageBox infoField;
   public MessageBox descriptionField;
   public MessageBox titleField;
   public MessageBox sizeField;
   public MessageBox dateField;
   /**
    * Rating control on screen 14. handleKeyPress reads its rating and stores rating * 10 in
    * ImageLoader2.ratingToSend before opening screen 53.
    */
   public RatingBar sliderBar;
   /**
    * Set when a page key requests another page. Once a message has been shown, onNotify then
    * returns to list state -1 instead of leaving the screen. Each entry into screen 10 resets it
    * to false.
    */
   public boolean refreshPending = false;
   /**
    * Sends request 52 for screen 53 in mode 2. The reply arrives through onStatus, onResponse or
    * onSignal with id 52.
    */
   public PendingAction requestSender;
   /**
    * Header text of screen 10. It comes from the settings and is cut to 25 characters plus
    * text(348) when it is wider than the screen.
    */
   public String listTitle = null;
   /**
    * Banner sections placed above and below itemList. The loader thread sets their images from
    * URLs returned by fetchRemoteUrl.
    */
   public Section firstSection;
   public Section secondSection;
   /**
    * Stop flag polled by the loader thread and by downloadImage. onBackground and onSignal 49
    * clear it before a loader starts. The paging keys and the list's navigation commands set it.
    */
   public boolean cancelled = false;
   /**
    * Image the loader thread is working on for the current item. It is a field, not a local, and
    * is reset to null before each item.
    */
   public Image currentImage = null;
   /**
    * Clearing this reference does not stop the thread; cancelled or a new itemList does.
    */
   public Thread loaderThread = null;
   /**
    * Holds each banner image between its download and setImage, and is cleared again right after.
    */
   public Image pendingImage = null;
   /**
    * Copy of ImageLoader2.currentFeed. Most handlers reload it from there before they use it.
    */
   public Settings feed = null;
   /**
    * Texts of the current soft-key menu. Every place that builds it passes its last index to
    * configureMenu, so text(436) must stay the last entry.
    */
   public Vector menuItems = null;

   /**
    * Stores commandId as screenId, which every other handler switches on, and then builds that
    * screen. Ids with no case only update screenId and the font set.
    */
   public final void onCommand(int commandId) {
      this.screenId = commandId;

      try {
         // The font set is fetched once and then reused. If getDefault throws, fontSet stays null
         // and the MessageBox constructors below receive null.
         if(this.fontSet == null) {
            this.fontSet = FontCache.getDefault();
         }
      } catch (Exception e) {
      }

      switch(this.screenId) {
      case 10:
         // Screen 10 gets its menus from initMenus. Screen 14 only creates mainMenu when it is
         // missing, because configureMenu dereferences it.
         this.initMenus();
         this.menuItems = new Vector();

         // onNotify matches these entries by text, so their order only matters for configureMenu,
         // which targets the last index.
         this.menuItems.addElement(ImageLoader.text(32));
         this.menuItems.addElement(ImageLoader.text(33));
         this.menuItems.addElement(ImageLoader.text(34));
         this.menuItems.addElement(ImageLoader.text(35));

         this.menuItems.addElement(ImageLoader.text(206));
         this.menuItems.addElement(ImageLoader.text(436));

         this.setMenuItems(this.menuItems);
         // Hangs the sub-items text(36), text(37) and text(438) on the last entry, text(436).
         // Choosing one sets ImageLoader2.sortKey and reopens screen 10.
         this.configureMenu(this.menuItems.size() - 1);

         try {
            // Adds text(39) at position 1. In list state -1, onNotify handles it by popping back
            // to screen 28 or 7.
            this.addMenuItem(ImageLoader.text(39), 1);
         } catch (Exception e) {
            e.printStackTrace();
         }

         // The background stays off while the page loads. onSignal 49 turns it back on once rows
         // exist.
         this.showBackground = false;
         this.showIcon = true;
         this.statusText = ImageLoader.text(64);
         // Each entry into screen 10 creates a new Settings and publishes it as
         // ImageLoader2.currentFeed. Screen 14 and the paging keys read the feed from there, so
         // they see the page loaded here.
         ImageLoader2.currentFeed = new Settings(this);

         this.feed = ImageLoader2.currentFeed;
         this.refreshPending = false;

         Object[] countArgs;
         // ImageLoader2.hasQuery picks QUERY_KEY or PATH_KEY for the request. onSignal picks
         // TITLE_QUERY_KEY or TITLE_PATH_KEY by the same flag, and the paging keys build the same
         // arguments.
         if(ImageLoader2.hasQuery) {
            countArgs = new Object[1];
            countArgs[0] = ImageLoader2.settings.get(Menu.QUERY_KEY);
         } else {
            countArgs = new Object[1];
            // Only element 0 of countArgs is used. It is passed on to requestPage and also copied
            // into pageArgs[3].
            countArgs[0] = ImageLoader2.settings.get(Menu.PATH_KEY);
         }

         Object[] pageArgs = new Object[5];
         pageArgs[0] = new Integer(0);
         pageArgs[1] = new Integer(0);
         pageArgs[2] = ImageLoader2.sortKey;
         pageArgs[3] = countArgs[0];
         pageArgs[4] = ImageLoader.text(312);
         // The arguments are two zeros, ImageLoader2.sortKey, the query or path, and text(312).
         // onStatus and onResponse treat ids 49 and 60 alike; onSignal 49 builds the list.
         this.feed.requestPage(60, 49, countArgs, pageArgs, 0, 1);
         break;
      case 14:
         if(this.mainMenu == null) {
            this.mainMenu = new SoftKeyMenu(this);
         }

         // Same menu as the list without text(34) and text(35), so text(436) is again the last
         // index for configureMenu.
         this.menuItems = new Vector();
         this.menuItems.addElement(ImageLoader.text(32));
         this.menuItems.addElement(ImageLoader.text(33));
         this.menuItems.addElement(ImageLoader.text(206));
         this.menuItems.addElement(ImageLoader.text(436));

         this.setMenuItems(this.menuItems);
         this.configureMenu(this.menuItems.size() - 1);

         try {
            this.addMenuItem(ImageLoader.text(39), 1);
            this.addMenuItem(ImageLoader.text(68), 2);
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.feed = ImageLoader2.currentFeed;
         this.showIcon = true;
         // This read has no fallback, so a missing item or TITLE_KEY throws out of onCommand here.
         // The title field further down falls back to text(240) instead.
         String title = this.feed.getItem(ImageLoader2.pageIndex).get(Settings.TITLE_KEY).toString().trim();
         // A title wider than the screen in font 8 is cut to 32 characters on screens wider than
         // 200 px and to 22 characters otherwise, then text(348) is appended. A 40-character title
         // on a 176 px screen keeps its first 22 characters.
         if(FontCache.get(8).stringWidth(title) > ScreenMetrics.screenWidth) {
            if(ScreenMetrics.screenWidth > 200) {
               title = title.substring(0, Math.min(32, title.length()));
               title = title + ImageLoader.text(348);
            } else {
               title = title.substring(0, Math.min(22, title.length()));
               title = title + ImageLoader.text(348);
            }
         }

         this.setHeaderAndFooter(title, null);
         // Content area: 6 px margins on the left and right, starting below the title area and
         // ending above the soft-key row, less half the height of placeholder(17). onSignal 49
         // builds the same rectangle.
         Rect area = new Rect(6, titleAreaHeight,
        		 ScreenMetrics.screenWidth - 12, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - titleAreaHeight -  ImageLoader.placeholder(17).getHeight() / 2);

         this.content = new ContentView(area);
         String value;

         try {
            value = this.feed.getItem(ImageLoader2.pageIndex).get(Settings.TITLE_KEY).toString().trim();
         } catch (Exception e) {
            value = ImageLoader.text(240);
         }

         this.titleField = new MessageBox(ImageLoader.text(298), value, this.fontSet, 0, (byte)1, 10, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - titleAreaHeight);
         // Every field on this screen is made non-focusable except sliderBar, so the rating bar is
         // the only element that takes focus.
         this.titleField.focusable = false;
         this.content.add(this.titleField);

 		try {
 			value = this.feed.getItem(ImageLoader2.pageIndex).get(Settings.RATING_KEY).toString().trim();
 		} catch (Exception e) {
 			value = ImageLoader.text(340);
 		}
            
 		// parseInt sits outside the try, so the fallback text(340) must parse as an integer, and a
 		// non-numeric stored rating throws here. The bar gets rating / 10, for example 73 becomes
 		// 7. handleKeyPress multiplies by 10 again, so an untouched 73 is sent back as 70.
 		int rating = Integer.parseInt(value);
 		this.sliderBar = new RatingBar(ImageLoader.text(54), new Rect(10, 10, 10, 10), 10, rating / 10, 0, true);
 		this.content.add(this.sliderBar);
 	
 		try {
 			value = this.feed.getItem(ImageLoader2.pageIndex).get(Settings.COUNT_KEY).toString().trim();
 		} catch (Exception e) {
 			value = ImageLoader.text(340);
 		}

 		// Follows the same parse rule as the rating. Below 10 the field shows text(245) in place
 		// of the number: 7 shows text(245), 12 shows "12".
 		int count = Integer.parseInt(value);
 		if(count < 10) {
 			value = ImageLoader.text(245);
 		}

 		this.infoField = new MessageBox(ImageLoader.text(55), value, this.fontSet, 0, (byte)1, 10, CanvasHolder.instance().canvas.getHeight()  - ScreenMetrics.smallRowHeight - titleAreaHeight);
         this.infoField.focusable = false;
         this.content.add(this.infoField);
        
         this.content.setFocus(1);

         int size;
         // A missing or non-numeric size becomes 0 and is shown as "0" + text(292).
         try {
        	 size = Integer.parseInt(this.feed.getItem(ImageLoader2.pageIndex).get(Settings.SIZE_KEY).toString().trim());
         } catch (Exception e) {
        	 size = 0;
         }

         // Sizes below 1024 print as is with text(292). Larger values print whole units, then
         // hundredths: 1536 gives 1 and 512 * 100 / 1024 = 50, so "1" + text(339) + "50" +
         // text(293). From 1024 units on, the step repeats with text(294): 3145728 gives 3072,
         // then 3 and 0. Hundredths below 10 get a leading zero, so "3.00" and "1.07".
         if(size < 1024) {
        	 value = String.valueOf(size) + ImageLoader.text(292);
         } else {
        	 int kilobytes = size / 1024;
        	 int hundredths = size % 1024 * 100 / 1024;
        	 if(kilobytes < 1024) {
        		 value = String.valueOf(kilobytes) + ImageLoader.text(339) + (hundredths < 10 ? "0" : "") + hundredths + ImageLoader.text(293);
        	 } else {
        		 int megabytes = kilobytes / 1024;
        		 hundredths = kilobytes % 1024 * 100 / 1024;
        		 value = String.valueOf(megabytes) + ImageLoader.text(339) + (hundredths < 10 ? "0" : "") + hundredths + ImageLoader.text(294);
        	 }
         }

         this.sizeField = new MessageBox(ImageLoader.text(66), value, this.fontSet, 0, (byte)1, 10, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - titleAreaHeight);
         this.sizeField.focusable = false;
         this.content.add(this.sizeField);
		try {
			value = this.feed.getItem(ImageLoader2.pageIndex).get(Settings.DATE_KEY).toString().trim();
		} catch (Exception e) {
			value = ImageLoader.text(320);
		}

		this.dateField = new MessageBox(ImageLoader.text(67), value, this.fontSet, 0, (byte)1, 10, CanvasHolder.instance().canvas.getHeight()  - ScreenMetrics.smallRowHeight - titleAreaHeight);
		this.dateField.focusable = false;
		this.content.add(this.dateField);

		try {
			value = this.feed.getItem(ImageLoader2.pageIndex).get(Settings.DESCRIPTION_KEY).toString().trim();
		} catch (Exception e) {
			value = ImageLoader.text(115);
		}

		// The value has already been trimmed, so a description made only of spaces also ends up as
		// text(115).
		if(value.length() == 0 || value == null) {
			value = ImageLoader.text(115);
		}

		this.descriptionField = new MessageBox(ImageLoader.text(58), value, this.fontSet, 0, (byte)1, 10,  CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - titleAreaHeight);
		this.descriptionField.focusable = false;
		this.content.add(this.descriptionField);
		break;
      case 18:
         // Saves the item's file under ImageLoader2.dataRoot with its name; the loading panel
         // shows the percent until onComplete or onError.
         this.showIcon = true;
         this.feed = ImageLoader2.currentFeed;
         this.setStatus(ImageLoader.text(64), ImageLoader.text(33));
         // LINK_KEY is the source, and ImageLoader2.dataRoot followed by the item's NAME_KEY is
         // the target. Both read the item at ImageLoader2.pageIndex.
         this.showLoading(this.feed.getItem(ImageLoader2.pageIndex).get(Settings.LINK_KEY).toString(),
               ImageLoader2.dataRoot + this.feed.getItem(ImageLoader2.pageIndex).get(Settings.NAME_KEY));
         break;
      case 53:
         // Only a cancel soft key is set while the request runs. The text(9) key appears later,
         // with the reply.
         this.cancelButton = new SoftKeyMenu(this);

         try {
             this.cancelButton.setCommand(null, 1);
          } catch (Exception e) {
             e.printStackTrace();
          }

         // The same backgroundColor value is restored by onSignal 49 and by onNotify, and
         // paintOverlay uses it for the paging box.
         this.backgroundColor = 5312003;
         this.showBackground = false;
         this.showIcon = true;
         // The screen waits in state 1 with scrolling on. Each handler for id 52 leaves this with
         // setState(0), which is the state onNotify case 53 needs before text(9) goes back.
         this.setState(1);
         this.startScrolling();
         this.statusText = ImageLoader.text(299);
         this.requestSender = new PendingAction(this);
         this.requestSender.setMode(2);
         this.feed = ImageLoader2.currentFeed;

         Object[] args = new Object[2];
         // Request 52 carries the item's NAME_KEY and the rating * 10 that handleKeyPress stored
         // in ImageLoader2.ratingToSend.
         args[0] = this.feed.getItem(ImageLoader2.pageIndex).get(Settings.NAME_KEY).toString().trim();
         args[1] = new Integer(ImageLoader2.ratingToSend);
         // Each reply handler for id 52 shows a message with a text(9) soft key: onStatus and
         // onResponse use title text(100), and onSignal uses text(94) with text(106).
         this.requestSender.run(52, args);
      }

   }

   /**
    * Runs when the screen comes back into view. For screen 10 it clears cancelled and starts a new
    * loader over the whole page, so the banners and every thumbnail are fetched again from index
    * 0.
    */
   public final void onBackground() {
      super.onBackground();
      if(this.content != null) {
         this.content.onBackground();
      }

      if(this.itemList != null) {
         this.itemList.setFocused(true);
      }

      switch(this.screenId) {
      case 10:
         this.cancelled = false;
         if(this.feed != null) {
            this.startImageLoader(this.feed.getCount());
         }
      default:
      }
   }

   /**
    * Counterpart of onBackground: focus is taken from the list here and given back there.
    */
   public final void onDestroy() {
      super.onDestroy();
      if(this.itemList != null) {
         this.itemList.setFocused(false);
      }
   }

   /**
    * Drops references so they can be collected, releasing itemList before it is set to null.
    * cancelled is not touched. A running loader still stops at its next item check, because
    * itemList no longer matches the list it captured.
    */
   public final void onClose() {
      this.feed = null;
      this.menuItems = null;
      if(this.itemList != null) {
         this.itemList.release();
      }

      this.itemList = null;
      this.infoField = null;
      this.descriptionField = null;
      this.titleField = null;
      this.sizeField = null;
      this.dateField = null;
      this.sliderBar = null;
      this.requestSender = null;
      this.listTitle = null;
   }

   /**
    * Ends screen 18 with a message naming ImageLoader2.dataRootName, through showDownloadEnd.
    */
   public final void onComplete() {
      this.showDownloadEnd(ImageLoader.text(94), "Saved to " + ImageLoader2.dataRootName + ".");
   }

   public final void onError() {
      this.showDownloadEnd(ImageLoader.text(100), "Download failed.");
   }

   /**
    * Shows the message with a single text(9) soft key in state 0. onNotify case 18 handles that
    * key by going back.
    */
   private void showDownloadEnd(String title, String message) {
      this.okButton = new SoftKeyMenu(this);

      try {
         this.okButton.setCommand(ImageLoader.text(9), 0);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.showBackground = true;
      this.showMessage(title, message);
      this.setState(0);
   }

   /**
    * Ids 49 and 60 show text(94) plus the message and keep the current background and soft keys.
    * Id 52 also builds the text(9) key and turns the background on. Other ids are ignored.
    */
   public final void onStatus(int requestId, String message) {
      switch(requestId) {
      case 49:
      case 60:
         this.showMessage(ImageLoader.text(94), ImageLoader.text(97) + " " + message);
         this.setState(0);
         break;
      case 52:
         this.okButton = new SoftKeyMenu(this);

         try {
             this.okButton.setCommand(ImageLoader.text(9), 0);
          } catch (Exception e) {
             e.printStackTrace();
          }

         this.showBackground = true;
         this.showMessage(ImageLoader.text(100), ImageLoader.text(97) + " " + message);
         this.setState(0);
      }

   }

   public final void onResponse(int requestId, Hashtable reply) {
      // Acts only when either key is present, but the code is always read from text(266). That
      // value must be numeric: it is parsed for the switch and kept as text for the default
      // message.
      if(reply.containsKey(ImageLoader.text(265)) || reply.containsKey(ImageLoader.text(266))) {
         int code = Integer.parseInt(reply.get(ImageLoader.text(266)).toString());
         String codeText = reply.get(ImageLoader.text(266)).toString();
         switch(requestId) {
         case 49:
         case 60:
        	// Code 6 maps to text(101), 8 to text(290), and 1001 and 1002 to text(104). Any other
        	// code is shown as it is, so 500 shows "500".
        	switch(code) {
        	case 6:
        		this.showMessage(ImageLoader.text(100), ImageLoader.text(101));
        		this.setState(0);
        		break;
        	case 8:
        		this.showMessage(ImageLoader.text(100), ImageLoader.text(290));
        		this.setState(0);
        		break;
        	case 1001:
        	case 1002:
        		this.showMessage(ImageLoader.text(100), ImageLoader.text(104));
        		this.setState(0);
        		break;
        	default:
        		this.showMessage(ImageLoader.text(100), codeText);
        		this.setState(0);
        	}
        	
        	break;
            
         case 52:
             this.showBackground = true;
             this.okButton = new SoftKeyMenu(this);

             try {
                 this.okButton.setCommand(ImageLoader.text(9), 0);
             } catch (Exception e) {
                 e.printStackTrace();                 
             }
             
             // For request 52, code 6 maps to text(101) and 32 to text(103). Any other code is
             // shown as text. The text(9) key then lets onNotify case 53 go back.
             switch(code) {
	             case 6:
	            	 this.showMessage(ImageLoader.text(100), ImageLoader.text(101));
	            	 break;
	             case 32:
	            	 this.showMessage(ImageLoader.text(100), ImageLoader.text(103));
	            	 break;
	             default:
	            	 this.showMessage(ImageLoader.text(100), codeText);
             }
				this.setState(0);
	            break;
         default:
        	 break;
         }
      }

   }

   /**
    * Builds one row per feed item: the title, a second column chosen by ImageLoader2.sortKey
    * (age for text(254), count for text(256), rating for text(255)), and the size. Any other key
    * puts the size second and leaves the third column empty.
    */
   public final void onSignal(int requestId, Object data) {
      switch(requestId) {
      case 49:
         // rows and thumbnails run in parallel and are indexed by feed position i. The loader
         // later replaces thumbnail i with the downloaded image.
         Vector rows = new Vector();
         Image[] thumbnails = new Image[this.feed.getCount()];

         for(int i = 0; i < this.feed.getCount(); ++i) {
            Hashtable item = this.feed.getItem(i);

            String title;
            try {
               title = item.get(Settings.TITLE_KEY).toString().trim();
            } catch (Exception e) {
               title = ImageLoader.text(240);
            }

            String countInfo;
            try {
               int count = Integer.parseInt(item.get(Settings.COUNT_KEY).toString().trim());
               // Counts below 10, or counts that cannot be read, show text(109). Otherwise the
               // text is text(110) followed by the number, so 42 gives text(110) + "42".
               if(count < 10) {
                  countInfo = ImageLoader.text(109);
               } else {
                  countInfo = ImageLoader.text(110) + String.valueOf(count);
               }
            } catch (Exception e) {
               countInfo = ImageLoader.text(109);
            }

            int size;
            try {
               size = Integer.parseInt(item.get(Settings.SIZE_KEY).toString().trim());
            } catch (Exception e) {
               size = 0;
            }

            // Same size formatting as in onCommand for screen 14.
            String sizeInfo;
            if(size < 1024) {
               sizeInfo = String.valueOf(size) + ImageLoader.text(292);
            } else {
               int kilobytes = size / 1024;
               int hundredths = size % 1024 * 100 / 1024;
               if(kilobytes < 1024) {
                  sizeInfo = String.valueOf(kilobytes) + ImageLoader.text(339) + (hundredths < 10 ? "0" : "") + hundredths + ImageLoader.text(293);
               } else {
                  int megabytes = kilobytes / 1024;
                  hundredths = kilobytes % 1024 * 100 / 1024;
                  sizeInfo = String.valueOf(megabytes) + ImageLoader.text(339) + (hundredths < 10 ? "0" : "") + hundredths + ImageLoader.text(294);
               }
            }

            int age;
            try {
               age = Integer.parseInt(item.get(Settings.AGE_KEY).toString().trim());
            } catch (Exception e) {
               // An unreadable age falls back to 24 hours, which formatAge turns into "1" +
               // text(296).
               age = 24;
            }

            String dateInfo = formatAge(age);

            String ratingInfo;
            try {
               // Here RATING_KEY must hold an Integer. Any other type fails the cast and shows 0,
               // unlike onCommand, which parses its text.
               ratingInfo = String.valueOf(((Integer)item.get(Settings.RATING_KEY)).intValue() / 10);
            } catch (Exception e) {
               e.printStackTrace();
               ratingInfo = String.valueOf(0);
            }

            if(ratingInfo == null) {
               ratingInfo = String.valueOf(0);
            }

            if(ImageLoader2.sortKey.equals(ImageLoader.text(254))) {
            	rows.addElement(new String[]{title, dateInfo, sizeInfo});
            } else {
            	if(ImageLoader2.sortKey.equals(ImageLoader.text(256))) {
            		rows.addElement(new String[]{title, countInfo, sizeInfo});
            	} else {
            		if(ImageLoader2.sortKey.equals(ImageLoader.text(255))) {
            			rows.addElement(new String[]{title, ratingInfo, sizeInfo});
            		} else {
            			rows.addElement(new String[]{title, sizeInfo, ""});
            		}
            	}
            }

            try {
               // Each row starts with the same /animation.png image scaled to the thumbnail size,
               // loaded again for every item. If that fails, the slot stays null.
               thumbnails[i] = ImageLoader2.scaleImage(Image.createImage("/animation.png"), ItemList.THUMB_WIDTH, ItemList.THUMB_HEIGHT);
            } catch (Exception e) {
            }
         }

         this.showBackground = true;
         this.showIcon = true;
         this.backgroundColor = 5312003;
         // The header comes from TITLE_QUERY_KEY or TITLE_PATH_KEY. When it is too wide it is cut
         // at 25 characters plus text(348), whatever the screen width, unlike the 32/22 rule on
         // screen 14.
         if(ImageLoader2.hasQuery) {
           	 this.listTitle = ImageLoader2.settings.get(Menu.TITLE_QUERY_KEY).toString().trim();
        	 if(FontCache.get(8).stringWidth(this.listTitle) > ScreenMetrics.screenWidth) {
        		 this.listTitle = this.listTitle.substring(0, Math.min(25, this.listTitle.length()));
        		 this.listTitle += ImageLoader.text(348);
        	 }
        	 
             this.setHeaderAndFooter(this.listTitle, null);
         } else {
        	 this.listTitle = ImageLoader2.settings.get(Menu.TITLE_PATH_KEY).toString().trim();
        	 if(FontCache.get(8).stringWidth(this.listTitle) > ScreenMetrics.screenWidth) {
        		 this.listTitle = this.listTitle.substring(0, Math.min(25, this.listTitle.length()));
        		 this.listTitle += ImageLoader.text(348);
        	 }

             this.setHeaderAndFooter(this.listTitle, null);
         }

         Rect area = new Rect(6, titleAreaHeight, ScreenMetrics.screenWidth - 12,
         CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - titleAreaHeight - ImageLoader.placeholder(17).getHeight() / 2);
         this.content = new ContentView(area);

         // Only these three sortKey values create itemList; text(255) alone passes true to
         // ItemList.
         if(ImageLoader2.sortKey.equals(ImageLoader.text(254))) {
            this.itemList = new ItemList(null, rows, thumbnails, new Rect(6, titleAreaHeight, ScreenMetrics.screenWidth - 12, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - titleAreaHeight - ImageLoader.placeholder(17).getHeight() / 2), false);
         } else {
            if(ImageLoader2.sortKey.equals(ImageLoader.text(256))) {
               this.itemList = new ItemList(null, rows, thumbnails, new Rect(6, titleAreaHeight, ScreenMetrics.screenWidth - 12, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - titleAreaHeight - ImageLoader.placeholder(17).getHeight() / 2), false);
            } else {
               if(ImageLoader2.sortKey.equals(ImageLoader.text(255))) {
                  this.itemList = new ItemList(null, rows, thumbnails, new Rect(6, titleAreaHeight, ScreenMetrics.screenWidth - 12, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - titleAreaHeight - ImageLoader.placeholder(17).getHeight() / 2), true);
               }
            }
         }

         this.itemList.setFocused(true);
         // Same six entries as onCommand builds for screen 10, set again now that the page has
         // loaded.
         this.menuItems = new Vector();
        
         this.menuItems.addElement(ImageLoader.text(32));
         this.menuItems.addElement(ImageLoader.text(33));
         this.menuItems.addElement(ImageLoader.text(34));
         this.menuItems.addElement(ImageLoader.text(35));
         this.menuItems.addElement(ImageLoader.text(206));
         this.menuItems.addElement(ImageLoader.text(436));
         

         this.setMenuItems(this.menuItems);
         this.configureMenu(this.menuItems.size() - 1);
         this.resetScroll();
         // State -1 is the list state, in which onNotify handles the menu commands. cancelled is
         // cleared so the loader started below can run.
         this.setState(-1);
         this.cancelled = false;
         // The list sits between two banner Sections. Both show placeholder(15) until the loader
         // thread sets their images.
         this.firstSection = new Section(ImageLoader.placeholder(15), true);
         this.content.add(this.firstSection);
         this.content.add(this.itemList);
         this.secondSection = new Section(ImageLoader.placeholder(15), true);
         this.content.add(this.secondSection);
         // The new thread captures the itemList just built. A loader still running from the
         // previous page stops once it sees the field has changed.
         this.startImageLoader(this.feed.getCount());
         return;
      // Ids 50 and 51 are ignored, like unknown ids.
      case 50:
      case 51:
      default:
         break;
      case 52:
         this.okButton = new SoftKeyMenu(this);

         try {
            this.okButton.setCommand(ImageLoader.text(9), 0);
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.showBackground = true;
         this.showMessage(ImageLoader.text(94), ImageLoader.text(106));
         this.setState(0);
      }

   }

   /**
    * Only screen 10 paints anything here: the paging overlay.
    */
   public final void paintContent(Graphics g) {
      switch(this.screenId) {
      case 10:
         this.paintOverlay(g);
      default:
      }
   }

   /**
    * Draws paging hints on the soft-key row around screenWidth / 2. A filled box appears when
    * either direction is available, text(343) right of centre when there is a next page, and
    * text(341) left of centre when there is a previous one. These match the keys: -4 requests the
    * next page and -3 the previous one.
    */
   public final void paintOverlay(Graphics g) {
      switch(this.screenId) {
      case 10:
         if(this.feed != null) {
            if(this.feed.hasNext() || this.feed.hasPrevious()) {
               g.setColor(5312003);
               // The box starts left of centre by the width of text(341) in the current font plus
               // 4 px, and spans the width of text(342) in font 8. Its top is 2 px below the top
               // of the soft-key row.
               g.fillRect(ScreenMetrics.screenWidth / 2 - g.getFont().stringWidth(ImageLoader.text(341)) - 4, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight + 2, FontCache.get(8).stringWidth(ImageLoader.text(342)), ScreenMetrics.smallRowHeight);
            }

            if(this.feed.hasNext()) {
               g.setFont(FontCache.get(8));
               g.setColor(15135999);
               // The y offset centres font 8 vertically within the smallRowHeight row. In MIDP an
               // anchor of 0 is treated as TOP | LEFT.
               g.drawString(ImageLoader.text(343), ScreenMetrics.screenWidth / 2 + g.getFont().stringWidth(ImageLoader.text(343)) + 2, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight + (ScreenMetrics.smallRowHeight - g.getFont().getHeight()) / 2, 0);
            }

            if(this.feed.hasPrevious()) {
               g.setFont(FontCache.get(8));
               g.setColor(15135999);
               g.drawString(ImageLoader.text(341), ScreenMetrics.screenWidth / 2 - g.getFont().stringWidth(ImageLoader.text(341)) - 2, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight + (ScreenMetrics.smallRowHeight - g.getFont().getHeight()) / 2, 0);
            }
         }
      default:
      }
   }

   /**
    * Below 24 gives text(12). 24 to 720 gives hours / 24 + text(296). Above 720 up to 8640 gives
    * hours / 720 + " Month ago". Above 8640 gives hours / 8640 + text(297). Examples: 50 gives "2" +
    * text(296), 1500 gives "2 Month ago", 20000 gives "2" + text(297).
    */
   private static String formatAge(int hours) {
      // Every int falls into one of the branches below, so this starting value is always replaced.
      String age = "No Found";
      if(hours < 24) {
         age = ImageLoader.text(12);
      } else if(hours <= 720 & hours >= 24) {
         age = hours / 24 + ImageLoader.text(296);
      } else if(hours <= 8640 & hours >= 720) {
         age = hours / 720 + " Month ago";
      } else if(hours > 8640) {
         age = hours / 8640 + ImageLoader.text(297);
      }

      return age;
   }

   /**
    * Every key goes to content first, then the screen-specific handling follows. The method
    * returns false on every path.
    */
   public final boolean handleKeyPress(int keyCode, int type) {
      if(this.content != null) {
         this.content.handleKey(keyCode, type);
      }

      switch(this.screenId) {
      case 10:
         if(this.itemList != null) {
            this.itemList.setFocused(true);
         }

         switch(keyCode) {
         case -5:
        	// On screen 10, key -5 is forwarded to mainMenu.
        	this.mainMenu.keyPressed(keyCode, type);
        	break;
         case -4:
        	// Paging reloads currentFeed and acts only if a next page exists. It stops the loader
        	// and marks refreshPending, so a later message returns to the list. Id 49 makes
        	// onSignal rebuild rows and itemList for the new page.
        	this.feed = ImageLoader2.currentFeed;
            if(this.feed.hasNext()) {
               this.showBackground = false;
               this.refreshPending = true;
               this.cancelled = true;
               this.loaderThread = null;

               Object[] countArgs;
               if(ImageLoader2.hasQuery) {
                  countArgs = new Object[1];
                  countArgs[0] = ImageLoader2.settings.get(Menu.QUERY_KEY);
               } else {
                  countArgs = new Object[1];
                  countArgs[0] = ImageLoader2.settings.get(Menu.PATH_KEY);
               }

               Object[] pageArgs = new Object[5];
               pageArgs[0] = new Integer(0);
               pageArgs[1] = new Integer(0);
               pageArgs[2] = ImageLoader2.sortKey;
               pageArgs[3] = countArgs[0];
               pageArgs[4] = ImageLoader.text(312);
               // requestNext takes only pageArgs. countArgs here only serves to fill pageArgs[3].
               this.feed.requestNext(49, pageArgs, 0, 1);
            }
            break;
         // Mirror of -4, using hasPrevious and requestPrevious.
         case -3:
        	this.feed = ImageLoader2.currentFeed;
            if(this.feed.hasPrevious()) {
               this.showBackground = false;
               this.refreshPending = true;
               this.cancelled = true;
               this.loaderThread = null;
               Object[] countArgs;
               if(ImageLoader2.hasQuery) {
                  countArgs = new Object[1];
                  countArgs[0] = ImageLoader2.settings.get(Menu.QUERY_KEY);
               } else {
                  countArgs = new Object[1];
                  countArgs[0] = ImageLoader2.settings.get(Menu.PATH_KEY);
               }

               Object[] pageArgs = new Object[5];
               pageArgs[0] = new Integer(0);
               pageArgs[1] = new Integer(0);
               pageArgs[2] = ImageLoader2.sortKey;
               pageArgs[3] = countArgs[0];
               pageArgs[4] = ImageLoader.text(312);
               this.feed.requestPrevious(49, pageArgs, 0, 1);
            }
         }

         return false;
      case 14:
         switch(keyCode) {
         case -5:
            // When the bar is interactive, its rating is scaled by 10 (7 becomes 70) and screen 53
            // sends it. Otherwise text(114) is shown with a text(9) key in state 0, which onNotify
            // case 14 turns back into state -1.
            if(this.sliderBar.isInteractive()) {
            	this.feed.getItem(ImageLoader2.pageIndex).get(Settings.EXTRA_KEY).toString().trim();
                ImageLoader2.ratingToSend = this.sliderBar.rating * 10;

                CanvasHolder.instance().goTo(53);
            } else {
               this.okButton = new SoftKeyMenu(this);

               try {
                   this.okButton.setCommand(ImageLoader.text(9), 0);
               } catch (Exception e) {
                   e.printStackTrace();
               }
               this.showMessage(ImageLoader.text(100), ImageLoader.text(114));
               this.setState(0);
            }
         }
      }

      return false;
   }

   /**
    * command is the chosen command text, compared against ImageLoader.text ids. The reaction depends
    * on screenId and state.
    */
   public final void onNotify(String command) {
      GameScreen screen;
      switch(this.screenId) {
      case 10:
         if(this.state == 1) {
            // In state 1 only text(41) is handled. It clears the feed's selection, then returns to
            // the list if a page refresh is pending and leaves the screen otherwise.
            if(command.equals(ImageLoader.text(41))) {
               this.feed.clearSelection();
               this.resetScroll();
               if(this.refreshPending) {
                  this.showBackground = true;
                  this.setState(-1);
               } else {
                  CanvasHolder.instance().back();
               }
            }
         } else if(this.state == 0) {
            // After a message in state 0, text(9) returns to the list when a page request caused
            // the message. Otherwise it stops the loader and leaves the list.
            if(command.equals(ImageLoader.text(9))) {
               if(this.refreshPending) {
                  this.showBackground = true;
                  this.resetScroll();
                  this.setState(-1);
               } else {
                  this.showBackground = true;
                  this.backgroundColor = 5312003;

                  this.resetScroll();
                  this.loaderThread = null;
                  this.cancelled = true;
                  // walk back through the screen stack to the list or the paused screen
                  if(ImageLoader2.paused) {
					// The loop discards popped screens until it reaches the one with the wanted
					// id, and that screen is then shown.
					while((screen = CanvasHolder.instance().pop()).screenId != 28) {
					}

					CanvasHolder.instance().show(screen);
                  } else {
					while((screen = CanvasHolder.instance().pop()).screenId != 7) {
					}

					CanvasHolder.instance().show(screen);
                  }
               }
            }
         } else if(this.state == 3) {
            // State 3 is entered after the text(278) notice. Any command then returns to the list.
            this.setState(-1);
         } else {
            // Apart from the states above, only state -1 is handled here. Any other state ignores
            // the command.
            if(this.state != -1) {
               return;
            }

            // text(39) leaves the list the same way as the state 0 path, without checking
            // refreshPending.
            if(command.equals(ImageLoader.text(39))) {
               this.loaderThread = null;
               this.cancelled = true;
               if(ImageLoader2.paused) {
				while((screen = CanvasHolder.instance().pop()).screenId != 28) {
				}

				CanvasHolder.instance().show(screen);
               } else {
				while((screen = CanvasHolder.instance().pop()).screenId != 7) {
				}

				CanvasHolder.instance().show(screen);
               }
            } else {
               // Every list command below first stops the loader. Five of them store the selected
               // row as ImageLoader2.pageIndex, which screens 14 and 18 read.
               if(command.equals(ImageLoader.text(32))) {
                  this.cancelled = true;
                  this.loaderThread = null;
                  ImageLoader2.pageIndex = this.itemList.selectedIndex;

                  try {
                     // text(32) passes the item's LINK_KEY to the platform through
                     // platformRequest. The screen stays where it is, and failures are only
                     // printed.
                     CanvasHolder.instance().midlet.platformRequest(this.feed.getItem(ImageLoader2.pageIndex).get(Settings.LINK_KEY).toString());
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               } else if(command.equals(ImageLoader.text(33))) {
                  this.cancelled = true;
                  this.loaderThread = null;
                  ImageLoader2.pageIndex = this.itemList.selectedIndex;
                  // When VIEW_KEY equals text(353), text(33) shows text(278) and enters state 3
                  // instead of opening screen 18. Here VIEW_KEY must be present, while screen 14
                  // wraps the same test and opens screen 18 on any exception.
                  if(ImageLoader2.settings.get(Menu.VIEW_KEY).equals(ImageLoader.text(353))) {
                     this.showMessage(ImageLoader.text(94), ImageLoader.text(278));
                     this.setState(3);
                  } else {
                     CanvasHolder.instance().goTo(18);

                  }
               } else if(command.equals(ImageLoader.text(35))) {
                  // text(35) and text(34) lead to the same place: the detail screen 14 for the
                  // selected row.
                  this.cancelled = true;
                  this.loaderThread = null;
                  ImageLoader2.pageIndex = this.itemList.selectedIndex;
                  CanvasHolder.instance().goTo(14);
               } else if(command.equals(ImageLoader.text(34))) {
                  this.cancelled = true;
                  this.loaderThread = null;
                  ImageLoader2.pageIndex = this.itemList.selectedIndex;
                  CanvasHolder.instance().goTo(14);
               } else if(command.equals(ImageLoader.text(206))) {
                  this.cancelled = true;
                  this.loaderThread = null;
                  ImageLoader2.pageIndex = this.itemList.selectedIndex;
                  // The cast requires NAME_KEY to hold a String. The value is kept as
                  // ImageLoader2.currentTag for screen 47.
                  ImageLoader2.currentTag = (String)this.feed.getItem(ImageLoader2.pageIndex).get(Settings.NAME_KEY);
                  CanvasHolder.instance().goTo(47);
               } else if(command.equals(ImageLoader.text(36))) {
                  // The three sort choices change ImageLoader2.sortKey and re-enter screen 10,
                  // which requests the first page again with the new key in pageArgs[2].
                  this.cancelled = true;
                  this.loaderThread = null;
                  ImageLoader2.sortKey = ImageLoader.text(254);
                  CanvasHolder.instance().goTo(10);
               } else if(command.equals(ImageLoader.text(37))) {
                  this.cancelled = true;
                  this.loaderThread = null;
                  ImageLoader2.sortKey = ImageLoader.text(256);
                  CanvasHolder.instance().goTo(10);
               } else if(command.equals(ImageLoader.text(438))) {
                  this.cancelled = true;
                  this.loaderThread = null;
                  ImageLoader2.sortKey = ImageLoader.text(255);
                  CanvasHolder.instance().goTo(10);
               }
            }
         }
         break;
      case 14:
         // In state -1 the detail commands act on the item at ImageLoader2.pageIndex, as set by
         // the list.
         if(this.state == -1) {
            if(command.equals(ImageLoader.text(39))) {
               CanvasHolder.instance().back();
            } else if(command.equals(ImageLoader.text(32))) {
               try {
                  CanvasHolder.instance().midlet.platformRequest(this.feed.getItem(ImageLoader2.pageIndex).get(Settings.LINK_KEY).toString());
               } catch (Exception e) {
                  e.printStackTrace();
               }
            } else if(command.equals(ImageLoader.text(33))) {
               try {
                  if(ImageLoader2.settings.get(Menu.VIEW_KEY).equals(ImageLoader.text(353))) {
                     this.showMessage(ImageLoader.text(94), ImageLoader.text(278));
                     this.okButton = new SoftKeyMenu(this);

                     try {
                         this.okButton.setCommand(ImageLoader.text(9), 0);
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                     this.setState(0);
                  } else {
                     CanvasHolder.instance().goTo(18);
                  }
               } catch (Exception e) {
                  CanvasHolder.instance().goTo(18);
               }
            } else if(!command.equals(ImageLoader.text(436))) {
               if(command.equals(ImageLoader.text(206))) {
                  ImageLoader2.currentTag = (String)this.feed.getItem(ImageLoader2.pageIndex).get(Settings.NAME_KEY);
                  CanvasHolder.instance().goTo(47);
               } else if(command.equals(ImageLoader.text(36))) {
                  ImageLoader2.sortKey = ImageLoader.text(254);
                  CanvasHolder.instance().goTo(10);
               } else if(command.equals(ImageLoader.text(37))) {
                  ImageLoader2.sortKey = ImageLoader.text(256);
                  CanvasHolder.instance().goTo(10);
               } else if(command.equals(ImageLoader.text(438))) {
                  // Of the three sort choices on this screen, only text(438) sets cancelled before
                  // going to screen 10.
                  this.cancelled = true;
                  this.loaderThread = null;
                  ImageLoader2.sortKey = ImageLoader.text(255);
                  CanvasHolder.instance().goTo(10);
               }
            }
         } else if(this.state == 0) {
            // After a message on screen 14, text(9) restores the background and returns to state
            // -1.
            if(command.equals(ImageLoader.text(9))) {
               this.showBackground = true;
               this.backgroundColor = 5312003;
               this.setState(-1);
            }
         }
         break;
      case 18:
      case 53:
    	 // After request 52 or the download has ended in a message, text(9) returns to the
    	 // previous screen.
    	 if(this.state == 0) {
    	    if(command.equals(ImageLoader.text(9))) {
    	    	CanvasHolder.instance().back();
    	    }
    	 }
    	 break;
      default:
         break;
      }
   }

   /**
    * Runs on its own thread. It first fills firstSection and secondSection with images whose URLs
    * come from fetchRemoteUrl, then downloads one thumbnail per feed item in index order into the
    * itemList it started with. It stops when cancelled is true, which it checks before each item
    * and after each download, or before an item once a new page has replaced that itemList.
    * Anything that replaces the feed or leaves the list must set cancelled first.
    */
   private void startImageLoader(final int imageCount) {
      // list may be null. Each image still goes into the feed then, and only the list update is
      // skipped.
      final ItemList list = this.itemList;
      this.loaderThread = new Thread(new Runnable() {
         public final void run() {
            try {
               // The two banner fetches run before any cancel check, so they finish even if
               // cancelled is already set. loadImage turns any failure, including a null URL, into
               // placeholder(15).
               MainScreen.this.pendingImage = MainScreen.loadImage(MainScreen.fetchRemoteUrl());
               if(MainScreen.this.pendingImage != null) {
                  MainScreen.this.firstSection.setImage(MainScreen.this.pendingImage);
                  MainScreen.this.pendingImage = null;
               }

               MainScreen.this.pendingImage = MainScreen.loadImage(MainScreen.fetchRemoteUrl());
               if(MainScreen.this.pendingImage != null) {
                  MainScreen.this.secondSection.setImage(MainScreen.this.pendingImage);
                  MainScreen.this.pendingImage = null;
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            for(int i = 0; i < imageCount; ++i) {
               MainScreen.this.currentImage = null;
               if(MainScreen.this.cancelled || MainScreen.this.itemList != list) {
                  MainScreen.this.loaderThread = null;
                  return;
               }

               try {
                  // Each image is scaled to ItemList.THUMB_WIDTH by THUMB_HEIGHT and stored at
                  // index i, first in the feed and then in list.
                  MainScreen.this.currentImage = MainScreen.this.downloadImage((String)MainScreen.this.feed.getItem(i).get(Settings.IMAGE_URL_KEY));
                  MainScreen.this.currentImage = ImageLoader2.scaleImage(MainScreen.this.currentImage, ItemList.THUMB_WIDTH, ItemList.THUMB_HEIGHT);
                  MainScreen.this.feed.setImage(MainScreen.this.currentImage, i);
                  if(list != null) {
                     list.setImage(MainScreen.this.currentImage, i);
                  }

                  if(MainScreen.this.cancelled) {
                     MainScreen.this.loaderThread = null;
                     return;
                  }

                  // Each stored thumbnail sets state -1, the list state.
                  MainScreen.this.setState(-1);
               } catch (Exception e) {
                  // On failure, placeholder(5) only goes into currentImage. Neither the feed nor
                  // list receives it, so that row keeps its /animation.png thumbnail.
                  try {
                     MainScreen.this.currentImage = ImageLoader.placeholder(5);
                     if(MainScreen.this.cancelled) {
                        MainScreen.this.loaderThread = null;
                        return;
                     }
                  } catch (Exception e1) {
                  }
               }
            }

            // Reached when the loop runs to its end. Each early return clears loaderThread as
            // well.
            MainScreen.this.loaderThread = null;
         }
      });
      this.loaderThread.start();
   }

   /**
    * Fetches path over HTTP and decodes it. The result is the image for status 200 with a length
    * under 20000, and placeholder(5) for other statuses, for cancellation or for exceptions. It is
    * null once the redirect limit is reached.
    */
   public final Image downloadImage(String path) {
      Image image = null;
      HttpConnection connection = null;
      InputStream input = null;

      try {
         if(this.cancelled) {
            this.loaderThread = null;
            return ImageLoader.placeholder(5);
         }

         int redirects = 0;

         int responseCode;
         do {
            // Counting: the fifth redirect response sets redirects to 5, and the next pass returns
            // null here without fetching its target.
            if(redirects >= 5) {
               return image;
            }

            if(this.cancelled) {
               this.loaderThread = null;
               return ImageLoader.placeholder(5);
            }

            connection = (HttpConnection)Connector.open(path, Connector.READ_WRITE);
            input = connection.openInputStream();
            responseCode = connection.getResponseCode();
            // follow redirects up to five times
            if(responseCode >= HttpConnection.HTTP_MOVED_PERM && responseCode <= HttpConnection.HTTP_SEE_OTHER || responseCode == HttpConnection.HTTP_TEMP_REDIRECT) {
               // The header named text(337) gives the new path, and the loop opens it. Statuses
               // 301 to 303 and 307 count as redirects.
               path = connection.getHeaderField(ImageLoader.text(337));
               input.close();
               connection.close();
               ++redirects;
               if(redirects > 5) {
                  return image;
               }
            } else {
               // getLength() returns -1 when the length is unknown, and -1 also passes the
               // under-20000 test.
               if(responseCode == HttpConnection.HTTP_OK && connection.getLength() < 20000L) {
                  image = Image.createImage(input);
                  input.close();
                  connection.close();
                  return image;
               }

               image = ImageLoader.placeholder(5);
               input.close();
               connection.close();
               return image;
            }
         } while(!this.cancelled);

         this.loaderThread = null;
         return ImageLoader.placeholder(5);
      } catch (Exception e) {
         try {
            image = ImageLoader.placeholder(5);
            connection.close();
            input.close();
         } catch (Exception e1) {
         }

         return image;
      }
   }

   /**
    * Asks a server for a banner URL with a GET to text(429) + text(450) +
    * Config.lookup(ImageLoader2.prefix) + text(451). On status 200 the body is read in 512-byte
    * chunks and decoded with the platform default encoding.
    */
   public static String fetchRemoteUrl() throws Exception {
      HttpConnection connection = null;
      InputStream input = null;
      ByteArrayOutputStream bytes = null;
      String imageUrl = null;
      String slot = Config.lookup(ImageLoader2.prefix);
      
      byte[] buffer = new byte[512];
      int read = 0;
      String url = ImageLoader.text(429) + ImageLoader.text(450) + slot + ImageLoader.text(451);
      
      try {
         connection = (HttpConnection)Connector.open(url, Connector.READ);
         connection.setRequestMethod(HttpConnection.GET);
         if(connection.getResponseCode() == HttpConnection.HTTP_OK) {
           input = connection.openInputStream();
           bytes = new ByteArrayOutputStream();

           try {
              // A read error ends the loop but keeps the bytes read so far.
              while((read = input.read(buffer)) != -1) {
            	  bytes.write(buffer, 0, read);
              }
           } catch (Exception e) {
              e.printStackTrace();
           }

           String reply = new String(bytes.toByteArray());
           // the reply is "0" or "<url>|<rest>"
           if(!reply.equals("0")) {
              imageUrl = reply.substring(0, reply.indexOf("|"));
           }

           if(connection != null) {
              connection.close();
           }

           bytes.close();
           if(input != null) {
              input.close();
           }
        }
      } catch (IllegalArgumentException e) {
         e.printStackTrace();
      } catch (ConnectionNotFoundException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (SecurityException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // The closes here run again after the success path. An IOException from them leaves
         // through the throws clause.
         if(connection != null) {
            connection.close();
         }

         if(input != null) {
            input.close();
         }
      }

      return imageUrl;
   }

   /**
    * Returns the decoded image on status 200. It returns placeholder(15) for other statuses, for
    * data that cannot be decoded, and for any connection failure or null URL.
    */
   public static Image loadImage(String url) {
      Image image = null;
      HttpConnection connection = null;
      InputStream input = null;

      try {
         connection = (HttpConnection)Connector.open(url, Connector.READ);
    	 if(connection.getResponseCode() == HttpConnection.HTTP_OK) {
    		 input = connection.openInputStream();

 			try {
 				image = Image.createImage(input);
 			} catch (ArrayIndexOutOfBoundsException e) {
 				image = ImageLoader.placeholder(15);
 				e.printStackTrace();
 			} catch (Exception e) {
 				image = ImageLoader.placeholder(15);
 				e.printStackTrace();
 			}
 	     } else {
 	    	  // On this path input is still null, so the close below throws and the outer catch
 	    	  // also returns placeholder(15).
 	    	  image = ImageLoader.placeholder(15);
 	     }

    	 input.close();
    	 connection.close();
    	 input = null;
    	 connection = null;
      } catch (Exception e) {
    	  image = ImageLoader.placeholder(15);
    	  try {
		      if(input != null) {
		    	  input.close();
		      }
		
		      if(connection != null) {
		    	  connection.close();
		      }
    	  } catch (IOException e1) {
          }
      }

      return image;
   }
   /**
    * mainMenu must be non-null. Entry index is enabled and gets the three sortKey choices as
    * sub-items.
    */
   private void configureMenu(int index) {
      this.mainMenu.setItemEnabled(index, true);
      this.mainMenu.setSubItems(index, new String[]{ImageLoader.text(36), ImageLoader.text(37), ImageLoader.text(438)});
   }
}

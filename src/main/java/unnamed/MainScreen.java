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
   public ItemList itemList;
   public MessageBox infoField;
   public MessageBox descriptionField;
   public MessageBox titleField;
   public MessageBox sizeField;
   public MessageBox dateField;
   public RatingBar sliderBar;
   public boolean refreshPending = false;
   public PendingAction requestSender;
   public String listTitle = null;
   public Section firstSection;
   public Section secondSection;
   /**
    * The loader thread reads this between downloads; true makes it return.
    */
   public boolean cancelled = false;
   public Image currentImage = null;
   /**
    * Clearing this reference does not stop the thread; cancelled or a new itemList does.
    */
   public Thread loaderThread = null;
   public Image pendingImage = null;
   public Settings feed = null;
   public Vector menuItems = null;

   public final void onCommand(int var1) {
      this.screenId = var1;

      try {
         if(this.fontSet == null) {
            this.fontSet = FontCache.getDefault();
         }
      } catch (Exception var6) {
         ;
      }

      int var2;
      switch(this.screenId) {
      case 10:
         this.initMenus();
         this.menuItems = null;
         this.menuItems = new Vector();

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
            this.addMenuItem(ImageLoader.text(39), 1);
         } catch (Exception var3) {
            var3.printStackTrace();
         }

         this.showBackground = false;
         this.showIcon = true;
         this.statusText = ImageLoader.text(64);
         CanvasHolder.instance();
         // Each entry into screen 10 creates a new Settings and publishes it as
         // ImageLoader2.currentFeed. Screen 14 and the paging keys read the feed from there, so
         // they see the page loaded here.
         ImageLoader2.currentFeed = new Settings(this);

         this.feed = ImageLoader2.currentFeed;
         // false marks a first load. In onNotify this decides whether dismissing text(41) leaves
         // the screen or returns to the list.
         this.refreshPending = false;
         var2 = 0;

         Object[] var4;
         CanvasHolder.instance();
         // ImageLoader2.hasQuery picks QUERY_KEY or PATH_KEY for the request. onSignal picks
         // TITLE_QUERY_KEY or TITLE_PATH_KEY by the same flag, and the paging keys build the same
         // arguments.
         if(ImageLoader2.hasQuery) {
            var4 = new Object[1];
            CanvasHolder.instance();
            var4[0] = ImageLoader2.settings.get(Menu.QUERY_KEY);
         } else {
            var4 = new Object[1];
            CanvasHolder.instance();
            var4[0] = ImageLoader2.settings.get(Menu.PATH_KEY);
         }

         Object[] var5 = new Object[5];
         var5[0] = new Integer(var2);
         var5[1] = new Integer(var2);
         CanvasHolder.instance();
         var5[2] = ImageLoader2.sortKey;
         var5[3] = var4[0];
         var5[4] = ImageLoader.text(312);
         // The arguments are two zeros, ImageLoader2.sortKey, the query or path, and text(312).
         // onStatus and onResponse treat ids 49 and 60 alike; onSignal 49 builds the list.
         this.feed.requestPage(60, 49, var4, var5, 0, 1);
         break;
      case 14:
         if(this.mainMenu == null) {
            this.mainMenu = new SoftKeyMenu(this);
         }

         this.menuItems = null;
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
         } catch (Exception var13) {
            var13.printStackTrace();
         }

         this.feed = ImageLoader2.currentFeed;
         this.showIcon = true;
         String var3 = this.feed.getItem(ImageLoader2.pageIndex).get(Settings.TITLE_KEY).toString().trim();
         // The cut is by characters, not measured width. Titles wider than the screen are cut to
         // 32 characters on screens wider than 200 px, otherwise 22, and text(348) is appended.
         if(FontCache.get(8).stringWidth(var3) > ScreenMetrics.screenWidth) {
            if(ScreenMetrics.screenWidth > 200) {
               var3 = var3.substring(0, Math.min(32, var3.length()));
               var3 = var3 + ImageLoader.text(348);
            } else {
               var3 = var3.substring(0, Math.min(22, var3.length()));
               var3 = var3 + ImageLoader.text(348);
            }
         }

         this.setHeaderAndFooter(var3, null);
         // The content area has 6 px margins on each side and starts below the title area. Its
         // height leaves room for the bottom row and half of placeholder(17). onSignal builds the
         // list with the same rectangle.
         Rect var12 = new Rect(6, titleAreaHeight,
        		 ScreenMetrics.screenWidth - 12, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - titleAreaHeight -  ImageLoader.placeholder(17).getHeight() / 2);

         this.content = new ContentView(var12);
         String var45;
         String var50;
         String var46;

         try {
            var45 = this.feed.getItem(ImageLoader2.pageIndex).get(Settings.TITLE_KEY).toString().trim();
         } catch (Exception var41) {
            var45 = ImageLoader.text(240);
         }

         var46 = ImageLoader.text(298);
         var50 = var45;
         FontCache var11 = this.fontSet;
         this.fontSet.getClass();
         this.titleField = new MessageBox(var46, var50, var11, 0, (byte)1, 10, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - titleAreaHeight);
         this.titleField.focusable = false;
         this.content.add(this.titleField);

 		try {
 			var45 = this.feed.getItem(ImageLoader2.pageIndex).get(Settings.RATING_KEY).toString().trim();
 		} catch (Exception var39) {
 			var45 = ImageLoader.text(340);
 		}
            
 		// RATING_KEY is read through toString and parsed, so the fallback text(340) must parse as
 		// an int. The bar shows a tenth of the stored value: 45 shows as 4. handleKeyPress stores
 		// rating * 10, so 4 goes back as 40.
 		int var52 = Integer.parseInt(var45);
 		this.sliderBar = new RatingBar(ImageLoader.text(54), new Rect(10, 10, 10, 10), 10, var52 / 10, 0, true);
 		this.content.add(this.sliderBar);
 	
 		try {
 			var45 = this.feed.getItem(ImageLoader2.pageIndex).get(Settings.COUNT_KEY).toString().trim();
 		} catch (Exception var38) {
 			var45 = ImageLoader.text(340);
 		}

 		// The count uses the same fallback. Below 10 the shown text becomes text(245); otherwise
 		// it is the count itself.
 		var2 = Integer.parseInt(var45);
 		if(var2 < 10) {
 			var45 = ImageLoader.text(245);
 		}

 		var46 = ImageLoader.text(55);
 		var50 = var45;
 		FontCache var58 = this.fontSet;
 		this.fontSet.getClass();
 		this.infoField = new MessageBox(var46, var50, var58, 0, (byte)1, 10, CanvasHolder.instance().canvas.getHeight()  - ScreenMetrics.smallRowHeight - titleAreaHeight);
         this.infoField.focusable = false;
         this.content.add(this.infoField);
        
         this.content.setFocus(1);

         try {
        	 var52 = Integer.parseInt(this.feed.getItem(ImageLoader2.pageIndex).get(Settings.SIZE_KEY).toString().trim());
         } catch (Exception var37) {
        	 var52 = 0;
         }

         // Sizes below 1024 print as is with text(292). Larger values print whole units, then
         // hundredths: 1536 gives 1 and 512 * 100 / 1024 = 50, so "1" + text(339) + "50" +
         // text(293). From 1024 units on, the step repeats with text(294): 3145728 gives 3072,
         // then 3 and 0. Hundredths below 10 get a leading zero, so "3.00" and "1.07".
         if(var52 < 1024) {
        	 var45 = String.valueOf(var52) + ImageLoader.text(292);
         } else {
        	 int var59 = var52 / 1024;
        	 int var8 = var52 % 1024 * 100 / 1024;
        	 if(var59 < 1024) {
        		 var45 = String.valueOf(var59) + ImageLoader.text(339) + (var8 < 10 ? "0" : "") + var8 + ImageLoader.text(293);
        	 } else {
        		 int var47 = var59 / 1024;
        		 var2 = var59 % 1024 * 100 / 1024;
        		 var45 = String.valueOf(var47) + ImageLoader.text(339) + (var2 < 10 ? "0" : "") + var2 + ImageLoader.text(294);
        	 }
         }

         var46 = ImageLoader.text(66);
         var50 = var45;
         var58 = this.fontSet;
         this.fontSet.getClass();
         this.sizeField = new MessageBox(var46, var50, var58, 0, (byte)1, 10, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - titleAreaHeight);
         this.sizeField.focusable = false;
         this.content.add(this.sizeField);
		try {
			var45 = this.feed.getItem(ImageLoader2.pageIndex).get(Settings.DATE_KEY).toString().trim();
		} catch (Exception var35) {
			var45 = ImageLoader.text(320);
		}

		var46 = ImageLoader.text(67);
		var50 = var45;
		FontCache var53 = this.fontSet;
		this.fontSet.getClass();
		this.dateField = new MessageBox(var46, var50, var53, 0, (byte)1, 10, CanvasHolder.instance().canvas.getHeight()  - ScreenMetrics.smallRowHeight - titleAreaHeight);
		this.dateField.focusable = false;
		this.content.add(this.dateField);

		try {
			var45 = this.feed.getItem(ImageLoader2.pageIndex).get(Settings.DESCRIPTION_KEY).toString().trim();
		} catch (Exception var34) {
			var45 = ImageLoader.text(115);
		}

		if(var45.length() == 0 || var45 == null) {
			var45 = ImageLoader.text(115);
		}

		var46 = ImageLoader.text(58);
		var50 = var45;
		FontCache var6 = this.fontSet;
		this.fontSet.getClass();
		this.descriptionField = new MessageBox(var46, var50, var6, 0, (byte)1, 10,  CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - titleAreaHeight);
		this.descriptionField.focusable = false;
		this.content.add(this.descriptionField);
		break;
      case 18:
         // Saves the item's file under ImageLoader2.dataRoot with its name; the loading panel
         // shows the percent until onComplete or onError.
         this.showIcon = true;
         this.feed = ImageLoader2.currentFeed;
         this.setStatus(ImageLoader.text(64), ImageLoader.text(33));
         this.showLoading(this.feed.getItem(ImageLoader2.pageIndex).get(Settings.LINK_KEY).toString(),
               ImageLoader2.dataRoot + this.feed.getItem(ImageLoader2.pageIndex).get(Settings.NAME_KEY));
         break;
      case 53:
         this.cancelButton = new SoftKeyMenu(this);

         try {
             this.cancelButton.setCommand(null, 1);
          } catch (Exception var33) {
             var33.printStackTrace();
          }

         this.backgroundColor = 5312003;
         this.showBackground = false;
         this.showIcon = true;
         // State stays 1 until a reply sets state 0 with a message. In state 0, text(9) goes back.
         this.setState(1);
         this.startScrolling();
         this.statusText = ImageLoader.text(299);
         this.requestSender = new PendingAction(this);
         this.requestSender.setMode(2);
         this.feed = ImageLoader2.currentFeed;

         Object[] var7 = new Object[2];
         // Request 52 carries the item's NAME_KEY and the rating * 10 that handleKeyPress stored
         // in ImageLoader2.ratingToSend.
         var7[0] = this.feed.getItem(ImageLoader2.pageIndex).get(Settings.NAME_KEY).toString().trim();
         var7[1] = new Integer(ImageLoader2.ratingToSend);
         this.requestSender.run(52, var7);
      }

   }

   /**
    * Screen 10 clears cancelled and restarts the thumbnail loader, because every path that leaves
    * the list sets cancelled and so ends the old thread.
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

   public final void onDestroy() {
      super.onDestroy();
      if(this.itemList != null) {
         this.itemList.setFocused(false);
      }
   }

   public final void onClose() {
      this.feed = null;
      this.menuItems = null;
      if(this.itemList != null) {
         // itemList is released before the reference is dropped.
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

   public final void onComplete() {
      this.showDownloadEnd(ImageLoader.text(94), "Saved to " + ImageLoader2.dataRootName + ".");
   }

   public final void onError() {
      this.showDownloadEnd(ImageLoader.text(100), "Download failed.");
   }

   private void showDownloadEnd(String title, String message) {
      this.okButton = new SoftKeyMenu(this);

      try {
         this.okButton.setCommand(ImageLoader.text(9), 0);
      } catch (Exception var3) {
         var3.printStackTrace();
      }

      this.showBackground = true;
      this.showMessage(title, message);
      this.setState(0);
   }

   public final void onStatus(int var1, String var2) {
      switch(var1) {
      case 49:
      case 60:
         this.showMessage(ImageLoader.text(94), ImageLoader.text(97) + " " + var2);
         this.setState(0);
         break;
      case 52:
         this.okButton = new SoftKeyMenu(this);

         try {
             this.okButton.setCommand(ImageLoader.text(9), 0);
          } catch (Exception var32) {
             var32.printStackTrace();
          }

         this.showBackground = true;
         this.showMessage(ImageLoader.text(100), ImageLoader.text(97) + " " + var2);
         this.setState(0);
      }

   }

   /**
    * A reply is handled only when it holds key text(265) or text(266). The code is read from
    * text(266) and must parse as an int. Known codes map to fixed texts; any other code shows the
    * text(266) value itself. Replies with neither key are ignored.
    */
   public final void onResponse(int var1, Hashtable var2) {
      Hashtable var3 = new Hashtable();
      Hashtable var4 = var2;
      if(var2.containsKey(ImageLoader.text(265)) || var4.containsKey(ImageLoader.text(266))) {
         int var5 = Integer.parseInt(var4.get(ImageLoader.text(266)).toString());
         String var6 = var4.get(ImageLoader.text(266)).toString();
         switch(var1) {
         case 49:
         case 60:
        	switch(var5) {
        	case 6:
        		this.showMessage(ImageLoader.text(100), ImageLoader.text(101));
        		this.setState(0);
        		break;
        	case 8:
        		this.showMessage(ImageLoader.text(100), ImageLoader.text(290));
        		this.setState(0);
        		break;
        	// 1001 and 1002 share one message.
        	case 1001:
        	case 1002:
        		this.showMessage(ImageLoader.text(100), ImageLoader.text(104));
        		this.setState(0);
        		break;
        	default:
        		this.showMessage(ImageLoader.text(100), var6);
        		this.setState(0);
        	}
        	
        	break;
            
         case 52:
             this.showBackground = true;
             this.okButton = new SoftKeyMenu(this);

             try {
                 this.okButton.setCommand(ImageLoader.text(9), 0);
             } catch (Exception var31) {
                 var31.printStackTrace();                 
             }
             
             switch(var5) {
	             case 6:
	            	 this.showMessage(ImageLoader.text(100), ImageLoader.text(101));
	            	 break;
	             case 32:
	            	 this.showMessage(ImageLoader.text(100), ImageLoader.text(103));
	            	 break;
	             default:
	            	 this.showMessage(ImageLoader.text(100), var6);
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
   public final void onSignal(int var1, Object var2) {
      int var3;
      switch(var1) {
      case 49:
         Vector var6 = new Vector();
         Object var4 = null;
         Image[] var7 = new Image[this.feed.getCount()];

         for(var3 = 0; var3 < this.feed.getCount(); ++var3) {
            Hashtable var21 = this.feed.getItem(var3);

            String var10;
            try {
               var10 = var21.get(Settings.TITLE_KEY).toString().trim();
            } catch (Exception var13) {
               var10 = ImageLoader.text(240);
            }

            String var9;
            try {
               int cnt = Integer.parseInt(var21.get(Settings.COUNT_KEY).toString().trim());
               // Below 10, or a missing count, gives text(109); otherwise text(110) followed by
               // the count.
               if(cnt < 10) {
                  var9 = ImageLoader.text(109);
               } else {
                  var9 = ImageLoader.text(110) + String.valueOf(cnt);
               }
            } catch (Exception var12) {
               var9 = ImageLoader.text(109);
            }

            int size;
            try {
               size = Integer.parseInt(var21.get(Settings.SIZE_KEY).toString().trim());
            } catch (Exception var11) {
               size = 0;
            }

            // Same size formatting as in onCommand for screen 14.
            String tmpSize;
            if(size < 1024) {
               tmpSize = String.valueOf(size) + ImageLoader.text(292);
            } else {
               int var18 = size / 1024;
               int var14 = size % 1024 * 100 / 1024;
               if(var18 < 1024) {
                  tmpSize = String.valueOf(var18) + ImageLoader.text(339) + (var14 < 10 ? "0" : "") + var14 + ImageLoader.text(293);
               } else {
                  int var15 = var18 / 1024;
                  int var8 = var18 % 1024 * 100 / 1024;
                  tmpSize = String.valueOf(var15) + ImageLoader.text(339) + (var8 < 10 ? "0" : "") + var8 + ImageLoader.text(294);
               }
            }

            int age;
            try {
               age = Integer.parseInt(var21.get(Settings.AGE_KEY).toString().trim());
            } catch (Exception var30) {
               // A missing or non-numeric age counts as 24, which formatAge shows as "1" +
               // text(296).
               age = 24;
            }

            String dateInfo = formatAge(age);

            String countInfo;
            try {
               // Here RATING_KEY must hold an Integer. Any other type fails the cast and shows 0,
               // unlike onCommand, which parses its text.
               countInfo = String.valueOf(((Integer)var21.get(Settings.RATING_KEY)).intValue() / 10);
            } catch (Exception var29) {
               var29.printStackTrace();
               countInfo = String.valueOf(0);
            }

            if(countInfo == null) {
               countInfo = String.valueOf(0);
            }

            CanvasHolder.instance();
            if(ImageLoader2.sortKey.equals(ImageLoader.text(254))) {
            	var6.addElement(new String[]{var10, dateInfo, tmpSize});
            } else {
            	CanvasHolder.instance();
            	if(ImageLoader2.sortKey.equals(ImageLoader.text(256))) {
            		var6.addElement(new String[]{var10, var9, tmpSize});
            	} else {
            		CanvasHolder.instance();
            		if(ImageLoader2.sortKey.equals(ImageLoader.text(255))) {
            			var6.addElement(new String[]{var10, countInfo, tmpSize});
            		} else {
            			var6.addElement(new String[]{var10, tmpSize, ""});
            		}
            	}
            }

            try {
               // Every thumbnail starts as /animation.png scaled to the thumb size until the
               // loader replaces it.
               var7[var3] = ImageLoader2.scaleImage(Image.createImage("/animation.png"), ItemList.THUMB_WIDTH, ItemList.THUMB_HEIGHT);
            } catch (Exception var28) {
            	;
            }
         }

         this.showBackground = true;
         this.showIcon = true;
         this.backgroundColor = 5312003;
         if(ImageLoader2.hasQuery) {
        	 CanvasHolder.instance();
           	 this.listTitle = ImageLoader2.settings.get(Menu.TITLE_QUERY_KEY).toString().trim();
        	 // The list title is cut to 25 characters plus text(348) whatever the screen width.
        	 if(FontCache.get(8).stringWidth(this.listTitle) > ScreenMetrics.screenWidth) {
        		 this.listTitle = this.listTitle.substring(0, Math.min(25, this.listTitle.length()));
        		 this.listTitle += ImageLoader.text(348);
        	 }
        	 
             this.setHeaderAndFooter(this.listTitle, null);
         } else {
        	 CanvasHolder.instance();
        	 this.listTitle = ImageLoader2.settings.get(Menu.TITLE_PATH_KEY).toString().trim();
        	 if(FontCache.get(8).stringWidth(this.listTitle) > ScreenMetrics.screenWidth) {
        		 this.listTitle = this.listTitle.substring(0, Math.min(25, this.listTitle.length()));
        		 this.listTitle += ImageLoader.text(348);
        	 }

             this.setHeaderAndFooter(this.listTitle, null);
         }

         Rect var19 = new Rect(6, titleAreaHeight, ScreenMetrics.screenWidth - 12,
         CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - titleAreaHeight - ImageLoader.placeholder(17).getHeight() / 2);
         this.content = new ContentView(var19);

         CanvasHolder.instance();
         // Only these three sortKey values create itemList; text(255) alone passes true to
         // ItemList.
         if(ImageLoader2.sortKey.equals(ImageLoader.text(254))) {
            this.itemList = new ItemList(null, var6, var7, new Rect(6, titleAreaHeight, ScreenMetrics.screenWidth - 12, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - titleAreaHeight - ImageLoader.placeholder(17).getHeight() / 2), false);
         } else {
            CanvasHolder.instance();
            if(ImageLoader2.sortKey.equals(ImageLoader.text(256))) {
               this.itemList = new ItemList(null, var6, var7, new Rect(6, titleAreaHeight, ScreenMetrics.screenWidth - 12, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - titleAreaHeight - ImageLoader.placeholder(17).getHeight() / 2), false);
            } else {
               CanvasHolder.instance();
               if(ImageLoader2.sortKey.equals(ImageLoader.text(255))) {
                  this.itemList = new ItemList(null, var6, var7, new Rect(6, titleAreaHeight, ScreenMetrics.screenWidth - 12, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight - titleAreaHeight - ImageLoader.placeholder(17).getHeight() / 2), true);
               }
            }
         }

         this.itemList.setFocused(true);
         this.menuItems = null;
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
         this.setState(-1);
         this.cancelled = false;
         // The two sections are added around itemList; startImageLoader later sets their images.
         this.firstSection = new Section(ImageLoader.placeholder(15), true);
         this.content.add(this.firstSection);
         this.content.add(this.itemList);
         this.secondSection = new Section(ImageLoader.placeholder(15), true);
         this.content.add(this.secondSection);
         // The thread writes into both sections and itemList, so it starts only after they exist.
         this.startImageLoader(this.feed.getCount());
         return;
      case 50:
      case 51:
      default:
         break;
      case 52:
         this.okButton = new SoftKeyMenu(this);

         try {
            this.okButton.setCommand(ImageLoader.text(9), 0);
         } catch (Exception var26) {
            var26.printStackTrace();
         }

         this.showBackground = true;
         this.showMessage(ImageLoader.text(94), ImageLoader.text(106));
         this.setState(0);
      }

   }

   public final void paintContent(Graphics var1) {
      switch(this.screenId) {
      case 10:
         this.paintOverlay(var1);
      default:
      }
   }

   /**
    * Drawn only on screen 10 with a feed. The strip appears if either direction exists. text(343)
    * appears with hasNext (key -4) and text(341) with hasPrevious (key -3).
    */
   public final void paintOverlay(Graphics var1) {
      switch(this.screenId) {
      case 10:
         if(this.feed != null) {
            if(this.feed.hasNext() || this.feed.hasPrevious()) {
               var1.setColor(5312003);
               var1.fillRect(ScreenMetrics.screenWidth / 2 - var1.getFont().stringWidth(ImageLoader.text(341)) - 4, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight + 2, FontCache.get(8).stringWidth(ImageLoader.text(342)), ScreenMetrics.smallRowHeight);
            }

            if(this.feed.hasNext()) {
               var1.setFont(FontCache.get(8));
               var1.setColor(15135999);
               var1.drawString(ImageLoader.text(343), ScreenMetrics.screenWidth / 2 + var1.getFont().stringWidth(ImageLoader.text(343)) + 2, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight + (ScreenMetrics.smallRowHeight - var1.getFont().getHeight()) / 2, 0);
            }

            if(this.feed.hasPrevious()) {
               var1.setFont(FontCache.get(8));
               var1.setColor(15135999);
               var1.drawString(ImageLoader.text(341), ScreenMetrics.screenWidth / 2 - var1.getFont().stringWidth(ImageLoader.text(341)) - 2, CanvasHolder.instance().canvas.getHeight() - ScreenMetrics.smallRowHeight + (ScreenMetrics.smallRowHeight - var1.getFont().getHeight()) / 2, 0);
            }
         }
      default:
      }
   }

   /**
    * Below 24 gives text(12). 24 to 720 gives var0 / 24 + text(296). Above 720 up to 8640 gives
    * var0 / 720 + " Month ago". Above 8640 gives var0 / 8640 + text(297). Examples: 50 gives "2" +
    * text(296), 1500 gives "2 Month ago", 20000 gives "2" + text(297).
    */
   private static String formatAge(int var0) {
      String var1 = "No Found";
      if(var0 < 24) {
         if(var0 == 0) {
            var1 = ImageLoader.text(12);
         } else {
            var1 = ImageLoader.text(12);
         }
      } else if(var0 <= 720 & var0 >= 24) {
         int var2 = Math.abs(var0 / 24);
         String var5 = "" + var2;
         var1 = var5 + ImageLoader.text(296);
      } else if(var0 <= 8640 & var0 >= 720) {
         int var4 = Math.abs(var0 / 720);
         String var7 = "" + var4;
         var1 = var7 + " Month ago";
      } else if(var0 > 8640) {
         int var8 = Math.abs(var0 / 8640);
         String var11 = "" + var8;
         var1 = var11 + ImageLoader.text(297);
      }

      return var1;
   }

   /**
    * The key reaches content first in every case. The method always returns false.
    */
   public final boolean handleKeyPress(int var1, int var2) {
      if(this.content != null) {
         this.content.handleKey(var1, var2);
      }

      switch(this.screenId) {
      case 10:
         if(this.itemList != null) {
            this.itemList.setFocused(true);
         }

         switch(var1) {
         case -5:
        	this.mainMenu.keyPressed(var1, var2);
        	break;
         // cancelled is set before requestNext so the running loader stops at its next check.
         // refreshPending makes a later dismissal return to the list instead of leaving the
         // screen.
         case -4:
        	this.feed = ImageLoader2.currentFeed;
            Object[] var4;
            if(this.feed.hasNext()) {
               this.showBackground = false;
               this.refreshPending = true;
               this.cancelled = true;
               this.loaderThread = null;
               int var5 = 0;

               CanvasHolder.instance();
               if(ImageLoader2.hasQuery) {
                  var4 = new Object[1];
                  CanvasHolder.instance();
                  var4[0] = ImageLoader2.settings.get(Menu.QUERY_KEY);
               } else {
                  var4 = new Object[1];
                  CanvasHolder.instance();
                  var4[0] = ImageLoader2.settings.get(Menu.PATH_KEY);
               }

               Object[] var6 = new Object[5];
               var6[0] = new Integer(var5);
               var6[1] = new Integer(var5);
               CanvasHolder.instance();
               var6[2] = ImageLoader2.sortKey;
               var6[3] = var4[0];
               var6[4] = ImageLoader.text(312);
               this.feed.requestNext(49, var6, 0, 1);
            }
            break;
         // Same as -4 but for the previous page.
         case -3:
        	this.feed = ImageLoader2.currentFeed;
            if(this.feed.hasPrevious()) {
               this.showBackground = false;
               this.refreshPending = true;
               this.cancelled = true;
               this.loaderThread = null;
               int var7 = 0;
               Object[] var8;
               CanvasHolder.instance();
               if(ImageLoader2.hasQuery) {
                  var8 = new Object[1];
                  CanvasHolder.instance();
                  var8[0] = ImageLoader2.settings.get(Menu.QUERY_KEY);
               } else {
                  var8 = new Object[1];
                  CanvasHolder.instance();
                  var8[0] = ImageLoader2.settings.get(Menu.PATH_KEY);
               }

               Object[] var10 = new Object[5];
               var10[0] = new Integer(var7);
               var10[1] = new Integer(var7);
               CanvasHolder.instance();
               var10[2] = ImageLoader2.sortKey;
               var10[3] = var8[0];
               var10[4] = ImageLoader.text(312);
               this.feed.requestPrevious(49, var10, 0, 1);
            }
         }

         return false;
      case 14:
         switch(var1) {
         case -5:
            // Only an interactive slider lets the rating through; otherwise text(114) is shown
            // with an ok command.
            if(this.sliderBar.isInteractive()) {
            	this.feed.getItem(ImageLoader2.pageIndex).get(Settings.EXTRA_KEY).toString().trim();
                ImageLoader2.ratingToSend = this.sliderBar.rating * 10;

                CanvasHolder.instance().goTo(53);
            } else {
               this.okButton = new SoftKeyMenu(this);

               try {
                   this.okButton.setCommand(ImageLoader.text(9), 0);
               } catch (Exception var32) {
                   var32.printStackTrace();
               }
               this.showMessage(ImageLoader.text(100), ImageLoader.text(114));
               this.setState(0);
            }
         }
      }

      return false;
   }

   /**
    * var1 is the chosen command text, compared against ImageLoader.text ids. The reaction depends
    * on screenId and state.
    */
   public final void onNotify(String var1) {
      GameScreen var3;
      switch(this.screenId) {
      case 10:
         if(this.state == 1) {
            if(var1.equals(ImageLoader.text(41))) {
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
            if(var1.equals(ImageLoader.text(9))) {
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
                  CanvasHolder.instance();
                  // walk back through the screen stack to the list or the paused screen
                  if(ImageLoader2.paused) {
					while((var3 = CanvasHolder.instance().pop()).screenId != 28) {
						;
					}

					CanvasHolder.instance().show(var3);
                  } else {
					while((var3 = CanvasHolder.instance().pop()).screenId != 7) {
						;
					}

					CanvasHolder.instance().show(var3);
                  }
               }
            }
         } else if(this.state == 3) {
            // State 3 comes from the VIEW_KEY check; any command returns to state -1.
            this.setState(-1);
         } else {
            if(this.state != -1) {
               return;
            }

            if(var1.equals(ImageLoader.text(39))) {
               this.loaderThread = null;
               this.cancelled = true;
               CanvasHolder.instance();
               if(ImageLoader2.paused) {
				while((var3 = CanvasHolder.instance().pop()).screenId != 28) {
					;
				}

				CanvasHolder.instance().show(var3);
               } else {
				while((var3 = CanvasHolder.instance().pop()).screenId != 7) {
					;
				}

				CanvasHolder.instance().show(var3);
               }
            } else {
               // Every branch that leaves the list sets cancelled so the loader stops. Most also
               // copy itemList.selectedIndex into ImageLoader2.pageIndex, which screen 14 reads.
               if(var1.equals(ImageLoader.text(32))) {
                  this.cancelled = true;
                  this.loaderThread = null;
                  CanvasHolder.instance();
                  ImageLoader2.pageIndex = this.itemList.selectedIndex;

                  try {
                     CanvasHolder.instance().midlet.platformRequest(this.feed.getItem(ImageLoader2.pageIndex).get(Settings.LINK_KEY).toString());
                  } catch (Exception var5) {
                     var5.printStackTrace();
                  }
               } else if(var1.equals(ImageLoader.text(33))) {
                  this.cancelled = true;
                  this.loaderThread = null;
                  CanvasHolder.instance();
                  ImageLoader2.pageIndex = this.itemList.selectedIndex;
                  CanvasHolder.instance();
                  // When VIEW_KEY equals text(353), screen 18 is not opened; text(278) is shown in
                  // state 3 instead.
                  if(ImageLoader2.settings.get(Menu.VIEW_KEY).equals(ImageLoader.text(353))) {
                     this.showMessage(ImageLoader.text(94), ImageLoader.text(278));
                     this.setState(3);
                  } else {
                     CanvasHolder.instance().goTo(18);

                  }
               } else if(var1.equals(ImageLoader.text(35))) {
                  this.cancelled = true;
                  this.loaderThread = null;
                  CanvasHolder.instance();
                  ImageLoader2.pageIndex = this.itemList.selectedIndex;
                  CanvasHolder.instance().goTo(14);
               } else if(var1.equals(ImageLoader.text(34))) {
                  this.cancelled = true;
                  this.loaderThread = null;
                  CanvasHolder.instance();
                  ImageLoader2.pageIndex = this.itemList.selectedIndex;
                  CanvasHolder.instance().goTo(14);
               } else if(var1.equals(ImageLoader.text(206))) {
                  this.cancelled = true;
                  this.loaderThread = null;
                  CanvasHolder.instance();
                  ImageLoader2.pageIndex = this.itemList.selectedIndex;
                  CanvasHolder.instance();
                  CanvasHolder.instance();
                  ImageLoader2.currentTag = (String)this.feed.getItem(ImageLoader2.pageIndex).get(Settings.NAME_KEY);
                  CanvasHolder.instance().goTo(47);
               } else if(var1.equals(ImageLoader.text(36))) {
                  this.cancelled = true;
                  this.loaderThread = null;
                  CanvasHolder.instance();
                  ImageLoader2.sortKey = ImageLoader.text(254);
                  CanvasHolder.instance().goTo(10);
               } else if(var1.equals(ImageLoader.text(37))) {
                  this.cancelled = true;
                  this.loaderThread = null;
                  CanvasHolder.instance();
                  ImageLoader2.sortKey = ImageLoader.text(256);
                  CanvasHolder.instance().goTo(10);
               } else if(var1.equals(ImageLoader.text(438))) {
                  this.cancelled = true;
                  this.loaderThread = null;
                  CanvasHolder.instance();
                  ImageLoader2.sortKey = ImageLoader.text(255);
                  CanvasHolder.instance().goTo(10);
               }
            }
         }
         break;
      case 14:
         if(this.state == -1) {
            if(var1.equals(ImageLoader.text(39))) {
               CanvasHolder.instance().back();
            } else if(var1.equals(ImageLoader.text(32))) {
               try {
                  CanvasHolder.instance().midlet.platformRequest(this.feed.getItem(ImageLoader2.pageIndex).get(Settings.LINK_KEY).toString());
               } catch (Exception var7) {
                  var7.printStackTrace();
               }
            } else if(var1.equals(ImageLoader.text(33))) {
               try {
                  CanvasHolder.instance();
                  if(ImageLoader2.settings.get(Menu.VIEW_KEY).equals(ImageLoader.text(353))) {
                     this.showMessage(ImageLoader.text(94), ImageLoader.text(278));
                     this.okButton = new SoftKeyMenu(this);

                     try {
                         this.okButton.setCommand(ImageLoader.text(9), 0);
                     } catch (Exception var5) {
                         var5.printStackTrace();
                     }
                     this.setState(0);
                  } else {
                     CanvasHolder.instance().goTo(18);
                  }
               } catch (Exception var6) {
                  CanvasHolder.instance().goTo(18);
               }
            } else if(!var1.equals(ImageLoader.text(436))) {
               if(var1.equals(ImageLoader.text(206))) {
                  CanvasHolder.instance();
                  CanvasHolder.instance();
                  ImageLoader2.currentTag = (String)this.feed.getItem(ImageLoader2.pageIndex).get(Settings.NAME_KEY);
                  CanvasHolder.instance().goTo(47);
               } else if(var1.equals(ImageLoader.text(36))) {
                  CanvasHolder.instance();
                  ImageLoader2.sortKey = ImageLoader.text(254);
                  CanvasHolder.instance().goTo(10);
               } else if(var1.equals(ImageLoader.text(37))) {
                  CanvasHolder.instance();
                  ImageLoader2.sortKey = ImageLoader.text(256);
                  CanvasHolder.instance().goTo(10);
               } else if(var1.equals(ImageLoader.text(438))) {
                  this.cancelled = true;
                  this.loaderThread = null;
                  CanvasHolder.instance();
                  ImageLoader2.sortKey = ImageLoader.text(255);
                  CanvasHolder.instance().goTo(10);
               }
            }
         } else if(this.state == 0) {
            if(var1.equals(ImageLoader.text(9))) {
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
    	    if(var1.equals(ImageLoader.text(9))) {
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
      final ItemList list = this.itemList;
      this.loaderThread = new Thread(new Runnable() {
         public final void run() {
            try {
            	MainScreen var10000 = MainScreen.this;
               String var3 = MainScreen.fetchRemoteUrl();
               Image var2 = MainScreen.loadImage(var3);
               var10000.pendingImage = var2;
               if(MainScreen.this.pendingImage != null) {
                  MainScreen.this.firstSection.setImage(MainScreen.this.pendingImage);
                  MainScreen.this.pendingImage = null;
               }

               var10000 = MainScreen.this;
               var3 = MainScreen.fetchRemoteUrl();
               var2 = MainScreen.loadImage(var3);
               var10000.pendingImage = var2;
               if(MainScreen.this.pendingImage != null) {
                  MainScreen.this.secondSection.setImage(MainScreen.this.pendingImage);
                  MainScreen.this.pendingImage = null;
               }
            } catch (Exception var13) {
               var13.printStackTrace();
            }

            // imageCount is fixed when the thread starts, so the loop runs over the feed size at
            // that moment.
            for(int var1 = 0; var1 < imageCount; ++var1) {
               MainScreen.this.currentImage = null;
               if(MainScreen.this.cancelled || MainScreen.this.itemList != list) {
                  MainScreen.this.loaderThread = null;
                  return;
               }

               try {
                  MainScreen.this.currentImage = MainScreen.this.downloadImage((String)MainScreen.this.feed.getItem(var1).get(Settings.IMAGE_URL_KEY));
                  MainScreen.this.currentImage = ImageLoader2.scaleImage(MainScreen.this.currentImage, ItemList.THUMB_WIDTH, ItemList.THUMB_HEIGHT);
                  MainScreen.this.feed.setImage(MainScreen.this.currentImage, var1);
                  if(list != null) {
                     list.setImage(MainScreen.this.currentImage, var1);
                  }

                  if(MainScreen.this.cancelled) {
                     MainScreen.this.loaderThread = null;
                     return;
                  }

                  MainScreen.this.setState(-1);
               } catch (Exception var11) {
                  try {
                     MainScreen.this.currentImage = ImageLoader.placeholder(5);
                     if(MainScreen.this.cancelled) {
                        MainScreen.this.loaderThread = null;
                        return;
                     }
                  } catch (Exception var9) {
                     ;
                  }
               }
            }

            MainScreen.this.loaderThread = null;
         }
      });
      this.loaderThread.start();
   }

   /**
    * Fetches one image. It returns placeholder(5) when cancelled, on a status other than 200 or a
    * redirect, on a length of 20000 or more, or on an exception. After five redirects it returns
    * null.
    */
   public final Image downloadImage(String path) {
      Image var2 = null;
      Object var3 = null;
      HttpConnection var4 = null;
      InputStream var5 = null;

      try {
         if(this.cancelled) {
            this.loaderThread = null;
            var2 = ImageLoader.placeholder(5);
            return var2;
         }

         int var6 = 0;

         int var7;
         do {
            if(var6 >= 5) {
               return var2;
            }

            if(this.cancelled) {
               this.loaderThread = null;
               var2 = ImageLoader.placeholder(5);
               return var2;
            }

            // Connector mode 3 is READ_WRITE.
            var4 = (HttpConnection)Connector.open(path, 3);
            var5 = var4.openInputStream();
            var7 = var4.getResponseCode();
            // follow redirects up to five times
            if(var7 >= 301 && var7 <= 303 || var7 == 307) {
               // The next hop comes from the header named by text(337) and replaces path for the
               // following attempt.
               path = var4.getHeaderField(ImageLoader.text(337));
               var5.close();
               var4.close();
               ++var6;
               if(var6 > 5) {
                  return var2;
               }
            } else {
               // getLength() is -1 when the server sends no length, so such bodies pass this
               // check.
               if(var7 == 200 && var4.getLength() < 20000L) {
                  var2 = Image.createImage(var5);
                  var5.close();
                  var4.close();
                  return var2;
               }

               var2 = ImageLoader.placeholder(5);
               var5.close();
               var4.close();
               return var2;
            }
         } while(!this.cancelled);

         this.loaderThread = null;
         var2 = ImageLoader.placeholder(5);
         return var2;
      } catch (Exception var8) {
         try {
            var2 = ImageLoader.placeholder(5);
            var4.close();
            var5.close();
         } catch (Exception var9) {
            ;
         }

         return var2;
      }
   }

   /**
    * Asks the server for an image URL. The request URL is text(429) + text(450) + the Config value
    * for ImageLoader2.prefix + text(451). Returns null on a status other than 200, on a reply of
    * "0", or on any exception.
    */
   public static String fetchRemoteUrl() throws Exception {
      HttpConnection var0 = null;
      InputStream var1 = null;
      ByteArrayOutputStream var2 = null;
      String var3 = null;
      Config var4 = new Config();
      String var6 = Config.lookup(ImageLoader2.prefix);
      
      String var10 = null;
      String var11 = null;
      byte[] var12 = null;
      int var13 = 0;
      String var14 = null;
      int var15 = 0;
      int var16 = 512;
      String var17 = ImageLoader.text(429) + ImageLoader.text(450) + var6 + ImageLoader.text(451);
      var12 = new byte[var16];
      
      int var5;
      byte[] var8;
      
      try {
         var0 = (HttpConnection)Connector.open(var17, Connector.READ);
         var0.setRequestMethod("GET");
         var5 = var0.getResponseCode();
         if(var5 == 200) {
           var1 = var0.openInputStream();
           var2 = new ByteArrayOutputStream();

           try {
              // Reads the whole body in 512-byte chunks; new String(bytes) below decodes it with
              // the platform default encoding.
              while((var13 = var1.read(var12)) != -1) {
            	  var2.write(var12, 0, var13);
              }
           } catch (Exception var9) {
              var9.printStackTrace();
           }

           var8 = var2.toByteArray();
           String var7 = null;
           // the reply is "0" or "<url>|<rest>"
           if((var7 = new String(var8)).equals("0")) {
              var14 = null;
           } else {
              // Only the part before the first "|" is returned. A reply with no "|" makes
              // substring throw, and the catch below leaves the result null.
              var10 = var7.substring(0, var7.indexOf("|"));
              var11 = var7.substring(var7.indexOf("|") + 1, var7.length());
              var14 = var10;
           }

           var3 = var14;
           if(var0 != null) {
              var0.close();
           }

           var2.close();
           if(var1 != null) {
              var1.close();
           }
        }
      } catch (IllegalArgumentException var18) {
         var18.printStackTrace();
      } catch (ConnectionNotFoundException var19) {
         var19.printStackTrace();
      } catch (IOException var20) {
         var20.printStackTrace();
      } catch (SecurityException var21) {
         var21.printStackTrace();
      } catch (Exception var22) {
         var22.printStackTrace();
      } finally {
         if(var0 != null) {
            var0.close();
         }

         if(var1 != null) {
            var1.close();
         }
      }

      return var3;
   }

   /**
    * Fetches an image without following redirects. Any failure gives placeholder(15) instead of
    * null.
    */
   public static Image loadImage(String var0) {
      Image var1 = null;
      HttpConnection var4 = null;
      InputStream var6 = null;
      int var8 = 0;

      try {
         var4 = (HttpConnection)Connector.open(var0, Connector.READ);
         int var5 = var4.getResponseCode();
    	 if(var5 == 200) {
    		 var6 = var4.openInputStream();

 			try {
 				var1 = Image.createImage(var6);
 			} catch (ArrayIndexOutOfBoundsException var12) {
 				var1 = ImageLoader.placeholder(15);
 				var12.printStackTrace();
 			} catch (Exception var13) {
 				var1 = ImageLoader.placeholder(15);
 				var13.printStackTrace();
 			}
 	     } else {
 	    	  var1 = ImageLoader.placeholder(15);
 	     }

    	 var6.close();
    	 var4.close();
    	 var6 = null;
    	 var4 = null;
      } catch (Exception var11) {
    	  var1 = ImageLoader.placeholder(15);
    	  try {
		      if(var6 != null) {
		    	  var6.close();
		      }
		
		      if(var4 != null) {
		    	  var4.close();
		      }
    	  } catch (IOException var10) {
              ;
          }
      }

      return var1;
   }
   /**
    * mainMenu must be non-null. Entry var1 is enabled and gets the three sortKey choices as
    * sub-items.
    */
   private void configureMenu(int var1) {
      this.mainMenu.setItemEnabled(var1, true);
      this.mainMenu.setSubItems(var1, new String[]{ImageLoader.text(36), ImageLoader.text(37), ImageLoader.text(438)});
   }
}

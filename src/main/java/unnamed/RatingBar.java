/*
 * Draws a row of rating icons that can be half filled, with an optional label above it, and lets
 * the user change the rating by keys. The constructor picks a filled and an empty icon by screen
 * height, sets the height and calls setBounds. setBounds then sets the width from the item count.
 * paint lays each step out as half an icon through a clip. handleKey changes rating within
 * 0..itemCount, and paint reads that value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RatingBar extends Widget {
	/**
	 * Counts half-icon steps, so two steps make one icon.
	 */
	private int itemCount;
	/**
	 * The constructor stores this as given; only handleKey clamps it to 0..itemCount.
	 */
	public int rating;
	private int spacing;
	private Image emptyIcon, filledIcon;
	private String label;
	/**
	 * labelOffset stays 0 without a label, so the icons start at bounds.y.
	 */
	private int labelOffset, labelGap;
	private boolean interactive = false;
	public boolean showFrame = true;
	private int margin = 8;

	public RatingBar(String label, Rect bounds, int itemCount, int rating, int spacing, boolean interactive) {
		// An empty label is treated as null, so no label row is reserved.
		if (label == null || label.length() == 0) label = null;
		this.label = label;
		this.labelGap = 2;
		this.itemCount = itemCount;
		this.rating = rating;
		this.spacing = spacing;
		this.interactive = interactive;
		if (label != null) {
			this.labelOffset = ScreenMetrics.labelFontHeight + labelGap;
		}
		if( CanvasHolder.instance().canvas.getHeight() >= 320 )
		{
			filledIcon = ImageLoader.placeholder( 10 );
			emptyIcon = ImageLoader.placeholder( 11 );
		}
		else{
			filledIcon = ImageLoader.placeholder( 6 );
			emptyIcon = ImageLoader.placeholder( 7 );
		}
		// For example, a label offset of 14 and 20px icons give a height of 14 + 20 + 2 = 36.
		bounds.height = labelOffset + (emptyIcon.getHeight()) + 2;
		setBounds(bounds);
	}

	@Override
	public final void setBounds(Rect bounds) {
		// This also changes the caller's Rect, and the x passed in is ignored.
		bounds.x = margin;
		// The first call keeps the given Rect itself; later calls copy its fields into the Rect
		// already held.
		if (this.bounds == null)
			this.bounds = bounds;
		else {
			this.bounds.x = bounds.x;
			this.bounds.y = bounds.y;
			this.bounds.width = bounds.width;
			this.bounds.height = bounds.height;
		}
		// The width passed in is always replaced by the value computed from itemCount.
		updateWidth(itemCount);
	}

	private void updateWidth(int newItemCount) {
		this.itemCount = newItemCount;
		// paint draws each item as half an icon after one spacing: 10 items, 20px icons and
		// spacing 4 give 4 + 10*10 = 104.
		bounds.width = spacing + (newItemCount * (filledIcon.getWidth() / 2));
	}

	@Override
	public final void paint(Graphics g) {
		if (label != null) {
			g.setFont(FontCache.get(8));
			g.setColor(0x510e03);
			g.drawString(label, bounds.x, bounds.y, Graphics.LEFT | Graphics.TOP);
		}
		// each step covers half an icon, drawn through a half-width clip
		for (int i = 0; i < rating; i++) {
			if (i % 2 == 0) {
				g.setClip(bounds.x + (i * (filledIcon.getWidth() / 2)) + spacing, bounds.y + labelOffset,
							filledIcon.getWidth() / 2, filledIcon.getHeight());
				g.drawImage(filledIcon, bounds.x + (i * (filledIcon.getWidth() / 2)) + spacing, bounds.y + labelOffset, 0);
			} else {
				// The clip starts half an icon further right, but the image is drawn where step
				// i-1 was, so only its right half shows. With rating 3, steps 0 and 1 make one
				// full filled icon and step 2 fills the left half of the next one.
				g.setClip(bounds.x + ((i - 1) * (filledIcon.getWidth() / 2)) + spacing + (filledIcon.getWidth() / 2),
						bounds.y + labelOffset,
						filledIcon.getWidth() / 2, filledIcon.getHeight());
				g.drawImage(filledIcon, bounds.x + ((i - 1) * (filledIcon.getWidth() / 2)) + spacing, bounds.y + labelOffset, 0);
			}
			// Resets the clip to the full screen so that later drawing is not cut off.
			g.setClip(0, 0, ScreenMetrics.screenWidth, CanvasHolder.instance().canvas.getHeight());
		}
		// The empty icon uses the same layout, so a half-rated icon shows a filled left half and
		// an empty right half.
		for (int i = rating; i < itemCount; i++) {
			if (i % 2 == 0) {
				g.setClip(bounds.x + (i * (filledIcon.getWidth() / 2)) + spacing, bounds.y + labelOffset,
							filledIcon.getWidth() / 2, filledIcon.getHeight());
				g.drawImage(emptyIcon, bounds.x + (i * (filledIcon.getWidth() / 2)) + spacing, bounds.y + labelOffset, 0);
			} else {
				g.setClip(bounds.x + ((i - 1) * (filledIcon.getWidth() / 2)) + spacing + (filledIcon.getWidth() / 2),
						bounds.y + labelOffset,
						filledIcon.getWidth() / 2, filledIcon.getHeight());
				g.drawImage(emptyIcon, bounds.x + ((i - 1) * (filledIcon.getWidth() / 2)) + spacing, bounds.y + labelOffset, 0);
			}
			g.setClip(0, 0, ScreenMetrics.screenWidth, CanvasHolder.instance().canvas.getHeight());
		}
		if (isFocused()) {
			if (showFrame) {
				g.setStrokeStyle(Graphics.SOLID);
				g.setColor(0xcf0e3a);
				g.drawRect(bounds.x-1, bounds.y + labelOffset, (filledIcon.getWidth() * 5) + 1, filledIcon.getHeight());
				g.setStrokeStyle(Graphics.SOLID);
			}
		}
	}

	public final boolean isInteractive() {
		return interactive;
	}

	@Override
	public final boolean handleKey(int key, int action) {
		// Returns false so that the key passes on to other handlers.
		if (interactive == false) {
			return false;
		}

		switch (key) {
			// Each press moves one half-icon step, and the key is consumed even at the limit.
			case -3:
				rating--;
				if (rating <= 0) {
					rating = 0;
				}
				return true;

			case -4:
				rating++;
				if (rating >= itemCount) {
					rating = itemCount;
				}
				return true;
		}

		// Other keys are left unconsumed.
		return false;
	}

	@Override
	public final void release() {
		// After this call, paint and setBounds would dereference null.
		emptyIcon = null;
		filledIcon = null;
		bounds = null;
		label = null;
	}
}

package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A strip that shows one image, such as a banner; it is as high as the image. */
public final class Section extends Widget {
	private Image image;
	private final boolean centered;

	public Section(Image image, boolean centered) {
		this.centered = centered;
		focusable = false;
		setBounds(new Rect(0, 0, image.getWidth(), 0));
		setImage(image);
	}

	public final void setImage(Image image) {
		this.image = image;
		bounds.height = image.getHeight() + 4;
	}

	public final void paint(Graphics g) {
		if (centered) {
			g.drawImage(image, bounds.x + bounds.width / 2, bounds.y + 2, Graphics.HCENTER | Graphics.TOP);
		} else {
			g.drawImage(image, bounds.x, bounds.y + 2, Graphics.LEFT | Graphics.TOP);
		}
	}
}

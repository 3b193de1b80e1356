package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A text box over the canvas. Its Ok command hands the text to the screen's onTextChanged; both
 * commands return to the canvas.
 */
public final class Prompt extends TextBox implements CommandListener {
	private final BaseScreen screen;
	private final Command ok = new Command(ImageLoader.text(9), Command.OK, 1);

	public Prompt(String message, String defaultValue, BaseScreen screen) {
		super(message, defaultValue, 256, TextField.ANY);
		this.screen = screen;
		addCommand(ok);
		addCommand(new Command(ImageLoader.text(41), Command.CANCEL, 1));
		setCommandListener(this);
		Display.getDisplay(CanvasHolder.instance().midlet).setCurrent(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		Display.getDisplay(CanvasHolder.instance().midlet).setCurrent(CanvasHolder.instance().canvas);
		if (command == ok) {
			screen.onTextChanged(getString());
		}
	}
}

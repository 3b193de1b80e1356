package unnamed;

/**
 * A screen on CanvasHolder's stack. GameCanvas repaints after an input event while the active
 * screen asks for it.
 */
public abstract class GameScreen extends BaseScreen {
	public boolean repaintNeeded = true;
}

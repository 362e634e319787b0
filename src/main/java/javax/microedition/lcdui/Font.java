package javax.microedition.lcdui;

/**
 * A font request by face, style and size. The game draws its text with its own bitmap font, so a
 * Font only carries the request to Graphics.setFont.
 */
public final class Font {
	private final int face;
	private final int style;
	private final int size;

	private Font(int face, int style, int size) {
		this.face = face;
		this.style = style;
		this.size = size;
	}

	public static Font getFont(int face, int style, int size) {
		return new Font(face, style, size);
	}
}

/*
 * Adds up charWidth for each character; an empty string gives 0.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class TextMeasure {
	public static int measureWidth(String text, Font font) {
		int totalWidth = 0;
		for (int i = 0; i < text.length(); i++)
			totalWidth += font.charWidth(text.charAt(i));
		return totalWidth;
	}
}

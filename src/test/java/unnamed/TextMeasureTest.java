/*
 * Checks that TextMeasure.measureWidth gives 0 for an empty string and otherwise the sum of the
 * font's character widths.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import test.Emulator;

public class TextMeasureTest {

    @BeforeClass
    public static void emulator() {
        Emulator.start(Emulator.Blank.class);
    }

    @Test
    public void measureWidthSumsCharacterWidths() {
        Font font = Font.getDefaultFont();
        assertEquals(0, TextMeasure.measureWidth("", font));
        // For "WiW" the expected width is two widths of 'W' plus one of 'i', which is exact even
        // for a proportional font.
        assertEquals(2 * font.charWidth('W') + font.charWidth('i'), TextMeasure.measureWidth("WiW", font));
    }
}

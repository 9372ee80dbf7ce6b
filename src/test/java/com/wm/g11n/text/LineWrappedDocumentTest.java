package com.wm.g11n.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import javax.swing.text.Element;
import org.junit.Test;

public class LineWrappedDocumentTest {

    private static LineWrappedDocument doc(int width, String text) throws Exception {
        FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics()
                .getFontMetrics(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        assertEquals(7, fm.charWidth('a'));
        LineWrappedDocument d = new LineWrappedDocument();
        d.setWrappingParams(width, fm, true);
        d.insertString(0, text, null);
        return d;
    }

    @Test
    public void wrapsAtWordBreaks() throws Exception {
        assertEquals(3, doc(50, "aaa bbb ccc ddd").getRows());
    }

    @Test(timeout = 10000)
    public void widthBelowOneCharStillEnds() throws Exception {
        LineWrappedDocument d = doc(5, "abcdefghijklmnop");
        Element root = d.getDefaultRootElement();
        assertEquals(17, d.getRows());
        for (int i = 0; i < root.getElementCount(); i++) {
            assertTrue(root.getElement(i).getEndOffset() > root.getElement(i).getStartOffset());
        }
    }
}

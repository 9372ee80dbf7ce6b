/*
 * Tests a document that wraps its text into rows of a pixel width using a font's metrics. It
 * covers wrapping at word breaks, a width narrower than one char, the rows after a newline, and a
 * rewrap requested from inside a document listener. That rewrap must be refused while the listener
 * still runs under the write lock.
 */
package com.wm.g11n.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Element;
import org.junit.Test;

public class LineWrappedDocumentTest {

    private static LineWrappedDocument doc(int width, String text) throws Exception {
        return doc(new LineWrappedDocument(), width, text);
    }

    /**
     * The metrics come from a 12-point monospaced font on an offscreen image. The assert pins each
     * char at 7 pixels, which the widths in these tests rely on.
     */
    private static LineWrappedDocument doc(LineWrappedDocument d, int width, String text) throws Exception {
        FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics()
                .getFontMetrics(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        assertEquals(7, fm.charWidth('a'));
        d.setWrappingParams(width, fm, true);
        d.insertString(0, text, null);
        return d;
    }

    @Test
    public void wrapsAtWordBreaks() throws Exception {
        // The 15-char text splits into 3 rows at this width, with breaks only at spaces.
        assertEquals(3, doc(50, "aaa bbb ccc ddd").getRows());
    }

    @Test(timeout = 10000)
    public void widthBelowOneCharStillEnds() throws Exception {
        // Width 5 is narrower than one 7-pixel char, and the timeout fails the test if wrapping
        // never ends. 16 letters give 17 rows, and the loop checks that every row holds at least
        // one char.
        LineWrappedDocument d = doc(5, "abcdefghijklmnop");
        Element root = d.getDefaultRootElement();
        assertEquals(17, d.getRows());
        for (int i = 0; i < root.getElementCount(); i++) {
            assertTrue(root.getElement(i).getEndOffset() > root.getElement(i).getStartOffset());
        }
    }

    @Test
    public void newlineEndsTheRowAndWordsAfterItStayWhole() throws Exception {
        Element root = doc(50, "\naaa bbb ccc ddd").getDefaultRootElement();
        // A leading newline makes the first row just that newline, ending at offset 1.
        assertEquals(1, root.getElement(0).getEndOffset());
        // after "x\n" the next row ends at a word break, as without the line before it
        root = doc(45, "x\naaa bbb ccc ddd").getDefaultRootElement();
        // "x\n" is row one and ends at 2. The next row ends at 6, just after "aaa ", which is a
        // word break.
        assertEquals(2, root.getElement(0).getEndOffset());
        assertEquals(6, root.getElement(1).getEndOffset());
    }

    @Test
    public void rewrapFromListenerFailsAndKeepsTheWriteLock() throws Exception {
        List<Object> seen = new ArrayList<>();
        LineWrappedDocument d = new LineWrappedDocument() {
            {
                addDocumentListener(new DocumentListener() {
                    public void insertUpdate(DocumentEvent e) {
                        try {
                            // setWidth would rewrap the document. Inside insertUpdate the document
                            // is still being written, so it throws IllegalStateException, which is
                            // recorded.
                            setWidth(20);
                        } catch (IllegalStateException expected) {
                            seen.add(expected);
                        }
                        // AbstractDocument.getCurrentWriter gives the thread holding the write
                        // lock, and it must still be this thread after the refused rewrap.
                        seen.add(getCurrentWriter());
                    }
                    public void removeUpdate(DocumentEvent e) {
                    }
                    public void changedUpdate(DocumentEvent e) {
                        seen.add("changed");
                    }
                });
            }
        };
        doc(d, 50, "aaa bbb");
        // Two entries mean changedUpdate was never called, so the refused rewrap fired no change
        // event.
        assertEquals(2, seen.size());
        assertTrue(seen.get(0) instanceof IllegalStateException);
        assertSame(Thread.currentThread(), seen.get(1));
    }
}

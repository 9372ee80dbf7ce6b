package com.wm.g11n.text;

import com.wm.g11n.ui.DEBUG;

import java.awt.FontMetrics;
import java.text.BreakIterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.GapContent;
import javax.swing.text.StyleConstants;

public
class LineWrappedDocument extends AbstractDocument {

  protected Locale m_Locale = null;
  protected int m_nWidth;
  protected FontMetrics m_FontMetrics;
  protected int m_nTabSize = 0;
  protected int m_nTabBase = 0;
  protected boolean m_bForceTrimLongStrings = true;

  private AbstractElement defaultRoot;
  private Vector added = new Vector();
  private Vector removed = new Vector();
  
  public LineWrappedDocument() {
    this(new GapContent());
  }

  
  public LineWrappedDocument(Content data) {
    super(data);
    putProperty("tabSize", new Integer(8));
    defaultRoot = createDefaultRoot();
  }  
  
  public void setLocale(java.util.Locale locale) {
    m_Locale = locale;
    remapLines();
  }
  
  public java.util.Locale getLocale() {
    return m_Locale;
  }

  public void setWrappingParams(int width, FontMetrics fm, boolean forceTrimLongStrings) {
    m_nWidth = width;
    m_FontMetrics = fm;
    m_bForceTrimLongStrings = forceTrimLongStrings;
    Integer tabSize = (Integer) getProperty("tabSize");
    // Tab width in pixels is the "tabSize" property (in characters) times the width of 'm'. For
    // example, 8 columns with a 7-pixel 'm' gives 56. fm must be non-null. This method does not
    // remap the existing rows.
    m_nTabSize = (tabSize != null ? tabSize.intValue() : 8) * m_FontMetrics.charWidth('m');
  }


  public int getWidth() {
    return m_nWidth;
  }


  public void setWidth(int width) {
    if (width < 0) throw new IllegalArgumentException();
    m_nWidth = width;
    remapLines();
  }
  
  public Element getDefaultRootElement() {
    return defaultRoot;
  }
  
  protected AbstractElement createDefaultRoot() {
    BranchElement map =
      (BranchElement) createBranchElement(null, null);
    // Content always ends with one implied newline, so the first row covers offsets 0 to 1.
    Element line =
      createLeafElement(map, null, 0, 1);
    Element[] lines = new Element[1];
    lines[0] = line;
    map.replace(0, 0, lines);

    return map;
  }

  
  public Element getParagraphElement(int pos) {
    Element map = getDefaultRootElement();
    return map.getElement(map.getElementIndex(pos));
  }


  public void insertString(int offset, String str, AttributeSet a)
    throws BadLocationException {
    super.insertString(offset, str, a);
  } 
  
  
  /**
   * Updates document structure as a result of text insertion.  This
   * will happen within a write lock.  The lines are remapped first,
   * then the event is forwarded.
   *
   * @param chng a description of the change
   * @param attr the attributes for the change
   */
  protected void insertUpdate(DefaultDocumentEvent chng, AttributeSet attr) {
    // Rows are rebuilt before the superclass and listeners see the event.
    remapLines(chng);

    // if this is composed text, it must be split off into its
    // own element(s)
    if ( isComposedTextAttributeDefined(attr) ) {
      insertComposedTextUpdate( chng, attr );
    }

    // Let the superclass do its thing, whatever that is
    super.insertUpdate( chng, attr );
  }

  /**
   * Updates any document structure as a result of text removal.
   *
   * @param chng a description of the change
   */
  protected void removeUpdate(DefaultDocumentEvent chng) {
    remapLines(chng);
    super.removeUpdate(chng);
  }  
  
  /**
   * Splits the row holding composed text into a branch with up to three leaves: leading text,
   * composed text carrying attr, and trailing text. It reuses the shared added vector, so it must
   * not run while remapLines is filling it.
   */
  private void insertComposedTextUpdate(DefaultDocumentEvent chng, AttributeSet attr) {
    added.removeAllElements();
    BranchElement parent = (BranchElement) getDefaultRootElement();
    int offs = chng.getOffset();
    int length = chng.getLength();
    // Get the element at the start of the update.  We don't
    // care if the offset is on an edge, we want the element
    // on the insert side (left).
    int index = parent.getElementIndex(offs);
    Element elem = parent.getElement(index);
    int start = elem.getStartOffset();
    int end = elem.getEndOffset();

    BranchElement[] branches = new BranchElement[1];
    branches[0] = (BranchElement) createBranchElement(parent, null);
    Element[] removedElems = new Element[1];
    removedElems[0] = elem;

    // split out a leading element if necessary
    if ( start != offs ) {
      added.addElement(
        createLeafElement(
	      branches[0],
	      null,
	      start,
	      offs
	    )
      );
    }

    // add the elements to handle new content
    added.addElement(
      createLeafElement(
	    branches[0],
	    attr,
	    offs,
	    offs+length
	  )
    );

    // split out a trailing element if necessary
    if (end != offs + length) {
      added.addElement(
        createLeafElement(
	      branches[0],
	      null,
	      offs + length,
	      end
	    )
      );
    }

    // get the left side split element properly
    // positioned, and replace the old element
    Element[] addedElems = new Element[added.size()];
    added.copyInto(addedElems);
    ElementEdit ee = new ElementEdit(parent, index, removedElems, branches);
    chng.addEdit(ee);

    branches[0].replace (0, 0, addedElems);
    parent.replace(index, 1, branches);
  }
  

  /**
   * Returns the offset at which a line starting at offs0 has to be cut so that
   * it fits into the width w, or the offset just past the first newline before that.
   * The line keeps at least one character, even one wider than w.
   */
  private int getForcePosition(FontMetrics metrics, String str, int offs0, int w) {
    int width = 0;
    int retval = offs0 + 1;
    for (int i = offs0; i < str.length(); i++) {
      if (str.charAt(i) == '\t') {
        width = (int) nextTabStop((float) width, i);
      } else if (str.charAt(i) == '\n') {
        return i + 1;
      } else {
        width += metrics.charWidth(str.charAt(i));
      }
      if (width > w) {
        break;
      }
      retval = i + 1;
    }
    
    return retval;
  }
  
  /**
   * Rewraps the whole document under the write lock. Failures are swallowed, but a change event is
   * still fired. Called from a document listener, the lock is refused with IllegalStateException.
   */
  public void remapLines() {
  
    writeLock();
    try {
      remapLines(new DefaultDocumentEvent(0, getContent().length(), DocumentEvent.EventType.CHANGE));
    } 
    catch (Exception ex) { return; }
    finally {
      writeUnlock();
      fireChangedUpdate(new DefaultDocumentEvent(0,0,DocumentEvent.EventType.CHANGE));
    }
  }

  
  /**
   * Breaks the text from the line containing the change onwards into lines
   * and replaces the affected line elements with the new ones.
   */
  public void remapLines(DefaultDocumentEvent chng) {
    try {
      DEBUG.println("LineWrappedDocument: remapLines: fired");
      // On removal the content still holds the removed text, so it is cut out here
      boolean isRemove = ( chng.getType() == DocumentEvent.EventType.REMOVE );  
  
      added.removeAllElements();
      removed.removeAllElements();
  
      BranchElement parent = (BranchElement) getDefaultRootElement();
      int offs = chng.getOffset();
      // Get the element at the start of the update.
      int index = parent.getElementIndex(offs);
      Element elem = parent.getElement(index);
      int start = elem.getStartOffset();

      String parLine = null;       
      Content k;
      
      k = getContent();
      
      try {
        parLine = k.getString(start, k.length()-start);
        // On removal, removeUpdate runs before the content shrinks, so the removed range is cut
        // out of parLine by hand.
        if(isRemove) parLine = parLine.substring(0, chng.getOffset()-start) + parLine.substring(chng.getOffset()-start+chng.getLength());
 
      }
      catch(Exception ex) {
        DEBUG.println("LineWrappedDocument: remapLines: cannot happen, but got here anyway");
      } 
  
      // Fast path when wrapping is off or the whole text fits. The last character, the trailing
      // newline, is excluded from the measurement.
      if(m_nWidth <= 0 || getTabbedTextWidth(parLine, m_FontMetrics, 0, 0, parLine.length()-1) < m_nWidth) {
        // fast-path: no wrapping needed, break at newlines only
        addLines(parLine, parent, 0, parLine.length(), start, isRemove, chng.getLength());
      } 
      else {
        
        // Rows are cut only at locale-specific line-break opportunities, falling back to the
        // default locale.
        BreakIterator breaker = BreakIterator.getLineInstance((m_Locale != null)? m_Locale : Locale.getDefault());
        breaker.setText(parLine);
        
        int precursor = breaker.first();
        int candidate = breaker.next();
        int cutpos = candidate;
        int lastwidth = getTabbedTextWidth(parLine, m_FontMetrics, 0, precursor, candidate);
        int thiswidth = -1; 
        
        // Segments from precursor to each break candidate grow until they exceed the width. The
        // row then ends at cutpos, the last break that still fit.
        while(candidate != -1) {
          thiswidth = getTabbedTextWidth(parLine, m_FontMetrics, 0, precursor, candidate); 
          
          if(thiswidth > m_nWidth) {
            
            // Even the first segment is too wide, so the row is cut mid-word at the last character
            // that fits.
            if(lastwidth > m_nWidth && m_bForceTrimLongStrings) {
              cutpos = getForcePosition(m_FontMetrics, parLine, precursor, m_nWidth);
            }
            // a newline before the cut position ends the line there
            int newline = parLine.indexOf('\n', precursor);
            // A newline before the cut ends the row early, and the row keeps the newline. The
            // breaks after it are measured again from the new row start.
            if(newline >= 0 && newline < cutpos) {
              cutpos = newline + 1;
              candidate = breaker.following(newline);
            }
            added.addElement(
              createLeafElement(
                parent,
                null,
                precursor + start + ((precursor != 0 && isRemove) ? chng.getLength() : 0),
                cutpos + start + ((!isRemove) ? 0 : chng.getLength())
              )
            );

            // candidate is not advanced, so the same break is measured again from the new row
            // start.
            precursor = cutpos;
            cutpos = candidate;
          }
          else {
            cutpos = candidate;
            candidate = breaker.next();
          }
          lastwidth = thiswidth;
        }
  
        // Any tail still wider than the width is force-cut repeatedly.
        while(getTabbedTextWidth(parLine, m_FontMetrics, 0, precursor, parLine.length()-1) > m_nWidth && m_bForceTrimLongStrings) {
          lastwidth = getForcePosition(m_FontMetrics, parLine, precursor, m_nWidth);
          addLines(parLine, parent, precursor, lastwidth, start, isRemove, chng.getLength());
          precursor = lastwidth;
        }

        if(precursor < parLine.length())
          addLines(parLine, parent, precursor, parLine.length(), start, isRemove, chng.getLength());              
      }
      
      Element[] addedElems = null;
      
      if(added.size() > 0) {
        addedElems = new Element[added.size()];
        added.copyInto(addedElems);
      }
      else {
        addedElems = new Element[1];
        addedElems[0] = createLeafElement(parent, null, 0, parLine.length());
      }
      
      // Every row from the changed one to the end is replaced, because the whole rest of the text
      // was rewrapped.
      for(int gm=index; gm < parent.getElementCount(); gm++) {
        removed.add(parent.getElement(gm));
      }
      
      Element[] removedElems = new Element[removed.size()];
      removed.copyInto(removedElems);
      
      // The edit is attached to the event so undo restores the old rows.
      ElementEdit ee = new ElementEdit(parent, index, removedElems, addedElems);
      chng.addEdit(ee);
      
      parent.replace(index, removedElems.length, addedElems);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
    finally {
      
    }
  }
  
  /**
   * Returns the number of rows
   */
  public int getRows() {
    BranchElement branched  = (BranchElement) getDefaultRootElement();
    DEBUG.println("LineWrappedDocument: getRows: has "+branched.getElementCount());
    return branched.getElementCount();
  }

  /**
   * Emits one leaf per newline-terminated piece of parLine[offs0, offs1), plus one for any
   * remainder. offs converts parLine offsets to document offsets, and chl is the removed length.
   */
  protected void addLines(String parLine, BranchElement parent, int offs0, int offs1, int offs, boolean isRemove, int chl) {
    int precursor = offs0;
    for (int i = offs0; i < offs1; i++) {
      if (parLine.charAt(i) == '\n')  {
        int candidate = i+1;
        added.addElement(
          createLeafElement(
            parent,
            null,
            precursor+offs + ((precursor != 0 && isRemove) ? chl : 0),
            candidate+offs + ((!isRemove) ? 0 : chl)
          )
        );
        precursor = candidate; 
      }
    }

    if (precursor < offs1)  {
        added.addElement(
          createLeafElement(
            parent,
            null,
            precursor+offs + ((precursor != 0 && isRemove) ? chl : 0),
            offs1    +offs + ((!isRemove) ? 0 : chl)
          )
        );
    }
                      
  }
                    
  static boolean isComposedTextElement(Element elem) {
    return isComposedTextAttributeDefined(elem.getAttributes());
  }

  static boolean isComposedTextAttributeDefined(AttributeSet attr) {
    return ((attr != null) &&
	    (attr.isDefined(StyleConstants.ComposedTextAttribute)));
  }

  /**
   * Returns the next tab stop position given a reference position.
   *
   * @param x  the horizontal position in points >= 0;
   *           if < 0, the return value is unspecified.
   * @param tabOffset  the position within the text stream
   *           that the tab occurred at
   * @return  the next tab position in pixels > 0
   */
  public float nextTabStop(float x, int tabOffset) {
    // With base 0 and a tab size of 56, x=60 gives stop 2, which is 112. x=56 also gives 112, so a
    // tab already sitting on a stop still advances a full stop. m_nTabSize must be set before any
    // tab is measured, because zero causes a division by zero.
    int tabNum = (((int)x - m_nTabBase) / m_nTabSize) + 1;
    return (float)(m_nTabBase + (tabNum * m_nTabSize));
  }

  /**
   * Returns the pixel width of characters [offset, end) when drawing starts at request_width,
   * minus request_width. Tabs snap to the next stop and newlines have no width.
   */
  public final int getTabbedTextWidth (String text, FontMetrics font_metrics, int request_width, 
    int offset, int end)
  {
      // empty text has no width
      if (text == null || text.length() == 0) {
        return 0;
      }

      int realWidth = request_width;
      for (int i = offset; i < end; i++) {
        if (text.charAt(i) == '\t') {
          realWidth = (int) nextTabStop((float) realWidth, offset + i);
        }
        else if (text.charAt(i) == '\n') {
          /*do nothing in case of newline*/
        } else {
          realWidth += font_metrics.charWidth(text.charAt(i));
        }
      }

      return realWidth - request_width;

  }
    
}

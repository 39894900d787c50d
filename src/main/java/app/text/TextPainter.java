package app.text;

import app.core.GameUtils;
import app.geom.Rect;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws and animates laid-out text.
 * Each call to draw() reveals one more character of the
 * current TextBlock until the whole block is shown.
 */
public class TextPainter {
  /**
   * Base color text is drawn with.
   */
  private int baseColor;
  
  /**
   * Color the most recently revealed character is drawn with.
   */
  private int highlightColor;
  
  /**
   * Index of the most recently revealed character.
   */
  private int cursorIndex;
  
  /**
   * Number of counted characters in the current text.
   */
  private int letterCount;
  
  /**
   * If drawing has completed for a block of text.
   * Set when animation is skipped, or when the text
   * has run out of letters.
   */
  private boolean finished;
  
  /**
   * Vertical offsets applied to the characters just before
   * the cursor during animation.
   */
  private byte[] offsets;
  
  /**
   * Number of entries in the offsets array.
   */
  private byte offsetCount;
  
  /**
   * Current TextBlock being processed
   * by the drawer.
   */
  private TextBlock text;
  
  /**
   * Last TextBlock processed by the
   * drawer.
   * Used to check if a new text block is being processed.
   * This is used to tell the drawer to use the default color when
   * drawing the first letter in a text block.
   */
  private TextBlock lastText;
  
  /**
   * Color set at the start of drawing. Reset to the
   * base color whenever a new text block is drawn.
   */
  private int savedColor;
  
  /**
   * Creates a new TextPainter object.
   */
  public TextPainter() {
    // The two characters just before the cursor are raised by 1 and 2 pixels.
    setOffsets(new byte[]{-1,-2});
  }
  
  /**
   * Returns the base color being used
   * when drawing text.
   * @return packed color.
   */
  public int getBaseColor() {
    return baseColor;
  }
  
  /**
   * Sets the base color used when drawing text.
   * This is the color used on normal text.
   * @param color packed color.
   */
  public void setBaseColor(int color) {
    baseColor = color;
  }
  
  /**
   * Sets the highlight color used when drawing text.
   * This is the color used on the most recently revealed character.
   * @param color packed color.
   */
  public void setHighlightColor(int color) {
    highlightColor = color;
  }
    
  /**
   * Sets the vertical offsets used for the characters just
   * before the cursor during animated drawing.
   * @param offsets offsets in pixels, one per character. If this is
   * null, no offsets are used.
   */
  public void setOffsets(byte offsets[]) {
    this.offsets = offsets;
    if(offsets != null) {
      offsetCount = (byte)offsets.length;
    }
    else {
      offsetCount = 0;
    }
  }
  
  /**
   * Sets the current text being drawn.
   * @param text TextBlock being drawn.
   */
  public void setText(TextBlock text) {
    this.text = text;
    // -1, so the first draw reveals counted character 0.
    this.cursorIndex = -1;
    letterCount = text.getTotalCount();
    finished = false;
  }
  
  /**
   * Returns the text being drawn.
   * @return the block being used.
   */
  public TextBlock getText() {
    return text;
  }
  
  /**
   * Finishes drawing.
   * This allows you to 'skip' animation for a given string.
   */
  public void finish() {
    // Puts the cursor beyond every letter and offset, so nothing is raised or highlighted
    // afterwards.
    cursorIndex = letterCount + offsetCount + 1;
    finished = true;
  }
  
  /**
   * Returns whether or not drawing is finished with the
   * current block of text.
   * @return true of drawing finished.
   */
  public boolean isFinished() {
    return finished;
  }
  
  /**
   * Advances the animation by one character, then draws the text.
   * @param g Graphics context.
   * @param x X-coordinate text starts at.
   * @param y Y-coordinate text starts at.
   * @param alignment Anchor used to align text.
   * @param bounds Area outside of which lines are not drawn, or null.
   */
  public void draw(Graphics g, int x,int y,int alignment, Rect bounds) {
    if(!finished) {
      cursorIndex += 1;
      // The cursor runs offsetCount steps past the last letter, so the raised characters settle.
      // With 10 letters and 2 offsets, lastLetter is 11 and the 13th call finishes.
      int lastLetter = letterCount - 1 + offsetCount;
      if(cursorIndex > lastLetter) {
        finish();
      }
    }
    drawText(g,text,x,y,alignment,bounds);
  }
  
  /**
   * Draws a TextBlock up to the current cursor.
   * Characters are drawn one by one with Graphics.drawChar(),
   * tags are drawn by the tags themselves.
   * @param g Graphics context.
   * @param block TextBlock being drawn.
   * @param x X-coordinate text starts at.
   * @param y Y-coordinate text starts at.
   * @param alignment Anchor used to align text.
   * @param bounds Area outside of which lines are not drawn, or null.
   */
  private void drawText(Graphics g, TextBlock block, int x, int y, int alignment, Rect bounds) {
    // Reset color
    if(lastText == null || !(lastText == block)) {
      // Blocks are compared by identity; the color goes back to the base color only when a
      // different block is drawn.
      savedColor = baseColor;
      lastText = block;
    }
    g.setColor(savedColor);
    
    // Get Text info
    TextLayout layout = block.getLayout();
    TagRegistry tags = layout.getTags();
    Font font = layout.getFont();
    int tracking = layout.getLetterSpacing();
    int lineOffset = layout.getLineSpacing();
    int rows = block.getLineCount();
    
    int totalHeight = block.getTotalHeight();
    y = GameUtils.alignY(y, totalHeight, alignment, font);
  
    int index = -1;
    // begin..end are the offsetCount counted characters just before the cursor.
    int begin = cursorIndex - offsetCount;
    int end = cursorIndex - 1;
    
    // Without bounds no line is skipped.
    int top = Integer.MIN_VALUE;
    int bottom = Integer.MAX_VALUE;
    if(bounds != null) {
      top = bounds.y;
      bottom = bounds.y + bounds.height;
    }
    
    for(int i = 0;i < rows;i++) {
      int lineY = y;
      boolean onScreen = true;
      
      String line = block.getLine(i);
      int lineWidth = block.getLineWidth(i);
      int lineHeight = block.getLineHeight(i);
      
      // A line is off screen when its top is below bottom or, after y moves to its bottom edge,
      // that edge is above top.
      if(lineY > bottom) {
        onScreen = false;
      }
      
      y += lineHeight;
      int lineX = GameUtils.alignX(x, lineWidth, alignment);

      if(y < top) {
        onScreen = false;
      }
      
      // letterY is reset for every character, because an offset applies to one character only.
      for(int j = 0,letterY = y,advance = 0,extra = 0;j < line.length();j++,extra = 0,advance = 0) {
        letterY = y;
        boolean count = true;
        char ch = line.charAt(j);
        Tag tag = null;
        if(tags != null) {
          if(ch == '\\') {
            tag = tags.findTag(line,j + 1);
          }
        }
        if(tag != null) {
          count = tag.isCounted() == true;
        }
        if(count == true) {
          // Uncounted tags do not take an index, so they appear together with the next counted
          // character and are never highlighted.
          index++;
        }
        // Stop drawing when visible letters run out.
        if(index > cursorIndex) {
          // Ends the whole draw, later lines included, at the first character beyond the cursor.
          return;
        }
  
        // Characters just before the cursor are moved
        // vertically by their animation offset.
        if(index >= begin && index <= end) {
          for(int lev = offsetCount;lev >= 1;lev--) {
            if(index == cursorIndex - lev) {
              // offsets[0] applies to the character farthest from the cursor: with {-1,-2},
              // cursor-2 is raised 1 and cursor-1 is raised 2.
              letterY = y + offsets[offsetCount - lev];
              break;
            }
          }
        }
        
        if(tag != null) {
          advance = tag.getWidth(font);
          // Tags are drawn whether or not the line is on screen.
          tag.draw(g,this,lineX,letterY);
          extra = Tag.getEscapeLength();
        }
        else {
          // Draw regular text.
          if(onScreen) {
            advance = font.charWidth(ch);
            // Use Bottom instead of Top alignment.
            int anchor = Graphics.LEFT | Graphics.BOTTOM;
            if(index == cursorIndex) {
              // Draw this letter in the highlight color.
              int storedColor = g.getColor();
              g.setColor(highlightColor);
              g.drawChar(ch,lineX,letterY,anchor);
              // The previous color is restored so the characters that follow do not take the
              // highlight.
              g.setColor(storedColor);
            }
            else {
              g.drawChar(ch,lineX,letterY,anchor);
            }
          }
        }
        // Increment 'pen' and cursor positions.
        j += extra;
        lineX += advance + tracking;
      }
      y += lineOffset;
    }
  }
}

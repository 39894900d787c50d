package app.text;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Abstract base class for inline text tags.
 * A tag is looked up when its key follows a backslash escape
 * character in text, and is measured and drawn in place of the key.
 */
abstract class Tag {
  /**
   * Character length of text tags. Defaults to 3.
   */
  private static int escapeLength = 3;
  
  /**
   * Searchable pattern for the tag.
   * Its length should match the escape length.
   */
  private String key;
  
  /**
   * Creates a new Tag object.
   * @param key String pattern representing this tag.
   */
  public Tag(String key) {
    // The key is matched against the characters after the backslash, so it leaves the backslash
    // out and should be escapeLength characters long.
    this.key = key;
  }
  
  /**
   * Sets the pattern length tags will match.
   * @param length the character length of tags.
   */
  public static void setEscapeLength(int length) {
    // The length is static and shared by every tag and registry. Keys of another length then never
    // match. Changing it between measuring and drawing makes widths and drawn text disagree.
    escapeLength = length;
  }
  
  /**
   * Returns the pattern length tags will match
   * @return the pattern length for tags.
   */
  public static int getEscapeLength() {
    return escapeLength;
  }
  
  /**
   * Returns the pattern for this tag.
   * @return a String containing the tag pattern.
   */
  public String getKey() {
    return key;
  }
  
  /**
   * Returns the width of this tag.
   * Other tags or characters can use this information
   * when doing layout calculations.
   * @param f Font to use for calculation.
   * @return tag width in pixels.
   */
  public abstract int getWidth(Font f);
  
  /**
   * Returns the height of this tag.
   * Other tags or characters can use this information
   * when doing layout calculations.
   * @param f Font to use for calculation.
   * @return tag height in pixels.
   */
  public abstract int getHeight(Font f);
  
  /**
   * Returns whether this tag counts as a character when animating drawing.
   * Characters always count.
   * @return true to count tag. false otherwise.
   */
  public abstract boolean isCounted();
  
  /**
   * Draws this tag.
   * @param g Graphics context.
   * @param drawer TextPainter drawing the text.
   * @param x X-coordinate tag starts at.
   * @param y Y-coordinate tag starts at.
   */
  public abstract void draw(Graphics g,TextPainter drawer,int x,int y);
}

package app.text;

import app.geom.Rect;
import app.gfx.Ring;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Tag that draws a Ring tile inline.
 */
class RingTag extends Tag {
  /**
   * Ring this 'Tag' represents
   */
  private Ring ring;
  
  /**
   * Width of this text tag
   */
  private int width;
  
  /**
   * Height of this text tag
   */
  private int height;
  
  /**
   * Creates a new RingTag object.
   * This duplicates the passed in Ring
   * and stores its state independently
   * of the original.
   * @param key String key representing the Tag.
   * @param source Ring to use for the tag.
   * @param index Ring index (tile) the tag will use.
   */
  public RingTag(String key,Ring source,int index) {
    super(key);
    // A private copy, so advancing the animation or setting the index never moves the source Ring.
    ring = new Ring(source);
    ring.setIndex(index);
    // Size is fixed here from item 0, column 0; the frames drawn later never change the layout.
    Rect r = ring.makePlacement(0,0);
    width = r.width;
    height = r.height;
  }

  public int getHeight(Font f) {
    return height;
  }

  public int getWidth(Font f) {
    return width;
  }

  public boolean isCounted() {
    return true;
  }
  
  public void draw(Graphics g,TextPainter td,int x,int y) {
    ring.drawAt(g,x,y);
    // Each paint moves the tile one frame forward.
    ring.advance();
  }
}

/*
 * Holds the playback state of one animated sprite over a shared ImageSet and SpriteData: which
 * sequence it is on (index), which step it is at (position), a transform for each sequence, and an
 * origin. The current step is turned into a frame number through SpriteData. The make* methods
 * take a frame's geometry, apply the current transform and then add the origin. drawItems paints
 * each part of a frame, combining the part's own transform with the sequence transform through the
 * rotations table. The copy constructor shares the images and sprite data but gives the copy its
 * own transforms array.
 */
package app.gfx;

import app.geom.Point;
import app.geom.Rect;
import app.graphics.Draw;

import javax.microedition.lcdui.Graphics;

public class Ring {
  public ImageSet          images;
  public SpriteData        spriteData;
  /**
   * One transform code per sequence, read and written at the current index. The first constructor
   * keeps the array returned by getSpriteTransforms() itself, while the copy constructor allocates
   * a new one.
   */
  private int              transforms[];
  private int              originX;
  private int              originY;
  private boolean          visible = true;
  private int              index;
  private int              position;
  private long             seed;
  private boolean          dirty;
  private boolean          locked;
  private boolean          alphaFrames;
  /**
   * Reused for every part drawn by drawItems, so drawing allocates no Rect.
   */
  private Rect             scratch = new Rect();

  public Ring(ImageSet images, SpriteData spriteData) {
    this.images = images;
    this.spriteData = spriteData;
    transforms      = spriteData.getSpriteTransforms();
    // Fixed at construction. It decides whether setAlpha has any effect and which paint path
    // drawItems takes.
    alphaFrames     = images.isFromFrames();
  }

  public Ring(Ring prototype) {
    originX    = prototype.originX;
    originY    = prototype.originY;
    visible    = prototype.visible;
    index      = prototype.index;
    position   = prototype.position;
    seed       = prototype.seed;
    dirty      = prototype.dirty;
    locked     = prototype.locked;
    images      = prototype.images;
    alphaFrames     = prototype.alphaFrames;
    spriteData      = prototype.spriteData;
    int transformCount = prototype.transforms.length;
    transforms      = new int[transformCount];
    // Copying the array means setTransform on a copy, such as the Ring held by RingTag, leaves the
    // prototype's transforms unchanged.
    System.arraycopy(prototype.transforms, 0, transforms, 0, transformCount);
  }

  public void setAlpha(int alpha) {
    if (alphaFrames) {
      images.setAlpha(alpha);
    }
  }

  public void setOrigin(int x, int y) {
    originX = x;
    originY = y;
  }

  public void setOriginX(int x) {
    originX = x;
  }

  public void setOriginY(int y) {
    originY = y;
  }

  public int getOriginX() {
    return originX;
  }

  public int getOriginY() {
    return originY;
  }

  /**
   * Position is reset to 0 because the old step may lie past the end of the new sequence. An
   * out-of-range value throws and leaves all state unchanged.
   */
  public void setIndex(int value) {
    if (value >= 0 && value < getCount()) {
      index = value;
      position = 0;
      dirty = false;
    } else {
      throw new IndexOutOfBoundsException();
    }
  }

  public int getIndex() {
    return index;
  }

  public int getCount() {
    return spriteData.getSpriteCount();
  }

  public void setPosition(int value) {
    if (value >= 0 && value < getLength()) {
      position = value;
      dirty    = false;
    } else {
      throw new IndexOutOfBoundsException();
    }
  }

  public int getPosition() {
    return position;
  }

  public int getItemAt() {
    return spriteData.getSpriteFrame(index, position);
  }

  public int getLength() {
    return spriteData.getSpriteLength(index);
  }

  /**
   * The transform is stored per sequence, so changing index also changes which transform applies.
   * The range 0..7 matches the eight rows and columns of rotations.
   */
  public void setTransform(int value) {
    if (value >= 0 && value <= 7) {
      transforms[index] = value;
    } else {
      throw new IllegalArgumentException();
    }
  }

  public int getTransform() {
    return transforms[index];
  }

  /**
   * Wraps to the start: with length 4, position 3 becomes 0. If getLength() is 0, the % throws
   * ArithmeticException.
   */
  public void advance() {
    position = (position + 1) % getLength();
  }

  /**
   * Mirrors advance: with length 4, position 0 becomes 3.
   */
  public void retreat() {
    if (position == 0) {
      position = getLength() - 1;
    } else {
      position = position - 1;
    }
  }

  public boolean isLast() {
    return getPosition() == getLength() - 1;
  }

  /**
   * Moves to the second-to-last step, for example to 2 when the length is 4. Sequences of length 0
   * or 1 are left as they are.
   */
  public void skipBack() {
    int count = getLength();
    if (count > 1) {
      setPosition(count - 2);
    }
  }

  public Point cursorAt(int column) {
    int tile = getItemAt();
    return makeCursor(tile, column);
  }

  public void loadCursorAt(Point target, int column) {
    target.copyFrom(cursorAt(column));
  }

  /**
   * Returns null when SpriteData has no cell for this frame and column. Otherwise the transform is
   * applied in frame-local coordinates before the origin is added. cursorAt and loadCursorAt pass
   * this result on directly.
   */
  public Point makeCursor(int item, int column) {
    Point result = spriteData.getCell(item, column);
    if (result == null) {
      return null;
    }
    result.transform(getTransform());
    result.offset(originX, originY);
    return result;
  }

  public Rect placementAt(int column) {
    int tile = getItemAt();
    return makePlacement(tile, column);
  }

  public void loadPlacementAt(Rect target, int column) {
    target.copyBoundsFrom(placementAt(column));
  }

  /**
   * Works like makeCursor but for a rectangle. Rect.translate adds the origin after the transform.
   */
  public Rect makePlacement(int item, int column) {
    Rect result = spriteData.getRect(item, column);
    if (result == null) {
      return null;
    }
    result.transform(getTransform());
    result.translate(originX, originY);
    return result;
  }

  public void loadPlacement(Rect target, int item, int column) {
    target.copyBoundsFrom(makePlacement(item, column));
  }

  public Rect placementHere() {
    int tile = getItemAt();
    return makeRingPlacement(tile);
  }

  public void loadPlacementHere(Rect target) {
    target.copyBoundsFrom(placementHere());
  }

  /**
   * Uses the whole frame bounds from getBounds instead of one column's rectangle, with the same
   * transform-then-translate order.
   */
  public Rect makeRingPlacement(int item) {
    Rect result = spriteData.getBounds(item);
    result.transform(getTransform());
    result.translate(originX, originY);
    return result;
  }

  public void fillRingPlacement(Rect target, int item) {
    target.copyBoundsFrom(makeRingPlacement(item));
  }

  public void setVisible(boolean value) {
    visible = value;
  }

  public boolean isVisible() {
    return visible;
  }

  /**
   * Draws at the given point instead of the origin. draw() passes the origin. Nothing is drawn
   * while the Ring is invisible.
   */
  public void drawAt(Graphics g, int x, int y) {
    if (!visible) {
      return;
    }
    drawItems(g, getItemAt(), getTransform(), x, y);
  }

  public void draw(Graphics g) {
    drawAt(g, originX, originY);
  }

  /**
   * For each part, box selects either its own image, drawn in full from (0,0) in multi-image mode,
   * or a region of the single image with coordinates from SpriteData. scratch starts as a frameW
   * by frameH box, is transformed by the part transform, placed at the part offset, transformed by
   * the ring transform, and then moved to (x, y). Its top-left corner gives the draw position.
   */
  public void drawItems(Graphics g, int item, int transform, int x, int y) {
    int total      = spriteData.getPartCount(item);
    int anchor     = Graphics.TOP | Graphics.LEFT;
    boolean multiImage = images.isMultiImage();
    for (int i = 0; i < total; i++) {
      int box         = spriteData.getPartBox(item, i);
      int offsetX   = spriteData.getPartOffsetX(item, i);
      int offsetY       = spriteData.getPartOffsetY(item, i);
      int partTransform = spriteData.getPartTransform(item, i);
      int frameX;
      int frameY;
      int frameW;
      int frameH;
      if (multiImage) {
        frameX    = 0;
        frameY    = 0;
        frameW    = images.getWidth(box);
        frameH    = images.getHeight(box);
      } else {
        frameX = spriteData.getBoxX(box);
        frameY = spriteData.getBoxY(box);
        frameW = spriteData.getBoxWidth(box);
        frameH = spriteData.getBoxHeight(box);
      }
      scratch.setBounds(0, 0, frameW, frameH);
      scratch.transform(partTransform);
      scratch.setPosition(offsetX, offsetY);
      scratch.transform(transform);
      scratch.translate(x, y);
      int drawX = scratch.x;
      int drawY = scratch.y;
      // Composes both transforms through the table; for example, part transform 1 with ring
      // transform 2 gives 3. The alpha path below uses only the computed position, not this
      // transform.
      int ringTransform  = rotations[partTransform][transform];
      if (alphaFrames) {
        (multiImage ? images.getFrame(box) : images.getFrame()).paint(g, frameX, frameY, frameW, frameH, drawX, drawY, anchor);
      } else {
        Draw.drawImageRegion(g, multiImage ? images.getImage(box) : images.getImage(), frameX, frameY, frameW, frameH, ringTransform, drawX, drawY, anchor);
      }
    }
  }

  /**
   * The first loop finds the total width and the tallest height so alignment can shift the start
   * point. Parts are then drawn from the last array element to the first while the cursor moves
   * right, so parts[length-1] ends up leftmost.
   */
  public void drawSequence(Graphics g, int parts[], int startX, int startY, int gap, int partAlignment) {
    int originX      = startX;
    int originY      = startY;
    int partTotal    = 0;
    int partMax      = 0;
    for (int i = 0; i < parts.length; i++) {
      int part = parts[i];
      int partWidth  = spriteData.getWidth(part);
      int partHeight = spriteData.getHeight(part);
      if (partHeight > partMax) {
        partMax = partHeight;
      }
      partTotal += partWidth;
    }
    // Adds one gap between each pair of parts. For example, widths 10 and 20 with gap 2 give 32,
    // so HCENTER shifts the start left by 16.
    int visualTotal = partTotal + (parts.length - 1) * gap;
    if ((partAlignment & Graphics.LEFT) == 0) {
      if ((partAlignment & Graphics.HCENTER) != 0) {
        originX -= visualTotal >> 1;
      } else if ((partAlignment & Graphics.RIGHT) != 0) {
        originX -= visualTotal;
      }
    }
    if ((partAlignment & Graphics.TOP) == 0) {
      if ((partAlignment & Graphics.VCENTER) != 0) {
        originY -= partMax >> 1;
      } else if ((partAlignment & Graphics.BOTTOM) != 0) {
        originY -= partMax;
      }
    }
    int cursorX = originX;
    int cursorY = originY;
    for (int i = parts.length - 1; i >= 0; i--) {
      int part      = parts[i];
      int px       = spriteData.getX(part);
      int py       = spriteData.getY(part);
      int partWidth = spriteData.getWidth(part);
      int baselineY  = spriteData.getHeight(part);
      // Each part is placed vertically within the tallest height. For example, with partMax 20 and
      // a part height of 12, BOTTOM puts it 8 pixels down and VCENTER puts it 4 down.
      if ((partAlignment & Graphics.TOP) != 0) {
        cursorY = originY;
      } else if ((partAlignment & Graphics.VCENTER) != 0) {
        cursorY = originY + (partMax - baselineY) / 2;
      } else if ((partAlignment & Graphics.BOTTOM) != 0) {
        cursorY = originY + partMax - baselineY;
      }
      // The part's SpriteData x and y are subtracted so that point lands on the cursor. The part
      // is drawn with ring transform 0, so the Ring's own transform does not apply here.
      int alignmentX     = cursorX - px;
      int alignmentY     = cursorY - py;
      drawItems(g, part, 0, alignmentX, alignmentY);
      cursorX = cursorX + (partWidth + gap);
    }
  }

  // Resulting transform for a part transform (row) combined with the ring transform (column).
  private static final int[][] rotations = {
    { 0, 1, 2, 3, 4, 5, 6, 7 },
    { 1, 0, 3, 2, 5, 4, 7, 6 },
    { 2, 3, 0, 1, 6, 7, 4, 5 },
    { 3, 2, 1, 0, 7, 6, 5, 4 },
    { 4, 6, 5, 7, 0, 2, 1, 3 },
    { 5, 7, 4, 6, 1, 3, 0, 2 },
    { 6, 4, 7, 5, 2, 0, 3, 1 },
    { 7, 5, 6, 4, 3, 1, 2, 0 }
  };

  private static final int[][] neighbours = {
    { 6, 5, 2, 1 },
    { 7, 4, 3, 0 },
    { 4, 7, 0, 3 },
    { 5, 6, 1, 2 },
    { 1, 2, 5, 6 },
    { 0, 3, 4, 7 },
    { 3, 0, 7, 4 },
    { 2, 1, 6, 5 }
  };

}

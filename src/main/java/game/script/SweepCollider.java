package game.script;

import app.geom.Rect;
import game.Panel;

/**
 * Collision box placed at a position with a transform. Sweeps its edges
 * through the tile panel or against another collider and clamps movement
 * offsets to the first obstacle found.
 */
public final class SweepCollider {
  // local-space bounds
  private Rect sourceRect;
  // rectangle used internally when applying transforms and offsets
  private Rect workRect;
  // flag that controls when workRect needs to be recomputed
  private boolean dirty;
  /**
   * The position is applied after the transform, so the transform acts on the local rect about its
   * own origin.
   */
  private int posX; // translation applied after the transform
  private int posY;
  private int transform; // transform applied to the source rect
  // part rectangles filled from the work rect on demand
  private Rect leftEdgeRect;
  private Rect rightEdgeRect;
  private Rect topEdgeRect;
  private Rect bottomEdgeRect;
  private Rect leftRect;
  private Rect rightRect;
  private Rect topRect;
  private Rect bottomRect;
  // zero-size probe placed at the collider's position
  private Rect probeRect;
  // scratch rectangles reused during sweeps and intersection tests
  private static Rect scratchRect;
  private static Rect overlapRect;
  private static Rect resultRect;

  public SweepCollider() {
    this.sourceRect = new Rect();
    this.workRect = new Rect();
    this.leftEdgeRect = new Rect();
    this.rightEdgeRect = new Rect();
    this.topEdgeRect = new Rect();
    this.bottomEdgeRect = new Rect();
    this.leftRect = new Rect();
    this.rightRect = new Rect();
    this.topRect = new Rect();
    this.bottomRect = new Rect();
    this.probeRect = new Rect();
  }

  static {
    // These scratch rects are shared by every collider. Sweeps and clamps therefore reuse them and
    // must not run at the same time on separate threads.
    scratchRect = new Rect();
    overlapRect = new Rect();
    resultRect = new Rect();
  }

  // place the collider horizontally while keeping internal state consistent
  public void setX(int x) {
    // The rect is marked stale only on a real change, so repeating the same position costs no
    // recompute.
    if (this.posX != x) {
      this.posX = x;
      this.markDirty();
    }

  }

  // place the collider vertically while keeping internal state consistent
  public void setY(int y) {
    if (this.posY != y) {
      this.posY = y;
      this.markDirty();
    }

  }

  // position the collider with one call instead of two setters
  public void setPosition(int x, int y) {
    this.setX(x);
    this.setY(y);
  }

  // Gets collider offset on Y axis.
  public int getY() {
    return this.posY;
  }

  // select the transform applied to the source rect
  public void setTransform(int transform) {
    // The rect is marked stale even when the transform is unchanged.
    this.transform = transform;
    this.markDirty();
  }

  // update the local bounds that describe the collider in untransformed space
  public void setRect(int x, int y, int width, int height) {
    this.sourceRect.setBounds(x, y, width, height);
    this.markDirty();
  }

  // the untransformed source rect
  public Rect getSourceRect() {
    return this.sourceRect;
  }

  // copy all four bounding values from `rect`
  public void setRectFrom(Rect rect) {
    this.setRect(rect.x, rect.y, rect.width, rect.height);
  }

  // invalidate any computed caches so callers can make successive edits without
  // duplication of work
  private void markDirty() {
    this.dirty = true;
  }

  // rebuild workRect using the current transform and offset
  private void recompute() {
    // The order matters: transform first, translate second. Swapping them would transform the
    // position too.
    this.workRect.copyBoundsFrom(this.sourceRect);
    this.workRect.transform(this.transform);
    this.workRect.translate(this.posX, this.posY);
  }

  // horizontal center of the current rect
  public int centerX() {
    Rect r = this.getRect();
    return r.x + (r.width >> 1);
  }

  // same as {@link #centerX()} but for the vertical axis
  public int centerY() {
    Rect r = this.getRect();
    return r.y + (r.height >> 1);
  }

  // lazily rebuild the transformed rect and hand it to the caller
  public Rect getRect() {
    // Callers get the cached field itself. Any change they make to it lasts only until the next
    // recompute overwrites it.
    if (this.dirty) {
      this.recompute();
      this.dirty = false;
    }

    return this.workRect;
  }

  // left edge of the current rect
  public Rect getLeftEdgeRect() {
    // Each call refills this instance's rect from the current bounds, and the same object comes
    // back every time.
    this.getRect().copyLeftEdge(this.leftEdgeRect);
    return this.leftEdgeRect;
  }

  // right edge of the current rect
  public Rect getRightEdgeRect() {
    this.getRect().copyRightEdge(this.rightEdgeRect);
    return this.rightEdgeRect;
  }

  // top edge of the current rect
  public Rect getTopEdgeRect() {
    this.getRect().copyTopEdge(this.topEdgeRect);
    return this.topEdgeRect;
  }

  // bottom edge of the current rect
  public Rect getBottomEdgeRect() {
    this.getRect().copyBottomEdge(this.bottomEdgeRect);
    return this.bottomEdgeRect;
  }

  // left part of the current rect, used for horizontal sweeps
  public Rect getLeftRect() {
    this.getRect().copyLeft(this.leftRect);
    return this.leftRect;
  }

  // right part of the current rect, used for horizontal sweeps
  public Rect getRightRect() {
    this.getRect().copyRight(this.rightRect);
    return this.rightRect;
  }

  // part above the current rect, used for vertical sweeps
  public Rect getTopRect() {
    this.getRect().copyAbove(this.topRect);
    return this.topRect;
  }

  // part below the current rect, used for vertical sweeps
  public Rect getBottomRect() {
    this.getRect().copyBelow(this.bottomRect);
    return this.bottomRect;
  }

  // first non-zero tile value under the left edge, or 0
  public int sweepLeftEdge(Panel panel, int mask) {
    return sweepClearance(this.getLeftEdgeRect(), panel, mask);
  }

  // first non-zero tile value under the right edge, or 0
  public int sweepRightEdge(Panel panel, int mask) {
    return sweepClearance(this.getRightEdgeRect(), panel, mask);
  }

  // first non-zero tile value under the full transformed rect, or 0
  public int sweepCurrentRect(Panel panel, int mask) {
    return sweepClearance(this.getRect(), panel, mask);
  }

  // first non-zero tile value under the part below the transformed rect, or 0
  public int sweepBelow(Panel panel, int mask) {
    return sweepBelowRect(this.getRect(), panel, mask);
  }

  // helper that takes the part below `rect` before running the tile check
  public static int sweepBelowRect(Rect rect, Panel panel, int mask) {
    // A new rect is made on every call, because this static helper has no per-instance scratch.
    Rect copy = new Rect();
    rect.copyBelow(copy);
    return sweepClearance(copy, panel, mask);
  }

  // sweep the left rect horizontally by `offset` and clamp it at the first tile
  public int sweepLeft(int offset, Panel panel, int mask) {
    return sweepAlongX(this.getLeftRect(), offset, panel, mask, false);
  }

  // sweep the right rect horizontally by `offset` and clamp it at the first tile
  public int sweepRight(int offset, Panel panel, int mask) {
    return sweepAlongX(this.getRightRect(), offset, panel, mask, true);
  }

  // vertical variant of sweepLeft
  public int sweepUp(int offset, Panel panel, int mask) {
    return sweepAlongY(this.getTopRect(), offset, panel, mask, false);
  }

  // vertical variant of sweepRight
  public int sweepDown(int offset, Panel panel, int mask) {
    return sweepAlongY(this.getBottomRect(), offset, panel, mask, true);
  }

  // whether a non-zero tile lies at the collider's position
  public boolean hitsTileAtPosition(Panel panel, int mask) {
    this.probeRect.x = this.posX;
    this.probeRect.y = this.posY;
    return sweepClearance(this.probeRect, panel, mask) != 0;
  }

  // vertical sweep starting from the collider's position
  public int sweepVerticalAtPosition(int offset, Panel panel, int mask) {
    this.probeRect.x = this.posX;
    this.probeRect.y = this.posY;
    return sweepAlongY(this.probeRect, offset, panel, mask, true);
  }

  // clamp a horizontal move so the left rect stops at `other`
  public int sweepLeftAgainst(SweepCollider other, int offset) {
    // The left part stops at the other collider's right edge.
    return clampDeltaX(this.getLeftRect(), offset, other.getRightEdgeRect());
  }

  // clamp a horizontal move so the right rect stops at `other`
  public int sweepRightAgainst(SweepCollider other, int offset) {
    return clampDeltaX(this.getRightRect(), offset, other.getLeftEdgeRect());
  }

  // vertical clearance helper
  public int sweepUpAgainst(SweepCollider other, int offset) {
    return clampDeltaY(this.getTopRect(), offset, other.getBottomEdgeRect());
  }

  // vertical clearance using the part below
  public int sweepDownAgainst(SweepCollider other, int offset) {
    return clampDeltaY(this.getBottomRect(), offset, other.getTopEdgeRect());
  }

  // whether the part below this collider touches the other's top edge
  public boolean standsOn(SweepCollider other) {
    return this.getBottomRect().intersects(other.getTopEdgeRect());
  }

  // test overlap using the transformed bounds
  public boolean overlapsCurrent(SweepCollider other) {
    return this.getRect().intersects(other.getRect());
  }

  // scans all tiles covered by `rect` and returns the first non-zero value the
  // panel reports for `mask`, or 0
  public static int sweepClearance(Rect rect, Panel panel, int mask) {
    // The far corner x+width (and y+height) is included, so a rect ending exactly on a cell
    // boundary also samples the next cell.
    int minCol = panel.pixelToCol(rect.x);
    int minRow = panel.pixelToRow(rect.y);
    int maxCol = panel.pixelToCol(rect.x + rect.width);
    int maxRow = panel.pixelToRow(rect.y + rect.height);

    // Cells are tested column by column. The first hit in that order is returned, not necessarily
    // the closest one.
    for (int col = minCol; col <= maxCol; col++) {
      for (int row = minRow; row <= maxRow; row++) {
        int result = panel.matchTileType(col, row, mask);
        if (result != 0) {
          return result;
        }
      }
    }

    return 0;
  }

  // sweep along the horizontal axis and detect the first tile that would stop
  // the collider.
  private static int sweepAlongX(Rect rect, int offset, Panel panel, int mask,
                          boolean forward) {
    int minCol;
    int minRow;
    int maxCol;
    int maxRow;
    if (offset > 0) {
      // A rect at x=10 with width 4 and offset 6 is swept over 10..20 (width 10).
      scratchRect.setBounds(rect.x, rect.y, rect.width + offset, rect.height);
      minCol = panel.pixelToCol(scratchRect.x);
      minRow = panel.pixelToRow(scratchRect.y);
      maxCol = panel.pixelToCol(scratchRect.x + scratchRect.width);
      maxRow = panel.pixelToRow(scratchRect.y + scratchRect.height);

      // For a positive offset, columns run low to high, so the first column found is the nearest
      // one in the direction of motion.
      for (int col = minCol; col <= maxCol; col++) {
        for (int row = minRow; row <= maxRow; row++) {
          if (panel.matchTileType(col, row, mask) != 0) {
            // The edge used depends on forward, not on the sign of offset. sweepRight always
            // clamps to a cell's left edge, sweepLeft to its right edge.
            if (forward) {
              panel.loadCellLeftEdge(col, row, resultRect);
            } else {
              panel.loadCellRightEdge(col, row, resultRect);
            }

            // Only the first matching cell is clamped against. If the clamp finds no overlap with
            // that edge, the full offset comes back.
            return clampDeltaX(rect, offset, resultRect);
          }
        }
      }
    } else if (offset < 0) {
      // A rect at x=10 with width 4 and offset -6 is swept over 4..18 (width 10).
      scratchRect.setBounds(rect.x + offset, rect.y, rect.width - offset, rect.height);
      minCol = panel.pixelToCol(scratchRect.x);
      minRow = panel.pixelToRow(scratchRect.y);
      maxCol = panel.pixelToCol(scratchRect.x + scratchRect.width);
      maxRow = panel.pixelToRow(scratchRect.y + scratchRect.height);

      // For a negative offset, columns run high to low, so the nearest column toward the left is
      // checked first.
      for (int col = maxCol; col >= minCol; col--) {
        for (int row = minRow; row <= maxRow; row++) {
          if (panel.matchTileType(col, row, mask) != 0) {
            if (forward) {
              panel.loadCellLeftEdge(col, row, resultRect);
            } else {
              panel.loadCellRightEdge(col, row, resultRect);
            }

            return clampDeltaX(rect, offset, resultRect);
          }
        }
      }
    }

    // An offset of 0 returns 0 without looking at any tile.
    return offset;
  }

  // vertical analog of {@link #sweepAlongX}
  private static int sweepAlongY(Rect rect, int offset, Panel panel, int mask,
                          boolean forward) {
    int minCol;
    int minRow;
    int maxCol;
    int maxRow;
    if (offset > 0) {
      scratchRect.setBounds(rect.x, rect.y, rect.width, rect.height + offset);
      minCol = panel.pixelToCol(scratchRect.x);
      minRow = panel.pixelToRow(scratchRect.y);
      maxCol = panel.pixelToCol(scratchRect.x + scratchRect.width);
      maxRow = panel.pixelToRow(scratchRect.y + scratchRect.height);

      // Same scheme as the horizontal sweep with rows and columns swapped: rows in the direction
      // of motion first, columns left to right within each row.
      for (int row = minRow; row <= maxRow; row++) {
        for (int col = minCol; col <= maxCol; col++) {
          if (panel.matchTileType(col, row, mask) != 0) {
            if (forward) {
              panel.loadCellTopEdge(col, row, resultRect);
            } else {
              panel.loadCellBottomEdge(col, row, resultRect);
            }

            return clampDeltaY(rect, offset, resultRect);
          }
        }
      }
    } else if (offset < 0) {
      scratchRect.setBounds(rect.x, rect.y + offset, rect.width, rect.height - offset);
      minCol = panel.pixelToCol(scratchRect.x);
      minRow = panel.pixelToRow(scratchRect.y);
      maxCol = panel.pixelToCol(scratchRect.x + scratchRect.width);
      maxRow = panel.pixelToRow(scratchRect.y + scratchRect.height);

      for (int row = maxRow; row >= minRow; row--) {
        for (int col = minCol; col <= maxCol; col++) {
          if (panel.matchTileType(col, row, mask) != 0) {
            if (forward) {
              panel.loadCellTopEdge(col, row, resultRect);
            } else {
              panel.loadCellBottomEdge(col, row, resultRect);
            }

            return clampDeltaY(rect, offset, resultRect);
          }
        }
      }
    }

    return offset;
  }

  // adjust `offset` so that `rect` walking horizontally does not slip past the
  // intersection area with `other`.
  private static int clampDeltaX(Rect rect, int offset, Rect other) {
    int clamped = offset;
    if (offset > 0) {
      scratchRect.setBounds(rect.x, rect.y, rect.width + offset, rect.height);
      scratchRect.intersection(other, overlapRect);
      if (!overlapRect.isNegative()) {
        // Example: rect x=10, width 4, offset 10, obstacle at x=20 gives 20 - 14 = 6. A rect
        // already overlapping the obstacle gives a negative value.
        clamped = overlapRect.x - (scratchRect.x + rect.width);
      }
    } else if (offset < 0) {
      scratchRect.setBounds(rect.x + offset, rect.y, rect.width - offset, rect.height);
      scratchRect.intersection(other, overlapRect);
      if (!overlapRect.isNegative()) {
        // Example: rect x=10, offset -8, obstacle at x=5 with width 1 gives 6 - 10 = -4.
        clamped = overlapRect.x + overlapRect.width - rect.x;
      }
    }

    return clamped;
  }

  // vertical counterpart of {@link #clampDeltaX}
  private static int clampDeltaY(Rect rect, int offset, Rect other) {
    int clamped = offset;
    if (offset > 0) {
      scratchRect.setBounds(rect.x, rect.y, rect.width, rect.height + offset);
      scratchRect.intersection(other, overlapRect);
      if (!overlapRect.isNegative()) {
        // This is the distance from the rect's bottom to the obstacle's top, mirroring
        // clampDeltaX.
        clamped = overlapRect.y - (scratchRect.y + rect.height);
      }
    } else if (offset < 0) {
      scratchRect.setBounds(rect.x, rect.y + offset, rect.width, rect.height - offset);
      scratchRect.intersection(other, overlapRect);
      if (!overlapRect.isNegative()) {
        // This is the distance from the rect's top to the obstacle's bottom, as a negative move.
        clamped = overlapRect.y + overlapRect.height - rect.y;
      }
    }

    return clamped;
  }
}

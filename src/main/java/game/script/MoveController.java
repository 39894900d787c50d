package game.script;

import app.graphics.ScreenMetrics;

/**
 * Coordinates keyframe-based travel loops for sprites and tracks the current
 * animation direction.
 */
public class MoveController {
  private Timeline board; // keyframe-driven path animation data
  private int anchorValue; // anchor point the slides start from or end at
  private int targetValue; // final destination for the current move
  private int currentValue; // live tween value that drives movement
  private int secondaryValue; // auxiliary track for the other axis
  private byte pendingDirection; // last requested direction enum

  public MoveController() {
    this.board = new Timeline();
  }

  // sets the anchor point used by helper animations
  public void setAnchor(int anchor) {
    this.anchorValue = anchor;
  }

  // updates the target destination for subsequent animations
  public void setTarget(int target) {
    this.targetValue = target;
  }

  // returns the target destination
  public int getTarget() {
    return this.targetValue;
  }

  // returns the most recent tween value to caller
  public int getCurrent() {
    return this.currentValue;
  }

  // returns the last direction set
  public byte getDirection() {
    return this.pendingDirection;
  }

  // record the current direction
  public void setDirection(byte direction) {
    this.pendingDirection = direction;
  }

  // snap the tween to an absolute position and let keyframes continue from
  // there
  public void moveTo(int absolute) {
    this.currentValue = absolute;
    this.board.getEngine().setValue(absolute);
  }

  // advance the timeline and copy its current value into either the primary
  // or secondary track depending on the caller's intent
  public void applyMove(boolean primary, byte direction) {
    this.board.update();
    int delta = this.board.getEngine().getValue();
    if (primary) {
      this.currentValue = delta;
    } else {
      this.secondaryValue = delta;
    }

    if (!this.board.isRunning()) {
      this.setDirection(direction);
    }

  }

  // default helper that routes the move to the correct value depending on
  // whether the request is horizontal or vertical
  private void updateValues(int moved, boolean horizontal) {
    if (horizontal) {
      this.currentValue = moved;
      this.secondaryValue = this.targetValue;
    } else {
      this.secondaryValue = moved;
      this.currentValue = this.anchorValue;
    }

  }

  // directions 6-9 are vertical, everything else counts as horizontal
  public boolean isHorizontal(byte direction) {
    boolean horizontal = true;
    switch (direction) {
      case 2:
      case 3:
      case 4:
      case 5:
        horizontal = true;
        break;
      case 6:
      case 7:
      case 8:
      case 9:
        horizontal = false;
    }

    return horizontal;
  }

  // build a single-step timeline from `offset`
  public void jumpTo(int offset) {
    this.board.init(1);
    this.board.addDelay(offset);
    this.board.start();
    this.setDirection((byte) 1);
  }

  // construct the keyframe path required to slide the mover between `start`
  // and `end` while remembering extra offsets for the "approach" and "depart"
  // phases
  public void animate(int start, int anchor, int approachOffset, int approachStep, int departOffset, int departStep,
                      byte direction) {
    // construct a keyframe path that approaches the destination with the
    // requested offsets
    int backStart = start;
    int backEnd = anchor;
    int mid = backStart;
    switch (direction) {
      case 2:
        mid = backEnd + (anchor >= start ? 16 : -16);
        break;
      case 3:
        mid = backStart + (anchor >= start ? -16 : 16);
        break;
      case 4:
        mid = backEnd + (anchor >= start ? 16 : -16);
        break;
      case 5:
        mid = backStart + (anchor >= start ? -16 : 16);
        break;
      case 6:
        mid = backEnd + (anchor >= start ? 16 : -16);
        break;
      case 7:
        mid = backStart + (anchor >= start ? -16 : 16);
        break;
      case 8:
        mid = backEnd + (anchor >= start ? 16 : -16);
        break;
      case 9:
        mid = backStart + (anchor >= start ? -16 : 16);
    }

    boolean horizontal = this.isHorizontal(direction);
    this.board.init(2); // two-leg path (start mid mid end)
    this.board.addCommand(backStart, mid, approachOffset, approachStep);
    this.board.addCommand(mid, backEnd, departOffset, departStep);
    this.board.start();
    this.updateValues(backStart, horizontal);
    this.setDirection(direction);
  }

  // slide from `target` to the anchor
  public void slideTo(int target) {
    this.animate(target, this.anchorValue, -32, -48, 8, -2, (byte) 4);
  }

  // slide from the anchor to `source`
  public void slideFrom(int source) {
    this.animate(this.anchorValue, source, 8, -2, -32, -48, (byte) 5);
  }

  // slide in from beyond the right edge of the screen
  public void slideToAnchor() {
    this.slideTo(ScreenMetrics.screenWidth + this.anchorValue);
  }

  // slide out to the mirrored position on the left
  public void slideBack() {
    this.slideFrom(-this.anchorValue);
  }
}

package game.script;

import app.graphics.ScreenMetrics;

/**
 * Coordinates keyframe-based travel loops for sprites and tracks the current
 * animation direction.
 */
public class MoveController {
  private Timeline timeline; // keyframe-driven path animation data
  private int anchorValue; // anchor point the slides start from or end at
  private int targetValue; // final destination for the current move
  private int currentValue; // live tween value that drives movement
  private int secondaryValue; // auxiliary track for the other axis
  private byte pendingDirection; // last requested direction enum

  public MoveController() {
    this.timeline = new Timeline();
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
    // The engine is set as well, so the next applyMove continues from this value rather than the
    // old one.
    this.currentValue = absolute;
    this.timeline.getEngine().setValue(absolute);
  }

  // advance the timeline and copy its current value into either the primary
  // or secondary track depending on the caller's intent
  public void applyMove(boolean primary, byte direction) {
    this.timeline.update();
    int value = this.timeline.getEngine().getValue();
    if (primary) {
      this.currentValue = value;
    } else {
      this.secondaryValue = value;
    }

    // The new direction is recorded only once the timeline has stopped; while it runs, the
    // direction from animate or waitFrames stays.
    if (!this.timeline.isRunning()) {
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
    // Any direction outside 2..9, including 0 and 1, counts as horizontal.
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

  // build a single-step timeline that waits `frames` frames
  public void waitFrames(int frames) {
    this.timeline.init(1);
    this.timeline.addDelay(frames);
    this.timeline.start();
    // Direction 1 marks a wait rather than a slide.
    this.setDirection((byte) 1);
  }

  // construct the keyframe path required to slide the mover between `start`
  // and `end` while remembering extra offsets for the "approach" and "depart"
  // phases
  public void animate(int start, int end, int approachSpeed, int approachAcceleration, int departSpeed, int departAcceleration,
                      byte direction) {
    // construct a keyframe path that approaches the destination with the
    // requested offsets
    int mid = start;
    // Directions 2, 4, 6 and 8 overshoot end by 16 before settling back. Directions 3, 5, 7 and 9
    // first pull back 16 from start. For start 0 and end 100, direction 2 gives 0→116→100 and
    // direction 3 gives 0→-16→100. Other directions keep mid at start, so the first leg has zero
    // length.
    switch (direction) {
      case 2:
        mid = end + (end >= start ? 16 : -16);
        break;
      case 3:
        mid = start + (end >= start ? -16 : 16);
        break;
      case 4:
        mid = end + (end >= start ? 16 : -16);
        break;
      case 5:
        mid = start + (end >= start ? -16 : 16);
        break;
      case 6:
        mid = end + (end >= start ? 16 : -16);
        break;
      case 7:
        mid = start + (end >= start ? -16 : 16);
        break;
      case 8:
        mid = end + (end >= start ? 16 : -16);
        break;
      case 9:
        mid = start + (end >= start ? -16 : 16);
    }

    boolean horizontal = this.isHorizontal(direction);
    this.timeline.init(2); // two-leg path (start mid mid end)
    this.timeline.addCommand(start, mid, approachSpeed, approachAcceleration);
    this.timeline.addCommand(mid, end, departSpeed, departAcceleration);
    this.timeline.start();
    // A horizontal move puts start in currentValue and target in secondaryValue. A vertical move
    // puts start in secondaryValue and the anchor in currentValue.
    this.updateValues(start, horizontal);
    this.setDirection(direction);
  }

  // slide from `start` to the anchor
  public void slideInFrom(int start) {
    this.animate(start, this.anchorValue, -32, -48, 8, -2, (byte) 4);
  }

  // slide from the anchor to `end`
  public void slideOutTo(int end) {
    this.animate(this.anchorValue, end, 8, -2, -32, -48, (byte) 5);
  }

  // slide in from beyond the right edge of the screen
  public void slideToAnchor() {
    // With screenWidth 240 and anchor 20 this runs 260→4→20, overshooting the anchor by 16.
    this.slideInFrom(ScreenMetrics.screenWidth + this.anchorValue);
  }

  // slide out to the mirrored position on the left
  public void slideBack() {
    // With anchor 20 this runs 20→36→-20, backing up 16 before leaving.
    this.slideOutTo(-this.anchorValue);
  }
}

/*
 * Moves a tile-map viewport each frame, either following an actor or gliding to a fixed point,
 * then clamps it to the panel's bounds and advances any running shake. The static anchors are set
 * once from a config stream and shared by every instance. setTarget switches to follow mode, where
 * the viewport centres on the actor's x and pushes a y offset taken from an anchor. moveTo
 * switches to move mode: it clamps the requested centre into bounds, then either places the view
 * at once or hands the path to an interpolator that update steps until it reports completion.
 */
package game;

import app.graphics.ScreenMetrics;
import app.tilemap.Layout;
import app.tilemap.Shaker;

import game.actor2.Actor;

import java.io.DataInputStream;
import java.io.IOException;

public class CameraController {
   private static short insetRight;
   private static short insetBottom;
   private static short lockedInsetBottom;
   /**
    * Screen-space anchors derived in readCameraConfig; the locked variant replaces anchorY for
    * actors whose isLocked is true.
    */
   private static short anchorX;
   private static short anchorY;
   private static short lockedAnchorY;
   /**
    * Stays 0 until setTarget or moveTo runs, and in that state update only commits; 1 follows the
    * target and 2 runs a move.
    */
   private byte mode;
   private Layout viewport;
   private Panel bounds;
   private Shaker shaker;
   private Actor target;
   private Interpolator smoothing = new Interpolator();
   private int destX;
   private int destY;
   /**
    * Set once a move reaches its destination, either at once or when the interpolator finishes;
    * pushToCamera stops writing positions while it is true.
    */
   private boolean snapped;

   /**
    * Reads three shorts in order: right inset, bottom inset, locked bottom inset. ScreenMetrics
    * must already hold the final screen size, since the anchors are computed only here. Example:
    * screen height 320 and bottom inset 80 give anchorY 240.
    */
   public static void readCameraConfig(DataInputStream stream) throws IOException {
      insetRight = stream.readShort();
      insetBottom = stream.readShort();
      lockedInsetBottom = stream.readShort();
      anchorX = (short)(ScreenMetrics.screenWidth - insetRight);
      anchorY = (short)(ScreenMetrics.screenHeight - insetBottom);
      lockedAnchorY = (short)(ScreenMetrics.screenHeight - lockedInsetBottom);
   }

   public CameraController(Layout viewport, Panel bounds, Shaker shaker) {
      this.viewport = viewport;
      this.bounds = bounds;
      this.shaker = shaker;
   }

   public void update() {
      if(this.mode == 1) {
         this.applyTarget();
      } else if(this.mode == 2) {
         this.pushToCamera();
      }

      // Runs in every mode, so bounds clamping and shake ticking happen even while idle.
      this.commit();
   }

   public void setTarget(Actor actor, boolean jump) {
      this.target = actor;
      if(jump) {
         // moveTo sets mode 2, but the assignment below overrides it, so a jump snaps the view
         // once and then following resumes.
         this.moveTo(this.getCenterX(actor), this.getCenterY(actor), 0, true);
      }

      this.mode = 1;
   }

   private void applyTarget() {
      // Horizontal tracking runs only after the actor reports an x change, and the flag is cleared
      // here so later frames skip it until the actor moves again; vertical tracking runs every
      // frame.
      if(this.target.changedX) {
         this.adjustHorizontal();
         this.target.changedX = false;
      }

      this.adjustVertical();
   }

   private void adjustHorizontal() {
      if(this.bounds.canScrollX()) {
         int pos = this.target.getPosX();
         // Centres the actor horizontally: x 500 with width 240 puts the left edge at 380.
         this.viewport.setXPos(pos - this.viewport.getWidth() / 2);
      }
   }

   private void adjustVertical() {
      int pos = this.targetYOf(this.target);
      this.viewport.pushY(pos);
   }

   private final int targetXOf(Actor actor) {
      return actor.getPosX();
   }

   private final int targetYOf(Actor actor) {
      short anchor = anchorY;
      if(actor.isLocked()) {
         anchor = lockedAnchorY;
      }

      // Example: anchorY 240 and actor y 1000 give 760.
      return actor.getPosY() - anchor;
   }

   public final int getCenterY(Actor actor) {
      // Adds half the height so that clampPosition, which subtracts it again, lands on targetYOf.
      return this.targetYOf(actor) + this.viewport.getHeight() / 2;
   }

   public final int getCenterX(Actor actor) {
      return this.targetXOf(actor);
   }

   public void moveTo(int x, int y, int speed, boolean instant) {
      this.mode = 2;
      this.destX = x;
      this.destY = y;
      // The start is read before clamping so a smooth move begins where the viewport currently is.
      int startX = this.viewport.getXPos();
      int startY = this.viewport.getYPos();
      this.clampPosition();
      if(instant) {
         // The instant path positions the panel's viewport, not the viewport field.
         this.bounds.getViewport().setPosition(this.destX, this.destY);
         this.snapped = true;
      } else {
         this.startSmoothMove(startX, startY, this.destX, this.destY, speed);
      }

   }

   private void startSmoothMove(int fromX, int fromY, int toX, int toY, int speed) {
      this.smoothing.setSpeed(speed, 0);
      this.smoothing.setTarget(fromX, fromY, toX, toY);
   }

   public boolean isSnapped() {
      return this.snapped;
   }

   private void clampPosition() {
      int width = this.viewport.getWidth();
      int height = this.viewport.getHeight();
      // Turns the requested centre into a top-left corner, then pulls it inside the bounds; a view
      // wider than the bounds ends at maxX - width. Example: width 240, centre x 100 and minX 0
      // give -20, clamped to 0.
      this.destX -= width / 2;
      this.destY -= height / 2;
      int minX = this.bounds.getMinX();
      int maxX = this.bounds.getMaxX();
      int minY = this.bounds.getMinY();
      int maxY = this.bounds.getMaxY();
      if(this.destX < minX) {
         this.destX = minX;
      } else if(this.destX + width > maxX) {
         this.destX = maxX - width;
      }

      if(this.destY < minY) {
         this.destY = minY;
      } else if(this.destY + height > maxY) {
         this.destY = maxY - height;
      }

      this.snapped = false;
   }

   private void pushToCamera() {
      if(!this.snapped) {
         // The final step still writes its position below before the move stops.
         if(this.smoothing.step()) {
            this.snapped = true;
         }

         int x = this.smoothing.getX();
         int y = this.smoothing.getY();
         this.viewport.setPosition(x, y);
      }

   }

   private void commit() {
      this.bounds.clampView();
      if(this.shaker.isRunning()) {
         this.shaker.tick();
      }

   }
}

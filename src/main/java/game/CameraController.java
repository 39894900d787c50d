package game;

import app.graphics.ScreenMetrics;
import app.tilemap.Layout;
import app.tilemap.Shaker;

import game.actor2.Actor;

import java.io.DataInputStream;
import java.io.IOException;

public class CameraController {
   private static short screenWidth;
   private static short screenHeight;
   private static short offsetX;
   private static short offsetY;
   private static short marginX;
   private static short marginY;
   private byte mode;
   private Layout viewport;
   private Panel bounds;
   private Shaker follower;
   private Actor target;
   private Interpolator smoothing = new Interpolator();
   private int targetCx;
   private int targetCy;
   private boolean snapped;

   public static void readCameraConfig(DataInputStream stream) throws IOException {
      screenWidth = stream.readShort();
      screenHeight = stream.readShort();
      offsetX = stream.readShort();
      offsetY = (short)(ScreenMetrics.screenWidth - screenWidth);
      marginX = (short)(ScreenMetrics.screenHeight - screenHeight);
      marginY = (short)(ScreenMetrics.screenHeight - offsetX);
   }

   public CameraController(Layout viewport, Panel bounds, Shaker follower) {
      this.viewport = viewport;
      this.bounds = bounds;
      this.follower = follower;
   }

   public void update() {
      if(this.mode == 1) {
         this.applyTarget();
      } else if(this.mode == 2) {
         this.pushToCamera();
      }

      this.commit();
   }

   public void setTarget(Actor actor, boolean jump) {
      this.target = actor;
      if(jump) {
         this.moveTo(this.getCenterY(actor), this.getCenterX(actor), 0, true);
      }

      this.mode = 1;
   }

   private void applyTarget() {
      if(this.target.changedA) {
         this.adjustVertical();
         this.target.changedA = false;
      }

      this.adjustHorizontal();
   }

   private void adjustVertical() {
      if(this.bounds.canScrollX()) {
         int pos = this.target.getPosA();
         this.viewport.setXPos(pos - this.viewport.getWidth() / 2);
      }
   }

   private void adjustHorizontal() {
      int pos = this.targetXOf(this.target);
      this.viewport.pushY(pos);
   }

   private final int targetYOf(Actor actor) {
      return actor.getPosA();
   }

   private final int targetXOf(Actor actor) {
      short margin = marginX;
      if(actor.isLocked()) {
         margin = marginY;
      }

      return actor.getPosB() - margin;
   }

   public final int getCenterX(Actor actor) {
      return this.targetXOf(actor) + this.viewport.getHeight() / 2;
   }

   public final int getCenterY(Actor actor) {
      return this.targetYOf(actor);
   }

   public void moveTo(int x, int y, int duration, boolean instant) {
      this.mode = 2;
      this.targetCx = x;
      this.targetCy = y;
      int startX = this.viewport.getXPos();
      int startY = this.viewport.getYPos();
      this.clampPosition();
      if(instant) {
         this.bounds.getViewport().setPosition(this.targetCx, this.targetCy);
         this.snapped = true;
      } else {
         this.setBounds(startX, startY, this.targetCx, this.targetCy, duration);
      }

   }

   private void setBounds(int fromX, int fromY, int toX, int toY, int duration) {
      this.smoothing.setPosition(duration, 0);
      this.smoothing.setTarget(fromX, fromY, toX, toY);
   }

   public boolean isSnapped() {
      return this.snapped;
   }

   private void clampPosition() {
      int width = this.viewport.getWidth();
      int height = this.viewport.getHeight();
      this.targetCx -= width / 2;
      this.targetCy -= height / 2;
      int minX = this.bounds.getMinX();
      int maxX = this.bounds.getMaxX();
      int minY = this.bounds.getMinY();
      int maxY = this.bounds.getMaxY();
      if(this.targetCx < minX) {
         this.targetCx = minX;
      } else if(this.targetCx + width > maxX) {
         this.targetCx = maxX - width;
      }

      if(this.targetCy < minY) {
         this.targetCy = minY;
      } else if(this.targetCy + height > maxY) {
         this.targetCy = maxY - height;
      }

      this.snapped = false;
   }

   private void pushToCamera() {
      if(!this.snapped) {
         if(this.smoothing.step()) {
            this.snapped = true;
         }

         int x = this.smoothing.getValue();
         int y = this.smoothing.getOtherValue();
         this.viewport.setPosition(x, y);
      }

   }

   private void commit() {
      this.bounds.clampView();
      if(this.follower.isRunning()) {
         this.follower.tick();
      }

   }
}

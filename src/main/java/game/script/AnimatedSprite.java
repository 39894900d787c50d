package game.script;

import app.graphics.Draw;
import app.gfx.Ring;
import app.gfx.TiledImage;
import game.ui.EventQueue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Carries an animation frame, sprite resource, image or text payload together
 * with an associated {@code Step}. Handles entering and leaving the blink
 * feedback phases so that gameplay markers can be distinguished from regular
 * playback.
 */
public class AnimatedSprite {
  /**
   * A copy of the caller's ring is kept so that index and transform changes here do not touch the
   * ring that was passed in. The mode stays at its default of 1, because no member shown here
   * changes it.
   */
  private Ring sprite; // reusable atlas used for animations
  private int startFrame; // first sprite cel represented by this frame
  /**
   * Mode 1 treats this as the ring index at which blinking ends. The other modes use it as an
   * index into offsets: it is 0 on entry and one higher after each tick.
   */
  private int frameIndex; // frame used while blinking, then the blink counter
  private boolean looping; // whether the sprite should repeat automatically
  private Image image; // rasterized art for single-frame states
  private TiledImage textSprite; // tiled image drawn in mode 2
  private String text; // literal string rendered when mode = 3
  private boolean blinking; // true while the feedback blink is playing
  private byte mode = 1; // render mode (1=animation, 2=tiled image,
                              // 3=text, 4=image, 5=static frame)
  private static final byte[] offsets = new byte[]{1, 3, -1, 0}; // vertical
                                                                 // wiggle
                                                                 // offsets for
                                                                 // blink
                                                                 // feedback
  private ElementCallback listener; // notifies caller when blinking ends
  private Step state; // step handed in by the caller

  // create a sprite description
  public AnimatedSprite(Ring sprite, int startFrame, int blinkIndex,
                        boolean loop) {
    this.sprite = new Ring(sprite);
    this.startFrame = startFrame;
    this.sprite.setIndex(startFrame);
    this.frameIndex = blinkIndex;
    this.looping = loop;
    if (loop) {
      this.sprite.setTransform(2);
    }

  }

  // convenience hook for callers that only know the numeric opcode
  public void setState(int state) {
    this.setStateObject(new Step(state));
  }

  // apply a new state and instruct the pending queue to invoke us later so
  // that the blink window can close automatically
  public void setStateObject(Step state) {
    // Requests that arrive while a blink is running are dropped, not queued. The stored step stays
    // the earlier one until resetState or clearState clears the flag.
    if (!this.blinking) {
      EventQueue.getInstance().enqueue(this); // register with the global queue
                                            // so blink animations can close
                                            // themselves
      this.state = state;
      this.applyState();
    }
  }

  // prime the rendering components for the mode specified in `mode`
  private void applyState() {
    switch (this.mode) {
      case 1:
        // Playback jumps to the blink frame. Tick ends the blink once the ring is back on this
        // index and reports its last frame.
        this.sprite.setIndex(this.frameIndex);
        if (this.looping) {
          this.sprite.setTransform(2);
        }
        break;
      case 2:
      case 3:
      case 4:
      case 5:
        // The wiggle restarts at offsets[0]. Four ticks walk y through +1, +3, -1, 0 before the
        // blink ends.
        this.frameIndex = 0;
    }

    this.blinking = true;
    EventQueue.getInstance().pending = true; // signal the global queue that we
                                             // have something pending
  }

  // leave blink mode and reset all rendering indices
  private void resetState() {
    switch (this.mode) {
      case 1:
        this.sprite.setIndex(this.startFrame);
        break;
      case 2:
      case 3:
      case 4:
      case 5:
        this.frameIndex = 0;
    }

    this.blinking = false;
    this.notifyListener(); // notify owner that the state has been closed
  }

  // identical to resetState but skips notifying the owner
  public void clearState() {
    switch (this.mode) {
      case 1:
        this.sprite.setIndex(this.startFrame);
        break;
      case 2:
      case 3:
      case 4:
      case 5:
        this.frameIndex = 0;
    }

    this.blinking = false;
  }

  // render the element using the semantics implied by `mode`
  public void paintFrame(Graphics g, int x, int y, int anchor) {
    // Mode 2 goes to the tiled-image painter and mode 3 to the text painter, despite the method
    // names.
    switch (this.mode) {
      case 1:
        this.paintSprite(g, x, y);
        break;
      case 2:
        this.paintText(g, x, y, anchor);
        break;
      case 3:
        this.paintTextBlink(g, x, y, anchor);
        break;
      case 4:
        this.paintImage(g, x, y, anchor);
        break;
      case 5:
        this.paintBlinkSprite(g, x, y);
    }

  }

  // advance the blink animation so callers can detect when it finishes
  public void tick() {
    if (this.mode == 1) {
      // Both conditions must hold. If the ring never lands on frameIndex at its last frame, the
      // blink never ends on its own.
      if (this.sprite.getIndex() == this.frameIndex && this.sprite.isLast()) {
        this.resetState(); // reset once the last frame has been displayed
      }
    } else if (++this.frameIndex >= offsets.length) {
      this.resetState();
    }

  }

  // draw the current ring frame and advance the cycle
  private void paintSprite(Graphics g, int x, int y) {
    this.sprite.drawAt(g, x, y);
    // The ring advances after drawing, so tick sees the index of the next cel to be shown.
    this.sprite.advance();
  }

  // paint the blink version of the sprite using offsets to simulate motion
  private void paintBlinkSprite(Graphics g, int x, int y) {
    if (!this.blinking) {
      this.sprite.drawItems(g, this.startFrame, 0, x, y); // show static frame
                                                        // until we blink
    } else {
      // The index is always 0..3 here, because tick resets it when it reaches offsets.length.
      byte dy = offsets[this.frameIndex];
      this.sprite.drawItems(g, this.startFrame, 0, x, y + dy); // apply vertical
                                                             // jitter while
                                                             // blinking
    }

  }

  // draw the tiled image, offset vertically while blinking
  private void paintText(Graphics g, int x, int y, int anchor) {
    if (!this.blinking) {
      this.textSprite.paint(g, this.startFrame, 0, x, y, anchor);
    } else {
      byte dy = offsets[this.frameIndex];
      this.textSprite.paint(g, this.startFrame, 0, x, y + dy, anchor);
    }

  }

  // draw a static picture when not blinking, otherwise oscillate vertically
  private void paintImage(Graphics g, int x, int y, int anchor) {
    if (!this.blinking) {
      g.drawImage(this.image, x, y, anchor);
    } else {
      byte dy = offsets[this.frameIndex];
      g.drawImage(this.image, x, y + dy, anchor);
    }

  }

  // draw text using the simple UI renderer, once again adapting to the blink
  // offsets
  private void paintTextBlink(Graphics g, int x, int y, int anchor) {
    if (!this.blinking) {
      Draw.drawText(g, this.text, x, y, anchor);
    } else {
      byte dy = offsets[this.frameIndex];
      Draw.drawText(g, this.text, x, y + dy, anchor);
    }

  }

  // expose the wrapped {@link Step} for gameplay logic
  public Step getState() {
    return this.state;
  }

  // install the callback that should be notified when the blink completes
  public void setListener(ElementCallback listener) {
    this.listener = listener;
  }

  // fire the registered listener (if any) now that the animation has ended
  private void notifyListener() {
    if (this.listener != null) {
      this.listener.onFinished(this);
    }

  }
}

package game.script;

/**
 * Callback invoked when an {@code AnimatedSprite} finishes its feedback
 * animation.
 */
public abstract class ElementCallback {
  // triggered when the associated sprite finishes playing its last action
  public abstract void onFinished(AnimatedSprite sprite);
}

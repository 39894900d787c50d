/*
 * Empty abstract base visible only within game.bag, so only classes in that package can extend it.
 */
package game.bag;

abstract class InputState {
}

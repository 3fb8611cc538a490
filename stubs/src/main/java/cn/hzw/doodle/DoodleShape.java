// Stand-in for Doodle (cn.hzw.doodle): what a stroke on the board draws.
package cn.hzw.doodle;

public enum DoodleShape {
    /** The free line of the finger. */
    HAND_WRITE,
    /** A rectangle outline from the start to the end point. */
    HOLLOW_RECT,
    /** A line from the start to the end point with an arrow head. */
    ARROW
}

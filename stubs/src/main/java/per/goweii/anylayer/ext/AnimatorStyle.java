// Stand-in for AnyLayer 4 (per.goweii.anylayer): the ready-made content animations.
package per.goweii.anylayer.ext;

public enum AnimatorStyle {
    /** Slides in from the bottom edge and out again. */
    BOTTOM
}

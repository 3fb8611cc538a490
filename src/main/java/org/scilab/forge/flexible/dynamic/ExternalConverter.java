/*
 * Declares a single conversion that turns text in some format into a LaTeX string.
 */
package org.scilab.forge.flexible.dynamic;

public interface ExternalConverter {
    String getLaTeXString(String textFormat);
}

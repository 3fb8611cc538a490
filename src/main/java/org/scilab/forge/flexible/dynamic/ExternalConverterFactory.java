/*
 * Supplies an ExternalConverter through one method that takes no arguments.
 */
package org.scilab.forge.flexible.dynamic;

public interface ExternalConverterFactory {
    ExternalConverter getExternalConverter();
}

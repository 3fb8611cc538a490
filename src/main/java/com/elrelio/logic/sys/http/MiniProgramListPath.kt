/*
 * Supplies the fixed relative path common/listApplet, which takes no parameters.
 */
package com.elrelio.logic.sys.http

internal val MiniProgramListPath: () -> String = { "common/listApplet" }

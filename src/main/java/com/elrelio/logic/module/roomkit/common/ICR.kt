/*
 * Declares an empty singleton object with no members in this package.
 */
package com.elrelio.logic.module.roomkit.common

object ICR

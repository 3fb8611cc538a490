/*
 * Carries no data; only its type identifies it as an event.
 */
package com.elrelio.logic.module.common.ui

class CloseHomeDialogEvent

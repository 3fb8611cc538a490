/*
 * Two states: Idle, or Thinking.
 */
package com.elrelio.logic.module.ai.session.store

enum class SessionThinkingState {
    Idle,
    Thinking,
}

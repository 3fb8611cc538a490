// Stand-in for AndroidEventBus (org.simple.eventbus): the thread a subscriber method runs on.
package org.simple.eventbus;

public enum ThreadMode {
    /** The main thread: at once when posted there, else through the main looper. */
    MAIN,
    /** The thread that posts. */
    POST
}

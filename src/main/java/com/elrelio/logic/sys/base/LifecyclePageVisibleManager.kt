/*
 * Routes page visibility and app background and foreground events to one observer per integer key,
 * held in a map shared by all instances. Each manager reads and writes only the slot of its
 * constructor key, so managers with the same key share an observer.
 */
package com.elrelio.logic.sys.base

import java.util.concurrent.ConcurrentHashMap

class LifecyclePageVisibleManager(private val key: Int = 0) {

    fun addVisibleObserver(visibleObserver: LifecyclePageVisibleObserver){
        // First registration wins; a later observer for a taken key is ignored.
        if(!managerObserver.keys.contains(key))
            managerObserver[key] = visibleObserver
    }

    fun removeVisibleObserver(visibleObserver: LifecyclePageVisibleObserver){
        // Keyed by the observer's hashCode, not this manager's key.
        if(managerObserver.keys.contains(visibleObserver.hashCode()))
            managerObserver.remove(visibleObserver.hashCode())
    }

    fun removeVisibleObserver(){
        if(managerObserver.keys.contains(key))
            managerObserver.remove(key)
    }

    fun notifyVisible(){
        // With no observer registered under the key, notifications do nothing.
        if (managerObserver.keys.contains(key)){
            managerObserver[key]?.apply {
                onVisible()
            }
        }

    }

    fun notifyInvisible(){
        if (managerObserver.keys.contains(key)){
            managerObserver[key]?.apply {
                onInvisible()
            }
        }

    }

    fun notifyAppBackground(){
        if (managerObserver.keys.contains(key)){
            managerObserver[key]?.apply {
                onAppBackground()
            }
        }

    }

    fun notifyAppForeground(){
        if (managerObserver.keys.contains(key)){
            managerObserver[key]?.apply {
                onAppForeground()
            }
        }

    }

    companion object{
        val managerObserver = ConcurrentHashMap<Int, LifecyclePageVisibleObserver>()
    }
}

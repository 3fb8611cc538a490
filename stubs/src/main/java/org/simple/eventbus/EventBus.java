// Stand-in for AndroidEventBus (org.simple.eventbus): an event reaches every registered @Subscriber method
// whose tag equals the post's tag and whose parameter type takes the event. Sticky events are kept and
// handed to later registerSticky calls.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class EventBus {
    public static final String DEFAULT_TAG = "default_tag";

    private static final EventBus DEFAULT = new EventBus();

    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final Class<?> eventType;
        final String tag;
        final ThreadMode mode;

        Subscription(Object subscriber, Method method, Subscriber annotation) {
            this.subscriber = subscriber;
            this.method = method;
            this.eventType = method.getParameterTypes()[0];
            this.tag = annotation.tag();
            this.mode = annotation.mode();
        }
    }

    private static final class StickyEvent {
        final Object event;
        final String tag;

        StickyEvent(Object event, String tag) {
            this.event = event;
            this.tag = tag;
        }
    }

    private final List<Subscription> subscriptions = new ArrayList<>();
    private final List<StickyEvent> stickyEvents = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (subscriber == null) return;
        synchronized (this) {
            for (Subscription s : subscriptions) {
                if (s.subscriber == subscriber) return;
            }
            for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                String name = c.getName();
                if (name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")) break;
                for (Method method : c.getDeclaredMethods()) {
                    Subscriber annotation = method.getAnnotation(Subscriber.class);
                    if (annotation == null || method.getParameterTypes().length != 1) continue;
                    if (overridden(subscriber, method)) continue;
                    method.setAccessible(true);
                    subscriptions.add(new Subscription(subscriber, method, annotation));
                }
            }
        }
    }

    /** A subclass method with the same name and parameter was registered already. */
    private boolean overridden(Object subscriber, Method method) {
        for (Subscription s : subscriptions) {
            if (s.subscriber == subscriber && s.method.getName().equals(method.getName())
                    && s.method.getParameterTypes()[0] == method.getParameterTypes()[0]) return true;
        }
        return false;
    }

    /** Registers, then hands over the kept sticky events that its methods take. */
    public void registerSticky(Object subscriber) {
        register(subscriber);
        List<StickyEvent> sticky;
        synchronized (this) {
            sticky = new ArrayList<>(stickyEvents);
        }
        for (StickyEvent e : sticky) {
            for (Subscription s : matching(e.event, e.tag)) {
                if (s.subscriber == subscriber) deliver(s, e.event);
            }
        }
    }

    public void unregister(Object subscriber) {
        synchronized (this) {
            for (int i = subscriptions.size() - 1; i >= 0; i--) {
                if (subscriptions.get(i).subscriber == subscriber) subscriptions.remove(i);
            }
        }
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    public void post(Object event, String tag) {
        if (event == null) return;
        for (Subscription s : matching(event, tag)) deliver(s, event);
    }

    public void postSticky(Object event) {
        postSticky(event, DEFAULT_TAG);
    }

    /** Keeps the event (replacing one of the same type and tag) and posts it. */
    public void postSticky(Object event, String tag) {
        if (event == null) return;
        synchronized (this) {
            for (int i = stickyEvents.size() - 1; i >= 0; i--) {
                StickyEvent e = stickyEvents.get(i);
                if (e.event.getClass() == event.getClass() && e.tag.equals(tag)) stickyEvents.remove(i);
            }
            stickyEvents.add(new StickyEvent(event, tag));
        }
        post(event, tag);
    }

    private List<Subscription> matching(Object event, String tag) {
        List<Subscription> result = new ArrayList<>();
        synchronized (this) {
            for (Subscription s : subscriptions) {
                if (s.tag.equals(tag) && s.eventType.isInstance(event)) result.add(s);
            }
        }
        return result;
    }

    private void deliver(final Subscription s, final Object event) {
        if (s.mode == ThreadMode.MAIN && Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> invoke(s, event));
        } else {
            invoke(s, event);
        }
    }

    private void invoke(Subscription s, Object event) {
        synchronized (this) {
            if (!subscriptions.contains(s)) return;
        }
        // An exception thrown by a subscriber method reaches the poster from here, a
        // RuntimeException or Error as it is and anything else wrapped, whereas AndroidEventBus
        // catches it in its event handler and only prints the stack trace.
        try {
            s.method.invoke(s.subscriber, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        }
    }
}

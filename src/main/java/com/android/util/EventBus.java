/*
 * Routes integer-keyed events to listeners held through weak references, so the bus alone does not
 * keep a listener alive. sendEvent hands a dispatch to SdkEnv.post, which calls every live
 * listener registered for the event, newest first, and prunes references whose listener is gone.
 * Register and unregister calls made while any dispatch is pending or running are queued under
 * LOCK. They are replayed when the count of such dispatches drops to zero, or by the next hasEvent
 * or sendEvent call at zero, so the listener lists do not change during a walk.
 */
package com.android.util;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class EventBus {
    public interface EventListener {
        void onReceiveEvent(int event, Object... parameters);
    }

    /**
     * Maps each event id to the references of its listeners. A listener registered for several
     * events shares one WeakReference object, taken from listeners, across these lists.
     */
    private final SparseArray<ArrayList<WeakReference<EventListener>>> eventMaps;

    /**
     * Holds one WeakReference per distinct listener. addPendingEventListeners looks here first, so
     * clearing the reference in removePendingEventListener also empties it in every event list.
     */
    private final ArrayList<WeakReference<EventListener>> listeners;
    private final Queue<Runnable> pendingActions = new LinkedList<>();
    private final Object LOCK = new Object();
    /**
     * Counts the dispatches that sendEvent has posted and that have not ended yet. While it is above
     * 0, registration changes go to pendingActions instead of touching lists that may be iterating.
     */
    private int working = 0;

    private static final EventBus DEFAULT_EVENT_BUS = new EventBus();

    public EventBus() {
        eventMaps = new SparseArray<>();
        listeners = new ArrayList<>();
    }

    public static EventBus bus() {
        return DEFAULT_EVENT_BUS;
    }

    public boolean hasEvent(int event) {
        synchronized (LOCK) {
            // Apply queued changes first, so the answer includes registrations made earlier. While
            // a dispatch runs, they stay queued until it ends.
            if (working == 0 && pendingActions.size() > 0) {
                Runnable action;
                while ((action = pendingActions.poll()) != null) {
                    action.run();
                }
            }
        }

        // Read after leaving the lock. An event counts only while its list is non-empty, and
        // unregisterPendingEventListener drops empty lists.
        ArrayList<WeakReference<EventListener>> eventListeners = eventMaps.get(event);
        return eventListeners != null && eventListeners.size() > 0;
    }

    public void sendEvent(final int event, final Object... parameters) {
        synchronized (LOCK) {
            if (working == 0 && pendingActions.size() > 0) {
                Runnable action;
                while ((action = pendingActions.poll()) != null) {
                    action.run();
                }
            }
            // Counted before posting, so registration changes made after this call returns but
            // before the dispatch runs are queued rather than applied.
            working++;
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    ArrayList<WeakReference<EventListener>> eventListeners = eventMaps.get(event);

                    if (eventListeners != null) {
                        // Walks from the end so the newest registration is called first, and
                        // removing a dead reference at i does not shift the entries still to
                        // visit.
                        for (int i = eventListeners.size() - 1; i >= 0; i--) {
                            WeakReference<EventListener> listener = eventListeners.get(i);
                            EventListener eventListener = listener.get();
                            if (eventListener != null) {
                                // Exceptions and Errors from a listener are printed and swallowed,
                                // so the remaining listeners still run and working is still
                                // decremented below; without that, queued changes would never be
                                // replayed.
                                try {
                                    eventListener.onReceiveEvent(event, parameters);
                                } catch (Exception |Error e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Reached for listeners that were collected, or whose shared
                                // reference was cleared by unregister(listener).
                                eventListeners.remove(listener);
                            }
                        }
                    }

                    // Changes queued during the dispatches are replayed when the last one ends.
                    synchronized (LOCK) {
                        working--;
                        if (working == 0 && pendingActions.size() > 0) {
                            Runnable action;
                            while ((action = pendingActions.poll()) != null) {
                                action.run();
                            }
                        }
                    }
                }
            });
        }
    }

    public void register(EventListener listener, int... events) {
        synchronized (LOCK) {
            // A null listener gives a reference whose get() is null, so the helpers return without
            // effect.
            final WeakReference<EventListener> temp = new WeakReference<>(listener);
            if (working > 0) {
                pendingActions.add(new Runnable() {
                    @Override
                    public void run() {
                        addPendingEventListeners(temp, events);
                    }
                });
            } else {
                addPendingEventListeners(temp, events);
            }
        }
    }

    private void addPendingEventListeners(WeakReference<EventListener> temp, int... events) {
        EventListener eventListener = temp.get();
        if (eventListener == null) return;
        // If several references hold this listener, the last one found is reused.
        WeakReference<EventListener> register = null;
        for (WeakReference<EventListener> listener : listeners) {
            if (listener.get() == eventListener) {
                register = listener;
            }
        }

        if (register == null) {
            listeners.add(temp);
            register = temp;
        }

        for (int event : events) {
            ArrayList<WeakReference<EventListener>> eventListeners = eventMaps.get(event);
            if (eventListeners == null) {
                eventListeners = new ArrayList<>();
                eventMaps.put(event, eventListeners);
            }
            // There is no duplicate check: registering the same listener twice for one event adds
            // the reference twice, so each dispatch calls it twice.
            eventListeners.add(register);
        }
    }

    public void unregister(EventListener listener, int... events) {
        synchronized (LOCK) {
            final WeakReference<EventListener> temp = new WeakReference<>(listener);
            if (working > 0) {
                pendingActions.add(new Runnable() {
                    @Override
                    public void run() {
                        unregisterPendingEventListener(temp, events);
                    }
                });
            } else {
                unregisterPendingEventListener(temp, events);
            }
        }
    }

    private void unregisterPendingEventListener(WeakReference<EventListener> temp, int... events) {

        EventListener eventListener = temp.get();

        if (eventListener == null) return;

        for (int event : events) {
            ArrayList<WeakReference<EventListener>> eventListeners = eventMaps.get(event);
            if (eventListeners == null) continue;
            WeakReference<EventListener> remove = null;
            for (WeakReference<EventListener> listener : eventListeners) {
                if (listener.get() == eventListener) {
                    remove = listener;
                    // Only the first matching entry per event is removed, so a listener added
                    // twice for one event needs two calls.
                    break;
                }
            }
            if (remove != null) {
                eventListeners.remove(remove);
            }
            // Empty lists are removed so that hasEvent reports false for the event.
            if (eventListeners.size() == 0) {
                eventMaps.remove(event);
            }
        }
    }

    public void unregister(EventListener listener) {
        synchronized (LOCK) {
            final WeakReference<EventListener> temp = new WeakReference<>(listener);
            if (working > 0) {
                pendingActions.add(new Runnable() {
                    @Override
                    public void run() {
                        removePendingEventListener(temp);
                    }
                });
            } else {
                removePendingEventListener(temp);
            }
        }
    }

    private void removePendingEventListener(WeakReference<EventListener> temp) {
        EventListener eventListener = temp.get();

        if (eventListener == null) return;

        for (WeakReference<EventListener> listener : listeners) {
            if (listener.get() == eventListener) {
                // Clearing the shared reference makes it read null in every event list, and the
                // next dispatch of each event removes it there. Until then hasEvent can still
                // report true for those events.
                listener.clear();
                listeners.remove(listener);
                return;
            }
        }
    }
}

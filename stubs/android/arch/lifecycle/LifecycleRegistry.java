// Stand-in for android.arch.lifecycle.LifecycleRegistry (Android Architecture Components, not served): the
// lifecycle the support library's activities and fragments drive; each observer is walked through every event
// between its state and the owner's.
package android.arch.lifecycle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LifecycleRegistry extends Lifecycle {

    private final WeakReference<LifecycleOwner> owner;
    private final Map<LifecycleObserver, State> observers = new LinkedHashMap<>();
    private State state = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner provider) {
        owner = new WeakReference<>(provider);
    }

    public void markState(State state) {
        moveTo(state);
    }

    public void handleLifecycleEvent(Event event) {
        moveTo(stateAfter(event));
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        if (!observers.containsKey(observer)) {
            observers.put(observer, state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED);
            sync();
        }
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    private void moveTo(State next) {
        if (state != next) {
            state = next;
            sync();
        }
    }

    /** Brings every observer to the current state one event at a time; events that change it again are followed. */
    private void sync() {
        LifecycleOwner source = owner.get();
        if (source == null) {
            return;
        }
        // Observers are walked in the order they were added, in both directions; the library moves
        // them down (pause, stop, destroy) newest first.
        for (LifecycleObserver observer : new ArrayList<>(observers.keySet())) {
            State current;
            while ((current = observers.get(observer)) != null && current != state) {
                if (current == State.INITIALIZED && state == State.DESTROYED) {
                    observers.put(observer, State.DESTROYED);
                    break;
                }
                Event event = current.compareTo(state) < 0 ? upFrom(current) : downFrom(current);
                observers.put(observer, stateAfter(event));
                // Only GenericLifecycleObserver instances are called here; the library also adapts
                // observers with @OnLifecycleEvent methods, which this stub moves through the
                // states without any call.
                if (observer instanceof GenericLifecycleObserver) {
                    ((GenericLifecycleObserver) observer).onStateChanged(source, event);
                }
            }
        }
    }

    private static State stateAfter(Event event) {
        switch (event) {
            case ON_CREATE:
            case ON_STOP:
                return State.CREATED;
            case ON_START:
            case ON_PAUSE:
                return State.STARTED;
            case ON_RESUME:
                return State.RESUMED;
            case ON_DESTROY:
                return State.DESTROYED;
            default:
                throw new IllegalArgumentException("Unexpected event value " + event);
        }
    }

    private static Event upFrom(State state) {
        switch (state) {
            case CREATED:
                return Event.ON_START;
            case STARTED:
                return Event.ON_RESUME;
            default:
                return Event.ON_CREATE;
        }
    }

    private static Event downFrom(State state) {
        switch (state) {
            case RESUMED:
                return Event.ON_PAUSE;
            case STARTED:
                return Event.ON_STOP;
            default:
                return Event.ON_DESTROY;
        }
    }
}

/*
 * Shares one tracked value among listeners, starting the subclass's tracking when the first
 * listener arrives and stopping it when the last one leaves. Listener changes and state updates
 * all run under one lock. A new listener gets the current state synchronously, while setState
 * records only real changes and notifies a snapshot of the listeners on the task runner's
 * executor.
 */
package app.constraints;

import android.content.Context;

import logging.WorkLogger;
import tracking.ConstraintListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class ConstraintTracker {
    private static final String TAG = WorkLogger.tag("ConstraintTracker");
    protected final Context appContext;
    private final Object lock;
    private final Set<ConstraintListener> listeners;
    Object state;
    protected final tasks.TaskRunner taskExecutor;

    ConstraintTracker(Context context, tasks.TaskRunner taskRunner) {
        this.lock = new Object();
        this.appContext = context.getApplicationContext();
        this.taskExecutor = taskRunner;
        this.listeners = new LinkedHashSet();
    }

    public void addListener(ConstraintListener listener) {
        synchronized (this.lock) {
            if (this.listeners.add(listener)) {
                // Only the first listener computes the initial state and starts tracking, so the
                // state is recomputed each time tracking restarts after being stopped.
                if (this.listeners.size() == 1) {
                    this.state = computeInitialState();
                    WorkLogger.get().debug(TAG, String.format("%s: initial state = %s", getClass().getSimpleName(), this.state));
                    startTracking();
                }
                // Runs while the lock is held, on the caller's thread; a listener added twice is
                // not notified again.
                listener.onConstraintChanged(this.state);
            }
        }
    }

    public void removeListener(ConstraintListener listener) {
        synchronized (this.lock) {
            // Tracking stops only when a listener was actually removed and none remain.
            if (this.listeners.remove(listener) && this.listeners.isEmpty()) {
                stopTracking();
            }
        }
    }

    public abstract Object computeInitialState();

    public abstract void startTracking();

    public abstract void stopTracking();

    public void setState(final Object obj) {
        synchronized (this.lock) {
            Object current = this.state;
            // A same or equal value is ignored; null to null is no change, while null to any
            // non-null value is one.
            if (current != obj && (current == null || !current.equals(obj))) {
                this.state = obj;
                // Snapshot under the lock, so listeners added or removed later do not change who
                // gets this notice.
                final List<ConstraintListener> arrayList = new ArrayList<>(this.listeners);
                this.taskExecutor.executor().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (ConstraintListener listener : arrayList) {
                            // Reads the field when the task runs, not the value passed to
                            // setState, so a later change that landed first is what listeners see.
                            listener.onConstraintChanged(ConstraintTracker.this.state);
                        }
                    }
                });
            }
        }
    }
}

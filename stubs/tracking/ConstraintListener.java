// Stand-in for WorkManager's constraint listener.
package tracking;

public interface ConstraintListener {
    void onConstraintChanged(Object newValue);
}

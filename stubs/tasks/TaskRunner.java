// Stand-in for WorkManager's task executor: the executor that runs listener updates.
package tasks;

import java.util.concurrent.Executor;

public interface TaskRunner {
    Executor executor();
}

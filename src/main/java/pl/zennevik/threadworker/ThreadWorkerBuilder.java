package pl.zennevik.threadworker;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.zennevik.interfaces.LRUManager;
import pl.zennevik.interfaces.ThreadWorker;
import pl.zennevik.interfaces.ThreadWorkerProvider;

/**
 * Implementation of first thread worker system.
 * @param <Id>
 * @param <Obj>
 * @param <Result>
 */
public class ThreadWorkerBuilder<Id, Obj, Result> implements ThreadWorker<Id, Obj> {
    //====================================================================
    // Static fields
    //====================================================================
    protected static Thread onlyThread = null;
    //====================================================================
    // Private fields
    //====================================================================
    private List<Pair> toProcess = new ArrayList<Pair>();
    /**
     * Producers append here under this list's lock. The worker moves each batch into toProcess under
     * that lock and processes it after releasing it.
     */
    private List<Pair> waitingToProcess = new ArrayList<Pair>();
    private Map<Id, Obj> processEntries = new HashMap<Id, Obj>();
    private ThreadWorkerProvider<Id, Obj, Result> ctx;
    private LRUManager<Obj, Result> lru = null;
    /**
     * A Handler created with no arguments binds to the constructing thread's Looper, so the worker
     * must be built on a Looper thread. Here it also serves as the lock that lets only one worker
     * loop run at a time.
     */
    private Handler handler = new Handler();
    private boolean isThreadRunning = false;

    //====================================================================
    // Public methods
    //====================================================================

    public ThreadWorkerBuilder(ThreadWorkerProvider<Id, Obj, Result> ctx) {
        this.ctx = ctx;
    }

    public ThreadWorkerBuilder(ThreadWorkerProvider<Id, Obj, Result> ctx, LRUManager<Obj, Result> lru) {
        this.ctx = ctx;
        this.lru = lru;
    }

    @Override
    public void addToQueue(Id id, Obj obj) {
        // When a cached result exists, it is delivered immediately on the caller's thread and
        // nothing is queued.
        if (checkLru(id, obj)) return;

        synchronized (waitingToProcess) {
            processEntries.put(id, obj);
            // Entries are added under the same lock the worker uses for draining, so a batch
            // cannot be split mid-add.
            waitingToProcess.add(new Pair(id, obj));
        }

        // A new worker starts only when none is flagged running. The worker clears the flag under
        // the queue lock once it finds the queue empty.
        if (!isThreadRunning) {
            runThread();
        }
    }

    /**
     * Add object to queue with no id to identify completed task. Only viable if
     * You save previous id and object values and if obj parameter has changed
     * this will check if still needed.
     *
     * @param obj to process
     */
    public void addToQueue(Obj obj) {
        if (checkLru(null, obj)) return;
        synchronized (waitingToProcess) {
            // The result for this entry is delivered to handleResult with a null id.
            waitingToProcess.add(new Pair(null, obj));
        }
        if (!isThreadRunning) {
            runThread();
        }
    }

    /**
     * Handle result at once if it is already in lru memory.
     *
     * @param id  id of object to handle result one
     * @param obj object to be loaded
     * @return true if result was found in lru and handled
     */
    protected boolean checkLru(Id id, Obj obj) {
        // Check if object was already processed, we do not need that
        Result res = lru == null ? null : lru.getFromMemCache(obj);
        if (res != null) {
            // Already existed
            ctx.handleResult(id, obj, res);
            return true;
        }
        return false;
    }

    //====================================================================
    // Protected methods
    //====================================================================


    /**
     * Whether object still needs processing.
     *
     * @param obj
     * @return
     */
    protected boolean isStillNeeded(Obj obj) {

        // This default keeps every object. Subclasses override it to drop work that is no longer
        // wanted.
        return true;
    }

    protected void runThread() {
        onlyThread = new Thread() {
            public void run() {

                // A second worker thread blocks here until the first one leaves its loop.
                synchronized (handler) {
                    isThreadRunning = true;
                    while (!processLoop()) ;

                }
            }

            protected boolean processLoop() {
                // The lock is held only to take the batch, so addToQueue does not wait while
                // objects are being processed.
                synchronized (waitingToProcess) {
                    if (waitingToProcess.size() == 0) {
                        // The flag is cleared under the same lock as additions, so any later add
                        // sees false and starts a new worker.
                        isThreadRunning = false;
                        return true;
                    }

                    toProcess.addAll(waitingToProcess);
                    waitingToProcess.clear();
                }

                processWaiting();

                clearProcess();

                return false;
            }

            protected void processWaiting() {
                for (final Pair pair : toProcess) {

                    // Both this class and ctx must still want the object. Skipped objects get no
                    // callback at all.
                    final Result result =
                            isStillNeeded(pair.obj) && ctx.isStillNeeded(pair.obj)
                                    ? checkLruOrProcess(pair.obj)
                                    : null;


                    // A null result, whether from skipping or from processObject, is neither
                    // cached nor delivered.
                    if (result == null)
                        continue;

                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The cache is filled on the UI thread before the handler runs, so
                            // handleResult can already read the result from lru.
                            if (lru != null)
                                lru.addToMemoryCache(pair.obj, result);

                            ctx.handleResult(pair.id, pair.obj, result);

                        }
                    });

                }
            }

            private Result checkLruOrProcess(Obj obj) {
                // An earlier identical object may already have been cached, which avoids
                // processing it again.
                Result res = lru == null ? null : lru.getFromMemCache(obj);
                if (res != null) {
                    return res;
                }

                return ctx.processObject(obj);

            }

        };
        onlyThread.start();
    }

    /**
     * This must run after every batch, or entries would be processed again on the next pass.
     */
    protected void clearProcess() {
        toProcess.clear();

    }

    private class Pair {
        Id id;
        Obj obj;

        Pair(Id id, Obj obj) {
            this.id = id;
            this.obj = obj;

        }
    }
}

/*
 * Supplies per-object processing, result handling, a still-needed check and a UI-thread runner for
 * a worker.
 */
package pl.zennevik.interfaces;

public interface ThreadWorkerProvider<Hash, Obj, Result> {

    Result processObject(Obj obj);

    void handleResult(Hash hash, Obj obj, Result result);

    boolean isStillNeeded(Obj obj);

    void runOnUiThread(Runnable runnable);


}

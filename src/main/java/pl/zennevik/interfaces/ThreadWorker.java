/*
 * Declares a worker that takes objects, each paired with a hash, into a queue.
 */
package pl.zennevik.interfaces;

public interface ThreadWorker <Hash, Obj> {
    void addToQueue(Hash hash, Obj obj);
}

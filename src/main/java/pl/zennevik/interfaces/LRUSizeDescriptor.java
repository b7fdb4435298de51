/*
 * Declares how an object's size is measured, as a long.
 */
package pl.zennevik.interfaces;

public interface LRUSizeDescriptor<OBJ> {

  long getSize(OBJ obj);
}

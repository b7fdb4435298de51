/*
 * A Comparator that can also tell whether an element is the current one.
 */
package com.qualevio.hempelcd.framework;

import java.util.Comparator;

public interface SelectedElementsComparator<T> extends Comparator<T> {
    boolean isCurrent(T t);
}

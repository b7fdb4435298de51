/*
 * Small functional helpers over Iterables that use the local Predicate and Function interfaces.
 * Each helper walks the whole source and builds a new ArrayList, HashMap or set for its result.
 */
package com.qualevio.hempelcd.helpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class FunUtils {

    public interface Predicate<T> {
        boolean apply(T e);
    }

    public interface Function<T, R> {
        R apply(T e);
    }

    public static <T> List<T> filter(Iterable<T> source, Predicate<T> fun) {
        List<T> filtered = new ArrayList<>();
        for (T e : source) {
            if (fun.apply(e)) {
                filtered.add(e);
            }
        }
        return filtered;
    }

    public static <T, R> List<R> map(Iterable<T> source, Function<T, R> fun) {
        List<R> filtered = new ArrayList<>();
        for (T e : source) {
            filtered.add(fun.apply(e));
        }
        return filtered;
    }

    /**
     * Elements whose key is null are skipped. Each group is a HashSet, so elements equal to each
     * other end up as one entry.
     */
    public static <T, R> Map<R, HashSet<T>> groupBy(Iterable<T> source, Function<T, R> fun) {
        Map<R, HashSet<T>> out = new HashMap<>();
        for (T e : source) {
            R res = fun.apply(e);
            if (res == null) {
                continue;
            }
            HashSet<T> list = out.get(res);
            if (list == null) {
                list = new HashSet<>();
                out.put(res, list);
            }
            list.add(e);
        }
        return out;
    }

    /**
     * Filters the whole collection and compares the sizes, so there is no early exit; an empty
     * collection gives true.
     */
    public static <T> boolean everyOf(Collection<T> source, Predicate<T> fun) {
        return filter(source, fun).size() == source.size();
    }

    /**
     * Walks every element even after a match; an empty collection gives false.
     */
    public static <T> boolean anyOf(Collection<T> source, Predicate<T> fun) {
        return filter(source, fun).size() > 0;
    }
}

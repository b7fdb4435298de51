/*
 * Holds a result object together with a type string that describes it; both fields are public and
 * can be changed.
 */
package com.qualevio.hempelcd.framework;

public class FragmentResult {

    public Object fragmentResult;
    public String fragmentResultType;

    public FragmentResult(Object fragmentResult, String fragmentResultType) {
        this.fragmentResult = fragmentResult;
        this.fragmentResultType = fragmentResultType;
    }
}

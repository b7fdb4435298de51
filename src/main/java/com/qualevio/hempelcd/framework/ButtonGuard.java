/*
 * Lets one action run at a time: lock() takes the guard only if it is free, and release() frees
 * it.
 */
package com.qualevio.hempelcd.framework;

public class ButtonGuard {
    private boolean isFree = true;

    public ButtonGuard() { }

    public boolean lock(){
        if(isFree){
            isFree = false;
            return true;
        }
        return false;
    }

    public void release(){
        isFree = true;
    }
}

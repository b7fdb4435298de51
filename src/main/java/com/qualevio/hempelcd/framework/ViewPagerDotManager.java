/*
 * Fills a container with one inflated dot view per page and keeps exactly one of them marked as
 * selected, remembering which dot to clear on the next selection.
 */
package com.qualevio.hempelcd.framework;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qualevio.hempelcd.R;

public class ViewPagerDotManager {

    private int size;
    private Activity ctx;
    private ViewGroup result;

    private boolean isAdded;
    private int previous;

    public ViewPagerDotManager(int size, Activity ctx, ViewGroup result) {
        this.size = size;
        this.ctx = ctx;
        this.result = result;

        // With a null container no dots are added, and selectDot later returns early.
        if(result != null) getView();

        selectDot(0);
    }

    public View getView(){
        // isAdded makes repeated calls add the dots only once.
        if(isAdded == false) {
            isAdded = true;

            for(int i = 0; i<size;i++){
                result.addView(makeDot(i));
            }
        }

        return result;
    }

    private View makeDot(int i){
        View view = ctx.getLayoutInflater().inflate(R.layout.view_pager_dot, null);
        // The dot's id is its page index.
        view.setId(i);
        return view;
    }

    public void selectDot(int i){
        if(result == null || result.getChildCount() == 0){
            return;
        } else {
            // previous starts at 0, so the first call clears dot 0 before selecting. The index i
            // must be below the child count.
            result.getChildAt(previous).setSelected(false);
            result.getChildAt(i).setSelected(true);
            previous = i;
        }
    }

}

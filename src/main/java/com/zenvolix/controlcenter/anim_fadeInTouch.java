/*
 * Touch listener that plays the click_anim animation on whichever view is pressed, reacting only
 * to the initial finger-down.
 */
package com.zenvolix.controlcenter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class anim_fadeInTouch implements View.OnTouchListener{

    Context ctx;
    Animation animFadein;
    public anim_fadeInTouch(Context c){
        ctx=c;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // The animation is loaded again on every press, so each press starts a fresh
                // instance.
                animFadein = AnimationUtils.loadAnimation(ctx,
                        R.anim.click_anim);
                v.startAnimation(animFadein);
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click and touch handling
        // still runs.
        return false;
    }
}

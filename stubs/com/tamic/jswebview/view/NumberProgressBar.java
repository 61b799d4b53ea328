/*
 * Stand-in for the com.tamic.jswebview library (a WebView JavaScript bridge): its progress bar is
 * the served com.daimajia.numberprogressbar one.
 */
package com.tamic.jswebview.view;

import android.content.Context;
import android.util.AttributeSet;

public class NumberProgressBar extends com.daimajia.numberprogressbar.NumberProgressBar {

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas that switches to
 * full screen when made, so the soft keys reach keyPressed. Nothing more of that API is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}

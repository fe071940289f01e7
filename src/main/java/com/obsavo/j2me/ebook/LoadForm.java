/*
 * Splash screen whose last line cycles through "Loading" with zero to three dots every half
 * second. show starts the timer; hide only sets a flag, and LoadTask closes the splash through the
 * midlet once at least four ticks have run. With a 100 ms delay and a 500 ms period the fourth
 * tick comes at 1.6 s, so the splash stays at least that long.
 */
package com.obsavo.j2me.ebook;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class LoadForm extends Form
{
    StringItem strLoad = null;
    private Timer timer = null;
    private int iPos = 0;
    /**
     * Number of ticks LoadTask has run.
     */
    private int iTime = 0;
    /**
     * Set by hide from the loading thread and read on the timer thread.
     */
    private boolean bStop = false;
    private MyBook midlet;

    public LoadForm(String s, MyBook mb)
    {
        super(s); // Set Title
        midlet = mb;
        StringItem strTemp = new StringItem("","CopyRight 2003\n");
        append(strTemp);
        strTemp = new StringItem("","reader@mail.example\n");
        append(strTemp);
        strLoad = new StringItem("","Loading");
        append(strLoad);
        timer = new Timer();
    }

    // Inner Class
    static class LoadTask extends TimerTask
{
    private final LoadForm form;
    LoadTask(LoadForm form)
    {
        this.form = form;
    }

    public void run()
    {
        form.iTime++;
        // Both conditions are needed: loading has finished and the minimum display time has
        // passed.
        if(form.iTime >= 4 && form.bStop)
        {
            // Cancelling stops later ticks; this run still updates the text once more.
            form.timer.cancel();
            form.midlet.hideLoading();
        }
        form.iPos++;
        if (form.iPos > 3)
            form.iPos = 0;
        switch (form.iPos)
        {
        case 0:
            form.strLoad.setText("Loading");
            break;
        case 1:
            form.strLoad.setText("Loading.");
            break;
        case 2:
            form.strLoad.setText("Loading..");
            break;
        case 3:
            form.strLoad.setText("Loading...");
            break;
        default:
        }
    }
}

    public void show()
    {
        timer.schedule(new LoadTask(this), 100,500);
    }
    public void hide()
    {
        bStop = true;
    }
}

/*
 * MIDlet that builds every screen once and switches among them with Display.setCurrent. On first
 * start it shows the splash form and runs initStore on a separate thread; when that finishes, the
 * splash is told to hide and later swaps to the reading canvas. The other methods are callbacks
 * used by the menu, the bookmark list, the bookmark form and the end-of-book alert.
 */
package com.obsavo.j2me.ebook;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * My eBook.
 */
public class MyBook extends MIDlet implements Runnable
{
    public static boolean USE_SMALL = true; // This Flag controls whether to use the small font or the default one.
    private final String strRight="EBook Reader for Nokia 6610/7210. The Content of the EBook has nothing to do with the EBook Reader";
    BookCanvas bookCanvas;
    LoadForm loadForm;
    CmdList cmdList;
    Thread loadThread;
    BookMarkList bookmarkList;
    BookMark bookmark;
    Alert eofAlert; // Last Page
    boolean bFull; // Test if support Full Canvas
    /**
     * Creates all the screens of the reader.
     */
    public MyBook()
    {
        bookCanvas = null;
        loadForm = null;
        cmdList = null;
        loadThread = null;
        bookmarkList = null;
        bookmark = null;

        // First Test the FullCanvas
        try
        {
            // bFull becomes true only if this class can be loaded.
            Class.forName("com.nokia.mid.ui.FullCanvas");
            bFull = true;
        }
        catch(Exception x)
        {
            bFull = false;
        }
        bookCanvas = new BookCanvas("book", this);
        cmdList = new CmdList(this, bookCanvas);
        loadForm = new LoadForm("Loading", this);
        bookmarkList = new BookMarkList("BookMark",List.IMPLICIT, this);
        // One bookmark form, reused for adding and renaming through setPageandMark.
        bookmark = new BookMark(0,"",this);
        eofAlert = new Alert("Message","We have reached the last page!",null,
                             AlertType.INFO);
    }

    /**
     * This method initializes the MIDlet and is called by
     * the Java Application Manager (JAM) to notify a MIDlet that it has
     * entered the Active state.
     */
    public void startApp()
    {
        Displayable current = Display.getDisplay(this).getCurrent();
        // No current screen means first start: show the splash and load in the background. On
        // resume, the screen that was showing is restored.
        if(current == null)
        {
            Display.getDisplay(this).setCurrent(loadForm);
            loadForm.show();
            loadThread = new Thread(this);
            loadThread.start();
        }
        else
        {
            Display.getDisplay(this).setCurrent(current);
        }
    }

    /**
     * This method is called by the Java Application Manager (JAM) to notify
     * a MIDlet that it has entered the Paused state.
     */
    public void pauseApp()
    {
    }

    /**
     * This method is called by the Java Application Manager (JAM) to
     * notify a MIDlet that it has entered the Destroyed state.
     *
     * @param unconditional If true, destroy the MIDlet regardless.
     *                      If false, destroying the MIDlet is only
     *                      allowed if the MIDlet chooses to cooperate.
     */
    public void destroyApp(boolean unconditional)
    {
        // Write Current Reading Page
        bookCanvas.savePage();
    }

    /**
     * Notifies the Java Application Manager (JAM) that the MIDlet has
     * entered the Destroyed state.
     */
    protected void exit()
    {
        destroyApp(true); // MIDP does not call destroyApp after notifyDestroyed
        notifyDestroyed();
    }

    public void run()
    {
        // Runs on loadThread so the splash can animate while the store is read; hide then lets
        // LoadTask switch to the canvas.
        bookCanvas.initStore();
        loadForm.hide();
    }

    public void hideLoading()
    {
        Display.getDisplay(this).setCurrent(bookCanvas);
    }

    public void showBookmarkList()
    {
        Display.getDisplay(this).setCurrent(bookmarkList);
    }

    public void showCmdList()
    {
        Display.getDisplay(this).setCurrent(cmdList);
    }

    public void hideCmdList()
    {
        Display.getDisplay(this).setCurrent(bookCanvas);
    }

    public void hideBookmarkList()
    {
        Display.getDisplay(this).setCurrent(bookCanvas);
    }

    public void showaddBookmark(int iPage, String sCurrentPage)
    {
        // The first line of the page is the default name; index 0 is ignored in ADD mode.
        bookmark.setPageandMark(iPage,sCurrentPage,BookMark.ADD,0);
        Display.getDisplay(this).setCurrent(bookmark);
    }

    public void addBookmark(int iPage, String sBookmark)
    {
        bookmarkList.addBookMark(iPage,sBookmark);
        bookmarkList.readall(); // Must be refashed or else the new bookmarkList cant be seen
        Display.getDisplay(this).setCurrent(bookmarkList);
    }

    public void gotoPage(int iPage)
    {
        bookCanvas.gotoPage(iPage);
        Display.getDisplay(this).setCurrent(bookCanvas);
    }

    public void showmodBookMark(int iPage,String sMark,int iIndex)
    {
        // MOD mode keeps the list index so Confirm can find the record to rewrite.
        bookmark.setPageandMark(iPage,sMark,BookMark.MOD,iIndex);
        Display.getDisplay(this).setCurrent(bookmark);
    }

    public void modBookMark(int iPage,String sBookMark,int iIndex)
    {
        // bookmarkList.modBookMark already rebuilds the list, so no readall is needed here.
        bookmarkList.modBookMark(iPage,sBookMark,iIndex);
        Display.getDisplay(this).setCurrent(bookmarkList);
    }

    public void showEof()
    {
        Display.getDisplay(this).setCurrent(eofAlert);
    }
}

/*
 * Draws the reading screen: a blinking clock-and-page title over an animated zigzag strip, then
 * one page of text lines taken from instreamreader. initStore must run first, on the loading
 * thread. It picks the font, sizes the line buffer, starts the half-second title timer and opens
 * the reader, and paint and the paging methods all depend on it. Keys and CmdList both turn pages
 * through showNextPage, showPrevPage, firstPage and gotoPage; each moves the reader and then
 * repaints. Bookmark and exit actions go back to the MyBook midlet.
 */
package com.obsavo.j2me.ebook;

import com.nokia.mid.ui.FullCanvas;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class BookCanvas extends FullCanvas
{
    /**
     * Buffer for one page of lines, sized to iLineperPage in initStore and refilled by the reader
     * on every paint; index 0 also supplies the default bookmark name.
     */
    private String[] strContent;
    private MyBook midlet;
    UTF8InputStream instreamreader;
    private Timer timer;
    String strTitle;
    /**
     * Flipped on each timer tick to choose between a colon and a space in the clock.
     */
    boolean bHalf;
    /**
     * Horizontal offset of the top wave, advanced one pixel per paint and wrapped at iChHeight.
     */
    int iAnimator;
    Font myFont;
    int iChHeight; // Character height
    /**
     * Text rows per page, one less than the screen holds so the title row fits.
     */
    int iLineperPage;

    /**
     * sTitle is not stored; the title starts empty and is filled in only by TitleTask once the
     * reader reports a page.
     */
    public BookCanvas(String sTitle,MyBook mb)
    {
        super();
        midlet = mb;
        strTitle = new String("");
        iAnimator = 0;
    }

    /**
     * Runs on the Timer thread, rebuilds strTitle as hours, minutes and page, and requests a
     * repaint, which also advances the wave. Example: 9:05 on page 12 gives "09:05/12", then "09
     * 05/12" on the next tick.
     */
    static class TitleTask extends TimerTask
{
    private final BookCanvas canvas;
    TitleTask(BookCanvas canvas)
    {
        this.canvas = canvas;
    }
    public void run()
    {
        Calendar myC = Calendar.getInstance();
        int iHour = myC.get(Calendar.HOUR_OF_DAY);
        int iMin = myC.get(Calendar.MINUTE);
        int iPage = canvas.instreamreader.getPageNow();
        if(iPage == -1) // No Read data
            return;
        // Alternate the separator to make the clock blink
        if(canvas.bHalf)
        {
            canvas.strTitle = new String(canvas.formatDigital(iHour,2)+":"+canvas.formatDigital(iMin,2)+"/"+String.valueOf(iPage));
            canvas.bHalf = false;
        }
        else
        {
            canvas.strTitle = new String(canvas.formatDigital(iHour,2)+" "+canvas.formatDigital(iMin,2)+"/"+String.valueOf(iPage));
            canvas.bHalf = true;
        }
        canvas.repaint();
    }
}
    /**
     * Left-pads the decimal text with zeros to DIGITAL_MAX characters; longer values are returned
     * unchanged. Example: (5,2) finds length 1, adds one zero and gives "05"; (123,2) gives "123";
     * a minus sign counts, so (-5,2) stays "-5".
     */
    private String formatDigital(int iDigital, int DIGITAL_MAX)
    {
        String strReturn = new String();
        int len =String.valueOf(iDigital).length();
        if(len < DIGITAL_MAX)
        {
            for(int i= len;i< DIGITAL_MAX;i++)
                strReturn = strReturn + "0";
        }
        return (strReturn + String.valueOf(iDigital));
    }
    protected void initStore()
    {
        timer = new Timer(); // new Timer Task;
        // The first title refresh comes after half a second, then one every half second.
        timer.schedule(new TitleTask(this), 500,500);
        if(!MyBook.USE_SMALL)
            myFont = Font.getDefaultFont();
        else
            myFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        iChHeight = myFont.getHeight(); // Number of pixels
        // Example: a 208-pixel screen with 16-pixel lines gives 13 rows; the decrement below
        // leaves 12 for text and one for the title strip.
        iLineperPage = getHeight()/iChHeight;
        iLineperPage--;
        strContent = new String[iLineperPage];
        try
        {
            // If the UTF-8 reader cannot be created, the exception is dropped and nothing is
            // loaded or repainted.
            instreamreader = new UTF8InputStream("UTF-8",this);
            instreamreader.setCanvas(this, true);
            instreamreader.readstore();
            repaint();
        }
        catch (UnsupportedEncodingException e)
        {
        }
    }

    public void showaddBookmark()
    {
        // The suggested name is a copy of the first line from the last paint.
        midlet.showaddBookmark(instreamreader.getPageNow(), new String(strContent[0]));
    }
    private void showbookmarkList()
    {
        midlet.showBookmarkList();
    }

    protected void keyPressed(int iKey)
    {
        // Any code not listed is ignored.
        switch(iKey) // Nokia key codes
        {
        case -11: // End key
            midlet.exit();
            break;
        case -1: // up
            showPrevPage();
            break;
        case -2: // down
            showNextPage();
            break;
        case -6: // left soft key
            midlet.showCmdList();
            break;
        case KEY_NUM1: // key 1
            firstPage();
            break;
        default:
            break;
        }
    }

    protected void showPrevPage()
    {
        instreamreader.prevPage();
        repaint();
    }

    protected void showNextPage()
    {
        int iReturn = instreamreader.nextPage();
        // -1 from the reader means no next page, so the end-of-book alert is shown instead of a
        // repaint.
        if(iReturn == -1)
        {
            midlet.showEof();
            return;
        }
        repaint();
    }

    protected void paint(Graphics g)
    {
        g.setColor(255, 255, 255);
        g.fillRect(0,0, this.getWidth(), this.getHeight());

        g.setColor(0, 0, 255);
        g.drawRect(0,0, this.getWidth()-1,iChHeight/2);

        //draw top wave
        int iHalf = iChHeight/2;
        // Segments are iHalf wide and alternate between y=iHalf and y=0, so one period is 2*iHalf.
        // The front wave is shifted right by iAnimator and the back wave left, so they move in
        // opposite directions.
        int iBackX = -iHalf - iAnimator;
        int iBackY = iHalf;
        int iBackEndX = iBackX + iHalf;
        int iBackEndY = 0;
        int iFrontX = -iHalf + iAnimator;
        int iFrontY = iHalf;
        int iFrontEndX = iFrontX + iHalf;
        int iFrontEndY = 0;
        // left half: wave moving right
        while(iFrontX <= this.getWidth())
        {
            // Draws only rising segments (ending at y=0) that start in the left half, three pixels
            // thick.
            if(iFrontX <= this.getWidth()/2 && iFrontEndY == 0)
            {
                g.drawLine(iFrontX, iFrontY, iFrontEndX, iFrontEndY);
                g.drawLine(iFrontX+1, iFrontY, iFrontEndX+1, iFrontEndY);
                g.drawLine(iFrontX+2, iFrontY, iFrontEndX+2, iFrontEndY);
            }
            iFrontX = iFrontEndX;
            iFrontY = iFrontEndY;
            iFrontEndX += iChHeight/2;
            if(iFrontEndY == iChHeight/2)
                iFrontEndY = 0;
            else
                iFrontEndY = iChHeight/2;
        }
        // right half: wave moving left
        while(iBackX <= this.getWidth())
        {
            // Draws only falling segments (ending at iHalf) that start in the right half.
            if(iBackX >= this.getWidth()/2 && iBackEndY != 0)
            {
                g.drawLine(iBackX, iBackY, iBackEndX, iBackEndY);
                g.drawLine(iBackX+1, iBackY, iBackEndX+1, iBackEndY);
                g.drawLine(iBackX+2, iBackY, iBackEndX+2, iBackEndY);
            }
            iBackX = iBackEndX;
            iBackY = iBackEndY;
            iBackEndX += iChHeight/2;
            if(iBackEndY == iChHeight/2)
                iBackEndY = 0;
            else
                iBackEndY = iChHeight/2;
        }
        // Example: iChHeight 16 gives offsets 0 to 15, then back to 0.
        if(++iAnimator >= iChHeight)
            iAnimator = 0;

        g.setColor(255, 255, 255);
        Font tFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(tFont);
        int iTbase =tFont.getHeight();
        int iTitlewidth = tFont.stringWidth(strTitle);
        // A white box behind the title masks the strip under the text; its width follows the small
        // title font.
        g.fillRect(getWidth()/2-iTitlewidth/2,0,iTitlewidth,iChHeight);

        g.setColor(0, 0, 0);
        g.drawString(strTitle,this.getWidth()/2,0,Graphics.HCENTER|Graphics.TOP);

        g.setFont(myFont); // set the font to myFont

        System.gc(); // try to release some memory
        g.setColor(0, 0, 0);
        // Read StringPage
        instreamreader.getCurrentPage(strContent);
        // The height left over below whole lines is shared out as extra gap between the lines;
        // integer division, so it is 0 unless that remainder is at least iLineperPage-1.
        int iSpace = (this.getHeight()%iChHeight)/(iLineperPage-1);
        for(int i=0;i<iLineperPage;i++)
        {
            // Rows start below the title font's height and step by iChHeight plus iSpace.
            g.drawString(new String(strContent[i]), 0, i*iChHeight + iTbase+iSpace*i,
                         Graphics.TOP | Graphics.LEFT);
        }
    }

    protected void firstPage()
    {
        instreamreader.firstPage();
        repaint();
    }

    public void gotoPage(int iPage)
    {
        instreamreader.gotoPage(iPage);
        repaint();
    }

    /**
     * Called from MyBook.destroyApp so the reader can store the position on shutdown.
     */
    public void savePage()
    {
        instreamreader.savePageToStore();
    }
}

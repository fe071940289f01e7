/*
 * Form for naming a bookmark at a page, used both for adding and for renaming. The midlet prepares
 * it with setPageandMark, choosing ADD or MOD, then shows it. Confirm passes the page and edited
 * name to the midlet's addBookmark or modBookMark according to iType; Back returns to the bookmark
 * list.
 */
package com.obsavo.j2me.ebook;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class BookMark
    extends Form
    implements CommandListener
{
    StringItem strPage;
    TextField strBookmark;
    Command ConfirmCommand;
    Command BackCommand;
    MyBook midlet;
    int iPage;
    /**
     * ADD or MOD; picks which midlet callback Confirm uses.
     */
    int iType;
    /**
     * List position of the bookmark being renamed; read only in MOD mode.
     */
    int iIndex;
    static public final int ADD = 0;
    static public final int MOD = 1;
    public BookMark(int iPage,String sBookmark, MyBook mb)
    {
        super(sBookmark); // Call Form
        midlet = mb;
        this.iPage = iPage; // Init Current Page number
        iType = ADD;
        // Add Form Item.
        StringItem myItem = new StringItem("","Bookmark Position:\n");
        append(myItem);
        strPage = new StringItem("",String.valueOf(iPage));
        append(strPage);
        myItem = new StringItem("","\nBookmark Name:\n");
        append(myItem);
        // The name field accepts up to 256 characters of any input.
        strBookmark = new TextField("",sBookmark,256,TextField.ANY);
        append(strBookmark);
        // Add the only two commands, Confirm and Back
        ConfirmCommand = new Command("Confirm", Command.STOP, 1);
        addCommand(ConfirmCommand);
        BackCommand = new Command("Back", Command.SCREEN, 1);
        addCommand(BackCommand);
        // Set Command Listener
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable s)
    {
        if(c == BackCommand)
            midlet.showBookmarkList();
        else if(c == ConfirmCommand)
        {
            // Any other iType value makes Confirm do nothing.
            if(iType == ADD)
                midlet.addBookmark(iPage,strBookmark.getString());
            else if(iType == MOD)
                midlet.modBookMark(iPage,strBookmark.getString(),iIndex);
        }
    }

    /**
     * Switches to ADD mode and updates the shown page, leaving the name field and iIndex
     * unchanged.
     */
    public void setPage(int iPage)
    {
        this.iPage = iPage;
        iType = ADD;
        strPage.setText(String.valueOf(iPage));
    }

    public void setPageandMark(int iPage,String sBookmark,int iType,int iIndex)
    {
        this.iIndex = iIndex;
        this.iPage = iPage;
        this.iType = iType;
        strPage.setText(String.valueOf(this.iPage));
        strBookmark.setString(sBookmark);
    }
}

/*
 * Menu of six fixed actions for the reading canvas. The order of the appended entries must match
 * the cases in commandAction. Paging entries act on the canvas and return to it; bookmark entries
 * and Exit go through the midlet, which changes screens itself.
 */
package com.obsavo.j2me.ebook;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class CmdList
    extends List
    implements CommandListener
{
    private Command BackCmd;
    private MyBook midlet;
    private BookCanvas bookCanvas;
    public CmdList(MyBook mb, BookCanvas cr)
    {
        super("Command",List.IMPLICIT);
        midlet = mb; // Set MainMIDlet
        bookCanvas = cr;
        // Append String
        append("Next Page",null);
        append("Previous Page",null);
        append("First Page",null);
        append("List Bookmark",null);
        append("Add BookMark",null);
        append("Exit",null);
        // Add back command
        BackCmd = new Command("back",Command.STOP,1);
        addCommand(BackCmd);
        // Set CommandListener
        setCommandListener(this);
    }

    public void commandAction(Command cmd,Displayable dis)
    { // Come to the main Screen
        if(cmd == BackCmd)
        {
            midlet.hideCmdList();
        } else if(cmd == List.SELECT_COMMAND)
        {
            switch(getSelectedIndex())
            {
            case 0: // Next Page our default screen
                bookCanvas.showNextPage();
                midlet.hideCmdList();
                break;
            case 1: // Previous page
                bookCanvas.showPrevPage();
                midlet.hideCmdList();
                break;
            case 2: // First Page
                bookCanvas.firstPage();
                midlet.hideCmdList();
                break;
            case 3: // List BookMarks
                // No hideCmdList here, because the midlet switches straight to the next screen.
                midlet.showBookmarkList();
                break;

            case 4: // Add BookMark
                bookCanvas.showaddBookmark();
                break;

            case 5: // Exit
                midlet.exit();
                break;

            default:
                break;
            }
        }
    }
}

/*
 * Lists the bookmarks kept in the "BookMark" record store; each record is UTF-8 text of the form
 * page-name. readall rebuilds the list from the store and fills bookTable, which maps a list index
 * to its record id. Jump, rename and delete reach the record through that map, so the list must be
 * rebuilt after every store change. The page number is parsed from the text before the first
 * hyphen, and all store and encoding errors are ignored.
 */
package com.obsavo.j2me.ebook;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class BookMarkList
    extends List
    implements CommandListener
{
    RecordStore bookmarkStore;
    Command JumpCommand;
    Command DelCommand;
    Command ModCommand;
    Command BackCommand;
    MyBook midlet;
    /**
     * Maps a list index to a record id, both as Integer; valid only for the latest readall.
     */
    Hashtable bookTable;
    Alert debug;
    public BookMarkList(String strTitle,int listType, MyBook mb)
        throws java.lang.IllegalArgumentException
    {
        super(strTitle,listType);
        midlet = mb;
        JumpCommand = new Command("Jump to", Command.SCREEN, 1);
        DelCommand = new Command("Delete BookMark", Command.SCREEN, 1);
        ModCommand = new Command("Modify BookMark", Command.SCREEN, 1);
        BackCommand = new Command("Back", Command.STOP, 1);
        addCommand(BackCommand);
        setCommandListener(this);
        // Also opens the record store that addBookMark and the other methods then use.
        readall();
    }

    public void commandAction(Command c, Displayable s)
    {
        if(c == DelCommand)
            DelCmd();
        else if(c == ModCommand)
            ModCmd();
        else if(c == BackCommand)
            Back();
        else if(c == JumpCommand)
            JumpCmd();
    }

    private void JumpCmd()
    {
        int iPage = 0; // Page Number
        String strTemp;
        // First get selected Index
        int iIndex = getSelectedIndex();
        strTemp = getString(iIndex);
        // The page is the text before the first hyphen, so a name may hold more hyphens. Example:
        // "42-Chapter 3-b" gives page 42.
        int iFind = strTemp.indexOf("-");
        // get the first part. which stands for the page number
        iPage = Integer.parseInt(strTemp.substring(0,iFind),10);
        midlet.gotoPage(iPage);
    }

    /**
     * Clears the entries and the three item commands first, so an empty store leaves only the
     * "(empty)" placeholder and Back, and no parsing command can reach it.
     */
    public void readall()
    {
        while(size() > 0)
        {
            delete(0);
        }
        removeCommand(JumpCommand);
        removeCommand(DelCommand);
        removeCommand(ModCommand);
        try
        {
                bookTable = new Hashtable(); // Create a hashtable
                // Opens the store on the first call, creating it if it does not exist.
                if(bookmarkStore == null)
                    bookmarkStore = RecordStore.openRecordStore("BookMark",true); // Open Book Mark
                RecordEnumeration re = bookmarkStore.enumerateRecords(null,null,false);
                while(re.hasNextElement())
                {
                    String strTemplist = new String();
                    int iId = re.nextRecordId();
                    byte[] bItem = bookmarkStore.getRecord(iId);
                    InputStreamReader innerRead = new InputStreamReader(new ByteArrayInputStream(bItem),
                                 "UTF-8");
                    // Record bytes are decoded in 256-character chunks that are joined.
                    char[] cList = new char[256];
                    int iNum;
                    while ((iNum = innerRead.read(cList, 0, cList.length)) != -1)
                    {
                        strTemplist = strTemplist + new String(cList, 0, iNum);
                    }
                    // The list was emptied first, so append returns indexes counting from 0; these
                    // become the bookTable keys.
                    int iNewId = append(strTemplist,null); // Add to the List
                    bookTable.put(new Integer(iNewId),new Integer(iId));
                }
                if(size() == 0)
                {
                    insert(0,"(empty)",null); // insert empty info
                } else
                {
                    addCommand(JumpCommand);
                    addCommand(DelCommand);
                    addCommand(ModCommand);
                }
        } catch(IOException ex){}
        catch(RecordStoreNotFoundException ex){}
        catch(RecordStoreException ex){}
    }

    private void ModCmd()
    {
        String strTemp;
        int iFindPos;
        int iPage;
        String strMark;
        int iIndex = getSelectedIndex();
        strTemp = getString(iIndex);
        iFindPos = strTemp.indexOf("-"); // Search -
        iPage = Integer.parseInt(strTemp.substring(0,iFindPos),10);
        // The name is everything after the first hyphen.
        strMark = strTemp.substring(iFindPos+1);// After - are the marks
        midlet.showmodBookMark(iPage,strMark,iIndex);
    }


    /**
     * Rewrites the record behind list index iIndex with the new page-name text, then rebuilds the
     * list.
     */
    public void modBookMark(int iPage,String sBookMark,int iIndex)
    {
        String strTemp = new String(String.valueOf(iPage)+"-"+sBookMark);
        Integer iListId = (Integer)bookTable.get(new Integer(iIndex));
        try
        {
            byte[] b = strTemp.getBytes("UTF-8"); // Get DataBuffer
            bookmarkStore.setRecord(iListId.intValue(),b,0,b.length); // Write Data to Database
        }
        catch(RecordStoreNotOpenException ex){}
        catch(UnsupportedEncodingException x) {}
        catch(InvalidRecordIDException e){}
        catch(RecordStoreFullException e){}
        catch(RecordStoreException exx) {}
        readall(); // update status
    }

    private void DelCmd()
    {
        int iIndex = getSelectedIndex();
        Integer iListId = (Integer)bookTable.get(new Integer(iIndex));
        try
        {
            bookmarkStore.deleteRecord(iListId.intValue());
        }
        catch(RecordStoreNotOpenException ex){}
        catch(InvalidRecordIDException x){}
        catch(RecordStoreException y){}

        readall();
    }

    private void Back()
    {
        midlet.hideBookmarkList();
    }

    /**
     * Adds a record but does not refresh the list; MyBook.addBookmark calls readall afterwards.
     */
    public void addBookMark(int iPage, String sMark)
    {
        String strTemp = new String(iPage+"-"+sMark);
        try
        {
            byte[] b = strTemp.getBytes("UTF-8"); // Get DataBuffer
            bookmarkStore.addRecord(b,0,b.length); // Write Data to Database
        }
        catch(RecordStoreNotOpenException x){}
        catch(UnsupportedEncodingException y){}
        catch(RecordStoreFullException e){}
        catch(RecordStoreException z) {}
    }
}

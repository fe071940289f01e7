/*
 * Drives the bookmark feature end to end through one emulator that all tests share: adding a
 * bookmark from a page, listing, jumping, modifying and deleting. Record stores outlive each test,
 * so a @Before step empties the list through its own Delete command and returns to page 1. Each
 * test reaches the menu with key -6 and picks entries by label. Entries show as page number,
 * hyphen, name, and the add form suggests the page's first line as the name.
 */
package com.obsavo.j2me.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BookmarkTest
{
    private static Emulator emulator;

    @BeforeClass
    public static void startReader()
    {
        emulator = Emulator.startReading();
    }

    /** Each test starts on page 1 with no bookmarks, deleting them through the list. */
    @Before
    public void deleteAllBookmarks()
    {
        // A previous test may have ended on the bookmark list, where key -6 would not open the
        // reading screen's menu that openList expects, so Back leaves it first.
        if (emulator.current() == emulator.midlet.bookmarkList)
        {
            emulator.command("Back");
        }
        openList();
        // Each Delete removes one entry, and the list shows the single "(empty)" placeholder once
        // none are left, which ends the loop.
        while (!emulator.midlet.bookmarkList.getString(0).equals("(empty)"))
        {
            emulator.command("Delete BookMark");
        }
        emulator.command("Back");
        // Key 1 jumps to page 1, so every test begins on the first page.
        emulator.key(Canvas.KEY_NUM1);
    }

    private void openList()
    {
        // Key -6 opens the command menu, and selecting "List Bookmark" must bring up the MIDlet's
        // bookmarkList.
        emulator.key(-6);
        emulator.select("List Bookmark");
        assertSame(emulator.midlet.bookmarkList, emulator.current());
    }

    /** Opens the add form on this page and returns the name it suggests. */
    private String openAddForm(int iPage)
    {
        emulator.key(Canvas.KEY_NUM1);
        // Pressing down iPage - 1 times from page 1 reaches the wanted page, e.g. iPage 4 gives
        // three presses and page 4.
        for (int i = 1; i < iPage; i++)
        {
            emulator.key(-2);
        }
        emulator.key(-6);
        emulator.select("Add BookMark");
        BookMark form = emulator.midlet.bookmark;
        assertSame(form, emulator.current());
        // The form's page field holds the page number as text, so "3" for page 3.
        assertEquals(String.valueOf(iPage), form.strPage.getText());
        return form.strBookmark.getString();
    }

    private void confirm(String strName)
    {
        emulator.onEventThread(() ->
        {
            // The name is set on the event thread, where the device runs its handlers, before
            // Confirm reads it.
            emulator.midlet.bookmark.strBookmark.setString(strName);
            return null;
        });
        emulator.command("Confirm");
        assertSame(emulator.midlet.bookmarkList, emulator.current());
    }

    @Test
    public void addStoresPageAndFirstLineAndBackGoesToTheList()
    {
        String strName = openAddForm(3);
        // The suggested name is the first line of the page being read.
        assertEquals(emulator.page()[0], strName);
        emulator.command("Confirm");
        assertSame(emulator.midlet.bookmarkList, emulator.current());
        assertEquals(Collections.singletonList("3-" + strName), emulator.entries());

        emulator.command("Back");
        // Opening the add form on page 2 and leaving with Back must store nothing, so the list
        // still holds only the page 3 entry.
        openAddForm(2);
        emulator.command("Back");
        assertSame(emulator.midlet.bookmarkList, emulator.current());
        assertEquals(Collections.singletonList("3-" + strName), emulator.entries());
    }

    @Test
    public void emptyListOffersOnlyBackAndBackReturnsToThePage()
    {
        openList();
        assertEquals(Collections.singletonList("(empty)"), emulator.entries());
        // With no bookmarks, the list offers only Back: no Jump, Modify or Delete.
        assertEquals(Collections.singletonList("Back"), emulator.commands());
        emulator.command("Back");
        assertSame(emulator.canvas(), emulator.current());
    }

    @Test
    public void jumpGoesToThePageBeforeTheFirstHyphen()
    {
        openAddForm(4);
        // The name contains hyphens, so the entry "4-Part-2-b" checks that only the text before
        // the first hyphen, 4, is taken as the page.
        confirm("Part-2-b");
        emulator.command("Back");
        // Going back to page 1 first means the jump has to move the reader to page 4.
        emulator.key(Canvas.KEY_NUM1);
        openList();
        emulator.highlight("4-Part-2-b");
        emulator.command("Jump to");
        assertSame(emulator.canvas(), emulator.current());
        assertEquals(4, emulator.pageNumber());
    }

    @Test
    public void modifyRewritesTheChosenRecord()
    {
        openAddForm(2);
        confirm("first");
        emulator.command("Back");
        openAddForm(5);
        confirm("old-name");
        emulator.highlight("5-old-name");
        emulator.command("Modify BookMark");
        assertSame(emulator.midlet.bookmark, emulator.current());
        // Modify opens the same form filled with the entry's name and page.
        assertEquals("old-name", emulator.midlet.bookmark.strBookmark.getString());
        assertEquals("5", emulator.midlet.bookmark.strPage.getText());
        confirm("new-name");
        // Only the modified entry changes, and the other keeps "2-first"; the comparison uses sets
        // because the list's order is not part of the check.
        assertEquals(new HashSet<>(Arrays.asList("2-first", "5-new-name")), new HashSet<>(emulator.entries()));
    }

    @Test
    public void deleteRemovesTheChosenRecord()
    {
        openAddForm(2);
        confirm("a");
        emulator.command("Back");
        openAddForm(3);
        confirm("b");
        emulator.highlight("2-a");
        emulator.command("Delete BookMark");
        assertEquals(Collections.singletonList("3-b"), emulator.entries());
        // With no highlight moved, Delete removes the one entry left, after which the list drops
        // back to the "(empty)" placeholder and only Back.
        emulator.command("Delete BookMark");
        assertEquals(Collections.singletonList("(empty)"), emulator.entries());
        assertEquals(Collections.singletonList("Back"), emulator.commands());
    }
}

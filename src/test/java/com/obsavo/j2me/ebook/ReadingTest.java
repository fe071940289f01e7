/*
 * Checks page layout and navigation on the reading canvas with one shared emulator, reset to page
 * 1 by key 1 before each test. Page lines and the page number are read on the event thread from
 * the canvas's stream reader. Keys -2 and -1 turn down and up, and -6 opens the command menu,
 * whose entries repeat these moves.
 */
package com.obsavo.j2me.ebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ReadingTest
{
    private static Emulator emulator;

    @BeforeClass
    public static void startReader()
    {
        emulator = Emulator.startReading();
    }

    @Before
    public void backToFirstPage()
    {
        emulator.key(Canvas.KEY_NUM1);
        // Confirms the reset really reached page 1 before the test runs.
        assertEquals(1, emulator.pageNumber());
    }

    @Test
    public void firstPageShowsTheBookWrappedToTheScreen() throws Exception
    {
        BookCanvas canvas = emulator.canvas();
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        // Paints the canvas once into an off-screen image of the canvas's size on the event
        // thread, as the device would, before the page lines are read.
        emulator.onEventThread(() ->
        {
            canvas.paint(screen.getGraphics());
            return null;
        });
        String[] page = emulator.page();
        // The page array has one slot per line the canvas fits; here that is 17.
        assertEquals(17, page.length);
        String strBook;
        try (InputStream in = getClass().getResourceAsStream("/2"))
        {
            // Line breaks are stripped from the book text, so the joined page lines must equal its
            // start exactly: wrapping only splits the text and drops nothing.
            strBook = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("[\r\n]", "");
        }
        String strShown = String.join("", page);
        assertEquals(strBook.substring(0, strShown.length()), strShown);
        for (String strLine : page)
        {
            assertFalse(strLine.isEmpty());
            // Every line must be non-empty and no wider than the canvas in the canvas's own font.
            assertTrue(strLine, canvas.myFont.stringWidth(strLine) <= canvas.getWidth());
        }
    }

    @Test
    public void downKeyAndMenuTurnThePageUntilTheLastPageAlert()
    {
        String[] first = emulator.page();
        emulator.key(-2);
        assertEquals(2, emulator.pageNumber());
        assertFalse(Arrays.equals(first, emulator.page()));
        emulator.key(-6);
        emulator.select("Next Page");
        assertEquals(3, emulator.pageNumber());
        assertSame(emulator.canvas(), emulator.current());

        // Down is pressed until the canvas stops showing, which happens when the last-page alert
        // appears.
        while (emulator.current() == emulator.canvas())
        {
            emulator.key(-2);
        }
        int iLast = emulator.pageNumber();
        assertTrue(iLast > 21);
        assertEquals("We have reached the last page!", ((Alert) emulator.current()).getString());
        // Reaching the alert does not move the page number past the last page.
        assertEquals(iLast, emulator.pageNumber());
        emulator.command("OK");
        assertSame(emulator.canvas(), emulator.current());
    }

    @Test
    public void upKeyStaysOnPageOneAndShowsPagesLeftOutOfTheCacheAsBefore()
    {
        String[] first = emulator.page();
        // Up on page 1 stays on page 1 and leaves the lines unchanged.
        emulator.key(-1);
        assertEquals(1, emulator.pageNumber());
        assertArrayEquals(first, emulator.page());

        List<String[]> pages = new ArrayList<>();
        pages.add(first);
        // Pages 2 to 23 are recorded going forward, then walked back from 22 to 1, so pages reread
        // after leaving the reader's cache must match what was first shown.
        for (int i = 2; i <= 23; i++)
        {
            emulator.key(-2);
            pages.add(emulator.page());
        }
        for (int i = 22; i >= 1; i--)
        {
            emulator.key(-1);
            assertEquals(i, emulator.pageNumber());
            assertArrayEquals("page " + i, pages.get(i - 1), emulator.page());
        }
    }

    @Test
    public void keyOneAndMenuGoToTheFirstPage()
    {
        String[] first = emulator.page();
        emulator.key(-2);
        emulator.key(-2);
        emulator.key(Canvas.KEY_NUM1);
        assertEquals(1, emulator.pageNumber());
        assertArrayEquals(first, emulator.page());
        emulator.key(-2);
        // The menu's "First Page" entry must do the same as key 1 and return to the canvas.
        emulator.key(-6);
        emulator.select("First Page");
        assertEquals(1, emulator.pageNumber());
        assertSame(emulator.canvas(), emulator.current());
    }

    @Test
    public void leftSoftKeyOpensTheMenuAndBackReturns()
    {
        emulator.key(-6);
        CmdList menu = (CmdList) emulator.current();
        assertEquals("Command", menu.getTitle());
        assertEquals(Arrays.asList("Next Page", "Previous Page", "First Page", "List Bookmark",
                                   "Add BookMark", "Exit"), emulator.entries());
        // The menu's own back command carries a lower-case label.
        emulator.command("back");
        assertSame(emulator.canvas(), emulator.current());
    }
}

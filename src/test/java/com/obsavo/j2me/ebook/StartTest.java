/*
 * Starts MyBook fresh and checks start-up: a LoadForm titled "Loading" whose third item shows
 * "Loading" with up to three dots, then the reading canvas no sooner than 1600 ms after start,
 * with a title of two digit pairs and "/1". Calling startApp again while the menu shows must keep
 * the menu.
 */
package com.obsavo.j2me.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class StartTest
{
    @Test
    public void splashGivesWayToTheFirstPageWithTheClockInTheTitle()
    {
        long lStart = System.currentTimeMillis();
        Emulator emulator = Emulator.start();
        emulator.waitFor(() -> emulator.current() != null);
        assertTrue(emulator.current() instanceof LoadForm);
        assertEquals("Loading", ((Form) emulator.current()).getTitle());
        String strDots = ((StringItem) ((Form) emulator.current()).get(2)).getText();
        assertTrue(strDots, strDots.matches("Loading\\.{0,3}"));

        emulator.waitFor(() -> emulator.current() instanceof BookCanvas);
        assertTrue(System.currentTimeMillis() - lStart >= 1600);
        // The canvas's title is filled after the canvas appears, so the test waits until it is
        // non-empty.
        emulator.waitFor(() -> !emulator.canvas().strTitle.isEmpty());
        assertTrue(emulator.canvas().strTitle, emulator.canvas().strTitle.matches("\\d\\d[: ]\\d\\d/1"));

        // Resuming shows the screen that was showing.
        emulator.key(-6);
        // startApp runs on the event thread while the menu opened by key -6 is showing.
        emulator.onEventThread(() ->
        {
            emulator.midlet.startApp();
            return null;
        });
        assertSame(emulator.midlet.cmdList, emulator.current());
    }
}

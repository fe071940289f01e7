/*
 * Checks that closing the reader saves the page it was on and that restarting MyBook in the same
 * emulator reopens there. Four down presses from page 1 reach page 5, saved by Exit from the menu;
 * two more reach page 7, saved by the End key.
 */
package com.obsavo.j2me.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    private static void turnPages(Emulator emulator, int iCount)
    {
        for (int i = 0; i < iCount; i++)
        {
            emulator.key(-2);
        }
    }

    @Test
    public void exitSavesThePageAndTheNextStartOpensThere()
    {
        Emulator first = Emulator.startReading();
        turnPages(first, 4);
        first.key(-6);
        first.select("Exit");
        // Closing is detected once MyBook is no longer the emulator's current MIDlet.
        first.waitFor(() -> MIDletBridge.getCurrentMIDlet() != first.midlet);

        Emulator second = Emulator.startReadingAgain();
        assertNotSame(first.midlet, second.midlet);
        assertEquals(5, second.pageNumber());
        turnPages(second, 2);
        second.key(-11); // End key
        second.waitFor(() -> MIDletBridge.getCurrentMIDlet() != second.midlet);

        assertEquals(7, Emulator.startReadingAgain().pageNumber());
    }
}

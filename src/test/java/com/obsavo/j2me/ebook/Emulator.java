package com.obsavo.j2me.ebook;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Starts MyBook as MicroEmulator does and hands keys and commands to its event thread. */
class Emulator
{
    final MyBook midlet;
    final Display display;

    private Emulator(boolean bAgain)
    {
        if (bAgain)
        {
            // Starts MyBook anew in the same emulator, which keeps its record stores.
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        else
        {
            Headless.main(new String[] {"--appclassloader", "system", MyBook.class.getName()});
        }
        midlet = (MyBook) MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(midlet);
    }

    /** Starts the reader and waits until the splash has given way to the reading screen. */
    static Emulator startReading()
    {
        return waitForPage(new Emulator(false));
    }

    /** Starts MyBook again after it has closed and waits for the reading screen. */
    static Emulator startReadingAgain()
    {
        return waitForPage(new Emulator(true));
    }

    private static Emulator waitForPage(Emulator emulator)
    {
        emulator.waitFor(() -> emulator.current() instanceof BookCanvas);
        return emulator;
    }

    static Emulator start()
    {
        return new Emulator(false);
    }

    Displayable current()
    {
        return display.getCurrent();
    }

    BookCanvas canvas()
    {
        return midlet.bookCanvas;
    }

    void waitFor(BooleanSupplier condition)
    {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > deadline)
            {
                throw new AssertionError("timed out; current screen: " + current());
            }
            sleep(5);
        }
    }

    /** Runs the call on the event thread, as the device runs key and command handlers. */
    <T> T onEventThread(Callable<T> call)
    {
        CompletableFuture<T> result = new CompletableFuture<>();
        display.callSerially(() ->
        {
            try
            {
                result.complete(call.call());
            }
            catch (Throwable t)
            {
                result.completeExceptionally(t);
            }
        });
        try
        {
            return result.get(10, TimeUnit.SECONDS);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    void key(int iKey)
    {
        displayAccess().keyPressed(iKey);
        settle();
    }

    /**
     * The event queue is in order: one round trip lets the queued input run, a second lets the
     * screen change that it queued take place. A MIDlet that has closed runs no more events.
     */
    private void settle()
    {
        for (int i = 0; i < 2; i++)
        {
            CompletableFuture<Object> done = new CompletableFuture<>();
            display.callSerially(() -> done.complete(null));
            waitFor(() -> done.isDone() || MIDletBridge.getCurrentMIDlet() != midlet);
        }
    }

    List<String> commands()
    {
        List<String> labels = new ArrayList<>();
        for (Object ui : commandsUI())
        {
            labels.add(((CommandUI) ui).getCommand().getLabel());
        }
        return labels;
    }

    /** Fires the current screen's command with this label, as its soft button does. */
    void command(String strLabel)
    {
        Displayable shown = current();
        for (Object ui : commandsUI())
        {
            Command cmd = ((CommandUI) ui).getCommand();
            if (cmd.getLabel().equals(strLabel))
            {
                display.callSerially(() -> displayAccess().commandAction(cmd, shown));
                settle();
                return;
            }
        }
        throw new AssertionError("no command " + strLabel + " on " + shown + ": " + commands());
    }

    /** The entries of the list that is showing. */
    List<String> entries()
    {
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.size(); i++)
        {
            entries.add(list.getString(i));
        }
        return entries;
    }

    /** Moves the list's highlight to this entry, as the arrow keys do. */
    void highlight(String strEntry)
    {
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
        onEventThread(() ->
        {
            for (int i = 0; i < list.size(); i++)
            {
                if (list.getString(i).equals(strEntry))
                {
                    list.setSelectedIndex(i, true);
                    return null;
                }
            }
            throw new AssertionError("no entry " + strEntry);
        });
    }

    /** Picks an entry of the list that is showing, as the select key does. */
    void select(String strEntry)
    {
        highlight(strEntry);
        Displayable list = current();
        display.callSerially(() -> displayAccess().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list));
        settle();
    }

    /** The lines of the page the reader holds now. */
    String[] page()
    {
        return onEventThread(() ->
        {
            String[] lines = new String[canvas().iLineperPage];
            canvas().instreamreader.getCurrentPage(lines);
            return lines;
        });
    }

    int pageNumber()
    {
        return onEventThread(() -> canvas().instreamreader.getPageNow());
    }

    private Vector commandsUI()
    {
        return displayAccess().getCurrentUI().getCommandsUI();
    }

    private static DisplayAccess displayAccess()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void sleep(long lMillis)
    {
        try
        {
            Thread.sleep(lMillis);
        }
        catch (InterruptedException e)
        {
            throw new AssertionError(e);
        }
    }
}

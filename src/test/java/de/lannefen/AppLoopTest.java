/*
 * Integration tests that run the whole program in ProgramHost and read the lines recorded by the
 * controller. Before the tests, the app jars from AppPacker are written into Apps, the plugins and
 * app list are reloaded, and the app duration is set to 1. All tests share one running program, so
 * each one undoes what it changed: it ends the pause, removes the custom app, and restores the
 * list and duration. Program state is read and changed inside ProgramHost.onLoop, which returns
 * the value of the callable.
 */
package de.lannefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standins.AppPacker;

public class AppLoopTest extends ProgramHost.WithController {

    @BeforeClass
    public static void install() throws Exception {
        ProgramHost.start();
        for (String app : AppPacker.APPS.keySet())
            Files.write(new File(ProgramHost.dir, "Apps/" + app + ".jar").toPath(), AppPacker.pack(app));
        // Reload before refresh, so that the new jars are in the list; a duration of 1 keeps each
        // turn short.
        ProgramHost.onLoop(() -> {
            main._reloadplugins();
            main._refreshapplist();
            return main._changeappduration(1);
        });
    }

    @AfterClass
    public static void uninstall() throws Exception {
        for (String app : AppPacker.APPS.keySet())
            new File(ProgramHost.dir, "Apps/" + app + ".jar").delete();
        // The jars are gone, so the reload drops them, and the duration goes back to 7.
        ProgramHost.onLoop(() -> {
            main._reloadplugins();
            main._refreshapplist();
            return main._changeappduration(7);
        });
    }

    @Test
    public void loopShowsEachInstalledAppInTurnAndKeepsTheList() throws Exception {
        assertEquals("[Counter, DotGame]", ProgramHost.onLoop(() -> main._applist.getObject().toString()));
        // Clearing before each wait keeps a line from an earlier turn from passing. A Count line
        // followed by a pixel line shows the loop moving from Counter to DotGame.
        controller.clear();
        controller.waitForLine("Count ");
        controller.clear();
        controller.waitForLine("pixel ");
        // The saved list holds one name per line, each ending with a newline.
        assertEquals("Counter\nDotGame\n", Files.readString(new File(ProgramHost.dir, "config/applist").toPath()));
    }

    @Test
    public void queuedNotificationAndCustomAppTakeTheirTurnsAndNextEndsIt() throws Exception {
        ProgramHost.post("/api/v3/customapp", "{\"ID\":3,\"text\":\"Three\",\"duration\":30}");
        ProgramHost.post("/api/v3/notify", "{\"text\":\"Queued\"}");
        // The queued notification is expected before custom app 3.
        controller.waitForLine(" Queued\n");
        controller.waitForLine(" Three\n");
        ProgramHost.basics("{\"app\":\"next\"}");
        // After next, no " Three" line may appear within 500 ms.
        controller.clear();
        Thread.sleep(500);
        assertFalse("the custom app still draws after next", controller.lines().contains(" Three\n"));
        // Removed so that custom app 3 does not take turns in later tests.
        ProgramHost.onLoop(() -> notification._customappmap.Remove(3));
    }

    @Test
    public void nextBackAndPauseGoOnFromTheChosenApp() throws Exception {
        ProgramHost.basics("{\"app\":\"pause\"}");
        // Twice, so that next from Counter gives DotGame again after a first round.
        for (int i = 0; i < 2; i++) {
            ProgramHost.basics("{\"app\":\"Counter\"}");
            ProgramHost.basics("{\"app\":\"next\"}");
            assertEquals("DotGame", ProgramHost.onLoop(() -> main._globalappname));
        }
        ProgramHost.basics("{\"app\":\"back\"}");
        assertEquals("Counter", ProgramHost.onLoop(() -> main._globalappname));
        ProgramHost.basics("{\"app\":\"Counter\"}");
        // Waits past AppDuration, so that a loop that was not paused would have moved on.
        Thread.sleep(1500);
        assertEquals("paused past AppDuration", "Counter", ProgramHost.onLoop(() -> main._globalappname));
        // Sent a second time to undo the pause from the start of the test.
        ProgramHost.basics("{\"app\":\"pause\"}");
    }

    @Test
    public void sleepDimsTheMatrixAndShowsTheSleepApp() throws Exception {
        // With these settings the test expects the sleep brightness at once.
        ProgramHost.post("/api/v3/settings", "{\"SleepMode\":true,\"SleepStart\":\"00:00\",\"SleepEnd\":\"00:00\",\"SleepApp\":\"DotGame\"}");
        controller.waitForLine("brightness 10\n");
        ProgramHost.basics("{\"app\":\"next\"}");
        controller.clear();
        ProgramHost.basics("{\"app\":\"next\"}");
        // The text up to the first pixel line must hold no Count line, so only the sleep app is
        // drawn.
        assertFalse(controller.waitForLine("pixel ").contains("Count "));
        ProgramHost.post("/api/v3/settings", "{\"SleepMode\":false}");
        controller.waitForLine("brightness 100\n");
        // The duration is set back to 1 for the tests that follow.
        ProgramHost.onLoop(() -> main._changeappduration(1));
    }

    @Test
    public void appListSavedOnItsPageReplacesTheLoopAndIsKept() throws Exception {
        try (ProgramHost.Page page = new ProgramHost.Page("/applist/ws")) {
            page.waitFor("dd-item");
            // The list arrives as a JSON string inside the event JSON, and it holds DotGame twice,
            // which must be kept.
            page.raise("list_changed", "{\"list\":\"[{\\\"id\\\":\\\"DotGame\\\"},{\\\"id\\\":\\\"Counter\\\"},{\\\"id\\\":\\\"DotGame\\\"}]\"}");
            page.raise("save_click", "{}");
            page.waitFor("/pages/myApps.html");
        }
        assertEquals("[DotGame, Counter, DotGame]", ProgramHost.onLoop(() -> main._applist.getObject().toString()));
        assertEquals("DotGame\nCounter\nDotGame\n", Files.readString(new File(ProgramHost.dir, "config/applist").toPath()));
        // Restores the list Counter, DotGame for the other tests.
        ProgramHost.onLoop(() -> {
            main._clearapplist();
            main._addtoapplist("Counter");
            main._addtoapplist("DotGame");
            return main._refreshapplist();
        });
    }

    @Test
    public void arcadeStartsTheGameAndItsButtonsReachIt() throws Exception {
        try (ProgramHost.Page arcade = new ProgramHost.Page("/arcade/ws")) {
            arcade.waitFor("DotGame");
            // Sets the select's value before its change event is raised.
            arcade.values.put("gameselect", "DotGame");
            arcade.raise("gameselect_change", "{}");
            arcade.waitFor("genHowToMessage");
            arcade.raise("start_game", "{}");
            // Blocks until the program reports a running game.
            ProgramHost.waitFor(() -> ProgramHost.onLoop(() -> functions._gameactive));
            arcade.raise("button_down", "{\"button\":\"right\"}");
            // After a right press, DotGame is expected to draw pixel 17,4 in green.
            controller.waitForLine("pixel 17,4 0,255,0");
            Thread.sleep(1500);
            assertTrue("the game is still shown after AppDuration", ProgramHost.onLoop(() -> functions._gameactive));
            controller.clear();
        }
        // After the arcade page closes, the loop goes on and Counter is drawn again.
        controller.waitForLine("Count ");
    }
}

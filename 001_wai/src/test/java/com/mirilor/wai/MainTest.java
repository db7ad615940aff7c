/*
 * Runs version 1.1 of the plug-in through ConsoleRun, which feeds each test's lines to a new
 * console server in its own temporary folder and returns everything it printed. A "join" line adds
 * a player, "NAME /label args" runs a command as that player, and a Runnable among the lines edits
 * a file when the server reaches it. Two run calls in one test share the folder, which imitates a
 * restart.
 */
package com.mirilor.wai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

import stubs.ConsoleRun;

/**
 * Each test starts WAI in the console server, as the README does, and reads what it prints and writes.
 */
public class MainTest
{
    /**
     * Bob is an op with no nodes at -3.7, 64, 5.9, yaw 90.5, pitch -10.2. The expected text floors
     * x and z (-3.7 to -4, 5.9 to 5) and cuts the angles toward zero (-10.2 to -10).
     */
    private static final String BOB = "join Bob -3.7 64 5.9 90.5 -10.2 op";
    /**
     * Amy is not an op, and tests append nodes to this line to grant them.
     */
    private static final String AMY = "join Amy 1 2 3 4 5";
    private static final String REFUSED = "Sorry, you are not permitted to do this!";

    @Rule
    public ConsoleRun server = new ConsoleRun();

    @Test
    public void enableWritesFilesAndHiddenNamesOutliveARestart() throws Exception
    {
        // On an empty folder the run writes config.yml, builds locator.yml and saves Bob's hiding
        // of himself as the single line "Bob".
        String first = server.run(BOB, "Bob /tl");
        assertTrue(server.read("config.yml").contains("LocatorFailed: That player's location is hidden!"));
        assertTrue(first.contains("[log] [WAI] Locator File Built!"));
        assertTrue(first.contains("[log] [WAI] Disabled."));
        assertEquals("Bob\n", server.read("locator.yml"));

        // locator.yml already exists, so nothing is rebuilt, and the list read back from the file
        // still holds Bob.
        String second = server.run(BOB, "Bob /tl list");
        assertFalse(second.contains("Locator File Built!"));
        assertTrue(second.contains("[Bob] Players with toggled locations: [Bob]"));
    }

    @Test
    public void consoleIsRefused() throws Exception
    {
        assertTrue(server.run("/locate").contains("[console] You can not use WAI 1.1 commands from the console!"));
    }

    @Test
    public void waiShowsHelpToOpsOnly() throws Exception
    {
        String out = server.run(BOB, AMY + " wai.locate", "Bob /wai", "Amy /wai");
        assertTrue(out.contains("[Bob] ==[WAI 1.1]==\n[Bob] Available Commands\n"));
        assertTrue(out.contains("[Bob] /tl clear - Clears players with toggled location"));
        assertTrue(out.contains("[Amy] " + REFUSED));
    }

    @Test
    public void reloadReadsTheEditedConfig() throws Exception
    {
        // The edit comes after enable has written config.yml, so the first /locate still shows the
        // location. Only reload drops it, and the reload notice goes both to the log and to Bob.
        String out = server.run(BOB, server.editConfig("ShowXYZ: true", "ShowXYZ: false"), "Bob /locate", "Bob /wai reload", "Bob /locate");
        assertTrue(out.contains("[Bob] Your location is -4, 64, 5\n[Bob] Your pitch is -10\n[Bob] Your yaw is 90\n"
            + "[log] [WAI 1.1] Configuration Reloaded.\n[Bob] [WAI 1.1] Configuration Reloaded.\n[Bob] Your pitch is -10\n"));
    }

    @Test
    public void rebuildWritesTheLoadedConfigAgain() throws Exception
    {
        // Rebuild writes out the configuration as loaded after the edit, so ShowXYZ stays false
        // both in the file and in the next /locate.
        String out = server.run(BOB, server.editConfig("ShowXYZ: true", "ShowXYZ: false"), "Bob /wai reload", "Bob /wai rebuild", "Bob /locate");
        assertTrue(out.contains("[log] [WAI 1.1] Configuration Rebuilding...\n"));
        assertTrue(out.contains("[Bob] [WAI 1.1] Configuration Rebuilt.\n[Bob] Your pitch is"));
        assertTrue(server.read("config.yml").contains("ShowXYZ: false"));
    }

    @Test
    public void locateShowsTheSendersPosition() throws Exception
    {
        String out = server.run(BOB, "Bob /locate", "Bob /locate Bob");
        assertTrue(out.contains("[Bob] Your location is -4, 64, 5\n[Bob] Your pitch is -10\n[Bob] Your yaw is 90\n"));
        assertTrue(out.contains("[Bob] Bob's location is -4, 64, 5\n[Bob] Bob's pitch is -10\n[Bob] Bob's yaw is 90\n"));
    }

    @Test
    public void locateNeedsANodeOrAnOpWithAllowOpAll() throws Exception
    {
        // Only AllowOpAll is set here, and the other keys fall back to the bundled config.yml.
        server.write("config.yml", "AllowOpAll: false\n");
        // Op Bob is refused both for himself and for Cid, and Amy has no node. Cid's
        // wai.locate.self lets him see only his own position.
        String out = server.run(BOB, AMY, "join Cid 0 0 0 0 0 wai.locate.self", "Bob /locate", "Amy /locate", "Cid /locate", "Bob /locate Cid");
        assertTrue(out.contains("[Bob] " + REFUSED + "\n[Amy] " + REFUSED + "\n[Cid] Your location is 0, 0, 0\n[Cid] Your pitch is 0\n"));
        assertTrue(out.contains("[Bob] " + REFUSED + "\n[log] [WAI] Disabled."));
    }

    @Test
    public void locateShowsAnotherPlayerOrSaysNotFound() throws Exception
    {
        // The lowercase "amy" still finds Amy because lookup ignores case. Cid needs wai.locate to
        // see another player.
        String out = server.run(BOB, AMY, "join Cid 0 0 0 0 0 wai.locate", "Bob /locate amy", "Bob /locate Zed", "Amy /locate Bob", "Cid /locate Amy");
        assertTrue(out.contains("[Bob] Amy's location is 1, 2, 3\n[Bob] Amy's pitch is 5\n[Bob] Amy's yaw is 4\n"));
        assertTrue(out.contains("[Bob] Specified player Zed was not found!"));
        assertTrue(out.contains("[Amy] " + REFUSED + "\n[Cid] Amy's location is 1, 2, 3\n"));
    }

    @Test
    public void hiddenPlayerIsLocatedOnlyWithBypass() throws Exception
    {
        // The bypass node lets Cid see Amy while she is hidden, whereas op Bob gets the hidden
        // message. /ToggleLocator acts like /tl and makes her visible again.
        String out = server.run(BOB, AMY, "join Cid 0 0 0 0 0 wai.locate.bypass", "Bob /tl Amy", "Bob /locate Amy", "Cid /locate Amy",
            "Bob /ToggleLocator Amy", "Bob /locate Amy");
        assertTrue(out.contains("[Bob] Amy has been hidden!\n[Bob] That player's location is hidden!\n[Cid] Amy's location is 1, 2, 3\n"));
        assertTrue(out.contains("[Bob] Amy is now visible!\n[Bob] Amy's location is 1, 2, 3\n"));
    }

    @Test
    public void toggleLocatorHidesAndShowsTheSender() throws Exception
    {
        // wai.locate.toggle.self lets Amy toggle herself, but Cid's wai.locate.toggle.others alone
        // is refused both with and without a name.
        String out = server.run(AMY + " wai.locate.toggle.self", "join Cid 0 0 0 0 0 wai.locate.toggle.others", "Amy /ToggleLocator",
            "Amy /tl", "Cid /tl", "Cid /tl Amy");
        assertTrue(out.contains("[Amy] You have been hidden!\n[Amy] You are now visible again!\n[Cid] " + REFUSED + "\n[Cid] " + REFUSED + "\n"));
    }

    @Test
    public void listAndClearTheHiddenNames() throws Exception
    {
        // The list keeps the order in which names were hidden. Amy may list but not clear, a
        // second clear on the emptied list says it is empty, and locator.yml ends empty.
        String out = server.run(BOB, AMY + " wai.toggle.list", "Bob /tl list", "Bob /tl", "Bob /tl Amy", "Amy /tl list", "Amy /tl clear",
            "Bob /tl clear", "Bob /tl clear");
        assertTrue(out.contains("[Bob] There are no players in this list!\n[Bob] You have been hidden!\n"));
        assertTrue(out.contains("[Amy] Players with toggled locations: [Bob, Amy]\n[Amy] " + REFUSED + "\n"));
        assertTrue(out.contains("[Bob] Location Toggles cleared!\n[Bob] There are no players in this list!\n"));
        assertEquals("", server.read("locator.yml"));
    }
}

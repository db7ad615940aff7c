/*
 * Runs version 1.0 of the plug-in through ConsoleRun, a new console server in its own temporary
 * folder per test, and checks what it printed and the files left in plugins/WAI. The expectations
 * here include plain enable and disable log lines, error 141 when every show flag is off, and two
 * nodes being needed for locating or toggling oneself.
 */
package com.mirilor.wai;

import static org.junit.Assert.assertEquals;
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
     * Bob is an op without nodes. His -3.7, 64, 5.9 is expected as -4, 64, 5, and yaw 90.5 and
     * pitch -10.2 as 90 and -10.
     */
    private static final String BOB = "join Bob -3.7 64 5.9 90.5 -10.2 op";
    private static final String AMY = "join Amy 1 2 3 4 5";
    private static final String REFUSED = "Sorry, you are not permitted to do this!";

    @Rule
    public ConsoleRun server = new ConsoleRun();

    @Test
    public void enableWritesTheConfigAndDisableLogs() throws Exception
    {
        String out = server.run();
        assertTrue(server.read("config.yml").contains("LocatorFailed: That player's location is hidden!"));
        // The whole output is these two log lines, so an empty run prints nothing else.
        assertEquals("[log] WAI 1.0 has been enabled.\n[log] WAI 1.0 has been disabled.\n", out);
    }

    @Test
    public void consoleIsRefused() throws Exception
    {
        assertTrue(server.run("/wai").contains("[console] You can not use WAI 1.0 commands from the console!"));
    }

    @Test
    public void waiShowsHelpToOpsOnly() throws Exception
    {
        String out = server.run(BOB, AMY + " wai.locate", "Bob /wai", "Amy /wai");
        assertTrue(out.contains("[Bob] ==[WAI 1.0]==\n[Bob] Available Commands\n[Bob] /wai rebuild - Rebuild the Config File\n"
            + "[Bob] /wai reload - Reload the Config File\n[Amy] " + REFUSED + "\n"));
    }

    @Test
    public void reloadReadsTheEditedConfig() throws Exception
    {
        // The reload notice is only logged here, not sent to Bob, and after it the location line
        // is gone.
        String out = server.run(BOB, server.editConfig("ShowXYZ: true", "ShowXYZ: false"), "Bob /locate", "Bob /wai reload", "Bob /locate");
        assertTrue(out.contains("[Bob] Your location is -4, 64, 5\n[Bob] Your pitch is -10\n[Bob] Your yaw is 90\n"
            + "[log] [WAI 1.0] Configuration Reloaded.\n[Bob] Your pitch is -10\n"));
    }

    @Test
    public void rebuildWritesAMissingConfigAndKeepsAnEditedOne() throws Exception
    {
        // The cast makes the lambda a Runnable, which is the type ConsoleRun.run looks for. The
        // first rebuild recreates the deleted file, and the second leaves the edited one in place.
        String out = server.run(BOB, (Runnable) () -> server.file("config.yml").delete(), "Bob /wai rebuild",
            server.editConfig("ShowYaw: true", "ShowYaw: false"), "Bob /wai rebuild", "Bob /locate");
        // Only the disable log follows the pitch line, with no yaw line, so the edited ShowYaw:
        // false is in force after the second rebuild.
        assertTrue(out.contains("[log] [WAI 1.0] Configuration Rebuilt.\n[log] [WAI 1.0] Configuration Rebuilt.\n"
            + "[Bob] Your location is -4, 64, 5\n[Bob] Your pitch is -10\n[log]"));
        assertTrue(server.read("config.yml").contains("LocatorFailed: That player's location is hidden!"));
    }

    @Test
    public void locateShowsTheSendersPosition() throws Exception
    {
        String out = server.run(BOB, "Bob /locate", "Bob /locate Bob");
        assertTrue(out.contains("[Bob] Your location is -4, 64, 5\n[Bob] Your pitch is -10\n[Bob] Your yaw is 90\n"));
        assertTrue(out.contains("[Bob] Bob's location is -4, 64, 5\n[Bob] Bob's pitch is -10\n[Bob] Bob's yaw is 90\n"));
    }

    @Test
    public void locateSaysError141WhenEveryFlagIsFalse() throws Exception
    {
        // All six show flags are off, both for the sender and for a target.
        server.write("config.yml", "ShowXYZ: false\nShowPitch: false\nShowYaw: false\n"
            + "ShowTargetXYZ: false\nShowTargetPitch: false\nShowTargetYaw: false\n");
        String out = server.run(BOB, "Bob /locate", "Bob /locate Bob");
        String error = "[Bob] An error occured. Please contact an administrator. [WAI] Error: 141\n";
        // /locate and /locate Bob each give the error once, and nothing follows them before the
        // disable log.
        assertTrue(out.contains(error + error + "[log]"));
    }

    @Test
    public void locateNeedsBothNodesOrAnOpWithAllowOpAll() throws Exception
    {
        server.write("config.yml", "AllowOpAll: false\n");
        // Amy has only wai.locate.self and is refused even for herself. Cid holds both nodes and
        // sees himself, while op Bob is refused.
        String out = server.run(BOB, AMY + " wai.locate.self", "join Cid 0 0 0 0 0 wai.locate wai.locate.self", "Bob /locate", "Amy /locate",
            "Cid /locate", "Bob /locate Cid", "Amy /locate Cid");
        assertTrue(out.contains("[Bob] " + REFUSED + "\n[Amy] " + REFUSED + "\n[Cid] Your location is 0, 0, 0\n[Cid] Your pitch is 0\n"));
        // Locating Cid is refused to Bob, an op without wai.locate now that AllowOpAll is off, and
        // to Amy, who lacks wai.locate.
        assertTrue(out.contains("[Bob] " + REFUSED + "\n[Amy] " + REFUSED + "\n[log]"));
    }

    @Test
    public void locateShowsAnotherPlayerOrSaysNotFound() throws Exception
    {
        String out = server.run(BOB, AMY, "Bob /locate amy", "Bob /locate Zed");
        assertTrue(out.contains("[Bob] Amy's location is 1, 2, 3\n[Bob] Amy's pitch is 5\n[Bob] Amy's yaw is 4\n"));
        assertTrue(out.contains("[Bob] Specified player Zed was not found!"));
    }

    @Test
    public void hiddenPlayerIsLocatedOnlyWithBypass() throws Exception
    {
        // Amy hides Cid using wai.locate.toggle and wai.locate.toggle.others. Cid's bypass lets
        // him locate himself while hidden, but op Bob only gets the hidden message.
        String out = server.run(BOB, AMY + " wai.locate.toggle wai.locate.toggle.others", "join Cid 0 0 0 0 0 wai.locate wai.locate.bypass",
            "Amy /ToggleLocator Cid", "Bob /locate Cid", "Cid /locate Cid", "Amy /ToggleLocator Cid", "Bob /locate Cid");
        assertTrue(out.contains("[Bob] That player's location is hidden!\n[Cid] Cid's location is 0, 0, 0\n"));
        assertTrue(out.contains("[Bob] Cid's location is 0, 0, 0\n"));
    }

    @Test
    public void toggleLocatorNeedsBothNodesEvenForOps() throws Exception
    {
        // Amy holds wai.locate.toggle and its self node, so she can hide herself. Op Bob, who has
        // neither, is refused, and Amy is refused for Bob because she lacks the others node.
        String out = server.run(BOB, AMY + " wai.locate.toggle wai.locate.toggle.self", "Amy /ToggleLocator", "Bob /locate Amy",
            "Amy /ToggleLocator", "Bob /locate Amy", "Bob /ToggleLocator", "Amy /ToggleLocator Bob");
        assertTrue(out.contains("[Bob] That player's location is hidden!\n[Bob] Amy's location is 1, 2, 3\n"));
        assertTrue(out.contains("[Bob] " + REFUSED + "\n[Amy] " + REFUSED + "\n"));
    }
}

/*
 * Tests the tracker that reacts to a player leaving a Verity. Each test makes a fresh world, sets
 * the player's VerityKarma and summons a Verity at the spawn block centre, then moves the player
 * with tp and advances time with tick. Staying far away for 6000 ticks, five minutes at 20 ticks a
 * second, plays a curse sound at the Verity and costs one karma. Coming back near makes her
 * teleport and speak a line chosen by karma.
 */
package eldalia.verity.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import net.minecraft.server.level.ServerPlayer;

import eldalia.verity.Host;

class VerityAbandonmentTrackerTest {
    /**
     * The sound line the host prints, placed at the Verity's position.
     */
    private static final String CURSE = "[sound] minecraft:entity.elder_guardian.curse at 0.5 -60.0 0.5";

    private static ServerPlayer playerWithKarma(int karma) throws Exception {
        ServerPlayer player = Host.freshWorld();
        player.getPersistentData().putInt("VerityKarma", karma);
        Host.run("summon verity:verity 0.5 -60 0.5");
        return player;
    }

    private static int karma(ServerPlayer player) {
        return player.getPersistentData().getInt("VerityKarma");
    }

    @Test
    void fiveMinutesAwayCostsKarmaAndTheCountStartsAgainOnReturn() throws Exception {
        ServerPlayer player = playerWithKarma(0);
        // At 30 blocks away nothing happens through tick 5999; tick 6000 brings the curse, and
        // karma 0 becomes -1.
        assertFalse(Host.run("tp 30.5 -60 0.5", "tick 5999").contains(CURSE));
        assertTrue(Host.run("tick 1").contains(CURSE));
        assertEquals(-1, karma(player));

        // Returning to 5.5 blocks away triggers the teleport sound and a line naming the five
        // minutes.
        String back = Host.run("tp 6 -60 0.5", "tick 20");
        assertTrue(back.contains("[sound] minecraft:entity.enderman.teleport"), back);
        assertTrue(back.contains("For 5 minutes I sat here in the dark."), back);

        // The absence count restarts after the return, so a second full 6000 ticks is needed for
        // the next curse.
        assertFalse(Host.run("tp 30.5 -60 0.5", "tick 5999").contains(CURSE));
        assertTrue(Host.run("tick 1").contains(CURSE));
        assertEquals(-2, karma(player));
    }

    @Test
    void aDemonBesideThePlayerIsNotTakenForVerity() throws Exception {
        ServerPlayer player = playerWithKarma(0);
        // A demon two blocks from the player does not count as a Verity nearby, so the absence
        // still costs karma.
        Host.run("summon verity:verity_demon 32.5 -60 0.5");
        assertTrue(Host.run("tp 30.5 -60 0.5", "tick 6000").contains(CURSE));
        assertEquals(-1, karma(player));
    }

    /**
     * Each row gives karma before the absence, karma after the curse, and the chat line on return.
     * The line follows the karma after the curse: 10 gives the first line, 0 the second, and -1 or
     * below the third. -100 stays -100, so karma does not drop below it.
     */
    @ParameterizedTest
    @CsvSource({
            "11, 10, '§e<Verity> §f...Where have you been?! You left me alone for 5 whole minutes!'",
            "1, 0, '§6<Verity> §fWhere were you...?'",
            "0, -1, '§4<Verity> §c...You left me. Again.'",
            "-100, -100, '§4<Verity> §c...You left me. Again.'"})
    void theReturnLineFollowsKarma(int before, int after, String line) throws Exception {
        ServerPlayer player = playerWithKarma(before);
        Host.run("tp 30.5 -60 0.5", "tick 6000");
        assertEquals(after, karma(player));
        // This tp puts the player exactly 8 blocks from the Verity, and that already counts as a
        // return.
        assertTrue(Host.run("tp 0.5 -60 8", "tick 20").contains("[chat] " + line));
    }

    @Test
    void betweenEightAndTwentyFourBlocksNothingHappens() throws Exception {
        ServerPlayer player = playerWithKarma(5);
        // At 20 blocks, even 12000 ticks away followed by a return to 4 blocks plays no sound and
        // leaves karma at 5.
        String out = Host.run("tp 20.5 -60 0.5", "tick 12000", "tp 0.5 -60 4", "tick 20");
        assertFalse(out.contains("[sound]"), out);
        assertEquals(5, karma(player));
    }
}

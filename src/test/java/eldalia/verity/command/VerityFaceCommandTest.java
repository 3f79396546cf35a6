/*
 * Checks the verityface command on a fresh flat world for each test: which Verity it changes, its
 * failure messages, its permission level and its suggestions. faces reads each Verity entity's
 * variant straight from the level, so the assertions see entity state rather than chat output.
 */
package eldalia.verity.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.main.Main;

import eldalia.verity.Host;
import eldalia.verity.entity.verity.VerityEntity;

class VerityFaceCommandTest {
    @BeforeEach
    void world() throws Exception {
        Host.freshWorld();
    }

    /**
     * Returns variants in the level's entity iteration order; the expected lists assume summon
     * order.
     */
    private static List<String> faces() {
        List<String> faces = new ArrayList<>();
        Main.level.getAllEntities().forEach(e -> {
            if (e instanceof VerityEntity v) faces.add(v.getVariant());
        });
        return faces;
    }

    @Test
    void theNearestVerityTakesTheFace() throws Exception {
        // The player is near the origin, so the Verity at x 5 is nearer than the one at x 20 and
        // is the only one set to happy; the other keeps the neutral default.
        String out = Host.run("summon verity:verity 20 -60 0", "summon verity:verity 5 -60 0", "/verityface happy");
        assertTrue(out.contains("[chat] Verity's face set to happy."), out);
        assertEquals(List.of("neutral", "happy"), faces());
    }

    @Test
    void anUnknownFaceFailsAndChangesNothing() throws Exception {
        String out = Host.run("summon verity:verity 5 -60 0", "/verityface grumpy");
        // The failure message lists faces in this fixed order, while the suggestions below come
        // sorted alphabetically.
        assertTrue(out.contains("[failure] Unknown face 'grumpy'. Faces: neutral, happy, sad, angry"), out);
        assertEquals(List.of("neutral"), faces());
    }

    @Test
    void withoutAVerityInTheDimension() throws Exception {
        assertTrue(Host.run("/verityface sad").contains("[failure] No Verity in this dimension."));
    }

    @Test
    void needsOpLevelTwo() throws Exception {
        Host.run("summon verity:verity 5 -60 0");
        // At level 1, the command's requirement hides it from the source, so Brigadier fails with
        // a syntax exception; at level 2, execute returns 1, the command's result.
        assertThrows(CommandSyntaxException.class,
                () -> Main.commands.execute("verityface sad", Main.player.createCommandSourceStack().withPermission(1)));
        assertEquals(List.of("neutral"), faces());
        assertEquals(1, Main.commands.execute("verityface sad", Main.player.createCommandSourceStack().withPermission(2)));
    }

    @Test
    void suggestsExactlyTheValidFaces() throws Exception {
        assertTrue(Host.run("tab /verityface ").contains("[suggestions] angry, happy, neutral, sad"));
        // The trailing newline checks that s narrows the list to sad alone.
        assertTrue(Host.run("tab /verityface s").contains("[suggestions] sad\n"));
    }
}

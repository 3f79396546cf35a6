/*
 * Once a second per server player, finds the nearest companion-like entity within 96 blocks and
 * tracks time spent more than 24 blocks from it in two static maps keyed by that entity's UUID, so
 * players near the same entity share its entries. Each full 6000 ticks away lowers karma by 1,
 * marks the entity abandoned and plays a sound at it. Returning within 8 blocks after that sends a
 * karma-dependent chat line and resets both entries. Distances between 8 and 24 blocks leave the
 * counters unchanged.
 */
package eldalia.verity.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import eldalia.verity.entity.demon.VerityDemonEntity;

@Mod.EventBusSubscriber(modid = "verity")
public class VerityAbandonmentTracker {

    private static final Map<UUID, Integer> ALONE_TICKS = new HashMap<>();
    private static final Map<UUID, Boolean> WAS_ABANDONED = new HashMap<>();

    private static final double ABANDON_DISTANCE = 24.0D;
    private static final double RETURN_DISTANCE = 8.0D;
    private static final int FIVE_MINUTES_TICKS = 6000;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // This runs only in the END phase and only on the server, so each player is processed once
        // per tick.
        if (event.phase != TickEvent.Phase.END || event.player.level().isClientSide) return;

        ServerPlayer player = (ServerPlayer) event.player;
        // Work runs every 20th tick. Each pass adds 20 to the counter, so it still counts game
        // ticks.
        if (player.tickCount % 20 != 0) return;

        ServerLevel level = (ServerLevel) player.level();
        Entity nearestVerity = findNearestVerity(level, player);

        if (nearestVerity == null) return;

        UUID verityId = nearestVerity.getUUID();
        double distance = player.distanceTo(nearestVerity);

        // --- Player abandons Verity ---
        if (distance > ABANDON_DISTANCE) {
            int currentTicks = ALONE_TICKS.getOrDefault(verityId, 0) + 20;
            ALONE_TICKS.put(verityId, currentTicks);

            // The counter moves in steps of 20 and 6000 is a multiple of 20, so the modulo hits
            // exactly at 6000, 12000 and so on, repeating the penalty every five minutes away.
            if (currentTicks >= FIVE_MINUTES_TICKS && currentTicks % FIVE_MINUTES_TICKS == 0) {
                lowerKarma(player, 1);
                WAS_ABANDONED.put(verityId, true);
                triggerAbandonmentSound(level, nearestVerity);
            }
        }

        // --- Player returns to Verity ---
        else if (distance <= RETURN_DISTANCE) {
            if (WAS_ABANDONED.getOrDefault(verityId, false)) {
                int totalTicks = ALONE_TICKS.getOrDefault(verityId, 0);
                // 1200 ticks make one minute, so 7200 ticks gives 6. The result is clamped to at
                // least 1.
                int minutesAlone = Math.max(1, totalTicks / 1200);

                triggerReturnDialogue(player, nearestVerity, minutesAlone);

                // Reset
                ALONE_TICKS.put(verityId, 0);
                WAS_ABANDONED.put(verityId, false);
            } else {
                // Returning before abandonment was ever flagged simply restarts the count.
                ALONE_TICKS.put(verityId, 0);
            }
        }
    }

    // Finds the closest entity within 96 blocks whose class name mentions "sphere" or "verity",
    // leaving out the demon
    private static Entity findNearestVerity(ServerLevel level, ServerPlayer player) {
        // The box reaches 96 blocks past the player's box in every direction, and all candidates
        // inside it are compared by straight-line distance.
        AABB searchBox = player.getBoundingBox().inflate(96.0D);
        List<Entity> nearbyEntities = level.getEntitiesOfClass(
            Entity.class,
            searchBox,
            e -> {
                // Matching is done on the lower-cased simple class name. The demon is excluded
                // explicitly because its class name also contains "verity".
                String name = e.getClass().getSimpleName().toLowerCase();
                return (name.contains("sphere") || name.contains("verity")) && !(e instanceof VerityDemonEntity);
            }
        );

        Entity nearest = null;
        double minDistance = Double.MAX_VALUE;
        for (Entity e : nearbyEntities) {
            double dist = player.distanceTo(e);
            if (dist < minDistance) {
                minDistance = dist;
                nearest = e;
            }
        }
        return nearest;
    }

    private static void lowerKarma(ServerPlayer player, int amount) {
        CompoundTag tag = player.getPersistentData();
        // getInt yields 0 for an absent key, so karma starts at 0. The next line floors it at
        // −100.
        int currentKarma = tag.getInt("VerityKarma");
        int newKarma = Math.max(-100, currentKarma - amount);
        tag.putInt("VerityKarma", newKarma);
    }

    private static int getKarma(ServerPlayer player) {
        return player.getPersistentData().getInt("VerityKarma");
    }

    private static void triggerAbandonmentSound(ServerLevel level, Entity verity) {
        level.playSound(null, verity.getX(), verity.getY(), verity.getZ(),
            SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.NEUTRAL, 0.4F, 0.5F);
    }

    private static void triggerReturnDialogue(ServerPlayer player, Entity verity, int minutesAlone) {
        int karma = getKarma(player);
        ServerLevel level = (ServerLevel) verity.level();

        level.playSound(null, verity.getX(), verity.getY(), verity.getZ(),
            SoundEvents.ENDERMAN_TELEPORT, SoundSource.NEUTRAL, 0.8F, 0.7F);

        String speech;
        // Karma of 10 or more, 0 to 9, and negative values each select a different line; only the
        // first and last mention the minutes.
        if (karma >= 10) {
            speech = "§e<Verity> §f...Where have you been?! You left me alone for "
                + minutesAlone + " whole minutes! I thought you abandoned me!";
        } else if (karma >= 0) {
            speech = "§6<Verity> §fWhere were you...? You walked away and didn't come back. "
                + "I was counting the seconds... please don't leave me alone like that.";
        } else {
            speech = "§4<Verity> §c...You left me. Again. "
                + "For " + minutesAlone + " minutes I sat here in the dark. "
                + "Don't ever turn your back on me again.";
        }

        player.sendSystemMessage(Component.literal(speech));
    }
}

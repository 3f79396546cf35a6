/*
 * Registers an op-level-2 command that takes one word, checks it against
 * VerityEntity.VALID_VARIANTS, then finds the closest VerityEntity in the caller's level and
 * applies that face to it. Tab suggestions and the error message both read the same VALID_VARIANTS
 * collection, so they list the same names.
 */
package eldalia.verity.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import eldalia.verity.entity.verity.VerityEntity;

/**
 * /verityface <face>
 *
 * Finds the nearest VerityEntity in the player's current dimension
 * and sets its face variant directly.
 *
 * Requires op level 2.
 */
public class VerityFaceCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("verityface")
                .requires(src -> src.hasPermission(2))
                .then(Commands.argument("face", StringArgumentType.word())
                    .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                        VerityEntity.VALID_VARIANTS, builder))
                    .executes(ctx -> {
                        // getPlayerOrException throws a command exception when the source is not a
                        // player, because the player's position is needed to measure distance.
                        ServerPlayer player = ctx.getSource().getPlayerOrException();
                        ServerLevel level = player.serverLevel();

                        String face = StringArgumentType.getString(ctx, "face");

                        // Suggestions are only hints, so any word can arrive here. An unknown one
                        // is rejected, the full list of faces is echoed back, and 0 is returned as
                        // Brigadier's failure result.
                        if (!VerityEntity.VALID_VARIANTS.contains(face)) {
                            ctx.getSource().sendFailure(Component.literal(
                                "Unknown face '" + face + "'. Faces: "
                                + String.join(", ", VerityEntity.VALID_VARIANTS)
                            ));
                            return 0;
                        }

                        // Find nearest VerityEntity
                        VerityEntity nearest = null;
                        // This is a linear pass over every entity loaded in the level. Comparing
                        // squared distances gives the same order as true distances without a
                        // square root. On a tie the entity found first is kept, because the test
                        // is strictly less-than.
                        for (Entity e : level.getAllEntities()) {
                            if (e instanceof VerityEntity v) {
                                if (nearest == null || v.distanceToSqr(player) < nearest.distanceToSqr(player)) {
                                    nearest = v;
                                }
                            }
                        }

                        if (nearest == null) {
                            ctx.getSource().sendFailure(Component.literal(
                                "No Verity in this dimension."
                            ));
                            return 0;
                        }

                        nearest.setVariant(face);
                        ctx.getSource().sendSuccess(
                            () -> Component.literal("Verity's face set to " + face + "."),
                            false
                        );
                        // A result of 1 reports one successful change to Brigadier.
                        return 1;
                    })
                )
        );
    }
}

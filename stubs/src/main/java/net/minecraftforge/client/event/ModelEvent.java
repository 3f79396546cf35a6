// Stand-in for Forge's ModelEvent.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class ModelEvent extends Event {
    /** After the models are baked, before they are used. */
    public static class ModifyBakingResult extends ModelEvent {
    }
}

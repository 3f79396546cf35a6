// Stand-in for Forge's IEventBus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A class registers its static @SubscribeEvent methods, an object its instance ones. */
    void register(Object target);

    /** The event type is taken from the listener's parameter. */
    <T extends Event> void addListener(Consumer<T> listener);

    boolean post(Event event);
}

package org.bukkit.plugin;

import org.bukkit.event.Listener;

/**
 * Stand-in for Paper's PluginManager: the listener's {@code @EventHandler} methods are called for
 * the events they take.
 */
public interface PluginManager {

    void registerEvents(Listener listener, Plugin plugin);
}

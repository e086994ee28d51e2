package org.bukkit;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;

/**
 * Stand-in for Paper's Server: what a plug-in asks of its host.
 */
public interface Server {

    PluginManager getPluginManager();

    /** The command that plugin.yml names, or null. */
    PluginCommand getPluginCommand(String name);
}

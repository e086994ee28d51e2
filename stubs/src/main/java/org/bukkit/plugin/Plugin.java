package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

/**
 * Stand-in for Paper's Plugin (Paper is not served here): the members that bStats calls.
 */
public interface Plugin {

    File getDataFolder();

    Logger getLogger();

    boolean isEnabled();
}

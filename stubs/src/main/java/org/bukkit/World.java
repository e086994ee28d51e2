package org.bukkit;

import java.util.UUID;

/**
 * Stand-in for Paper's World.
 */
public interface World {

    String getName();

    UUID getUID();
}

package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for Paper's Player.
 */
public interface Player extends CommandSender {

    UUID getUniqueId();

    Location getLocation();
}

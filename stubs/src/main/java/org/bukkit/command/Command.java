package org.bukkit.command;

/**
 * Stand-in for Paper's Command: handed to executors and completers, which read nothing from it.
 */
public class Command {
}

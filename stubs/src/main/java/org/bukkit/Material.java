package org.bukkit;

/**
 * Stand-in for Paper's Material: the selection tools and one other item.
 */
public enum Material {
    BOW, ARROW, TIPPED_ARROW, SPECTRAL_ARROW, STICK
}

package de.bluecolored.bluemap.api.math;

/**
 * Stand-in for BlueMap's Color.
 */
public record Color(int red, int green, int blue, float alpha) {
}

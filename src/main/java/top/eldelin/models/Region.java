package top.eldelin.models;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * 区域（一个已保存的矩形区域）
 * Corners are block coordinates in either order; y is the height the marker is drawn at.
 */
public class Region {

    private final String name;
    private final UUID worldUid;
    private final int x1;
    private final int z1;
    private final int x2;
    private final int z2;
    private final int y;

    public Region(String name, UUID worldUid, int x1, int z1, int x2, int z2, int y) {
        this.name = name;
        this.worldUid = worldUid;
        this.x1 = x1;
        this.z1 = z1;
        this.x2 = x2;
        this.z2 = z2;
        this.y = y;
    }

    /**
     * The y of the first corner is kept.
     */
    public Region(String name, World world, Location pos1, Location pos2) {
        this(name, world.getUID(), pos1.getBlockX(), pos1.getBlockZ(), pos2.getBlockX(), pos2.getBlockZ(), pos1.getBlockY());
    }

    public String getName() {
        return name;
    }

    public UUID getWorldUid() {
        return worldUid;
    }

    public int getX1() {
        return x1;
    }

    public int getZ1() {
        return z1;
    }

    public int getX2() {
        return x2;
    }

    public int getZ2() {
        return z2;
    }

    public int getY() {
        return y;
    }

    /**
     * Blocks covered along x, both corners counted.
     */
    public double getWidth() {
        return Math.abs(x2 - x1) + 1;
    }

    /**
     * Blocks covered along z, both corners counted.
     */
    public double getDepth() {
        return Math.abs(z2 - z1) + 1;
    }
}

package top.eldelin.models;

import org.bukkit.Location;

/**
 * 玩家选区（两个角，尚未保存）
 */
public class PlayerSelection {

    private Location pos1;
    private Location pos2;

    public Location getPos1() {
        return pos1;
    }

    public void setPos1(Location pos1) {
        this.pos1 = pos1;
    }

    public Location getPos2() {
        return pos2;
    }

    public void setPos2(Location pos2) {
        this.pos2 = pos2;
    }

    public boolean isComplete() {
        return pos1 != null && pos2 != null;
    }

    public boolean isSameWorld() {
        return isComplete() && pos1.getWorld().getUID().equals(pos2.getWorld().getUID());
    }

    /**
     * Width x depth with & colour codes, counted as the region made from this selection counts them.
     */
    public String getSizeInfo() {
        Region area = new Region(null, pos1.getWorld(), pos1, pos2);
        return "&e" + (int) area.getWidth() + " &7x &e" + (int) area.getDepth();
    }

    public void clear() {
        pos1 = null;
        pos2 = null;
    }
}

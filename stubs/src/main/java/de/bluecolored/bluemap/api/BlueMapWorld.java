package de.bluecolored.bluemap.api;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for BlueMap's BlueMapWorld: a world with one map, named after the world.
 */
public class BlueMapWorld {

    private final List<BlueMapMap> maps;

    public BlueMapWorld(String name) {
        this.maps = List.of(new BlueMapMap(name));
    }

    public Collection<BlueMapMap> getMaps() {
        return maps;
    }
}

package de.bluecolored.bluemap.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Stand-in for BlueMap's API (BlueMap is not served here): one map per server world, with its
 * markers kept in memory and no web page. The stand-in server brings it up and takes it down.
 */
public final class BlueMapAPI {

    private static final List<Consumer<BlueMapAPI>> enableListeners = new ArrayList<>();
    private static final List<Consumer<BlueMapAPI>> disableListeners = new ArrayList<>();
    private static BlueMapAPI instance;

    private final Map<UUID, BlueMapWorld> worlds = new LinkedHashMap<>();

    private BlueMapAPI(Map<UUID, String> worldNames) {
        worldNames.forEach((uid, name) -> worlds.put(uid, new BlueMapWorld(name)));
    }

    public static Optional<BlueMapAPI> getInstance() {
        return Optional.ofNullable(instance);
    }

    public static void onEnable(Consumer<BlueMapAPI> listener) {
        enableListeners.add(listener);
    }

    public static void onDisable(Consumer<BlueMapAPI> listener) {
        disableListeners.add(listener);
    }

    public String getAPIVersion() {
        return "stand-in";
    }

    /** The world with this id. */
    public Optional<BlueMapWorld> getWorld(Object world) {
        return Optional.ofNullable(worlds.get(world));
    }

    public Collection<BlueMapWorld> getWorlds() {
        return worlds.values();
    }

    /** Stand-in: BlueMap comes up with fresh maps, one for each world (id and name). */
    public static void up(Map<UUID, String> worldNames) {
        if (instance != null) return;
        instance = new BlueMapAPI(worldNames);
        enableListeners.forEach(listener -> listener.accept(instance));
    }

    /** Stand-in: BlueMap goes down, and its maps with it. */
    public static void down() {
        if (instance == null) return;
        disableListeners.forEach(listener -> listener.accept(instance));
        instance = null;
    }

    /** Stand-in: a new server starts with BlueMap down and no listeners, as a new process does. */
    public static void reset() {
        instance = null;
        enableListeners.clear();
        disableListeners.clear();
    }
}

/*
 * Holds the known regions in memory, keyed by lowercased name so every lookup ignores case, and
 * mirrors them to regions.yml in the plugin's data folder. The constructor loads the file. Each
 * successful add or remove rewrites the whole file from the map.
 */
package top.eldelin.managers;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.YamlConfiguration;

import top.eldelin.BuildMap;
import top.eldelin.models.Region;

public class RegionManager {

    private final BuildMap plugin;
    private final File regionsFile;
    private final Map<String, Region> regions = new ConcurrentHashMap<>();

    public RegionManager(BuildMap plugin) {
        this.plugin = plugin;
        this.regionsFile = new File(plugin.getDataFolder(), "regions.yml");
        loadRegions();
    }

    public void loadRegions() {
        // Clearing first makes a reload replace the in-memory set rather than merge into it; with
        // no file, the folder is created and the set stays empty.
        regions.clear();
        if (!regionsFile.exists()) {
            plugin.getDataFolder().mkdirs();
            return;
        }

        var config = YamlConfiguration.loadConfiguration(regionsFile);
        var section = config.getConfigurationSection("regions");
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            try {
                var rs = section.getConfigurationSection(key);
                if (rs == null) continue;

                String name = rs.getString("name");
                // A missing or malformed world id throws here, and the catch logs it before moving
                // on to the next entry. A missing y defaults to 64, and an entry without a name is
                // skipped with no warning.
                UUID worldUid = UUID.fromString(rs.getString("world"));
                int x1 = rs.getInt("x1");
                int z1 = rs.getInt("z1");
                int x2 = rs.getInt("x2");
                int z2 = rs.getInt("z2");
                int y = rs.getInt("y", 64);

                if (name != null) {
                    // The map key comes from the stored name, not the YAML key, so entries whose
                    // names differ only by case leave just one region.
                    regions.put(name.toLowerCase(), new Region(name, worldUid, x1, z1, x2, z2, y));
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to load region '" + key + "': " + e.getMessage());
            }
        }
        plugin.getLogger().info("Loaded " + regions.size() + " regions from file.");
    }

    public void saveRegions() {
        plugin.getDataFolder().mkdirs();
        // A fresh configuration is built each time, so removed regions vanish from the file; a
        // failed save is only logged and the map is kept.
        var config = new YamlConfiguration();

        for (Region region : regions.values()) {
            String key = region.getName().toLowerCase();
            config.set("regions." + key + ".name", region.getName());
            config.set("regions." + key + ".world", region.getWorldUid().toString());
            config.set("regions." + key + ".x1", region.getX1());
            config.set("regions." + key + ".z1", region.getZ1());
            config.set("regions." + key + ".x2", region.getX2());
            config.set("regions." + key + ".z2", region.getZ2());
            config.set("regions." + key + ".y", region.getY());
        }

        try {
            config.save(regionsFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save regions: " + e.getMessage());
        }
    }

    public boolean addRegion(Region region) {
        // Duplicates are judged case-insensitively: with Base stored, adding BASE returns false
        // and changes nothing.
        if (region == null || regions.containsKey(region.getName().toLowerCase())) return false;
        regions.put(region.getName().toLowerCase(), region);
        saveRegions();
        return true;
    }

    public Region removeRegion(String name) {
        // Returns the removed region or null, and writes the file only when something was actually
        // removed.
        var region = regions.remove(name.toLowerCase());
        if (region != null) saveRegions();
        return region;
    }

    public boolean exists(String name) {
        return regions.containsKey(name.toLowerCase());
    }

    public Region getRegion(String name) {
        return regions.get(name.toLowerCase());
    }

    public Map<String, Region> getAllRegions() {
        // A read-only view backed by the live map, so later adds and removes show through it.
        return Collections.unmodifiableMap(regions);
    }

    public int getCount() {
        return regions.size();
    }
}

/*
 * Draws each stored region as a rectangular shape marker on every BlueMap map of the region's
 * world, grouped under one toggleable marker set per map. initialize must receive the API first;
 * until then, and after shutdown, the render and remove methods return without doing anything.
 * initialize draws every region from RegionManager once, and later adds or deletes go through
 * renderRegion and removeRegion. Marker ids are derived from region names, which lets removeRegion
 * find a marker again.
 */
package top.eldelin.managers;

import de.bluecolored.bluemap.api.BlueMapAPI;
import de.bluecolored.bluemap.api.BlueMapMap;
import de.bluecolored.bluemap.api.BlueMapWorld;
import de.bluecolored.bluemap.api.markers.MarkerSet;
import de.bluecolored.bluemap.api.markers.ShapeMarker;
import de.bluecolored.bluemap.api.math.Color;
import de.bluecolored.bluemap.api.math.Shape;

import java.util.Optional;

import top.eldelin.BuildMap;
import top.eldelin.models.Region;

public class BlueMapManager {

    private static final String MARKER_SET_ID = "buildmap_regions";
    private static final String MARKER_SET_LABEL = "BuildMap Regions";
    /**
     * Colour channels run 0-255 with alpha last: an opaque dark-green outline over a light-green
     * fill at 40% opacity.
     */
    private static final Color BORDER_COLOR = new Color(0, 100, 0, 1f);
    private static final Color FILL_COLOR = new Color(144, 238, 144, 0.4f);

    private final BuildMap plugin;
    private final RegionManager regionManager;
    /**
     * Both fields must be set for isApiReady to pass, and the render and remove methods return
     * early otherwise.
     */
    private boolean apiReady = false;
    private BlueMapAPI blueMapAPI;

    public BlueMapManager(BuildMap plugin, RegionManager regionManager) {
        this.plugin = plugin;
        this.regionManager = regionManager;
    }

    public void initialize(BlueMapAPI api) {
        this.blueMapAPI = api;
        this.apiReady = true;
        plugin.getLogger().info("Connected to BlueMap API v" + api.getAPIVersion());
        renderAllRegions();
    }

    public void shutdown() {
        // Markers are removed before the reference is cleared, because removeAllMarkers itself
        // returns early once the API is no longer ready.
        if (blueMapAPI != null) {
            removeAllMarkers();
        }
        apiReady = false;
        blueMapAPI = null;
    }

    public boolean isApiReady() {
        return apiReady && blueMapAPI != null;
    }

    public void renderRegion(Region region) {
        if (!isApiReady()) return;

        // Exceptions are logged, not rethrown, so one failing region does not stop
        // renderAllRegions from drawing the rest.
        try {
            Optional<BlueMapWorld> optWorld = blueMapAPI.getWorld(region.getWorldUid());
            if (optWorld.isPresent()) {
                BlueMapWorld bmWorld = optWorld.get();
                for (BlueMapMap map : bmWorld.getMaps()) {
                    renderRegionOnMap(region, map);
                }
            } else {
                plugin.getLogger().warning("Could not find BlueMap world for region '" + region.getName() + "'");
            }
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to render region '" + region.getName() + "': " + e.getMessage());
        }
    }

    private void renderRegionOnMap(Region region, BlueMapMap map) {
        // The set is created on first use per map. The later put under the same markerId replaces
        // an existing marker, so re-rendering a region updates it instead of duplicating it.
        MarkerSet markerSet = map.getMarkerSets().get(MARKER_SET_ID);
        if (markerSet == null) {
            markerSet = MarkerSet.builder()
                    .label(MARKER_SET_LABEL)
                    .toggleable(true)
                    .build();
            map.getMarkerSets().put(MARKER_SET_ID, markerSet);
        }

        // The rectangle spans the two stored corners on the X/Z plane and is placed at the
        // region's Y height in the builder below.
        Shape shape = Shape.createRect(region.getX1(), region.getZ1(), region.getX2(), region.getZ2());
        // Lowercased, with anything outside a-z0-9_ and the Chinese characters that create allows
        // turned into '_'. For example, "My Base-1" becomes "buildmap_region_my_base_1".
        // removeRegion rebuilds this id the same way, so both must stay in step.
        String markerId = "buildmap_region_" + region.getName().toLowerCase().replaceAll("[^a-z0-9_\\u4e00-\\u9fa5]", "_");
        // Only the name goes through escapeHtml; width and depth are cast to int, which truncates
        // any fraction, so 12.7 shows as 12.
        String detailHtml = "<div style=font-family:sans-serif;padding:8px;>"
                + "<h2 style='color:#006400;margin:0 0 8px 0;'>" + escapeHtml(region.getName()) + "</h2>"
                + "<table style=font-size:14px;>"
                + "<tr><td>Width:</td><td>" + (int) region.getWidth() + "</td></tr>"
                + "<tr><td>Depth:</td><td>" + (int) region.getDepth() + "</td></tr>"
                + "</table></div>";

        // Depth testing is off so terrain does not hide the outline, and listed makes the marker
        // appear in the map's marker list.
        ShapeMarker marker = ShapeMarker.builder()
                .label(region.getName())
                .detail(detailHtml)
                .shape(shape, region.getY())
                .lineColor(BORDER_COLOR)
                .lineWidth(3)
                .fillColor(FILL_COLOR)
                .depthTestEnabled(false)
                .listed(true)
                .build();

        markerSet.getMarkers().put(markerId, marker);
    }

    /**
     * Replaces the five HTML-special characters with entities, so Tom's <Base> becomes Tom&#39;s
     * &lt;Base&gt;; null yields an empty string.
     */
    private static String escapeHtml(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                case '\'' -> sb.append("&#39;");
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }

    public void removeRegion(Region region) {
        if (!isApiReady()) return;

        try {
            // Only the region's own world is searched; if BlueMap does not know it, nothing is
            // removed and nothing is logged. The marker set itself stays, even when it becomes
            // empty.
            Optional<BlueMapWorld> optWorld = blueMapAPI.getWorld(region.getWorldUid());
            if (optWorld.isPresent()) {
                BlueMapWorld bmWorld = optWorld.get();
                for (BlueMapMap map : bmWorld.getMaps()) {
                    MarkerSet markerSet = map.getMarkerSets().get(MARKER_SET_ID);
                    if (markerSet != null) {
                        markerSet.getMarkers().remove("buildmap_region_" + region.getName().toLowerCase().replaceAll("[^a-z0-9_\\u4e00-\\u9fa5]", "_"));
                    }
                }
            }
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to remove region: " + e.getMessage());
        }
    }

    public void renderAllRegions() {
        if (!isApiReady()) return;

        int count = 0;
        for (Region region : regionManager.getAllRegions().values()) {
            renderRegion(region);
            // Counts every attempt, including regions whose world was missing or whose render
            // failed and was logged.
            count++;
        }
        plugin.getLogger().info("Rendered " + count + " regions on BlueMap");
    }

    public void removeAllMarkers() {
        if (!isApiReady()) return;

        try {
            for (BlueMapWorld bmWorld : blueMapAPI.getWorlds()) {
                for (BlueMapMap map : bmWorld.getMaps()) {
                    // Dropping the whole set clears every region marker on that map at once;
                    // renderRegionOnMap recreates the set on the next render.
                    map.getMarkerSets().remove(MARKER_SET_ID);
                }
            }
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to remove markers: " + e.getMessage());
        }
    }
}

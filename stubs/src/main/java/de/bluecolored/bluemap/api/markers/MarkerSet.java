package de.bluecolored.bluemap.api.markers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for BlueMap's MarkerSet: a labelled set of markers by id. Whether a web page may hide the
 * set is not kept, as the stand-in has no web page.
 */
public class MarkerSet {

    private final String label;
    private final Map<String, ShapeMarker> markers = new LinkedHashMap<>();

    private MarkerSet(String label) {
        this.label = label;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getLabel() {
        return label;
    }

    public Map<String, ShapeMarker> getMarkers() {
        return markers;
    }

    public static class Builder {

        private String label;

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public Builder toggleable(boolean toggleable) {
            return this;
        }

        public MarkerSet build() {
            return new MarkerSet(label);
        }
    }
}

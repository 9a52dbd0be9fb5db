package com.almelio.server;

/**
 * A custom music zone defined by a circular region of blocks.
 * Stored in almelio_zones.json.
 */
public class CustomZone {
    public int x;
    public int z;
    public int radius;
    /** Name of the music folder used while inside this zone. */
    public String folderName;
    /** Dimension id (e.g. "minecraft:overworld"); must match exactly. */
    public String dimension;

    public CustomZone() {}

    public CustomZone(int x, int z, int radius, String folderName, String dimension) {
        this.x = x;
        this.z = z;
        this.radius = radius;
        this.folderName = folderName;
        this.dimension = dimension;
    }

    /** Returns true if (px, pz) in the given dimension is within this zone. */
    public boolean contains(int px, int pz, String dim) {
        if (!dim.equals(dimension)) return false;
        long dx = px - x;
        long dz = pz - z;
        // Squared distances are compared as long, so no square root is needed and the edge counts
        // as inside. Centre (0,0), radius 5, point (3,4): 9+16=25, inside.
        return dx * dx + dz * dz <= (long) radius * radius;
    }
}

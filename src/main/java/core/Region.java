package core;

/**
 * One row of the bundled regions list (assets/db/regions.csv).
 */
public final class Region {
}

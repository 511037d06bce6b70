package com.bramerel.filebrowser.filemanagers.util;

/**
 * A byte count expressed in the largest binary unit that holds it exactly, e.g. 3145728 bytes
 * as 3 MB.
 */
public class SizeUnit {

    public enum Unit {
        B(1L), KB(1024L), MB(1024L * 1024), GB(1024L * 1024 * 1024);

        public final long multiplier;

        Unit(long multiplier) {
            this.multiplier = multiplier;
        }
    }

    private final long bytes;
    private final Unit unit;

    /**
     * Without includeBytes the unit is at least KB, and a count that is no whole number of KB is
     * shown as a fraction of KB.
     */
    public SizeUnit(long bytes, boolean includeBytes) {
        this.bytes = bytes;
        Unit best = includeBytes ? Unit.B : Unit.KB;
        for (Unit u : Unit.values()) {
            if (u.ordinal() > best.ordinal() && bytes != 0 && bytes % u.multiplier == 0) {
                best = u;
            }
        }
        this.unit = best;
    }

    public Unit getUnit() {
        return unit;
    }

    public float getValue() {
        return bytes / (float) unit.multiplier;
    }
}

package app.link.internal;

import kotlinx.serialization.Serializable;

/**
 * Serializable flag set. A flag left out of the input stays false.
 */
@Serializable
public final class FeatureFlags {
    public static final FeatureFlagsCompanion Companion = new FeatureFlagsCompanion();
    public final boolean displayPayoutStructure;

    public FeatureFlags() {
        this.displayPayoutStructure = false;
    }

    /**
     * Bit 0 of seenMask marks displayPayoutStructure as present. When the bit is clear, the value
     * is ignored; for example, mask 0 with true still gives false.
     */
    public FeatureFlags(int seenMask, boolean displayPayoutStructure) {
        this.displayPayoutStructure = (seenMask & 1) == 0 ? false : displayPayoutStructure;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FeatureFlags)) {
            return false;
        }
        return this.displayPayoutStructure == ((FeatureFlags) obj).displayPayoutStructure;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(this.displayPayoutStructure);
    }

    @Override
    public String toString() {
        return "FeatureFlags(displayPayoutStructure=" + this.displayPayoutStructure + ")";
    }
}

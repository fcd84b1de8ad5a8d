package app.link.internal;

import kotlinx.serialization.Serializable;

/**
 * Encoded through OpportunisticIdCollectionSerializer. Each flag switches one kind of id
 * collection.
 */
@Serializable(with = OpportunisticIdCollectionSerializer.class)
public final class OpportunisticIdCollection {
    public static final OpportunisticIdCollectionCompanion Companion = new OpportunisticIdCollectionCompanion();
    public final boolean advertisingIds;
    public final boolean vendorIds;

    /**
     * The defaults enable both advertising and vendor id collection.
     */
    public OpportunisticIdCollection() {
        this(true, true);
    }

    public OpportunisticIdCollection(boolean advertisingIds, boolean vendorIds) {
        this.advertisingIds = advertisingIds;
        this.vendorIds = vendorIds;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OpportunisticIdCollection)) {
            return false;
        }
        OpportunisticIdCollection opportunisticIdCollection = (OpportunisticIdCollection) obj;
        return this.advertisingIds == opportunisticIdCollection.advertisingIds && this.vendorIds == opportunisticIdCollection.vendorIds;
    }

    @Override
    public int hashCode() {
        // Agrees with equals. Example: (true, false) gives 1231 * 31 + 1237 = 39398.
        return (Boolean.hashCode(this.advertisingIds) * 31) + Boolean.hashCode(this.vendorIds);
    }

    @Override
    public String toString() {
        return "OpportunisticIdCollection(advertisingIds=" + this.advertisingIds + ", vendorIds=" + this.vendorIds + ")";
    }
}

// Stand-in for the platform's kd.bos.servicehelper.MetadataServiceHelper: typed entity metadata from the definition files.
package kd.bos.servicehelper;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public final class MetadataServiceHelper {
    private MetadataServiceHelper() {
    }

    public static MainEntityType getDataEntityType(String entityName) {
        return EntityMetadataCache.getDataEntityType(entityName);
    }
}

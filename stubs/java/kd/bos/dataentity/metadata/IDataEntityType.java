// Stand-in for the platform's kd.bos.dataentity.metadata.IDataEntityType.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType extends IMetadata {
    DataEntityPropertyCollection getProperties();

    IDataEntityProperty getPrimaryKey();

    String getAlias();

    String getExtendName();
}

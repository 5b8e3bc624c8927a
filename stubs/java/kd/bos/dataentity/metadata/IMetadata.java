// Stand-in for the platform's kd.bos.dataentity.metadata.IMetadata.
package kd.bos.dataentity.metadata;

public interface IMetadata {
    String getName();
}

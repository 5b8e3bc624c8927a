// Stand-in for the platform's kd.bos.entity.Features: whether a field may be copied, imported and exported.
package kd.bos.entity;

import java.io.Serializable;

public class Features implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean copyable = true;
    private boolean importable = true;
    private boolean exportable = true;

    public boolean isCopyable() {
        return copyable;
    }

    public void setCopyable(boolean copyable) {
        this.copyable = copyable;
    }

    public boolean isImportable() {
        return importable;
    }

    public void setImportable(boolean importable) {
        this.importable = importable;
    }

    public boolean isExportable() {
        return exportable;
    }

    public void setExportable(boolean exportable) {
        this.exportable = exportable;
    }
}

// Stand-in for the platform's kd.swc.hsbp.common.entity.EntryColumnWrapper: the columns of an entry grid with its header depth.
package kd.swc.hsbp.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The columns of an entry grid with the depth of its header (group levels).
 */
public class EntryColumnWrapper implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<EntryColumnContainer> containers = new ArrayList<>();
    private int headHeight;

    public EntryColumnWrapper() {
    }

    public EntryColumnWrapper(List<EntryColumnContainer> containers, int headHeight) {
        this.containers = containers;
        this.headHeight = headHeight;
    }

    public List<EntryColumnContainer> getContainers() {
        return containers;
    }

    public void setContainers(List<EntryColumnContainer> containers) {
        this.containers = containers;
    }

    /** Rows of header: 1 for plain columns, one more for each level of groups. */
    public int getHeadHeight() {
        return headHeight;
    }

    public void setHeadHeight(int headHeight) {
        this.headHeight = headHeight;
    }
}

// Stand-in for the platform's kd.swc.hsbp.common.entity.EntryColumnContainer: one column (field or group) of an entry grid.
package kd.swc.hsbp.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * One column of an entry grid as exported: a field column, or a group column with child columns.
 */
public class EntryColumnContainer implements Serializable {
    private static final long serialVersionUID = 1L;
    private String key;
    private LocaleString header;
    private int type;
    private List<EntryColumnContainer> child = new ArrayList<>();

    public enum EntryColumnTypeEnum {
        ENTRY_FILED(0),
        ENTRY_GROUP(1);

        private final int code;

        EntryColumnTypeEnum(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public EntryColumnContainer() {
    }

    public EntryColumnContainer(String key, LocaleString header, int type) {
        this.key = key;
        this.header = header;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getHeader() {
        return header;
    }

    public void setHeader(LocaleString header) {
        this.header = header;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<EntryColumnContainer> getChild() {
        return child;
    }

    public void setChild(List<EntryColumnContainer> child) {
        this.child = child;
    }
}

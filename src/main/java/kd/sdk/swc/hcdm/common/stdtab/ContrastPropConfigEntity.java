/*
 * Serialisable description of one contrast property configuration, filled either by the
 * six-argument constructor or by the setters. The query fields and the width are kept as plain
 * strings and are not parsed in this class.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;

/**
 * A contrast property configuration: the entity whose records are the property's values
 * (objectTypeIId is the entity number), the fields queried from it, and the column width.
 */
public class ContrastPropConfigEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long while the constructor takes a primitive long, so only the no-argument path can
     * leave id null.
     */
    private Long id;

    private String name;

    /**
     * The six-argument constructor has no number parameter, so number stays null unless setNumber
     * is called.
     */
    private String number;

    private String objectTypeIId;

    private String category;

    /**
     * Held as a single string, exactly as set; this class does not split or check it.
     */
    private String queryFields;

    /**
     * A string, not a number, so any unit or format it carries passes through unchanged.
     */
    private String width;

    public ContrastPropConfigEntity() {
    }

    public ContrastPropConfigEntity(long id, String name, String objectTypeIId, String category, String queryFields,
            String width) {
        this.id = id;
        this.name = name;
        this.objectTypeIId = objectTypeIId;
        this.category = category;
        this.queryFields = queryFields;
        this.width = width;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getObjectTypeIId() {
        return objectTypeIId;
    }

    public void setObjectTypeIId(String objectTypeIId) {
        this.objectTypeIId = objectTypeIId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getQueryFields() {
        return queryFields;
    }

    public void setQueryFields(String queryFields) {
        this.queryFields = queryFields;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}

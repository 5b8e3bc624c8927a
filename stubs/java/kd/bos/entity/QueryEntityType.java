// Stand-in for the platform's kd.bos.entity.QueryEntityType: an entity made for querying, with its selected fields
// (alias and display name). Built from a definition file of kind "query".
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.mulentities.QuerySelectField;

public class QueryEntityType extends MainEntityType {
    private static final long serialVersionUID = 1L;
    private final List<QuerySelectField> selectFields = new ArrayList<>();

    public QueryEntityType() {
    }

    public QueryEntityType(String name) {
        super(name);
    }

    public List<QuerySelectField> getSelectFields() {
        return selectFields;
    }
}

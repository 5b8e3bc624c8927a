// Stand-in for the platform's kd.bos.algo.GroupbyDataSet: the groups of a DataSet.groupBy, with the aggregates asked
// for; finish() gives a DataSet of one row a group: the group fields, then each aggregate.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupbyDataSet {
    private final List<String> groupFields;
    private final Map<List<Object>, List<Object[]>> groups;
    private final List<String> aggregateNames = new ArrayList<>();

    GroupbyDataSet(List<String> groupFields, Map<List<Object>, List<Object[]>> groups) {
        this.groupFields = groupFields;
        this.groups = groups;
    }

    /** Adds the number of rows of each group, as a field of the given name. */
    public GroupbyDataSet count(String alias) {
        aggregateNames.add(alias);
        return this;
    }

    public DataSet finish() {
        List<String> names = new ArrayList<>(groupFields);
        names.addAll(aggregateNames);
        List<Object[]> result = new ArrayList<>(groups.size());
        for (Map.Entry<List<Object>, List<Object[]>> group : groups.entrySet()) {
            Object[] row = new Object[names.size()];
            int i = 0;
            for (Object value : group.getKey()) {
                row[i++] = value;
            }
            for (int a = 0; a < aggregateNames.size(); a++) {
                row[i++] = group.getValue().size();
            }
            result.add(row);
        }
        return new DataSet(names, result);
    }
}

// Stand-in for the platform's kd.swc.hsbp.business.servicehelper.SWCMultithreadedQueryService: batched parallel loading by ids.
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.H2Store;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory;

/**
 * Loads many objects by splitting an "id in" filter into batches queried in parallel on the salary cloud's query pool.
 */
public class SWCMultithreadedQueryService {
    private static final SWCMultithreadedQueryService INSTANCE = new SWCMultithreadedQueryService();

    public static SWCMultithreadedQueryService getInstance() {
        return INSTANCE;
    }

    /**
     * The objects of the entity matching all filters. When one filter is "id in (...)" on its own, its ids are queried in
     * batches of {@code batchSize} in parallel (outside a transaction); the results come in batch order, each batch ordered by {@code orderBy}.
     */
    public DynamicObject[] getData(String entityName, String select, QFilter[] filters, String orderBy, int batchSize)
        throws InterruptedException {
        int idIndex = idInFilter(filters);
        if (idIndex < 0 || batchSize <= 0 || inTransaction()) {
            return new SWCDataServiceHelper(entityName).query(select, filters, orderBy);
        }
        List<Object> ids = new ArrayList<>(asCollection(filters[idIndex].getValue()));
        List<Future<DynamicObject[]>> futures = new ArrayList<>();
        for (List<Object> batch : Lists.partition(ids, batchSize)) {
            QFilter[] batchFilters = Arrays.copyOf(filters, filters.length);
            batchFilters[idIndex] = new QFilter("id", "in", new ArrayList<>(batch));
            futures.add(SWCThreadPoolFactory.getQueryThreadpool()
                .submit(() -> new SWCDataServiceHelper(entityName).query(select, batchFilters, orderBy)));
        }
        List<DynamicObject> result = new ArrayList<>();
        for (Future<DynamicObject[]> future : futures) {
            try {
                result.addAll(Arrays.asList(future.get()));
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new IllegalStateException(cause);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    /** Inside a transaction other threads would not see its writes, so the query stays on this thread. */
    private static boolean inTransaction() {
        try {
            return !H2Store.connection().getAutoCommit();
        } catch (java.sql.SQLException e) {
            return true;
        }
    }

    private static int idInFilter(QFilter[] filters) {
        if (filters == null) {
            return -1;
        }
        for (int i = 0; i < filters.length; i++) {
            QFilter f = filters[i];
            if (f != null && "id".equals(f.getProperty()) && "in".equals(f.getCP()) && f.getNests(false).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    private static Collection<?> asCollection(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            return list;
        }
        List<Object> single = new ArrayList<>();
        single.add(value);
        return single;
    }
}

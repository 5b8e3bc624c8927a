// Stand-in for the platform's kd.bos.db.tx.TXHandle: one scope of a transaction; closing it commits, or rolls back when marked.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private final java.util.function.Consumer<Boolean> end;
    private boolean rollback;
    private boolean closed;

    public TXHandle(java.util.function.Consumer<Boolean> end) {
        this.end = end;
    }

    /** Ends this scope now, committing unless marked for rollback; a later close does nothing. */
    public void commit() {
        close();
    }

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            end.accept(rollback);
        }
    }
}

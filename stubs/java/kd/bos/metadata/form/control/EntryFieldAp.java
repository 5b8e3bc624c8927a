// Stand-in for the platform's kd.bos.metadata.form.control.EntryFieldAp: designer metadata of a column of an entry grid.
package kd.bos.metadata.form.control;

public class EntryFieldAp extends FieldAp {
    private static final long serialVersionUID = 1L;
}

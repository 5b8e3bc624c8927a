// Stand-in for the platform's kd.bos.metadata.form.Padding: the inner spacing of a control.
package kd.bos.metadata.form;

public class Padding extends Spacing {
    private static final long serialVersionUID = 1L;
}

// Stand-in for the platform's kd.bos.metadata.form.Border: the border lines of a control, per side.
package kd.bos.metadata.form;

public class Border extends Spacing {
    private static final long serialVersionUID = 1L;
}

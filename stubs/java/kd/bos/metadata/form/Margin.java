// Stand-in for the platform's kd.bos.metadata.form.Margin: the outer spacing of a control.
package kd.bos.metadata.form;

public class Margin extends Spacing {
    private static final long serialVersionUID = 1L;
}

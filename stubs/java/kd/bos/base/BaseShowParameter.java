// Stand-in for the platform's kd.bos.base.BaseShowParameter: show parameter of a base-data or bill form, with the id of the object shown.
package kd.bos.base;

import kd.bos.form.FormShowParameter;

public class BaseShowParameter extends FormShowParameter {
    private static final long serialVersionUID = 1L;
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}

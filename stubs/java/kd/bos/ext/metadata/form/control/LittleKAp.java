// Stand-in for the platform's kd.bos.ext.metadata.form.control.LittleKAp: designer metadata of the assistant icon control.
package kd.bos.ext.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class LittleKAp extends ControlAp<Control> {
    private static final long serialVersionUID = 1L;
    private boolean welcomeAnimation;

    public boolean isWelcomeAnimation() {
        return welcomeAnimation;
    }

    public void setWelcomeAnimation(boolean welcomeAnimation) {
        this.welcomeAnimation = welcomeAnimation;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        map.put("welcomeAnimation", welcomeAnimation);
        return map;
    }

    @Override
    protected Control createRuntimeControl() {
        return new Control();
    }
}

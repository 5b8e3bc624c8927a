// Stand-in for the platform's kd.hr.hbp.common.init.InitInParam: the host's input to an initialisation check.
package kd.hr.hbp.common.init;

import java.io.Serializable;

/**
 * The host's input to an initialisation (data import) check; the code only passes it along.
 */
public class InitInParam implements Serializable {
    private static final long serialVersionUID = 1L;
}

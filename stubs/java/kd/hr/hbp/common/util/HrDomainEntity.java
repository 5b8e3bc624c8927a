// Stand-in for the platform's kd.hr.hbp.common.util.HrDomainEntity: marks a domain or application service that DomainFactory creates and wires.
package kd.hr.hbp.common.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HrDomainEntity {
}

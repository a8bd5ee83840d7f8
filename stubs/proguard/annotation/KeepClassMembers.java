// Stand-in for ProGuard's annotation library (net.sf.proguard:proguard-annotations, not served here):
// a marker for the shrinker, with no effect on the JVM.
package proguard.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface KeepClassMembers {
}

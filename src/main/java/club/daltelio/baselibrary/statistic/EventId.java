/*
 * Annotation kept at runtime on types, carrying an integer event code that can be read by
 * reflection.
 */
package club.daltelio.baselibrary.statistic;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventId {
    int eventCode();

}

/*
 * Stand-in for org.miralio.microorm, which no registry serves: the column annotation that
 * MicroOrm reads.
 */
package org.miralio.microorm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String value();
}

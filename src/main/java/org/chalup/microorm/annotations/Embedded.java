/*
 * Marker annotation with runtime retention, so reflection can detect it.
 */
package org.chalup.microorm.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Embedded {
}

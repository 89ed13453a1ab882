/*
 * Runtime-visible field marker annotation; it has no elements, so only its presence counts.
 */
package emds.webservice.factory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SimpleValueObject {

    
}

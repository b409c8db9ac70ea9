/*
 * Stand-in for easypermissions' annotation (the served easypermissions is built on AndroidX, whose
 * AppCompat cannot share one app with the support library's: see README). A method of a receiver
 * that carries it runs again once every permission of its request code is granted.
 */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}

// Stand-in for the afinal library's @ViewInject annotation (not served by any registry): marks a field to be bound to the view with the given id, optionally with a click handler method name.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {

    /** Id of the view assigned to the field. */
    int id();

    /** Name of a method of the field's owner taking a View, called when the view is clicked. */
    String click() default "";
}

package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an entity field as a table column. dataType 8 takes the type from the field's Java type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	String columnName() default "";

	boolean generatedId() default false;

	boolean canBeNull() default true;

	boolean foreign() default false;

	int dataType() default 8;
}

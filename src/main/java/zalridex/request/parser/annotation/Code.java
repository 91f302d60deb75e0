/*
 * Runtime-retained field annotation, so reflection can read it, marking the field that holds the
 * return code.
 */
package zalridex.request.parser.annotation;

import androidx.annotation.NonNull;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 解析框架，返回码字段
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Code {
    /**
     * Defaults to "1" when the annotation omits a value.
     */
    @NonNull
    String code() default "1";
}

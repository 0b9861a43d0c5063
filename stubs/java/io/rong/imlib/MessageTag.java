package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the IM library's message tag, not the real library. Names the object name under which a
 * {@link io.rong.imlib.model.MessageContent} class travels through the relay.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** Object name, e.g. "RC:TxtMsg". */
    String value();

    int flag() default 3;
}

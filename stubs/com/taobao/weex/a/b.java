// Stand-in for Weex core (com.taobao.weex), a renderer with a JS engine that can't run here:
// the short-named method annotation, same meaning as JSMethod (a = run on the UI thread).
package com.taobao.weex.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface b {
    boolean a() default true;
}

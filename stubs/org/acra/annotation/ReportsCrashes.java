// Stand-in for org.acra.annotation.ReportsCrashes (the ACRA crash reporter, not served): the crash-report settings
// an application class declares.
package org.acra.annotation;

import org.acra.sender.HttpSender;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ReportsCrashes {

    String formUri() default "";

    HttpSender.Type reportType() default HttpSender.Type.FORM;
}

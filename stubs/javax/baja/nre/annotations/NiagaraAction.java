// Stand-in for the Niagara host API (javax.baja.nre.annotations): plain, single-VM, called members only.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Source-generation hint for a frozen action (the static Action field does the work). */
@Retention(RetentionPolicy.RUNTIME)
public @interface NiagaraAction
{
  String name();

  String parameterType() default "";

  String defaultValue() default "";

  String returnType() default "";

  int flags() default 0;
}

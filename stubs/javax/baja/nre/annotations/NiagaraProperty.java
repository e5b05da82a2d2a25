// Stand-in for the Niagara host API (javax.baja.nre.annotations): plain, single-VM, called members only.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Source-generation hint for a frozen property (the static Property field does the work). */
@Retention(RetentionPolicy.RUNTIME)
public @interface NiagaraProperty
{
  String name();

  String type();

  String defaultValue() default "";

  int flags() default 0;
}

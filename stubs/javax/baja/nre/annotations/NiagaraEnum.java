// Stand-in for the Niagara host API (javax.baja.nre.annotations): plain, single-VM, called members only.
package javax.baja.nre.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The ordinals and tags of a BFrozenEnum class (read at runtime). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NiagaraEnum
{
  Range[] range();

  String defaultValue() default "";
}

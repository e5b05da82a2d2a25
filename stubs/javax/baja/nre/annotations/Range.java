// Stand-in for the Niagara host API (javax.baja.nre.annotations): plain, single-VM, called members only.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** One tag of a frozen enum; an ordinal of -1 means its position in the range. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Range
{
  String value();

  int ordinal() default -1;
}

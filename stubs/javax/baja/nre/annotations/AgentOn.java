// Stand-in for the Niagara host API (javax.baja.nre.annotations): plain, single-VM, called members only.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The types ("module:Type") an agent applies to. */
@Retention(RetentionPolicy.RUNTIME)
public @interface AgentOn
{
  String[] types();

  Preference defaultAgent() default Preference.NONE;

  enum Preference { NONE, PREFERRED }
}

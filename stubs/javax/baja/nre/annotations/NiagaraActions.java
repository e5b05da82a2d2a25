// Stand-in for the Niagara host API (javax.baja.nre.annotations): plain, single-VM, called members only.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NiagaraActions
{
  NiagaraAction[] value();
}

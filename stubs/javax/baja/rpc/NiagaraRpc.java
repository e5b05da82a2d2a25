// Stand-in for the Niagara host API (javax.baja.rpc): plain, single-VM, called members only.
package javax.baja.rpc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a method callable remotely; here every call is local. */
@Retention(RetentionPolicy.RUNTIME)
public @interface NiagaraRpc
{
  String permissions() default "";

  Transport[] transports() default {};
}

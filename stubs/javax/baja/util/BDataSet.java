// Stand-in for the Niagara host API (javax.baja.util): plain, single-VM, called members only.
package javax.baja.util;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A multi-valued data set (only its type is used). */
public class BDataSet extends BComponent
{
  public static final Type TYPE = Sys.loadType(BDataSet.class);

  @Override
  public Type getType() { return TYPE; }
}

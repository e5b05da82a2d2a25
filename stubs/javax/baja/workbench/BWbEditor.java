// Stand-in for the Niagara host API (javax.baja.workbench): plain, single-VM, called members only.
package javax.baja.workbench;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.BWidget;

/** A widget that loads a value, lets the user edit it and saves it (views and field editors). */
public class BWbEditor extends BWidget
{
  public void loadValue(BObject value) { loadValue(value, null); }

  public void loadValue(BObject value, Context cx)
  {
    this.value = value;
    this.cx = cx;
    try { doLoadValue(value, cx); }
    catch (RuntimeException e) { throw e; }
    catch (Exception e) { throw new RuntimeException(e); }
    modified = false;
  }

  public BObject saveValue() throws Exception { return saveValue(cx); }

  public BObject saveValue(Context cx) throws Exception
  {
    value = doSaveValue(value, cx);
    modified = false;
    return value;
  }

  protected void doLoadValue(BObject value, Context cx) throws Exception {}

  protected BObject doSaveValue(BObject value, Context cx) throws Exception { return value; }

  public BObject getCurrentValue() { return value; }

  public Context getCurrentContext() { return cx; }

  public boolean isModified() { return modified; }

  public void setModified() { modified = true; }

  /**
   * Does nothing here, whereas the host editor stops the user from changing the value when set.
   */
  public void setReadonly(boolean b) {}

  private volatile BObject value;
  private volatile Context cx;
  private volatile boolean modified;
}

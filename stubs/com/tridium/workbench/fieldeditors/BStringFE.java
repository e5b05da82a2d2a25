// Stand-in for the Niagara host API (com.tridium.workbench.fieldeditors): plain, single-VM, called members only.
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.ui.BTextField;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Edits a value as text in a text field (its content): strings, numbers and booleans are read
 * back from the text; another value is kept while its text is unchanged.
 */
public class BStringFE extends BWbFieldEditor
{
  public BStringFE() { setContent(field); }

  @Override
  protected void doLoadValue(BObject v, Context cx) throws Exception { field.setText(v instanceof BString ? ((BString) v).getString() : v.toString(cx)); }

  @Override
  protected BObject doSaveValue(BObject v, Context cx) throws Exception
  {
    String s = field.getText();
    try
    {
      if (v instanceof BString) return BString.make(s);
      if (v instanceof BDouble) return BDouble.make(Double.parseDouble(s.trim()));
      if (v instanceof BInteger) return BInteger.make(Integer.parseInt(s.trim()));
      if (v instanceof BLong) return BLong.make(Long.parseLong(s.trim()));
      if (v instanceof BBoolean) return BBoolean.make(s.trim());
    }
    catch (NumberFormatException e)
    {
      throw new CannotSaveException("Not a number: " + s);
    }
    if (s.equals(v.toString(cx))) return v;
    throw new CannotSaveException("Cannot read a " + v.getType() + " from text");
  }

  @Override
  public void setReadonly(boolean b)
  {
    super.setReadonly(b);
    field.setEditable(!b);
  }

  private final BTextField field = new BTextField();
}

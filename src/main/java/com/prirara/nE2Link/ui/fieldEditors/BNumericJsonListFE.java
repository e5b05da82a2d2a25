/*
 * Edits a JSON list of numbers as plain text in a single text field. Saving parses the trimmed
 * text and requires every element to read as a double. It then stores that same text in the same
 * kind of value it was given, BStatusString or BString.
 */
package com.prirara.nE2Link.ui.fieldEditors;

import com.tridium.json.JSONArray;

import javax.baja.naming.BISession;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusString;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextField;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Edits a text slot that holds a JSON list of numbers, e.g. "[1, 2.5, 3]"; only such a list is
 * saved.
 */
@NiagaraType
public class BNumericJsonListFE
  extends BWbFieldEditor
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNumericJsonListFE.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BNumericJsonListFE()
  {
    setContent(field);
  }

  /**
   * The session of the component whose slot is edited.
   */
  public void setValueSession(BISession session)
  {
    // Only stored here, for callers to read back through getValueSession.
    this.session = session;
  }

  public BISession getValueSession()
  {
    return session;
  }

  @Override
  protected void doLoadValue(BObject value, Context cx)
  {
    // A status string contributes only its value text; any other value shows its String.valueOf
    // form.
    field.setText(value instanceof BStatusString ? ((BStatusString) value).getValue() : String.valueOf(value));
  }

  @Override
  protected BObject doSaveValue(BObject value, Context cx) throws Exception
  {
    String text = field.getText().trim();
    try
    {
      JSONArray list = new JSONArray(text);
      // Each element is read as a double just to check it; "[1, 2.5]" passes, while "[1, \"a\"]"
      // fails at index 1.
      for (int i = 0; i < list.length(); i++) list.getDouble(i);
    }
    catch (RuntimeException e)
    {
      // Parse and element errors are RuntimeExceptions, reported with the offending text.
      throw new CannotSaveException(text + ": " + e.getMessage());
    }
    // The trimmed text is stored as typed, not re-serialised.
    return value instanceof BStatusString ? new BStatusString(text) : BString.make(text);
  }

  private final BTextField field = new BTextField();
  private BISession session;
}

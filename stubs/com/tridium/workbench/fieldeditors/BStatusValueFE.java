// Stand-in for the Niagara host API (com.tridium.workbench.fieldeditors): plain, single-VM, called members only.
package com.tridium.workbench.fieldeditors;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BExpandablePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Edits a status value: a summary, and (expanded) a null check box and an editor of the value.
 * Saving sets the value and the status (null or ok) of the loaded status value and returns it.
 */
public class BStatusValueFE extends BWbFieldEditor
{
  public BStatusValueFE() { setContent(expander); }

  @Override
  protected void doLoadValue(BObject v, Context cx) throws Exception
  {
    BStatusValue sv = (BStatusValue) v;
    if (valueEditor == null)
    {
      valueEditor = BWbFieldEditor.makeFor(sv.getValueValue());
      editPane.add("null", isNull);
      editPane.add("editor", valueEditor);
    }
    valueEditor.loadValue(sv.getValueValue(), cx);
    isNull.setSelected(sv.getStatus().isNull());
    summary.setText(sv.toString(cx));
  }

  @Override
  protected BObject doSaveValue(BObject v, Context cx) throws Exception
  {
    BStatusValue sv = (BStatusValue) v;
    sv.set(sv.getValueProperty(), (BValue) valueEditor.saveValue(cx), null);
    sv.set(BStatusValue.status, isNull.getSelected() ? BStatus.nullStatus : BStatus.ok, null);
    return sv;
  }

  protected BCheckBox isNull = new BCheckBox("null");
  protected BWbFieldEditor valueEditor;
  protected BGridPane editPane = new BGridPane(2);
  protected BLabel summary = new BLabel();
  protected BExpandablePane expander = new BExpandablePane(summary, editPane);
}

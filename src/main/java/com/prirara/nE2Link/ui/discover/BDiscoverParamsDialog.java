/*
 * Builds a two-column grid of labels and field editors for the target's writable dynamic slots
 * that belong to its first discover extension. It then shows the grid in an OK/Cancel dialog and,
 * on OK, routes each changed value through the device extension's property-change handler. Values
 * are sent in slot order, since the editors are kept in a LinkedHashMap. A write that fails stops
 * the loop and shows its error.
 */
package com.prirara.nE2Link.ui.discover;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoDiscoverExtension;
import com.prirara.nE2Link.actions.BNanoPropertyChangedArg;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * The parameters of a discovery: the writable slots of the target's discover extension (mirrored
 * on the target), one editor each. The discover job carries only the target, so on OK the changed
 * values are written to the controller, whose discovery reads them.
 */
@NiagaraType
public class BDiscoverParamsDialog
  extends BGridPane
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDiscoverParamsDialog.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BDiscoverParamsDialog()
  {
    // Two columns: a label, then its editor, per row.
    super(2);
  }

  /**
   * @return the button pressed, 1 for OK.
   */
  public static int open(BWidget owner, String title, BNanoBaseComponent target, Context cx)
  {
    BDiscoverParamsDialog pane = new BDiscoverParamsDialog();
    Map<Property, BWbFieldEditor> editors = new LinkedHashMap<>();
    // Only the first discover extension is used; with none, every slot is skipped and the dialog
    // is empty.
    BNanoDiscoverExtension[] exts = target.getChildren(BNanoDiscoverExtension.class);
    for (Property p : target.getDynamicPropertiesArray())
    {
      Object extId = p.getFacets().get(BNanoBaseComponent.FACET_EXT_ID);
      // A slot belongs to the extension when its ext-id facet equals the extension's global index
      // as a BInteger; actions, read-only and hidden slots are not offered.
      if (exts.length == 0 || !BInteger.make(exts[0].getGlobalIndex()).equals(extId) || p.isAction()
          || (target.getFlags(p) & (Flags.READONLY | Flags.HIDDEN)) != 0) continue;
      // the editor writes nothing itself: changed values are written on OK below
      BFacets facets = BFacets.make(target.getSlotFacets(p), BFacets.make("suppressWrite", BBoolean.TRUE));
      BWbFieldEditor fe = BWbFieldEditor.makeFor(target.get(p), facets);
      fe.loadValue(target.get(p), facets);
      pane.add(null, new BLabel(target.getDisplayName(p, cx)));
      pane.add(p.getName(), fe);
      editors.put(p, fe);
    }
    int result = BDialog.open(owner, title, pane, BDialog.OK_CANCEL);
    if (result != BDialog.OK) return result;
    for (Map.Entry<Property, BWbFieldEditor> e : editors.entrySet())
    {
      try
      {
        // Copied before saving the editor, so the comparison and the change argument hold the
        // value as it was.
        BValue old = target.get(e.getKey()).newCopy();
        BValue value = (BValue) e.getValue().saveValue();
        // Equivalent values are skipped, so unchanged slots send nothing to the controller.
        if (!old.equivalent(value)) target.getNe2DeviceExt().handleNanoPropertyValueChange(new BNanoPropertyChangedArg(target, e.getKey(), old, value, cx));
      }
      catch (Exception ex)
      {
        BDialog.error(owner, title, ex.toString());
        // Stops at the first failure and reports CANCEL; values already sent before it stay sent.
        return BDialog.CANCEL;
      }
    }
    return result;
  }
}

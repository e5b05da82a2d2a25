/*
 * Builds a two-column grid of labels and editors, shows it in a modal OK/Cancel dialog, and turns
 * the input into a BSetOfNanoTags for the host component. Only edited tags whose saved value is
 * not equivalent to the current one are collected, plus an optional new tag. If any parse step
 * throws, nothing is sent. One syncNanoTags call through the host's BNe2DeviceExt carries the set,
 * and a non-ok response is only reported.
 */
package com.prirara.nE2Link.ui.tagging;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.parser.binary.BResponseCode;
import com.prirara.nE2Link.parser.binary.BResponseResults;
import com.prirara.nE2Link.tagging.nanoTags.BNanoTag;
import com.prirara.nE2Link.tagging.nanoTags.BNanoTagValue;
import com.prirara.nE2Link.tagging.nanoTags.BSetOfNanoTags;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.data.BMarker;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.tag.Id;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BTextField;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Edits the tags of a nano component: one row per tag, an editor for each tag that is neither a
 * marker nor read-only, and a new tag (its id such as "hs:sensor", type and value). On OK the
 * changed and the new tags are sent to the controller, and come back on the component's next poll.
 */
@NiagaraType
public class BEditNanoTagDialog
  extends BGridPane
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEditNanoTagDialog.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BEditNanoTagDialog()
  {
    super(2);
  }

  /**
   * @return the button pressed, 1 for OK.
   */
  public static int open(BWbShell shell, String title, BComponent target)
  {
    // The cast requires a BNanoBaseComponent; any other target throws ClassCastException before
    // the dialog opens.
    BNanoBaseComponent host = (BNanoBaseComponent) target;
    BEditNanoTagDialog pane = new BEditNanoTagDialog();
    Map<Property, BWbFieldEditor> editors = new LinkedHashMap<>();
    for (Property p : host.getDynamicPropertiesArray())
    {
      // Only dynamic slots that BNanoTag recognises as tags get a row; the label unescapes the
      // slot name so escaped characters show as typed.
      if (!BNanoTag.isTag(host, p)) continue;
      pane.add(null, new BLabel(SlotPath.unescape(p.getName())));
      BValue value = host.get(p);
      // Markers carry no value to edit and read-only tags must not change, so both are shown as
      // text and kept out of the editor map.
      if (value instanceof BMarker || BNanoTag.isReadOnly(host, p))
      {
        pane.add(null, new BLabel(value.toString()));
        continue;
      }
      BWbFieldEditor fe = BWbFieldEditor.makeFor(value, null);
      fe.loadValue(value, null);
      pane.add(p.getName(), fe);
      // LinkedHashMap keeps display order, so tags are compared and added in the order they
      // appear.
      editors.put(p, fe);
    }
    BTextField newId = new BTextField(), newValue = new BTextField();
    BListDropDown newType = new BListDropDown();
    for (String t : TYPES) newType.getList().addItem(t);
    newType.setSelectedIndex(0);
    pane.add(null, new BLabel(LEX.getText("EditNanoTagDialog.newTag")));
    pane.add("newTagId", newId);
    pane.add(null, new BLabel(LEX.getText("EditNanoTagDialog.newTagType")));
    pane.add("newTagType", newType);
    pane.add(null, new BLabel(LEX.getText("EditNanoTagDialog.newTagValue")));
    pane.add("newTagValue", newValue);
    int result = BDialog.open(shell, title, pane, BDialog.OK_CANCEL);
    // Cancel returns before anything is built or sent.
    if (result != BDialog.OK) return result;
    BSetOfNanoTags changed = new BSetOfNanoTags(host.getPersistentId());
    try
    {
      for (Map.Entry<Property, BWbFieldEditor> e : editors.entrySet())
      {
        BValue value = (BValue) e.getValue().saveValue();
        // equivalent compares values, so an editor opened and saved without change adds nothing.
        if (!value.equivalent(host.get(e.getKey()))) changed.add(BNanoTag.makeFromNiagaraTag(host, e.getKey().getName(), value));
      }
      String type = (String) newType.getSelectedItem(), text = newValue.getText();
      // A blank id means no new tag. The value text is parsed by type: Marker ignores it, Number
      // and Boolean are trimmed and parsed, and String keeps it untrimmed. A bad number or an
      // invalid id throws into the catch below.
      if (!newId.getText().trim().isEmpty())
        changed.add(BNanoTag.make(host, Id.newId(newId.getText().trim()), BNanoTagValue.MARKER.equals(type) ? BMarker.MARKER :
          BNanoTagValue.NUMBER.equals(type) ? BDouble.make(text.trim()) : BNanoTagValue.BOOLEAN.equals(type) ? BBoolean.make(text.trim()) : BString.make(text), type));
    }
    catch (Exception ex)
    {
      BDialog.error(shell, title, ex.getMessage());
      // Any failure discards the edits as well as the new tag and reports Cancel to the caller.
      return BDialog.CANCEL;
    }
    // Nothing changed means no round trip to the controller.
    if (changed.length() == 0) return result;
    BResponseResults r = host.getNe2DeviceExt().syncNanoTags(host, changed.getSerializableForm());
    if (!r.getResponseCode().equals(BResponseCode.ok)) BDialog.error(shell, title, r.toString());
    // OK is returned even when the controller refused the change, after the error dialog.
    return result;
  }

  private static final String[] TYPES = { BNanoTagValue.MARKER, BNanoTagValue.STRING, BNanoTagValue.NUMBER, BNanoTagValue.BOOLEAN };
  private static final Lexicon LEX = Lexicon.make(BEditNanoTagDialog.class);
}

/*
 * An extension of a nano component. Its nano slots are moved onto its host, and its id for their
 * names is its current position among the host's extensions, so that id changes when siblings are
 * added, removed or reordered.
 */
package com.prirara.nE2Link;

import java.util.Arrays;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Extension of a nano component (trend, discovery, ...). Its nano slots live on its host, the
 * parent component, named "e&lt;extensionId&gt;_&lt;slot&gt;".
 */
@NiagaraType
public class BNanoExtension
  extends BNanoBaseComponent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoExtension.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /**
   * @return the id in the "e&lt;id&gt;_" prefix of the slots this extension puts on its host: its
   * position among the host's extensions (the managers read the slots so too).
   */
  public int getExtensionId()
  {
    // Example: with extensions A, B and C on one host, B gets id 1. If A is removed, B becomes 0,
    // which is why the host renames the mirrored slots.
    return Arrays.asList(((BComponent) getParent()).getChildren(BNanoExtension.class)).indexOf(this);
  }

  /**
   * Slot lookups on an extension search its parent, where the slots were mirrored.
   */
  @Override
  public BNanoBaseComponent getNanoSlotHolder()
  {
    return (BNanoBaseComponent) getParent();
  }

  /**
   * Example: id 1 and slot "Set Point" give "e1_Set$20Point"; the slot name is escaped, the prefix
   * is not.
   */
  public static String hostSlotName(int extensionId, String slotName)
  {
    return "e" + extensionId + "_" + SlotPath.escape(slotName);
  }
}

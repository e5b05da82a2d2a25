/*
 * Turns a list of slot schemas into properties on the component, tagging each with its list
 * position as the nano slot id facet.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.serialization.SerializableForm;

import java.util.List;

import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BValue;

/**
 * Adds the slots of a component schema to the component built from it.
 */
public class Slots
{
  /**
   * Each slot schema becomes a property named by its escaped nano name, with its default value,
   * flags and facets; its index in the list is its nano slot id. A slot without a Niagara type is
   * left out.
   */
  public static void addNanoSlots(List<SerializableForm> serializedSlots, BNanoBaseComponent component)
  {
    // The id is the list index even when slots are skipped, so with slot 1 skipped, slot 2 still
    // gets id 2 and every id stays equal to its list position.
    for (int slotId = 0; slotId < serializedSlots.size(); slotId++)
    {
      SlotSchema slotSchema = SlotSchema.parse(serializedSlots.get(slotId));
      // A schema that parses to null is skipped silently; one with no default value is logged at
      // fine level below.
      if (slotSchema == null) continue;
      BValue value = slotSchema.makeNiagaraDefaultValue();
      if (value == null)
      {
        AbstractNanoData.LOGGER.fine("[Slots.addNanoSlots]: untyped slot skipped: " + slotSchema.getNanoSlotName());
        continue;
      }
      BFacets facets = BFacets.make(slotSchema.getNiagaraFacets(), BNanoBaseComponent.FACET_SLOT_ID, BInteger.make(slotId));
      component.add(slotSchema.getNiagaraSlotName(), value, slotSchema.getNiagaraFlags(), facets, null);
    }
  }
}

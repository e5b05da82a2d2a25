/*
 * Holds one poll answer for a single component and applies it to the cached Niagara component.
 * parse reads the global id, then routes each child element by its marker to slot values, slot
 * metadata, custom user data, dynamic choice ranges or links. updateNiagaraComponent finds the
 * component by global id in the controller's cache and writes each slot's value and slot
 * definition from the paired value and metadata entries. It then merges any tag set found in the
 * custom user data and raises a property sheet refresh when a watched slot's flags changed. It
 * acts only on what parse collected, so parse must run first.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoiceRange;
import com.prirara.nE2Link.notifications.BRefreshNotification;
import com.prirara.nE2Link.notifications.BRefreshTargets;
import com.prirara.nE2Link.tagging.nanoTags.BSetOfNanoTags;
import com.prirara.serialization.SerializableForm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;

public class PollData extends AbstractNanoData
{
    /**
     * Key into the controller's component cache; it is read before the elements because custom
     * user data parsing looks the component up by it.
     */
    private int globalId;

    /**
     * Values and metadata pair up by index; updates use them only when both exist with equal size.
     * A later element with the same marker replaces an earlier one.
     */
    private SlotsValuesData slotsValuesData;

    private SlotsMetaData slotsMetaData;

    /**
     * Link records from the poll; part of equals, hashCode and toString.
     */
    private ArrayList<ExistingLinkData> links = new ArrayList<>();

    /**
     * Parsed custom user data, applied as tag sets by updateNiagaraComponent; not part of equals
     * or hashCode.
     */
    private ArrayList<CustomUserData> customUserData = new ArrayList<>();

    /**
     * Regular expressions matched against a slot's whole origin name; a flag change on a slot such
     * as "actionSetValue" or "deadband" requests a property sheet refresh.
     */
    protected static Collection<String> PROPERTIES_REQUIRING_UI_UPDATE_ON_FLAG_CHANGE = Arrays.asList("action.*Value", "samplingInterval", "deadband");

    /**
     * Ranges keyed by genuine id, so a later range with the same id replaces the earlier one; each
     * slot value update receives the whole map.
     */
    private final Map<String, BDynamicChoiceRange> dynamicChoiceRanges = new HashMap<>();

    protected PollData(SerializableForm serializableForm)
    {
        super(serializableForm);
    }

    protected static PollData parse(SerializableForm serializedPollData)
    {
        throw new RuntimeException("Not Implemented. Please use PollData.parse(SerializableForm serializedPollData, BNe2DeviceExt controller)");
    }

    public static PollData parse(SerializableForm serializedPollData, BNe2DeviceExt controller)
    {
        final PollData pollData = new PollData(serializedPollData);

        // Unsigned 16-bit reading: a stored short of -1 gives the id 65535.
        pollData.globalId = Short.toUnsignedInt((short) serializedPollData.data[0]);

        final List<SerializableForm> dataElements = serializedPollData.elements.toSerializableForms();
        for( SerializableForm dataElement : dataElements )
        {
            // Read unsigned so it compares with the positive case values; a stored byte of -2
            // gives 0xFE.
            final int marker = Byte.toUnsignedInt(dataElement.marker.getValue());

            switch(marker)
            {
                case 0x47:
                    pollData.slotsValuesData = SlotsValuesData.parse(dataElement);
                    break;
                case 0x5C:
                    pollData.slotsMetaData = SlotsMetaData.parse(dataElement);
                    break;
                case 0xFE:
                    // Custom user data
                    final BNanoBaseComponent component = controller.getComponentCache().get(pollData.getGlobalId());
                    final CustomUserData customUserData = CustomUserData.parse(
                                                              dataElement,
                                                              component,
                                                              true
                                                          );
                    if( customUserData != null )
                    {
                        pollData.customUserData.add(
                            customUserData
                        );
                    }
                    break;
                case 0xCC:
                    final BDynamicChoiceRange dynamicChoiceRange = BDynamicChoiceRange.parse(
                                                                       dataElement,
                                                                       null
                                                                   );
                    // Ranges whose owner slot id is -1 are dropped and never reach the map.
                    if( dynamicChoiceRange != null && dynamicChoiceRange.getOwnerSlotId() != -1 )
                    {
                        pollData.dynamicChoiceRanges.put(
                            dynamicChoiceRange.getGenuineId(),
                            dynamicChoiceRange
                        );
                    }
                    break;
                case 0x44:
                    final ExistingLinkData existingLinkData = ExistingLinkData.parse(
                                                              dataElement
                                                          );
                    if( existingLinkData != null )
                    {
                        pollData.links.add(
                            existingLinkData
                        );
                    }
                    break;
                default:
                    // Unknown markers are logged and skipped; continue moves to the next element
                    // just as break would.
                    LOGGER.severe(String.format("[poll]: Unexpected Data type: marker: '%s'.\nIgnoring this part of object data and proceeding with other data.", marker));
                    continue;
            }
        }

        return pollData;
    }

    /**
     * Method that will update the slot values, flags and tags of the cached component.
     *
     * @param controller the controller
     */
    public BNanoBaseComponent updateNiagaraComponent(final BNe2DeviceExt controller)
    {
        // When no cached component has this global id, nothing is applied and null is returned.
        final BNanoBaseComponent nanoComponent = controller.getComponentCache().get(globalId);

        if( nanoComponent != null )
        {
            boolean refreshRequired = false;

            LOGGER.finest(String.format(
                              "[pollData.updateNiagaraComponent] component: %s global index %d",
                              nanoComponent.getNanoName(),
                              nanoComponent.getGlobalIndex()
                          ));

            // Sanity test
            if( slotsValuesData == null || slotsMetaData == null || slotsValuesData.size() != slotsMetaData.size() )
            {
                LOGGER.severe("[pollData.updateNiagaraComponent]: SlotsMetaData or SlotsValuesData unavailable or invalid size.\nSkipping component flag & facet update.");
            }
            else
            {
                for( int i = 0; i < slotsMetaData.size(); i++ )
                {
                    // The i-th metadata entry names the slot by id, and the i-th values entry
                    // holds that slot's value.
                    SlotMetaData slotMetaData = slotsMetaData.getSlotMetaData(i);
                    Property slot = nanoComponent.getNanoSlot(slotMetaData.getSlotId());
                    if( slot != null )
                    {
                        // The value is written before the slot definition; only a flag change
                        // reported by the definition update can request a refresh.
                        ObjectData.updateNiagaraPropertyValue(
                            nanoComponent,
                            slot,
                            slotsValuesData.getSlotValueData(i),
                            dynamicChoiceRanges
                        );
                        boolean flagsChanged = ObjectData.updateNiagaraSlotDef(nanoComponent, slot, slotMetaData);
                        if( flagsChanged )
                        {
                            String slotName = BNanoBaseComponent.getOriginNameFromProperty(slot);
                            // The origin name must match a pattern as a whole, because
                            // String.matches anchors at both ends.
                            if( PROPERTIES_REQUIRING_UI_UPDATE_ON_FLAG_CHANGE.stream().anyMatch(slotName::matches))
                            {
                                refreshRequired = true;
                            }
                        }

                    }
                    else
                    {
                        LOGGER.severe(String.format(
                                          "[pollData.updateNiagaraComponent]: Invalid SlotsMetaData: Slot with slotId=%d not found in component %s with global id=%d .\nSkipping update of this slot.",
                                          slotMetaData.getSlotId(),
                                          nanoComponent.getNanoName(),
                                          nanoComponent.getGlobalIndex()
                                      ));

                    }
                }

                // The guard avoids building the full toString text when finest logging is off.
                if( LOGGER.isLoggable(Level.FINEST) )
                {
                    LOGGER.finest(String.format("[pollData.updateNiagaraComponent] %s", this));
                }
            }

            // Only the first tag set child is ever updated; when there is none, the tag set from
            // this poll is added instead.
            BSetOfNanoTags[] existingSetsOfNanoTags = nanoComponent.getChildren(BSetOfNanoTags.class);

            BSetOfNanoTags existingSetOfNanoTags = existingSetsOfNanoTags.length > 0 ? existingSetsOfNanoTags[0] : null;

            // A poll carries the tags only when they changed; updateTags keeps unchanged tags as
            // they are and removes the ones the new set lacks.

            for( CustomUserData customUserData : getCustomUserData() )
            {
                BValue niagaraCUDObject = customUserData.getNiagaraObject();
                if( niagaraCUDObject instanceof BSetOfNanoTags)
                {
                    BSetOfNanoTags updatedTags = (BSetOfNanoTags) niagaraCUDObject;

                    // A new set is added hidden under "NanoTags" and then creates its Niagara
                    // tags; an existing set is updated in place.
                    if( existingSetOfNanoTags == null )
                    {
                        nanoComponent.add("NanoTags", updatedTags, Flags.HIDDEN);
                        updatedTags.createNiagaraTags();
                    }
                    else
                    {
                        existingSetOfNanoTags.updateTags(updatedTags);
                    }
                }
                else
                {
                    // Any other custom user data type is logged and ignored, and the remaining
                    // entries are still processed.
                    LOGGER.severe(String.format("[PollData.parse()]: Unhandled custom user data of type: '%s'.\nIgnoring this part of pollData and proceeding with other data.", niagaraCUDObject.getType()));
                }
            }

            // No refresh is raised while the application is loading, even when a watched flag
            // changed.
            if( refreshRequired && !controller.getApplicationIsLoading() )
            {
                BRefreshNotification refresh = BRefreshNotification.make(BRefreshTargets.propertySheet, nanoComponent);
                refresh.raise(null);
            }
            return nanoComponent;
        }
        return null;
    }

    @Override
    public boolean equals(Object o)
    {
        if( this == o )
        {
            return true;
        }
        if( o == null || getClass() != o.getClass() )
        {
            return false;
        }
        PollData pollData = (PollData) o;
        // Compares globalId, both slot lists, links and choice ranges; hashCode uses the same
        // fields, so equal polls hash alike.
        return globalId == pollData.globalId && Objects.equals(slotsValuesData, pollData.slotsValuesData) && Objects.equals(slotsMetaData, pollData.slotsMetaData) && links.equals(pollData.links) && dynamicChoiceRanges.equals(pollData.dynamicChoiceRanges);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(globalId, slotsValuesData, slotsMetaData, links, dynamicChoiceRanges);
    }

    @Override
    public String toString()
    {
        return "PollData{" +
               "globalId=" + globalId +
               ", slotsValuesData=" + slotsValuesData +
               ", slotsMetaData=" + slotsMetaData +
               ", links=" + links +
               ", dynamicChoiceRanges=" + dynamicChoiceRanges +
               '}';
    }

    public int getGlobalId()
    {
        return globalId;
    }

    public SlotsValuesData getSlotsValuesData()
    {
        return slotsValuesData;
    }

    public SlotsMetaData getSlotsMetaData()
    {
        return slotsMetaData;
    }

    /**
     * Returns the live list that updateNiagaraComponent iterates, not a copy.
     */
    public ArrayList<CustomUserData> getCustomUserData()
    {
        return customUserData;
    }

    public ArrayList<ExistingLinkData> getLinks()
    {
        return links;
    }

    public Map<String, BDynamicChoiceRange> getDynamicChoiceRanges()
    {
        return dynamicChoiceRanges;
    }

}

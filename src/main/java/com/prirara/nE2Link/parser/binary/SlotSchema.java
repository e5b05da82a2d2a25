/*
 * Describes one slot of a component schema record: its nano name, value type and attributes, read
 * from the first three data entries. The instance methods turn these into Niagara terms: an
 * escaped slot name, facets, default flags, and a default value whose class follows from the type
 * checks. The static checks apply the same type rules either to raw attributes or to a slot's
 * facets. For facets, they read the nano type back from the "nano_type" facet that
 * getNiagaraFacets writes.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoStatusNumeric;
import com.prirara.nE2Link.actions.BNanoAction;
import com.prirara.nE2Link.actions.BNanoBooleanAction;
import com.prirara.nE2Link.actions.BNanoDoubleAction;
import com.prirara.nE2Link.actions.BNanoDynamicChoiceAction;
import com.prirara.nE2Link.actions.BNanoStringAction;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoice;
import com.prirara.nE2Link.datatypes.choice.BStatusDynamicChoice;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import javax.baja.naming.SlotPath;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusString;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Slot;

public class SlotSchema extends AbstractNanoData
{
    /**
     * Raw nano name and value type text from data entries 0 and 1; either may be null after a
     * failed read.
     */
    private String slotName;
    private String valueType;
    /**
     * Parsed from data entry 2; when null, every attribute lookup below falls back to its default
     * or false.
     */
    private Attributes attributes;

    /**
     * If reading fails, the error is logged and the remaining fields stay null. With null
     * attributes, every attribute check returns false or its default.
     */
    private SlotSchema(SerializableForm slotData)
    {
        super(slotData);

        try
        {
            slotName = slotData.data[0].toString().trim();
            valueType = slotData.data[1].toString().trim();
            attributes = Attributes.parse(slotData.data[2]);
        }
        catch( Exception e )
        {
            LOGGER.severe(String.format("[SlotSchema()]: Unable to read slot record '%s': %s", slotName, e));
        }
    }


    public static SlotSchema parse(SerializableForm serializedSlotData) {
        DataMarker marker = serializedSlotData.marker;
        // Any other marker yields null instead of a schema.
        if( marker.getValue() != 0x2D )
        {
            LOGGER.severe(String.format("[SlotSchema.parse())]: Unexpected Data type: marker: '%s'.\nSkipping data processing.", marker));
            return null;
        }
        // Process the data
        return new SlotSchema(serializedSlotData);
    }


    /**
     * Escaped with SlotPath so the nano name is usable as a Niagara slot name; getNanoSlotName
     * keeps the raw text.
     */
    public String getNiagaraSlotName()
    {
        return SlotPath.escape(slotName);
    }

    
    public String getNanoSlotName()
    {
        return slotName;
    }
    

    public String getValueType()
    {
        return valueType;
    }

    public Attributes getAttributes()
    {
        return attributes;
    }

    public BFacets getNiagaraFacets()
    {
        // Adding as property slot facets makes it a lot easier to
        // find the value type of the slot

        BFacets facets = BFacets.make("nano_name", getNanoSlotName());
        facets = BFacets.make(facets, BFacets.make("nano_type", getValueType()));
        if( !isNiagaraAction() && !isNiagaraReference() )
        {
            // Data slots get the status value editors unless they are plain dynamic choices;
            // enumerated slots get them too, while actions and references get none.
            if( !(isNiagaraDynamicChoice()) || isNiagaraEnumerated() )
            {
                // In general, Niagara won't auto-discover the right field editor for oddly-typed properties. Help Niagara out!
                facets = BFacets.make(facets, "fieldEditor", BString.make("nE2Link:NanoStatusValueFE"));
                facets = BFacets.make(facets, "uxFieldEditor", BString.make("nE2Link:NanoStatusValueEditor"));
            }
        }

        // now go through the supplied nano attributes and add them to BFacets
        facets = null != getAttributes() ? BFacets.make(facets, getAttributes().getAttributesAsFacets()) : facets;
        // an enum slot's range goes under the standard "range" facet, which the views read
        facets = isNiagaraEnum() ? BFacets.make(facets, "range", getAttributes().getNiagaraRange()) : facets;

        // ensure the 'allowNull' facet is properly set if supplied
        final String attrValue = (null != getAttributes()) ? getAttributes().getAttributeValue("nullable", "false") : "false";
        facets = BFacets.make(facets, "allowNull", BBoolean.make(attrValue));

        return facets;
    }

    /**
     * Method to retrieve Default Flags for Slots on import.
     */
    public int getNiagaraFlags()
    {
        // derive the default flags
        /// Adding readonly flag if the slot is such
        final boolean readOnly = Boolean.parseBoolean((null != getAttributes()) ? getAttributes().getAttributeValue("readonly", "false") : "false");
        int initialFlags = readOnly ? Flags.add(Flags.READONLY) : 0;

        // Slot must confirm before changing, unless the attribute says "false"
        if( null != getAttributes() && null != getAttributes().getAttribute("confirmrequired")
            && !"false".equalsIgnoreCase(getAttributes().getAttributeValue("confirmrequired", "")) )
        {
            initialFlags = Flags.add(initialFlags, Flags.CONFIRM_REQUIRED);
        }

        final String visibility = (
                                      null != getAttributes()
                                  ) ? getAttributes().getAttributeValue("visibility", "normal") : "normal";

        // The switch is case-sensitive, so a value like "Nowhere" counts as unknown and leaves the
        // flags as they were.
        switch( visibility )
        {
            case "nowhere":
                initialFlags = Flags.add(initialFlags, Flags.HIDDEN);
                initialFlags = Flags.remove(initialFlags, Flags.SUMMARY);
                break;
            case "everywhere":
                initialFlags = Flags.remove(initialFlags, Flags.HIDDEN);
                initialFlags = Flags.add(initialFlags, Flags.SUMMARY);
                break;
            case "normal":
                initialFlags = Flags.remove(initialFlags, Flags.SUMMARY);
                initialFlags = Flags.remove(initialFlags, Flags.HIDDEN);
                break;
            // other visibility values leave the flags unchanged
        }

        return initialFlags;
    }

    public BValue makeNiagaraDefaultValue()
    {
        final boolean nullable = Boolean.parseBoolean((null != getAttributes()) ? getAttributes().getAttributeValue("nullable", "false") : "false");

        // Order matters: actions win over every value type, and dynamic choice comes before
        // boolean and numeric, so an enumerated double yields a dynamic choice value.
        if( isNiagaraAction() )
        {
            // the 'action' attribute holds the action parameter type
            final String parameterType = getAttributes().getAttribute("action").getAttrValue();
            if( isNiagaraBoolean(parameterType) )
            {
                return new BNanoBooleanAction();
            }
            else if( isNiagaraNumeric(parameterType, getAttributes()) )
            {
                return new BNanoDoubleAction();
            }
            else if( isNiagaraDynamicChoice(getAttributes()) )
            {
                return new BNanoDynamicChoiceAction();
            }
            else if( isNiagaraString(parameterType) )
            {
                return new BNanoStringAction();
            }
            else if( isNiagaraVoid(parameterType) )
            {
                return new BNanoAction();
            }
            else
            {
                // unknown action parameter type
                return null;
            }

        }
        else if( isNiagaraDynamicChoice() )
        {
            // The default is blank for Dynamic enum
            BDynamicChoice value = BDynamicChoice.DEFAULT;
            // Enumerated slots get a status wrapper, with null status when nullable; a plain
            // dynamic choice gets the bare value.
            return !(isNiagaraEnumerated()) ? value : nullable ? new BStatusDynamicChoice(value, BStatus.nullStatus) : new BStatusDynamicChoice(value);
        }
        else if( isNiagaraBoolean() )
        {
            return nullable ? new BStatusBoolean(false, BStatus.nullStatus) : new BStatusBoolean(false);
        }
        else if( isNiagaraNumeric() )
        {
            // Numeric defaults start at 0.0; isNiagaraNumeric already excludes doubles that carry
            // a range or the enumerated attribute.
            return nullable ? new BNanoStatusNumeric(0., BStatus.nullStatus) : new BNanoStatusNumeric(0.);
        }
        else if( isNiagaraEnum() )
        {
            // The enum's range comes from the attributes, which isNiagaraEnum has shown to be
            // present.
            return nullable ?
                   new BStatusEnum(BDynamicEnum.make(getAttributes().getNiagaraRange()),
                                   BStatus.nullStatus)
                   : new BStatusEnum(BDynamicEnum.make(getAttributes().getNiagaraRange()));
        }
        else if( isNiagaraString() )
        {
            return nullable ? new BStatusString("", BStatus.nullStatus) : new BStatusString("");
        }
        else if( isNiagaraReference() )
        {
            // Reached only for a slot named "reference" in any case with type "void" that is not
            // an action.
            return new BNanoReference();
        }
        else
        {
            // workaround, just leave the slot untyped!
            return null;
        }
    }

    public boolean isNiagaraBoolean()
    {
        return isNiagaraBoolean(getValueType());
    }
    public boolean isNiagaraNumeric()
    {
        return isNiagaraNumeric(getValueType(), getAttributes());
    }
    public boolean isNiagaraEnum()
    {
        return isNiagaraEnum(getAttributes());
    }
    public boolean isNiagaraString()
    {
        return isNiagaraString(getValueType());
    }
    public boolean isNiagaraDynamicChoice()
    {
        return isNiagaraDynamicChoice(getAttributes());
    }
    public boolean isNiagaraEnumerated()
    {
        return isNiagaraEnumerated(attributes);
    }

    public static boolean isNiagaraBoolean(String valueType)
    {
        return "boolean".equalsIgnoreCase(valueType) || "bool".equalsIgnoreCase(valueType);
    }
    public static boolean isNiagaraBoolean(Slot slot)
    {
        return isNiagaraBoolean(getNanoValueType(slot));
    }
    public static boolean isNiagaraNumeric(String valueType, Attributes attributes)
    {
        // A double is numeric only without a range and without the enumerated attribute; the enum
        // branch handles a double with a range.
        return "double".equalsIgnoreCase(valueType) && !isNiagaraEnum(attributes) && !isNiagaraEnumerated(attributes);
    }
    public static boolean isNiagaraNumeric(Slot slot)
    {
        return isNiagaraNumeric(getNanoValueType(slot), slot.getFacets());
    }
    /**
     * The facet form can test only the range facet; the type comes from the caller, usually from
     * "nano_type".
     */
    public static boolean isNiagaraNumeric(String valueType, BFacets slotFacets)
    {
        return "double".equalsIgnoreCase(valueType) && !isNiagaraEnum(slotFacets);
    }
    public static boolean isNiagaraEnum(Attributes attributes)
    {
        // True exactly when the attributes yield a Niagara range; no attributes means false.
        return (null != attributes) ? attributes.getNiagaraRange() != null : false;
    }
    public static boolean isNiagaraEnum(BFacets slotFacets)
    {
        return BNanoBaseComponent.getNanoAttribute(slotFacets, "range") != null;
    }
    public static boolean isNiagaraString(Slot slot)
    {
        return isNiagaraString(getNanoValueType(slot));
    }
    public static boolean isNiagaraString(String valueType)
    {
        return "string".equalsIgnoreCase(valueType);
    }

    /**
     * Only "true" in any case counts; a null value gives false.
     */
    public static boolean isConfirmRequired(String attributeValue)
    {
        return "true".equalsIgnoreCase(attributeValue);
    }

    public static boolean isNiagaraVoid(String valueType)
    {
        return "void".equalsIgnoreCase(valueType);
    }
    /**
     * Enumerated slots count as dynamic choices too, so callers that test dynamic choice also
     * catch enumerated ones.
     */
    public static boolean isNiagaraDynamicChoice(Attributes attributes)
    {
        return (null != attributes) ? attributes.getAttribute("dynamicchoice") != null || isNiagaraEnumerated(attributes)
               : false;
    }
    public static String getNanoValueType(Slot slot)
    {
        return getNanoValueType(slot.getFacets());
    }

    /**
     * Returns null when the facet is absent, and every type check then reports no match, since
     * equalsIgnoreCase is false for null.
     */
    public static String getNanoValueType(BFacets slotFacets)
    {
        return slotFacets.gets("nano_type", null);
    }

    public static boolean isNiagaraEnumerated(Attributes attributes)
    {
        return (null != attributes) ? attributes.getAttribute("enumerated") != null : false;
    }

    public boolean isNiagaraAction()
    {
        return (null != getAttributes()) ? getAttributes().contains("action") : false;
    }

    public boolean isNiagaraReference()
    {
        // Both parts are needed: a slot named "reference" with any other type is not treated as a
        // reference.
        return "reference".equalsIgnoreCase(getNanoSlotName()) && isNiagaraVoid(getValueType());
    }
}

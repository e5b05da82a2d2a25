/*
 * Supplies the default argument for an action whose parameter is a dynamic choice. It reads the
 * "enumerated" attribute that the parent component holds for this action's slot, resolves the
 * range slot that attribute names, and builds a choice that preselects the range's first key. The
 * parent must be a BNanoBaseComponent, or the cast fails. The action declares no return value.
 */
package com.prirara.nE2Link.actions;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoice;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoiceRange;
import com.prirara.nE2Link.parser.binary.AttributeData;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNanoDynamicChoiceAction is an action taking a dynamic choice parameter.
 */
@NiagaraType
public class BNanoDynamicChoiceAction extends BNanoAction {
    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNanoDynamicChoiceAction.class);

    public Type getParameterType() {
        return BDynamicChoice.TYPE;
    }

    public BValue getParameterDefault() {
        BNanoBaseComponent parent = (BNanoBaseComponent) getParent();
        Property prop = this.getPropertyInParent();
        final BDynamicChoiceRange rangeForSlot;
        // The attribute is looked up by this action's own property, so each action slot can point
        // at a different range.
        AttributeData enumeratedAttribute = parent.getNanoAttribute(prop, "enumerated");
        if(enumeratedAttribute != null) {
            // The attribute value names the range slot in the parent, prefixed with "$:"
            String dynamicChoiceName = enumeratedAttribute.getAttrValue().replaceFirst("\\$:", "").trim();
            // If the parent has no slot with that name, the null check below handles it; a slot of
            // another type fails the cast.
            rangeForSlot = (BDynamicChoiceRange) parent.get(dynamicChoiceName);
        } else
            rangeForSlot = BDynamicChoiceRange.DEFAULT;

        if(rangeForSlot == null) {
            // Gives a choice with neither a value nor a range.
            return BDynamicChoice.make(null, null);
        }else {
            BSimple[] keys = rangeForSlot.getKeys();
            // For keys {a, b} this yields a choice of a within the range; an empty range still
            // attaches the range but selects nothing.
            return (keys.length > 0) ? BDynamicChoice.make(keys[0], rangeForSlot) : BDynamicChoice.make(null, rangeForSlot);
        }
    }

    public Type getReturnType() {
        return null;
    }
}

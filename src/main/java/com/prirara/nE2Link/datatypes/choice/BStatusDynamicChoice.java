/*
 * Pairs a dynamic choice with a status so that control points can carry it, exposing the choice as
 * the single value property. The constructors set the value after the base class has set any
 * status. Display text comes from the choice's display tag, and the icon is a fixed enum-point
 * image. Equivalence requires the same concrete class and equal status and choice.
 */
package com.prirara.nE2Link.datatypes.choice;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BIcon;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BStatusDynamicChoice is used to represent BDynamicChoices within control objects.
 */
@NiagaraType
@NiagaraProperty(
        name = "value",
        type = "BDynamicChoice",
        defaultValue = "BDynamicChoice.DEFAULT"
)
public class BStatusDynamicChoice extends BStatusValue
{
    /**
     * Slot index 0 with the default choice; the getter casts it back, and the setter writes with
     * no context.
     */
    public static final Property value = newProperty(0, BDynamicChoice.DEFAULT, null);
    public BDynamicChoice getValue() { return (BDynamicChoice) get(value); }
    public void setValue(BDynamicChoice v) { set(value, v, null); }

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BStatusDynamicChoice.class);

    /**
     * Default constructor.
     */
    public BStatusDynamicChoice()
    {
    }

    /**
     * Constructor with value.
     */
    public BStatusDynamicChoice(BDynamicChoice value)
    {
        setValue(value);
    }

    /**
     * Constructor with value and status.
     */
    public BStatusDynamicChoice(BDynamicChoice value, BStatus status)
    {
        super(status);
        setValue(value);
    }

    /**
     * These two let generic status-value code reach the choice without knowing its concrete type.
     */
    public BValue getValueValue()
    {
        return getValue();
    }

    public Property getValueProperty()
    {
        return value;
    }

    /**
     * Return the display name of the current value
     */
    public String valueToString(Context cx)
    {
        // Text comes from the current choice's display tag for the given context.
        return getValue().getDisplayTag(cx);
    }

    /**
     * Return a category specific icon.
     */
    public BIcon getIcon()
    {
        return icon;
    }

    /**
     * Equivalent is based on equality of value and status.
     */
    public synchronized boolean equivalent(Object obj)
    {
        // Comparing exact classes means a subclass instance is never equivalent, even when its
        // fields match.
        if (obj == null || getClass() != obj.getClass()) return false;
        BStatusDynamicChoice that = (BStatusDynamicChoice) obj;
        return this.getStatus().equals(that.getStatus()) && this.getValue().equals(that.getValue());
    }

    /**
     * Built once and shared by every instance.
     */
    private static final BIcon icon = BIcon.make("module://nE2Link/rc/icons/x16/control/enumPointWrColor.svg");
}

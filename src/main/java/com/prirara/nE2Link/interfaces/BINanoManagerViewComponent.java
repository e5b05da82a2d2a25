/*
 * Marker type for components that the nano manager views list; their BQL selects on the TYPE
 * loaded here.
 */
package com.prirara.nE2Link.interfaces;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A component that the nano manager views list (their BQL selects this type).
 */
@NiagaraType
public interface BINanoManagerViewComponent
{
  Type TYPE = Sys.loadType(BINanoManagerViewComponent.class);
}

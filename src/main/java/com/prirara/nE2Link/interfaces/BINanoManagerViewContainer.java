/*
 * Marker type for the row-holding components of the nano manager views; implementers are
 * recognised by the TYPE loaded here.
 */
package com.prirara.nE2Link.interfaces;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A component of the nano manager views that holds rows and opens in the view in their place.
 */
@NiagaraType
public interface BINanoManagerViewContainer
{
  Type TYPE = Sys.loadType(BINanoManagerViewContainer.class);
}

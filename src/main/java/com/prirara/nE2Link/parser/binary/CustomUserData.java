/*
 * Parses a custom user data record whose kind is its first data value. Only the "Tags" kind with a
 * payload element is kept, and its payload may be turned into a tag set for the host component.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.tagging.nanoTags.BSetOfNanoTags;
import com.prirara.serialization.SerializableForm;

import javax.baja.sys.BValue;

/**
 * Custom user data of a component (0xFE): a kind and one payload form. The kind "Tags" carries the
 * component's set of tags.
 */
public class CustomUserData extends AbstractNanoData
{
  private final BValue niagaraObject;

  private CustomUserData(SerializableForm form, BValue niagaraObject)
  {
    super(form);
    this.niagaraObject = niagaraObject;
  }

  /**
   * @param parseNiagaraObject whether the payload is turned into its Niagara object.
   * @return the data, or null for a kind this module does not handle or an empty payload.
   */
  public static CustomUserData parse(SerializableForm form, BNanoBaseComponent host, boolean parseNiagaraObject)
  {
    SerializableForm payload = form.elements.First();
    // The payload is read before the kind is checked. Any other kind, or a missing first element,
    // returns null.
    if (!"Tags".equals(form.data[0]) || payload == null) return null;
    // When parseNiagaraObject is false, the data is still returned, but getNiagaraObject gives
    // null.
    return new CustomUserData(form, parseNiagaraObject ? BSetOfNanoTags.parse(host, payload) : null);
  }

  public BValue getNiagaraObject()
  {
    return niagaraObject;
  }
}

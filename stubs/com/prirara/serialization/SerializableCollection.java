// Stand-in for the controller maker's serialization library: the ordered child forms of a form.
package com.prirara.serialization;

import java.util.ArrayList;
import java.util.List;

public class SerializableCollection
{
  private final List<SerializableForm> forms = new ArrayList<>();

  public void Add(SerializableForm form) { forms.add(form); }

  /** The first child, or null when empty. */
  public SerializableForm First() { return forms.isEmpty() ? null : forms.get(0); }

  /** A copy of the children in insertion (wire) order. */
  public List<SerializableForm> toSerializableForms() { return new ArrayList<>(forms); }

  public int size() { return forms.size(); }

  @Override
  public String toString() { return forms.toString(); }
}

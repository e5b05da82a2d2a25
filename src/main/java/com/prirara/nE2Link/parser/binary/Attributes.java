/*
 * Parses a list of attribute strings into an insertion-ordered map from name to text. It then
 * serves lookups, conversion to facets and enum-range parsing over that map, which only parse
 * fills.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.nre.util.Array;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;

/**
 * The attributes of a component or slot schema. On the wire they are an array of "name=value"
 * (or bare "name") strings; as facets they are "nano_attr_&lt;name&gt;" strings.
 */
public class Attributes
{
  private final Map<String, String> values = new LinkedHashMap<>();

  public static Attributes parse(Object serialized)
  {
    Attributes attributes = new Attributes();
    // The argument must be a Niagara Array; anything else throws ClassCastException.
    Array<?> items = (Array<?>) serialized;
    for (int i = 0; i < items.size(); i++)
    {
      String text = items.get(i).toString();
      int eq = text.indexOf('=');
      // Splits at the first '='. " enumerated = $:Modes " gives "enumerated" -> "$:Modes", "a=b=c"
      // gives "a" -> "b=c", and a bare "hidden" maps to "". A repeated name keeps its first
      // position but takes the last value.
      attributes.values.put((eq < 0 ? text : text.substring(0, eq)).trim(), eq < 0 ? "" : text.substring(eq + 1).trim());
    }
    return attributes;
  }

  public BFacets getAttributesAsFacets()
  {
    // Each entry adds one prefixed facet in map order; an instance with no attributes gives
    // BFacets.NULL.
    BFacets facets = BFacets.NULL;
    for (Map.Entry<String, String> e : values.entrySet())
    {
      facets = BFacets.make(facets, BNanoBaseComponent.FACET_ATTRIBUTE_PREFIX + e.getKey(), BString.make(e.getValue()));
    }
    return facets;
  }

  public String getAttributeValue(String name, String defaultValue)
  {
    return values.getOrDefault(name, defaultValue);
  }

  public AttributeData getAttribute(String name)
  {
    return values.containsKey(name) ? new AttributeData(name, values.get(name)) : null;
  }

  public boolean contains(String name)
  {
    return values.containsKey(name);
  }

  /**
   * @return the range of a "range" attribute ("0=Off,1=On"), or null when there is none.
   */
  public BEnumRange getNiagaraRange()
  {
    String range = values.get("range");
    if (range == null) return null;
    String[] items = range.isEmpty() ? new String[0] : range.split(",");
    int[] ordinals = new int[items.length];
    String[] tags = new String[items.length];
    for (int i = 0; i < items.length; i++)
    {
      String[] pair = items[i].split("=", 2);
      // "0=Off,1=On" gives ordinals {0,1} and tags {"Off","On"}, while an empty value gives an
      // empty range. An item without '=' throws ArrayIndexOutOfBoundsException, and a non-numeric
      // ordinal throws NumberFormatException.
      ordinals[i] = Integer.parseInt(pair[0].trim());
      tags[i] = pair[1].trim();
    }
    return BEnumRange.make(ordinals, tags);
  }

  @Override
  public String toString()
  {
    return values.toString();
  }
}

/*
 * An immutable name and text pair. Attributes creates a new one on every getAttribute call, so two
 * lookups of the same name give distinct objects.
 */
package com.prirara.nE2Link.parser.binary;

/**
 * One nano attribute: its name and its raw text, e.g. enumerated = "$:Modes".
 */
public class AttributeData
{
  private final String name;
  private final String value;

  public AttributeData(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName()
  {
    return name;
  }

  public String getAttrValue()
  {
    return value;
  }

  @Override
  public String toString()
  {
    return name + "=" + value;
  }
}

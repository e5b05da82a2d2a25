/*
 * Converts a tag value between three forms: a Niagara tag value, this struct and the controller's
 * TagValue record. make() and parse() build the struct, getSerializableForm() produces the wire
 * record, and toDataValue() gives the Niagara value back. Every conversion branches on the tag
 * type text held in tagType. The text in data is the only copy of the value, and numbers are
 * re-parsed from it each time they are needed.
 */
package com.prirara.nE2Link.tagging.nanoTags;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.tagging.util.Ne2TagHelper;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableCollection;
import com.prirara.serialization.SerializableForm;

import javax.baja.data.BIDataValue;
import javax.baja.data.BMarker;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BInteger;
import javax.baja.sys.BNumber;
import javax.baja.sys.BString;
import javax.baja.sys.BStruct;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Id;

/**
 * The value of a nano tag: its nano tag type (marker, string, number, boolean) and its value as
 * text. On the wire it is a TagValue record [tagType, value]; a whole number given as an integer
 * travels as an Integer and comes back as a BInteger, any other number as a Double (BDouble).
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "tagType", type = "String", defaultValue = "\"\""),
  @NiagaraProperty(name = "data", type = "String", defaultValue = "\"\"")
})
public class BNanoTagValue
  extends BStruct
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Property tagType = newProperty(0, "", null);
  public String getTagType() { return getString(tagType); }
  public void setTagType(String v) { setString(tagType, v, null); }

  public static final Property data = newProperty(0, "", null);
  public String getData() { return getString(data); }
  public void setData(String v) { setString(data, v, null); }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoTagValue.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public static final String MARKER = "marker";
  public static final String STRING = "string";
  public static final String NUMBER = "number";
  public static final String BOOLEAN = "boolean";

  public BNanoTagValue()
  {
  }

  // Used only by parse and make, which have already settled the type and the text, so a value
  // built here needs no further checks.
  private BNanoTagValue(String type, String text)
  {
    setTagType(type);
    setData(text);
  }

  /**
   * @return the value of a TagValue record, or null when the record is not one.
   */
  static BNanoTagValue parse(BNanoBaseComponent hostComponent, Id tagId, SerializableForm form)
  {
    // A null form or a record of any other marker yields null, so callers can try this on every
    // record they read.
    if (form == null || form.marker != DataMarker.TagValue) return null;
    // The first field must be the type text, or the cast throws; a null second field, as a marker
    // record carries, becomes "".
    return new BNanoTagValue((String) form.data[0], form.data[1] == null ? "" : form.data[1].toString());
  }

  /**
   * @param tagType the nano tag type, or null to take it from the tag dictionary or the value.
   * @return the nano form of a Niagara tag value, or null when it has none.
   */
  static BNanoTagValue make(BNanoBaseComponent hostComponent, Id tagId, BValue niagaraValue, String tagType)
  {
    // An explicit type wins, then the host's nano tag dictionary; for example, a tag listed there
    // as "number" keeps that type even if the caller passes none.
    String type = tagType != null ? tagType : Ne2TagHelper.getNanoTagTypeFromDictionary(hostComponent, tagId);
    // With no dictionary entry, the type comes from the value's own class, so any marker, string,
    // number or boolean value is accepted.
    if (type == null) type = typeOf(niagaraValue);
    // A declared type must match the value's class: a dictionary "string" tag given a BInteger
    // yields null rather than a mistyped value, and so does a value of any other class.
    if (type == null || !type.equals(typeOf(niagaraValue))) return null;
    // Markers carry no text; other values keep their toString form, e.g. BDouble 2.5 stored as
    // "2.5".
    return new BNanoTagValue(type, MARKER.equals(type) ? "" : niagaraValue.toString());
  }

  // Maps a Niagara value class to its nano tag type name, or null when the class has none.
  private static String typeOf(BValue value)
  {
    if (value instanceof BMarker) return MARKER;
    if (value instanceof BString) return STRING;
    if (value instanceof BNumber) return NUMBER;
    if (value instanceof BBoolean) return BOOLEAN;
    return null;
  }

  // Builds the record [tagType, value] with an empty collection, the value converted from the
  // stored text by the tag type.
  SerializableForm getSerializableForm()
  {
    Object wireValue;
    switch (getTagType())
    {
      // "7" travels as Integer 7, while "7.0" or "2.5" travels as a Double.
      case NUMBER: wireValue = number(); break;
      case BOOLEAN: wireValue = Boolean.parseBoolean(getData()); break;
      // A marker sends null, which parse turns back into "".
      case MARKER: wireValue = null; break;
      default: wireValue = getData();
    }
    return new SerializableForm(DataMarker.TagValue, new Object[]{ getTagType(), wireValue }, new SerializableCollection());
  }

  // Tries Integer first so whole numbers keep an integer type; text that is neither an int nor a
  // double lets Double.valueOf's NumberFormatException propagate.
  private Number number()
  {
    try { return Integer.valueOf(getData()); }
    catch (NumberFormatException e) { return Double.valueOf(getData()); }
  }

  // Returns this same struct, not a copy, so changes made through the result change this value.
  public BNanoTagValue getValue()
  {
    return this;
  }

  /**
   * @return the Niagara tag value.
   */
  public BIDataValue toDataValue()
  {
    switch (getTagType())
    {
      case MARKER: return BMarker.MARKER;
      // Follows number(): "7" gives BInteger 7 and "7.5" gives BDouble 7.5. Any unknown tag type
      // falls to the default case and comes back as a BString.
      case NUMBER: return number() instanceof Integer ? BInteger.make(number().intValue()) : BDouble.make(number().doubleValue());
      case BOOLEAN: return BBoolean.make(Boolean.parseBoolean(getData()));
      default: return BString.make(getData());
    }
  }

  @Override
  public String toString(Context cx)
  {
    // A marker has no text, so it is shown as "M".
    return MARKER.equals(getTagType()) ? "M" : getData();
  }
}

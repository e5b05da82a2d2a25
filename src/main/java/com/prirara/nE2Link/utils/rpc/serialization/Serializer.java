/*
 * Converts recursively: any Iterable becomes a Java List of converted items, a ColumnInfo becomes
 * a JSON object with three keys, and every other value passes through untouched.
 */
package com.prirara.nE2Link.utils.rpc.serialization;

import com.prirara.nE2Link.jobs.ColumnInfo;
import com.tridium.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the values RPC calls return into JSON and back: lists (as lists) and column infos (as
 * objects with caption, slotName and flags).
 */
public final class Serializer
{
  private Serializer()
  {
  }

  /**
   * @param withClassName whether each object also names its class under "$class".
   */
  public static Object toJson(Object value, boolean withClassName)
  {
    // For example, a list holding ColumnInfo("Name", "nanoName", 1) becomes a list holding
    // {"caption":"Name","slotName":"nanoName","flags":1}, with "$class" added only when
    // withClassName is true.
    if (value instanceof Iterable)
    {
      List<Object> json = new ArrayList<>();
      for (Object item : (Iterable<?>) value) json.add(toJson(item, withClassName));
      return json;
    }
    if (value instanceof ColumnInfo)
    {
      ColumnInfo column = (ColumnInfo) value;
      JSONObject json = new JSONObject();
      if (withClassName) json.put(CLASS, ColumnInfo.class.getName());
      json.put(CAPTION, column.getCaption());
      json.put(SLOT_NAME, column.getSlotName());
      json.put(FLAGS, column.getFlags());
      return json;
    }
    return value;
  }

  public static Object fromJson(Object json)
  {
    if (json instanceof Iterable)
    {
      List<Object> values = new ArrayList<>();
      for (Object item : (Iterable<?>) json) values.add(fromJson(item));
      return values;
    }
    // Only org.json objects that have a slotName key become a ColumnInfo again. "$class" is not
    // read, and a missing caption or flags makes getString or getInt throw.
    if (json instanceof org.json.JSONObject && ((org.json.JSONObject) json).has(SLOT_NAME))
    {
      org.json.JSONObject column = (org.json.JSONObject) json;
      return new ColumnInfo(column.getString(CAPTION), column.getString(SLOT_NAME), column.getInt(FLAGS));
    }
    return json;
  }

  private static final String CLASS = "$class";
  private static final String CAPTION = "caption";
  private static final String SLOT_NAME = "slotName";
  private static final String FLAGS = "flags";
}

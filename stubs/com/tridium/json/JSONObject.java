// Stand-in for the Niagara host API (com.tridium.json): hands on to org.json; nested values parse to these subclasses.
package com.tridium.json;

public class JSONObject extends org.json.JSONObject
{
  public JSONObject() {}

  public JSONObject(String s) { this(new JSONTokener(s)); }

  public JSONObject(JSONTokener x) { super(x); }

  @Override
  public JSONArray optJSONArray(String key)
  {
    Object o = opt(key);
    return o instanceof JSONArray ? (JSONArray) o : null;
  }
}

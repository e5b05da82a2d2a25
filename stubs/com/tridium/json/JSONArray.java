// Stand-in for the Niagara host API (com.tridium.json): hands on to org.json; nested values parse to these subclasses.
package com.tridium.json;

public class JSONArray extends org.json.JSONArray
{
  public JSONArray() {}

  public JSONArray(String s) { this(new JSONTokener(s)); }

  public JSONArray(JSONTokener x) { super(x); }

  @Override
  public JSONObject getJSONObject(int i)
  {
    Object o = get(i);
    if (o instanceof JSONObject) return (JSONObject) o;
    throw new org.json.JSONException("JSONArray[" + i + "] is not a JSONObject");
  }

  @Override
  public JSONObject optJSONObject(int i)
  {
    Object o = opt(i);
    return o instanceof JSONObject ? (JSONObject) o : null;
  }
}

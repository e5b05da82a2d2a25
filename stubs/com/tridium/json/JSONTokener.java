// Stand-in for the Niagara host API (com.tridium.json): hands on to org.json; nested values parse to these subclasses.
package com.tridium.json;

import java.io.Reader;

public class JSONTokener extends org.json.JSONTokener
{
  public JSONTokener(Reader r) { super(r); }

  public JSONTokener(String s) { super(s); }

  /** Objects and arrays come back as com.tridium.json types. */
  @Override
  public Object nextValue()
  {
    char c = nextClean();
    back();
    if (c == '{') return new JSONObject(this);
    if (c == '[') return new JSONArray(this);
    return super.nextValue();
  }
}

/*
 * Holds a response code and a message as two struct properties, defaulting to ok and an empty
 * message, and renders them as one line of text.
 */
package com.prirara.nE2Link.parser.binary;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The controller's answer to a synchronous request: its code and message.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "responseCode", type = "BResponseCode", defaultValue = "BResponseCode.DEFAULT"),
  @NiagaraProperty(name = "message", type = "String", defaultValue = "\"\"")
})
public class BResponseResults
  extends BStruct
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Property responseCode = newProperty(0, BResponseCode.DEFAULT, null);
  public BResponseCode getResponseCode() { return (BResponseCode)get(responseCode); }
  public void setResponseCode(BResponseCode v) { set(responseCode, v, null); }

  public static final Property message = newProperty(0, "", null);
  public String getMessage() { return getString(message); }
  public void setMessage(String v) { setString(message, v, null); }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BResponseResults.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BResponseResults()
  {
  }

  public BResponseResults(BResponseCode code, String text)
  {
    // Sets the code, then the message, through the property setters, so the struct holds both as
    // slots rather than plain fields.
    setResponseCode(code);
    setMessage(text);
  }

  @Override
  public String toString()
  {
    // Shows the tag alone when the message is empty, otherwise the tag, a colon and the message.
    // Code notFound with message "no slot 7" gives "notFound: no slot 7".
    return getResponseCode().getTag() + (getMessage().isEmpty() ? "" : ": " + getMessage());
  }
}

// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

/** An exception with a localized text (used when the text is null) and a default text. */
public class LocalizableException extends RuntimeException
{
  public LocalizableException(String text, String defaultText) { super(text != null ? text : defaultText); }
}

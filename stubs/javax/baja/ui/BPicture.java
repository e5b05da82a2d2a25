// Stand-in for the Niagara host API (javax.baja.ui): plain, single-VM, called members only.
package javax.baja.ui;

import javax.baja.gx.BImage;

/** A widget showing an image. */
public class BPicture extends BWidget
{
  /**
   * Keeps nothing in this stub, unlike Niagara's BPicture, which shows the given image.
   */
  public void setImage(BImage i) {}
}

// Stand-in for the Niagara host API (javax.baja.gx): plain, single-VM, called members only.
package javax.baja.gx;

/** A drawing surface; nothing is painted in this stand-in. */
public class Graphics
{
  /**
   * Empty body: nothing is painted in this stub, unlike Niagara, which draws the image.
   */
  public void drawImage(BImage image, double x, double y) {}
}

/*
 * Adds no behavior: selection and input handling come unchanged from TableController, which the
 * service view installs on its device table.
 */
package com.prirara.nE2Link.ui.services;

import javax.baja.ui.table.TableController;

/**
 * Controller of the nE2Link device tables: the table's own selection and input handling; the
 * commands on the selected devices are the view's.
 */
public class Ne2LinkServiceTableController
  extends TableController
{
  public Ne2LinkServiceTableController()
  {
  }
}

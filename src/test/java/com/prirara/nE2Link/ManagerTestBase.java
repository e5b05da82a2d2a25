/*
 * Gives each manager test a fresh station connected as admin, a Workbench shell added to that
 * station, and the controller model for checking effects. open() adds the manager to the shell,
 * then loads the component at the path into it. Teardown clears the dialog answerer and the
 * clipboard before closing the station, so no test inherits them.
 */
package com.prirara.nE2Link;

import javax.baja.ui.BDialog;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.mgr.BAbstractManager;

import nanocontroller.ControllerModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * A connected device and a Workbench shell in which manager views are opened.
 */
abstract class ManagerTestBase
{
  NanoTestStation s;
  ControllerModel model;
  final BWbShell shell = new BWbShell();

  @BeforeEach
  void start() throws Exception
  {
    s = new NanoTestStation();
    s.connect("admin");
    s.station.add("shell", shell);
    model = s.controller.model();
  }

  @AfterEach
  void stop()
  {
    BDialog.setUser(null);
    Clipboard.getDefault().setContents(null);
    s.close();
  }

  <T extends BAbstractManager> T open(T mgr, String path)
  {
    shell.add(null, mgr);
    mgr.loadValue(s.nano(path));
    return mgr;
  }
}

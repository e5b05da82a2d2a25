// Stand-in for the Niagara host API (com.tridium.workbench.fieldeditors): plain, single-VM, called members only.
package com.tridium.workbench.fieldeditors;

/** The text editor of a manager table column. */
public class BStringMgrColFE extends BStringFE
{
  public BStringMgrColFE(int column) {}
}

// Stand-in for the Niagara host API (javax.baja.ui.table): plain, single-VM, called members only.
package javax.baja.ui.table;

/** Handles the user's input on a table (the table's own behaviour here). */
public class TableController
{
}

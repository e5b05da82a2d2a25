// Stand-in for the Niagara host API (javax.baja.ui.util): plain, single-VM, called members only.
package javax.baja.ui.util;

import javax.baja.sys.BModule;
import javax.baja.util.Lexicon;

/** Lexicons of the user interface; the host's "bajaui" texts the module reads are built in. */
public final class UiLexicon
{
  private UiLexicon() {}

  public static Lexicon bajaui()
  {
    // The host loads these texts from the bajaui lexicon for the user's locale; this stub builds
    // in English defaults for the keys the module reads.
    return Lexicon.make("bajaui").withDefaults(
      "commands.new.label", "New", "commands.cut.label", "Cut", "commands.copy.label", "Copy",
      "commands.paste.label", "Paste", "commands.pasteSpecial.label", "Paste Special",
      "commands.duplicate.label", "Duplicate", "commands.delete.label", "Delete", "commands.rename.label", "Rename",
      "commands.reorder.label", "Reorder", "commands.linkMark.label", "Link Mark", "commands.linkFrom.label", "Link From",
      "commands.linkTo.label", "Link To", "commands.relateTo.label", "Relate To", "commands.relateFrom.label", "Relate From",
      "commands.relationMark.label", "Relation Mark", "commands.composite.label", "Composite",
      "commands.setDisplayName.label", "Set Display Name", "commands.export.label", "Export", "commands.find.label", "Find",
      "commands.makeTemplate.label", "Make Template", "commands.editTags.label", "Edit Tags",
      "commands.views.label", "Views", "commands.actions.label", "Actions",
      "commands.help.guideOnTarget.label", "Guide on Target", "reorder.title", "Reorder",
      "invoke.confirm", "Invoke {0}?", "invoke.input.error", "Invalid input.",
      "command.paste.emptyClipboard", "The clipboard is empty.", "command.paste.unsupportedFormat", "The clipboard holds an unsupported format.");
  }

  public static Lexicon makeUiLexicon(BModule module) { return "bajaui".equals(module.getModuleName()) ? bajaui() : Lexicon.make(module.getModuleName()); }
}

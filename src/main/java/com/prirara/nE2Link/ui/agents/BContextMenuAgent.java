/*
 * Builds the Workbench context menu for the nE2Link types named in the agent annotation. It starts
 * from the standard component menu and then removes, relabels or rewires its items based on the
 * target's type and on the widget or manager that owns the menu. Library, calendar and schedule
 * targets lose every editing item. Other targets get nano-specific commands for tags, actions,
 * port changes, help, reorder and paste, plus an "Add" submenu that handleAddMenu builds from the
 * controller's libraries. Static helpers find items by command label, remove items by slot name
 * with logging, and walk up the parent chain to the enclosing nano application. Items are found
 * either by the base menu's slot names or by its localized labels, so both must match what the
 * superclass produces.
 */
package com.prirara.nE2Link.ui.agents;

import com.prirara.nE2Link.BLibrary;
import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoApplicationContainer;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoContainer;
import com.prirara.nE2Link.BNanoEquipment;
import com.prirara.nE2Link.BNanoExtension;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.schedules.BNanoCalendar;
import com.prirara.nE2Link.schedules.BNanoSchedule;
import com.prirara.nE2Link.ui.commands.AddNanoComponentCommand;
import com.prirara.nE2Link.ui.commands.EditTagsCommand;
import com.prirara.nE2Link.ui.commands.InvokeNanoAction;
import com.prirara.nE2Link.ui.commands.InvokePortChangeCommand;
import com.prirara.nE2Link.ui.commands.NanoHelpGuideOnTargetCommand;
import com.prirara.nE2Link.ui.commands.NanoPasteCommand;
import com.prirara.nE2Link.ui.commands.NanoReorderCommand;
import com.prirara.nE2Link.ui.commands.NanoReorderTagsCommand;
import com.prirara.nE2Link.ui.viewManagers.BTrendsManager;
import com.tridium.workbench.nav.BComponentMenuAgent;
import com.tridium.workbench.nav.BFileMenuAgent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.baja.naming.SlotPath;
import javax.baja.naming.UnresolvedException;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BSeparator;
import javax.baja.ui.BSubMenuItem;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.commands.InvokeActionCommand;
import javax.baja.ui.menu.BIMenuItem;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.BWsAnnotation;
import javax.baja.util.Lexicon;
import javax.baja.workbench.component.table.BComponentTable;
import javax.baja.workbench.mgr.BMgrTable;

/**
 * The BContextMenuAgent provides a context menu for nE2Link components.
 */
@NiagaraType(agent = @AgentOn(
  types = { "nE2Link:Ne2DeviceExt",
            "nE2Link:AsyncConfig",
            "nE2Link:NanoProgramConfig",
            "nE2Link:NanoPollScheduler",
            "nE2Link:SoftwareManager",
            "nE2Link:NanoBase",
            "nE2Link:Library",
            "nE2Link:NanoCalendar",
            "nE2Link:NanoSchedule",
            "nE2Link:AutoDisconnectSettings"
          },
  defaultAgent = AgentOn.Preference.PREFERRED))
@NiagaraSingleton
public class BContextMenuAgent
  extends BComponentMenuAgent
{
  // Shared instance for the singleton agent; every other field is static, so one instance can
  // serve all menus.
  public static final BContextMenuAgent INSTANCE = new BContextMenuAgent();

  @Override
  public Type getType() { return TYPE; }

  // Type loaded from this class and returned by getType, as Niagara type registration requires.
  public static final Type TYPE = Sys.loadType(BContextMenuAgent.class);

  // Origin library names whose components get Rename re-enabled after the action handling below;
  // matching uses exact string equality against getOriginNameFromLibrary.
  protected static String[] ALLOW_RENAME_OF_PROTECTED_COMPONENTS = {"Library.BACnet.LocalDevice",
                                                                    "Library.Modbus.LocalDevice"
                                                                   };

  // Returns the adjusted menu, or null when the owner is a manager table of the trends manager
  // type, which suppresses the menu entirely.
  @Override
  protected BMenu doMakeMenu(BWidget owner, BObject target, Context cx)
  {
    // All later removals and command swaps act on the slots of this base menu, so a slot the
    // superclass did not add is simply skipped by removeMenuItem.
    BMenu menu = super.doMakeMenu(owner, target, cx);
    Lexicon bajaUILex = UiLexicon.bajaui();
    // The Edit Tags and Make Template items are found by their localized bajaui label rather than
    // by slot name; either lookup can return null, hence the null checks before each removal.
    BMenuItem editTagsMenuItem = getMenuItemByCommandLabel(menu, bajaUILex.get("commands.editTags.label"));
    BMenuItem templateMenuItem = getMenuItemByCommandLabel(menu, bajaUILex.get("commands.makeTemplate.label"));
    // Library, calendar and schedule targets keep only the non-editing items; the list covers
    // creation, clipboard, linking, relations, naming, export and find.
    if((target instanceof BLibrary) || (target instanceof BNanoCalendar) || (target instanceof BNanoSchedule))
    {
      //Library must not show any of these menu options
      removeMenuItem(menu, target, cx, "new");
      removeMenuItem(menu, target, cx, "copy");
      removeMenuItem(menu, target, cx, "cut");
      removeMenuItem(menu, target, cx, "paste");
      removeMenuItem(menu, target, cx, "pasteSpecial");
      removeMenuItem(menu, target, cx, "duplicate");
      removeMenuItem(menu, target, cx, "delete");
      removeMenuItem(menu, target, cx, "reorder");
      removeMenuItem(menu, target, cx, "linkMark");
      removeMenuItem(menu, target, cx, "linkFrom");
      removeMenuItem(menu, target, cx, "linkTo");
      removeMenuItem(menu, target, cx, "rename");
      removeMenuItem(menu, target, cx, "export");
      removeMenuItem(menu, target, cx, "composite");
      removeMenuItem(menu, target, cx, "setDisplayName");
      removeMenuItem(menu, target, cx, "relateTo");
      removeMenuItem(menu, target, cx, "relateFrom");
      removeMenuItem(menu, target, cx, "relationMark");
      removeMenuItem(menu, target, cx, "find");
      if (templateMenuItem != null)
      {
        menu.remove(templateMenuItem);
      }
      if (editTagsMenuItem != null)
      {
        menu.remove(editTagsMenuItem);
      }
    }
    else
      {
        // Make Template is dropped in component tables and for the device extension itself, but
        // kept for other nano components.
        if (((owner instanceof BComponentTable) || (target instanceof BNe2DeviceExt)) && templateMenuItem != null)
        {
          menu.remove(templateMenuItem);
        }
        // This check runs before any other edit, so a trends manager row shows no menu at all.
        if (owner instanceof BMgrTable && ((BMgrTable)owner).getManager().getType().equals(BTrendsManager.TYPE))return null;
        // The base "new" slot is removed so that handleAddMenu can later add its own "new" submenu
        // under the same slot name.
        removeMenuItem(menu, target, cx, "new");
        removeMenuItem(menu, target, cx, "pasteSpecial");
        if(editTagsMenuItem != null)
        {
          // Edit Tags stays only when the target accepts tags, has a controller, and at least one
          // controller library has a nano name containing "Tagging". In that case its command
          // becomes EditTagsCommand; in every other case the item is removed.
          if (target instanceof BNanoBaseComponent && AcceptTags((BNanoBaseComponent) target) == true && ((BNanoBaseComponent) target).getNe2DeviceExt() != null)
          {
            BLibrary[] libraries = ((BNanoBaseComponent)target).getNe2DeviceExt().getLibraries().getChildren(BLibrary.class);
            if (Arrays.stream(libraries)
                    .anyMatch(lib -> lib.getNanoName().contains("Tagging")))
            {
              editTagsMenuItem.setCommand(new EditTagsCommand(owner, (BComponent)target));
            }
            else menu.remove(editTagsMenuItem);
          }
          else menu.remove(editTagsMenuItem);
        }
        // The container whose nano name is "Root" cannot be deleted from the menu.
        if((target instanceof BNanoContainer) && (((BNanoContainer)target).getNanoName().equals("Root")))
        {
          removeMenuItem(menu, target, cx, "delete");
        }
        // Extensions keep their place in the tree, so delete, duplicate, rename and the clipboard
        // items are all removed.
        if((target instanceof BNanoExtension))
        {
          removeMenuItem(menu, target, cx, "delete");
          removeMenuItem(menu, target, cx, "duplicate");
          removeMenuItem(menu, target, cx, "rename");
          removeMenuItem(menu, target, cx, "cut");
          removeMenuItem(menu, target, cx, "copy");
          removeMenuItem(menu, target, cx, "paste");
        }
        // The Add menu is built everywhere except the Configuration Data Service Manager; the
        // manager is identified by its toString text, and no workspace annotation is passed.
        if (!(owner instanceof BMgrTable) ||
          !((BMgrTable)owner).getManager().toString().equals("Configuration Data Service Manager")) {
          handleAddMenu(menu, owner, target, null);
        }
        if(target instanceof BNanoBaseComponent)
        {
          // Opening the menu on a component that has a controller calls startAutoDisconnect on
          // that controller.
          if(((BNanoBaseComponent)target).getNe2DeviceExt() != null)
            ((BNanoBaseComponent) target).getNe2DeviceExt().startAutoDisconnect();
          String name;
          // The component's actions are used below to map each displayed menu label back to an
          // action name.
          Action[] actions = ((BNanoBaseComponent)target).getActionsArray();
          // The base menu is expected to contain an "actions" submenu; each of its items is
          // inspected and may be replaced, relabelled or removed.
          BMenu actionMenu = ((BSubMenuItem)menu.getItem("actions")).getMenu();
          for (final BMenuItem item : actionMenu.getMenuItems())
          {
            Command command = item.getCommand();
            String commandLabel = command.getLabel();
            // Port-setting items get InvokePortChangeCommand instead of the plain action
            // invocation.
            if(command instanceof InvokeActionCommand && commandLabel.equals("Set HTTP Port") || commandLabel.equals("Set iFNet Port"))
            {
              boolean isIfnetAction = commandLabel.contains("iFNet");
              // The action name is chosen from the label: "SetIfnetPort" for iFNet, otherwise
              // "SetHTTPPort", with "SetHttpPort" tried when the first name finds no action.
              Action setPortAction = ((BNanoBaseComponent)target).getAction(isIfnetAction?"SetIfnetPort":"SetHTTPPort");
              if (setPortAction == null)
              {
                setPortAction = ((BNanoBaseComponent)target).getAction("SetHttpPort");
              }
              item.setCommand(new InvokePortChangeCommand(owner, (BNanoBaseComponent)target, setPortAction, cx));
            }
            else
              {
                // The helper returns the literal string "null" when no action's display name
                // matches, and the item then keeps its original command.
                name = getActionNameFromDisplayName(actions, (BNanoBaseComponent)target, commandLabel, cx);
                if(name!="null")
                {
                  Action action = ((BNanoBaseComponent) target).getAction(name);
                  // An action whose nano_attr_visibility facet equals "nowhere" is removed from
                  // the submenu; any other action is wired to InvokeNanoAction.
                  BObject visible = action.getFacets().getFacet("nano_attr_visibility");
                  if (visible != null && visible.equals(BString.make("nowhere")))
                  {
                    actionMenu.removeItem(item.getName());
                  }
                  else
                  {
                    item.setCommand(new InvokeNanoAction(owner, (BNanoBaseComponent) target, action));
                  }
                  // The three configuration-data actions get fixed display texts, chosen by action
                  // name rather than by label.
                  switch(name)
                  {
                    case "SaveConfigurationData":
                      item.setText("Save Data Configuration");
                      break;
                    case "LoadConfigurationData":
                      item.setText("Load Data Configuration");
                      break;
                    case "ClearConfigurationData":
                      item.setText("Clear Data Configuration");
                      break;
                    default:
                      break;
                  }
                }
              }
            // Any item whose label contains an ACTIONS_TO_HIDE entry is removed; for example, a
            // label containing "Set UTC Time" drops the item.
            for(int i=0; i<ACTIONS_TO_HIDE.length; i++)
            {
              if(commandLabel.contains(ACTIONS_TO_HIDE[i]))
              {
                actionMenu.removeItem(item.getName());
                break;
              }
            }
          }
          // An actions submenu left empty by the removals above is dropped from the menu.
          if(((BSubMenuItem)menu.getItem("actions")).getMenu().getMenuItems().length == 0)menu.removeItem("actions");
          {
            // For example, a component whose origin name is "Library.BACnet.LocalDevice" gets its
            // Rename command enabled again.
            if(Arrays.stream(ALLOW_RENAME_OF_PROTECTED_COMPONENTS).anyMatch(((BNanoBaseComponent)target).getOriginNameFromLibrary()::equals))
            {
              menu.getItem("rename").getCommand().setEnabled(true);
            }
          }
        }
        if (target instanceof BNanoBaseComponent)
        {
          // The Help Guide item in the Views submenu is rewired to NanoHelpGuideOnTargetCommand;
          // the instanceof checks skip a Views or Help Guide item that is missing or has a
          // different kind.
          BIMenuItem viewMenuItem = menu.getItem("views");
          if(viewMenuItem instanceof BSubMenuItem)
          {
            BIMenuItem helpGuideMenuItem = ((BSubMenuItem)viewMenuItem).getMenu().getItem("helpGuide");
            if (helpGuideMenuItem instanceof BMenuItem)
            {
              ((BMenuItem)helpGuideMenuItem).setCommand(new NanoHelpGuideOnTargetCommand(owner));
            }
          }
        }
      // Reorder first gets NanoReorderCommand when the target supports it and is otherwise
      // removed; the manager-specific checks further down decide again.
      if ((target instanceof BNanoBaseComponent) && ((BNanoBaseComponent)target).isReorderSupported())
      {
        ((BMenuItem)menu.getItem("reorder")).setCommand(new NanoReorderCommand(owner, (BComponent)target));
        BIMenuItem viewMenuItem = menu.getItem("views");
        if(viewMenuItem instanceof BSubMenuItem)
        {
          BIMenuItem helpGuideMenuItem = ((BSubMenuItem)viewMenuItem).getMenu().getItem("helpGuide");
          if (helpGuideMenuItem instanceof BMenuItem)
          {
            ((BMenuItem)helpGuideMenuItem).setCommand(new NanoHelpGuideOnTargetCommand(owner));
          }
        }
      }
      else
      {
        removeMenuItem(menu, target, cx, "reorder");
      }
      // In manager tables, Cut is kept only in the Data Point Manager, and the hideCopy, hidePaste
      // and hideDuplicate sets decide the other clipboard items by the manager's toString name.
      if(owner instanceof BMgrTable)
      {
        //Cut is only offered in the Data Point Manager
        String name = ((BMgrTable)owner).getManager().toString();
        if(!name.equals("Data Point Manager"))removeMenuItem(menu, target, cx, "cut");
        // In the Configuration Data Service Manager, a target other than the service component
        // itself keeps only the actions whose label contains "Extension". It also loses its
        // editing, linking, rename and reorder items, and the method returns early, skipping the
        // reorder, cut and paste handling below.
        if (!name.equals("Configuration Data Service Manager") ||
          ((BNanoComponent)target).getOriginNameFromLibrary().equals
            ("Framework.ConfigurationData.ConfigurationDataService")) {
          if(hideCopy.contains(name))removeMenuItem(menu, target, cx, "copy");
          if(hidePaste.contains(name))removeMenuItem(menu, target, cx, "paste");
          if(hideDuplicate.contains(name))removeMenuItem(menu, target, cx, "duplicate");
        }
        else {
          BSubMenuItem action = (BSubMenuItem)menu.getItem("actions");
          if (action != null) {
            BMenuItem[] items = action.getMenu().getMenuItems();
            for (BMenuItem item : items) {
              if(!item.getCommand().getLabel().contains("Extension"))
                action.getMenu().removeItem(item.getName());
            }
          }
          removeMenuItem(menu, target, cx, "copy");
          removeMenuItem(menu, target, cx, "paste");
          removeMenuItem(menu, target, cx, "duplicate");
          removeMenuItem(menu, target, cx, "delete");
          removeMenuItem(menu, target, cx, "linkMark");
          removeMenuItem(menu, target, cx, "linkFrom");
          removeMenuItem(menu, target, cx, "linkTo");
          removeMenuItem(menu, target, cx, "rename");
          removeMenuItem(menu, target, cx, "reorder");
          return menu;
        }
      }
      // In the Web Tags Manager, Reorder becomes a Web Order command for applications and
      // equipment, with its text taken from the lexicon key ContextMenu.WebOrder (default "Web
      // Order"); other targets lose it.
      if(((owner instanceof BMgrTable) && ( ((BMgrTable) owner).getManager().toString().equals("Web Tags Manager"))))
      {
        if(shouldAllowReorder((BNanoBaseComponent)target))
        {
          ((BMenuItem)menu.getItem("reorder")).setCommand(new NanoReorderTagsCommand(owner, (BComponent)target));
          ((BMenuItem)menu.getItem("reorder")).setText(lex.get("ContextMenu.WebOrder", "Web Order"));
        }
        else
        {
          removeMenuItem(menu, target, cx, "reorder");
        }
      }
      else if ((target instanceof BNanoBaseComponent) && ((BNanoBaseComponent)target).isReorderSupported() && (((BNanoBaseComponent) target).getChildren(BNanoBaseComponent.class).length >= 2))
      {
        ((BMenuItem)menu.getItem("reorder")).setCommand(new NanoReorderCommand(owner, (BComponent)target));
      }
      else
      {
        removeMenuItem(menu, target, cx, "reorder");
      }
      // Cut is removed unless the target is a nano component that reports moving as supported.
      if (!(target instanceof BNanoBaseComponent) || ((((BNanoBaseComponent)target).isMoveSupported()) == false))
        removeMenuItem(menu, target, cx, "cut");
      // Any remaining Paste item gets NanoPasteCommand, which needs the owner to be a transfer
      // widget.
      if((BMenuItem)menu.getItem("paste")!=null)
      {
        ((BMenuItem)menu.getItem("paste")).setCommand(new NanoPasteCommand((BTransferWidget)owner));
      }
      // The removals above can leave separators next to each other, so they are collapsed before
      // returning.
      menu.removeConsecutiveSeparators();
    }
    return menu;
  }

  // Linear search comparing each action's context-aware display name with the label; the first
  // match wins, and the string "null" is returned as a sentinel instead of a null reference.
  private String getActionNameFromDisplayName(Action[] actions, BNanoBaseComponent target, String displayName, Context cx)
  {
    for(int i=0; i<actions.length;i++)
    {
      if(target.getDisplayName(actions[i], cx).equals(displayName))return actions[i].getName();
    }
    return "null";
  }

  // Tags are accepted for equipment, and for nano components whose origin library name is one of
  // the three core data point types; every other component returns false.
  private boolean AcceptTags(BNanoBaseComponent component)
  {
    if (component instanceof BNanoEquipment)return true;
    if (component instanceof BNanoComponent)
    {
      switch(component.getOriginNameFromLibrary())
      {
        case "Library.Core.AnalogDataPoint":
        case "Library.Core.BinaryDataPoint":
        case "Library.Core.MultistateDataPoint":
          return true;
        default:
          return false;
      }
    }
    return false;
  }

  // Web Order is offered only for nano applications and nano equipment.
  private boolean shouldAllowReorder(BNanoBaseComponent component)
  {
    //for NanoApplication
    if (component instanceof BNanoApplication)return true;
    //for NanoEquipment
    if (component instanceof BNanoEquipment)return true;
    return false;
  }
  
  // Returns the first item whose command label equals the given text, skipping items without a
  // command; returns null when nothing matches.
  protected static BMenuItem getMenuItemByCommandLabel(BMenu menu, String commandLabel) {
    return Arrays.stream(menu.getMenuItems())
                             .filter((mi) -> {
       Command cmd = mi.getCommand();
       return cmd != null && cmd.getLabel().equals(commandLabel);
     })
                             .findFirst()
                             .orElse(null);
  }


  // Adds a "new" submenu for a nano target that has a controller. Inside a nano application, the
  // core types in TYPE_NAMES_FOR_ADD that exist in the controller's libraries are offered at the
  // top level. Per-library submenus follow for the libraries available to the target's membership.
  // Targets that are not nano components, or that have no controller, leave the menu unchanged.
  public static void handleAddMenu(BMenu menu,
    BWidget owner, BObject target, BWsAnnotation wsAnnotation)
  {
    if(target instanceof BNanoBaseComponent)
    {
      BNanoBaseComponent nano = (BNanoBaseComponent)target;
      BNe2DeviceExt controller = nano.getNe2DeviceExt();
      if(controller==null)
      {
        return;
      }
      // The parent walk stops at an application container, so only components inside an
      // application get the top-level core entries.
      BNanoApplication nanoApplication = getParentNanoApplication(nano);
      List<BNanoBaseComponent> componentsForAdd = new ArrayList<>();
      if (null != nanoApplication)
      {
        controller.getSoftwareManager();

        for (int i = 0; i < TYPE_NAMES_FOR_ADD.length; ++i)
        {
          BString typename = BString.make(TYPE_NAMES_FOR_ADD[i]);
          BNanoBaseComponent child = controller.getLibraries().getComponentByTypeName(typename);

          if (null != child)
          {
            componentsForAdd.add(child);
          }
        }
      }
      // The membership ordinal selects which libraries and components are offered.
      Integer membership = ((BNanoBaseComponent)target).getMembership().getOrdinal();
      BString libraries = controller.getLibrariesForMembership(BInteger.make(membership));
      // Library names arrive as one space-separated string; libMenus is indexed in step with this
      // array, so entry j belongs to libs[j].
      String[] libs = libraries.getString().split(" ");
      BMenu[] libMenus = new BMenu[libs.length];
      BString trueBstring = BString.make("true");
      // Library components get no per-library submenus; libMenus then stays all null, and only
      // top-level entries can appear.
      if(!((BNanoBaseComponent)target).getIsLibraryComponent() )
      {
        for (int j = 0; j < libs.length; j++) {
          List<BNanoBaseComponent> componentsForAddFromALib = new ArrayList<>();
          String libraryName = libs[j];
          // The lookup key is the membership ordinal followed directly by the library name; for
          // example, ordinal 2 and library "Lib" give the key "2Lib".
          BString componentNames = controller.getComponentsForLibrariesMembership(BString.make((membership + libraryName)));
          String[] names = componentNames.getString().split(" ");
          for (int i = 0; i < names.length; i++) {
            // Type names are formed as library name, dot, component name; for example, library "A"
            // and name "B" give "A.B".
            BString typename = BString.make(libraryName + "." + names[i]);
            BNanoBaseComponent child = controller.getLibraries().getComponentByTypeName(typename);
            //do not add again for user to add protected/constant facets
            if (null != child && ((child.getComponentFacets().getFacet("nano_attr_protected") == null) ||
                    !(child.getComponentFacets().getFacet("nano_attr_protected").equals(trueBstring)))) {
              componentsForAddFromALib.add(child);
            }
          }
          // The entry is null when the library contributed no components or when building its menu
          // threw.
          libMenus[j] = addAddLibraryMenu(owner, nano,componentsForAddFromALib, wsAnnotation, libraryName);
        }
      }
      addAddMenu(menu, owner,nano,componentsForAdd, wsAnnotation, libs, libMenus);
    }
  }

  // Returns null for an empty list, or when attaching any command throws, so addAddMenu can skip
  // that library.
  private static BMenu addAddLibraryMenu(BWidget owner, BComponent comp,
                                         List<BNanoBaseComponent> componentsForAdd, BWsAnnotation wsAnnotation, String libName)
  {
    try
    {
      if(componentsForAdd.isEmpty())return null;
      BMenu menu = new BMenu(libName);
      for (int i = 0; i < componentsForAdd.size(); i++) {
        attachAddCommandToAddMenu(owner, menu, comp, componentsForAdd.get(i), wsAnnotation);
      }
      return menu;
    }
    catch (UnresolvedException e)
    {
      return null;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  // Builds the Add submenu from the top-level entries and then the library submenus, adding a
  // separator only when top-level entries exist. Library names are slot-escaped to serve as child
  // names. The submenu is added as "new" and moved to the top only when it ended up with menu
  // items.
  private static void addAddMenu(BMenu menu, BWidget owner, BComponent comp,
                                 List<BNanoBaseComponent> componentsForAdd, BWsAnnotation wsAnnotation, String[] libNames, BMenu[] libMenus)
  {
    BMenu m = makeAddMenu(owner, comp, wsAnnotation,componentsForAdd);
    if(componentsForAdd.size()!=0)m.add(null, new BSeparator());
    for (int i = 0; i < libNames.length; i++)
    {
      if (libMenus[i] != null)m.add(SlotPath.escape(libNames[i]), new BSubMenuItem(libMenus[i]));
    }
    if (m.getMenuItems().length > 0)
    {
      Property p = menu.add("new", new BSubMenuItem(m));
      menu.reorderToTop(p);
    }
  }

  /**
   * Builds the Add menu from the supplied library components.
   * Returns null if the menu cannot be built.
   */
  private static BMenu makeAddMenu(BWidget owner,
      BComponent parent, BWsAnnotation anno, List<BNanoBaseComponent> componentsForAdd)
  {
    try
    {
      // if parent is Sedona, don't generate an Add menu
      if (parent.getType().getTypeSpec().toString().equals("nsedona:SedonaComponent"))return null;
      // The menu text comes from the lexicon key ContextMenu.Add, falling back to "Add".
      BMenu menu = new BMenu(lex.get("ContextMenu.Add", "Add"));
      for (int i = 0; i < componentsForAdd.size(); i++) {
        attachAddCommandToAddMenu(owner, menu, parent,componentsForAdd.get(i), anno);
      }
      return menu;
    }
    catch (UnresolvedException e)
    {
      return null;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  // The slot name and label of each entry are the last dot-separated segment of the child's nano
  // name; for example, "A.B.Folder" becomes "Folder".
  private static void attachAddCommandToAddMenu(BWidget owner, BMenu menu,
                                                BComponent parent, BNanoBaseComponent child, BWsAnnotation anno)
  {
    String[] splitted = child.getNanoName().split("[.]");
    String name = splitted[splitted.length-1];
    menu.add(name, new AddNanoComponentCommand(owner, parent, child, anno, name));
  }

  public static void removeMenuItem(BMenu menu,
                                    BObject target,
                                    Context cx,
                                    String menuItem)
  {
    // only remove an existing item; a failed removal is logged instead of thrown
    if ( null != menu.getItem( menuItem ) )
    {
      // A removeItem that returns null despite the item existing is logged as a warning, naming
      // the target's type display name or "unknown".
      BIMenuItem removedItem = menu.removeItem( menuItem );
      if ( null == removedItem )
      {
        final String targetTypeString;
        if ( null != target )
        {
          targetTypeString = target.getTypeDisplayName(cx);
        }
        else
          {
            targetTypeString = "unknown";
          }
        logger.warning(() -> MessageFormat.format( "could not remove menu item from {0} menuItem: {1}", targetTypeString,
                                                   menuItem ));
      }
    }
  }

  // Removes the item only when its text equals the expected text; on a mismatch it logs a warning
  // and keeps the item. A missing slot, or a value that is not a menu item, falls through to the
  // plain removal, which ignores missing items.
  public static void removeMenuItem(BMenu menu,
                                    BObject target,
                                    Context cx,
                                    String menuItem,
                                    String menuItemText)
  {
    BValue itemtoRemove = menu.get(menuItem);
    if (itemtoRemove instanceof BIMenuItem)
    {
      BIMenuItem item = (BIMenuItem)itemtoRemove;

      if (!menuItemText.equals(item.getText()) )
      {
        logger.warning( () -> MessageFormat.format( " cannot remove menu item {0} because expected itemText {1} but got {2}",
                                                    menuItem, menuItemText, item.getText() ) );
        return;
      }
    }

    removeMenuItem(menu, target, cx, menuItem);
  }

  // Walks up the parent chain recursively: a nano application is returned, while reaching null or
  // an application container returns null. For example, point → folder → application returns that
  // application.
  public static BNanoApplication getParentNanoApplication( BComponent component )
  {
    if ( null == component || component instanceof BNanoApplicationContainer )
    {
      return null;
    }
    else if ( component instanceof BNanoApplication )
    {
      return (BNanoApplication)component;
    }
    else
      {
        return getParentNanoApplication( (BComponent)component.getParent() );
      }
  }

  // Logger named after this type's module.
  protected static final Logger logger = Logger.getLogger( TYPE.getTypeSpec().getModuleName()  );

  // Lexicon for this class, used for the Add and Web Order menu texts.
  protected static final Lexicon lex = Lexicon.make(BContextMenuAgent.class);

  // Library type names offered directly in the Add menu when the target lies inside a nano
  // application.
  protected static final String[] TYPE_NAMES_FOR_ADD =
    {"Library.Core.AnalogDataPoint",
     "Library.Core.BinaryDataPoint",
     "Library.Core.MultistateDataPoint",
     "Library.Core.Equipment",
     "Library.Core.Folder"
    };

  // Each entry is matched as a substring of action labels.
  protected static final String[] ACTIONS_TO_HIDE =
    {
      "Set UTC Time"
    };

  // The value is copied once when the class initializes; later changes to the source field are not
  // reflected here.
  static boolean disable = BFileMenuAgent.disable;

  /**
   * Managers in which Copy is hidden.
   */
  public static final Set<String> hideCopy = new HashSet<>(Arrays.asList("Tag Manager",
                                                                         "Web Tags Manager",
                                                                         "Configuration Data Service Manager"
                                                                   ));

  /**
   * Managers in which Paste is hidden.
   */
  public static final Set<String> hidePaste = new HashSet<>(Arrays.asList("Tag Manager",
                                                                          "Web Tags Manager",
                                                                          "Configuration Data Service Manager"
                                                                   ));

  /**
   * Managers in which Duplicate is hidden.
   */
  public static final Set<String> hideDuplicate = new HashSet<>(Arrays.asList("Tag Manager",
                                                                              "Web Tags Manager",
                                                                              "Configuration Data Service Manager"
                                                                   ));
}

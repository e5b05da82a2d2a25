/*
 * Lists and edits the nano components under an nE2 device extension in a Workbench point manager.
 * The model runs a BQL query under the manager's target and keeps only components whose library
 * origin name is in the static typeNanoNameForAdd. The controller adds new components by copying
 * library types whose ids createLibraryIdsList collects into typeIdsList, and redirects drops
 * taken from another device's libraries to this device's own library. The index chosen in the add
 * dialog is stored in the model, and newInstance reads it back. NanoPropColumn reads, edits and
 * saves one slot per row, and sends nano slot changes through the device extension, while
 * ServiceCellRenderer shades folder rows and paints icon cells.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoEquipment;
import com.prirara.nE2Link.BNanoExtension;
import com.prirara.nE2Link.BNanoFolder;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoPropertyChangedArg;
import com.prirara.nE2Link.jobs.BDiscoveredNanoObject;
import com.prirara.nE2Link.ui.fieldEditors.BNumericJsonListFE;
import com.tridium.ui.theme.Theme;
import com.tridium.workbench.fieldeditors.BStringFE;
import com.tridium.workbench.fieldeditors.BStringMgrColFE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.driver.ui.point.BPointManager;
import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BImage;
import javax.baja.gx.Graphics;
import javax.baja.job.BSimpleJob;
import javax.baja.naming.BOrd;
import javax.baja.naming.BatchResolve;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.space.Mark;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIBoolean;
import javax.baja.sys.BIEnum;
import javax.baja.sys.BINumeric;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BMenu;
import javax.baja.ui.BTextField;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.ui.transfer.TransferContext;
import javax.baja.ui.transfer.TransferEnvelope;
import javax.baja.ui.transfer.TransferFormat;
import javax.baja.util.BFormat;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.component.table.ComponentTableCellRenderer;
import javax.baja.workbench.component.table.ComponentTableSubject;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEdit;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrState;
import javax.baja.workbench.mgr.MgrTagDictionary;
import javax.baja.workbench.mgr.MgrTypeInfo;
import javax.baja.workbench.mgr.folder.FolderController;
import javax.baja.workbench.mgr.folder.FolderModel;
import javax.baja.workbench.mgr.folder.FolderState;
import javax.baja.workbench.nav.menu.NavMenuUtil;

@NiagaraType
public class BSharedManager extends BPointManager {
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BSharedManager.class);
  
  /**
   * Library origin names that this manager lists and offers for adding; it is static, so every
   * instance shares it. accept copies it into its own list on the first call, so a model does not
   * see later changes, and createLibraryIdsList turns each name into a type id.
   */
  static protected String[] typeNanoNameForAdd;
  /**
   * Type ids from createLibraryIdsList, in the order of typeNanoNameForAdd minus any names not
   * found. A drop-down index from promptForNew is used directly as an index into this list.
   */
  protected List<Integer> typeIdsList;
  
  public BSharedManager() {
    this.typeIdsList = new ArrayList<>();
  }
  
  /**
   * The model, controller and state are the inner classes below, each bound to this manager.
   */
  protected MgrModel makeModel() {
    return new PointModel(this);
  }

  protected MgrController makeController() {
    return new PointController(this);
  }

  protected MgrState makeState() {
    return new PointState();
  }

  protected MgrTagDictionary makeTagDictionary() {
    return null;
  }

  public Type getTargetType() {
    return BNanoBaseComponent.TYPE;
  }

  protected void selectMatchingTag(int learnRow) {
    
  }

  
  /**
   * True for applications, equipment and folders, and for plain nano components copied from the
   * core device-folder or point-folder library types. The renderer uses it to shade rows, and
   * cellDoubleClicked uses it to decide whether to hyperlink.
   */
  public static boolean isFolderOrEquipmentType(BNanoBaseComponent comp) {
    
    if (comp instanceof BNanoApplication)
      return true; 
    if (comp instanceof BNanoEquipment)
      return true;
    if (comp instanceof BNanoFolder)
      return true; 
    if (comp instanceof BNanoComponent)
    	switch(comp.getOriginNameFromLibrary()){
            case "Library.Core.DeviceFolder":
            case "Library.Core.PointFolder":
              return true;
    	}
     return false; 
  }
  
  @Override
  protected void init() {
	  // Learn mode is switched off after the base init, so the manager opens with only the
	  // database table.
	  super.init();
	  getController().learnMode.setSelected(false);
  }
  
  /**
   * Returns a name not in names by bumping a trailing number. For example, with names
   * {"AHU","AHU1","AHU2"} and name "AHU", there is no trailing digit, so it tries "AHU1", then 1+1
   * gives "AHU2", and then "AHU3", which is free. "P009" becomes "P10" because the digits are
   * reparsed. A null or empty name gives "UndefinedName" without checking the list.
   */
  protected String createComponentName(List<String> names, String name) {
    if(name==null || name.isEmpty()) {
       return "UndefinedName";
    }
    
    // check existing names and creates new one
    while(names.contains(name)) {
      Pattern pattern = Pattern.compile("([0-9]+)$");
      Matcher matcher = pattern.matcher(name);
      if (!matcher.find()) {
        name +="1";
        continue;
      }
      int number = Integer.parseInt(matcher.group()) + 1;
      name = matcher.replaceAll(String.valueOf(number));
    }
    
    return name;
  }

  class PointController extends FolderController {
	  String errorMsg;
	  BSimpleJob job;
	  public BSimpleJob getJob() {
		  return job;
	  }
		  
    public PointController(BPointManager mgr) {
    
      super(mgr);
      
      // Clearing the flags keeps the New Folder and All Descendants commands off the manager's
      // command bars.
      newFolder.setFlags(0);
      allDescendants.setFlags(0);
      
      this.errorMsg = "unknown";
      
    }
    // MgrController made commands
    protected MgrController.IMgrCommand[] makeCommands() {
      // Appending an empty array leaves exactly the inherited command set.
      return append(new MgrController.IMgrCommand[0], 
          super.makeCommands());
    }
    
    /**
     * With rows selected, the menu is built for those rows; with none, it is built for the
     * manager's target. The menu passed in is replaced in both cases.
     */
    public BMenu makePopup(BMgrTable table, ComponentTableSubject ts, BMenu menu) {
      if(ts.get().length > 0){ 
        menu = NavMenuUtil.makeMenu(table, ts);
      }
      else {
      menu = NavMenuUtil.makeMenu(table, getTarget());
      }
        return menu;
    }
    
    // Equipment is loaded into this manager; folders and the extension column are hyperlinked
    public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col)
   {
     // Equipment is loaded as the manager's new root. An application row does nothing. Folder-type
     // rows and the extension column open by hyperlink, and all other rows fall back to the
     // default double-click.
     BComponent comp = table.getComponentAt(row);
     BWbShell shell = table.getManager().getWbShell();
     if(shell != null) {
       if (comp instanceof BNanoEquipment) {
         table.getManager().getModel().load(comp);
         // Loading can show the "Loading" dialog from resolveDeep, so it is closed once the load
         // returns.
         CloseDialog();
       } else if (!(comp instanceof BNanoApplication)) {
         comp = this.getTable().getComponentAt(row);
         // The cast expects every row other than an application to be a nano component.
         if(comp != null && BSharedManager.isFolderOrEquipmentType((BNanoBaseComponent)comp) && shell != null){
           shell.hyperlink(new HyperlinkInfo(comp.getNavOrd(), event));
         }
         else if(comp != null && col == extColumnId && shell != null) {
        	 shell.hyperlink(new HyperlinkInfo(comp.getNavOrd(), event));
         }
         
         else {
           super.cellDoubleClicked(table, event, row, col);
         }  
       }
     }
   }
    
    // asks for the type and count of the components to add
    public MgrEdit promptForNew(Context context) throws Exception {
      // Each id in typeIdsList is copied from this device's libraries into a template, and the
      // template names fill the type drop-down. The dialog's OK stores the chosen index in the
      // model, and then one edit row per requested count is built.
      BNe2DeviceExt ext = ((BNanoBaseComponent)getTarget()).getNe2DeviceExt();
      
      List<BNanoBaseComponent> comps = new ArrayList<>();
      for (int id : typeIdsList) {
        BNanoBaseComponent temp = (BNanoBaseComponent)ext.getLibraries().getComponentByTypeId(BInteger.make(id)).newCopy();
        
        if (temp == null) {
          continue;
        }
        comps.add(temp);
      } 
      
      // PointModel.getNewTypes always returns an array, so this branch only fires for other
      // models.
      MgrTypeInfo[] infos = getManager().getModel().getNewTypes();
      if (infos == null) { 
        
        BDialog.error(getManager(), "Must override BAbstractManager.getNewTypes()");
        return null;
      }    
      BListDropDown typeField = new BListDropDown();
      if (getManager().getModel() instanceof PointModel) {
        for(int i = 0; i < comps.size();i++) {
          // The label is the third dot-separated part of the nano name; for example, "Library.X.Y"
          // gives "Y".
          typeField.getList().addItem(comps.get(i).getNanoName().toString().split("\\.")[2]);
        }
      }
      typeField.setSelectedIndex(0);
      
      BTextField textField = new BTextField("1", 6);
      
      BListDropDown typeField2 = new BListDropDown();    
      typeField2.setSelectedIndex(0);
  
      BGridPane grid = new BGridPane(2);
      grid.add(null, new BLabel("Type"));
      grid.add(null, typeField);
      grid.add(null, new BLabel("Count"));
      grid.add(null, textField);
      
      String title = newCommand.getLabel();
      
      int result;
      int count = 0;
      boolean valid = false;
      // The loop runs once per OK. Cancel returns null, and a count that is not a number makes
      // parseInt throw out of the method. The selected index must reach the model before the rows
      // are built, because newInstance reads it.
      while (!valid) {
        result = BDialog.open(getManager(), title, grid, BDialog.OK_CANCEL);
        if(result == BDialog.CANCEL)
          return null;
        if (getManager().getModel() instanceof PointModel)
          ((PointModel)getManager().getModel()).setSelectedIndex(typeField.getSelectedIndex());
        count = Integer.parseInt(textField.getText());
        valid = true;    
        
      } 
      
      
      MgrEdit edit = makeEdit(title);
      // A count of 0 or less adds no rows.
      for (int i = 0; i < count; ++i) {
        List<MgrTypeInfo> list;
        list = new ArrayList<>();
        // This copy only supplies the row's type info. The row's component itself comes from
        // newInstance, which looks up the same id through the stored selected index.
        BNanoBaseComponent target = 
          (BNanoBaseComponent)ext.getLibraries().getComponentByTypeId(BInteger.make(typeIdsList.get(typeField.getSelectedIndex()))).newCopy();
        list.add(MgrTypeInfo.make(target));

        BComponent comp = getManager().getModel().newInstance(MgrTypeInfo.make(target));
        MgrEditRow row = new MgrEditRow(comp, null, 
          list.toArray(new MgrTypeInfo[list.size()]));
        edit.addRow(row);
      } 
      return edit;
    }
    
    /**
     * If the dragged path names "Libraries" but not this device extension, the drop is rebuilt
     * from this device's copy of the same library component.
     */
    public CommandArtifact drop(BMgrTable table, TransferContext context) throws Exception {
      
      BNe2DeviceExt ne2Ext = ((BNanoBaseComponent)this.getTarget()).getNe2DeviceExt();
      
      // a component dragged from the libraries of another device is dropped
      // as the same component taken from this device's library
      if (!context.getEnvelope().getData(TransferFormat.string).toString().contains(ne2Ext.getName()) 
          && context.getEnvelope().getData(TransferFormat.string).toString().contains("Libraries")) {
        
        String[] splitCompName = context.getEnvelope().getData(TransferFormat.string).toString().split("/");
        
        // The last two path segments are taken as component and library; for example,
        // ".../Libraries/Core/Foo" gives libName "Core", compName "Foo" and lookup name
        // "Library.Core.Foo".
        String compName = splitCompName[splitCompName.length-1];
        String libName = splitCompName[splitCompName.length-2];
        String libraryCompName = String.join(".","Library", libName, compName);
        
        BNanoComponent extComp = (BNanoComponent)ne2Ext.getNanoComponentByName(BString.make(libraryCompName));
        if (extComp == null) {
          // A component this device does not have is dropped unchanged.
          return super.drop(table, context);
        }
        
        // The version is the text after the first "=" of the assembly info, up to any second "=".
        // It builds a path like ".../libraries/Library.Core (v)/Foo".
        String libraryVersion = extComp.getAssemblyInfo().split("=")[1];
        String newOrd = "station:|" + ne2Ext.getSlotPathOrd() + "/libraries/" + "Library."+ libName +" (" + libraryVersion +")" + "/" + compName;
        
        CustomMark customMark = new CustomMark(extComp, compName, newOrd);
        
        TransferEnvelope newEnvelope = TransferEnvelope.make(customMark);
        // The new envelope carries the mark, so the base drop copies from this device's library
        // path and not the dragged one.
        TransferContext newContext = new TransferContext(context, context.getAction(), newEnvelope);
        
        return super.drop(table, newContext);
      }
      
      return super.drop(table, context);
    }
    
    /**
     * Looks up each name of typeNanoNameForAdd in this device's libraries and appends the found
     * type ids. Missing names are skipped. promptForNew, getNewTypes and newInstance all read the
     * list this fills.
     */
    protected void createLibraryIdsList() {

      BNe2DeviceExt ne2Ext = ((BNanoBaseComponent)this.getTarget()).getNe2DeviceExt();
      
      for (int i = 0; i < typeNanoNameForAdd.length; ++i) {
        BNanoBaseComponent temp = ne2Ext.getLibraries().getComponentByTypeName(BString.make(typeNanoNameForAdd[i]));

        if (temp != null) {          
          typeIdsList.add(temp.getTypeId());  
        }
      }
      
    }
  }
  
  /**
   * A mark whose string form is the given ord, slot-escaped, instead of the component's own path;
   * drop uses it to point the transfer at this device's library.
   */
  class CustomMark extends Mark {
    private final String ord;

    public CustomMark(BObject c, String displayName, String ord) {
        super(c, displayName);
        this.ord = ord;
    }

    public String toStringFormat() {
        return SlotPath.escape(ord);
    }
}
  
  /**
   * Folder model whose target is fixed to the manager's target at construction; getTarget always
   * returns that captured component.
   */
  class PointModel extends FolderModel {
	  protected BMgrTable makeTable() {
		    return new BNanoMgrTable(this);
	  }
	  BComponent realTarget = null;
	  /**
	   * Slot path rows from the previous resolveDeep. A null value or a change in length from the
	   * new rows brings up the loading dialog for a BTrendsManager.
	   */
	  Object[] oldList = null;
	  private ArrayList<String> types = null;
	  
	  public BComponent getTarget() {
	    return realTarget;
	  }
	  
    /**
     * -1 until promptForNew stores the drop-down choice. newInstance uses it as an index into
     * typeIdsList, so it must be set first.
     */
    protected int selectedIndex = -1;
    
    public PointModel(BSharedManager mgr) {
      super(mgr);
      realTarget = mgr.getTarget();
    }
    
    @Override
    public boolean accept(BComponent comp) {
      // Only nano components whose library origin name is in typeNanoNameForAdd enter the table.
      if (!(comp instanceof BNanoBaseComponent))
        return false;
      if (types == null) {
        types = new ArrayList<>();
        Collections.addAll(types, typeNanoNameForAdd);
      }
      if (types.contains(((BNanoBaseComponent)comp).getOriginNameFromLibrary()))
    	  return true;
      return false; 
    }

    /**
     * Folders are left out of the flat list; equipment and other components stay.
     */
    protected boolean isGoodComponent(BNanoBaseComponent comp) 
    { 
      if (comp instanceof BNanoFolder)
    	  return false;
    	return true; 
    }
    
    
    
    /**
     * Builds "bql:select slotPath from" plus the include types joined by ", ", and always runs it
     * against realTarget, whatever target is passed. After an equipment row, the rows for its
     * descendants are skipped, so only the equipment itself is listed.
     */
    protected BComponent[] resolveDeep(BComponent target) 
    {
      
      
      StringBuilder q = 
        new StringBuilder("bql:select slotPath from ");
      target = realTarget;
      
      for (int i = 0; i < getIncludeTypes().length; ++i) 
      {
        if (i > 0) 
          q.append(", "); 
        q.append(getIncludeTypes()[i]);
      } 
      
      BITable<BObject> result = (BITable<BObject>)BOrd.make(q.toString()).get(target);
      
      
      
      TableCursor<BObject> r = result.cursor();
      Throwable failure = null;
      try {
        ArrayList<BOrd> accum = new ArrayList<>();
        Column col = result.getColumns().get(0); 
        // added for skipping paths componen child components for folder and equipment
        int skipNumber = 0;
        boolean firstIteration = false;
        
        // All rows are read once through r to compare with the last load. r is closed and reopened
        // below for the walk.
        Object[] newList = r.stream().toArray();
        if (newList.equals(oldList))
          return null;
        if (this.getManager() instanceof BTrendsManager && 
          (
            oldList == null || newList.length != oldList.length))
        {
          ((BSharedManager)this.getManager()).ShowDialog("Loading", "The page is loading, please wait");
        }

        oldList = newList;
        r.close();
        r = result.cursor();
        while (r.next()) {
          BOrd ord = BOrd.make(r.cell(col).toString());
          
          try {
            
            BNanoBaseComponent comp = (BNanoBaseComponent)ord.resolve(target).getComponent();
            if (comp instanceof BNanoExtension) {
            	continue;
            }
            // skipNumber counts the rows still to skip. When it is 0, the row is a candidate.
            // Equipment sets the count to its non-extension nano children plus one, and that extra
            // one is used up on the equipment's own row. For example, 4 nano children of which 1
            // is an extension gives 4, which drops to 3 on the equipment row.
            if (skipNumber == 0) {
            // added to skip path of component child components
            if (comp instanceof BNanoEquipment) {
                skipNumber = comp.getChildren(BNanoBaseComponent.class).length
                        - comp.getChildren(BNanoExtension.class).length+1;
                firstIteration = true;
            }
            if (!isGoodComponent(comp)) 
              continue; 
            accum.add(ord);
            
            }
            // The count only skips the equipment's own descendants if their rows follow it
            // directly. Nested folders and equipment add their own non-extension children, so
            // their subtrees are skipped as well. Extension rows continue before this point and
            // never reduce the count.
            if (skipNumber > 0) {
              // adds number of child components of path to skipNumber
          	if (!firstIteration && (comp instanceof BNanoFolder || comp instanceof BNanoEquipment)) {
                  skipNumber += comp.getChildren(BNanoBaseComponent.class).length
                          - comp.getChildren(BNanoExtension.class).length;
              }
              skipNumber--;
              firstIteration = false;
          	}
          } catch (Exception ignored) {} 
        } 
      
        // All kept ords are resolved together against realTarget.
        BatchResolve res = new BatchResolve(accum.toArray(new BOrd[accum.size()]));
        
        return res.resolve(target).getTargetComponents();
      }
      catch (Throwable e) {
        // The failure is recorded so that an error while closing the cursor is attached as
        // suppressed, and does not replace the original exception.
        failure = e;
        throw e;
      }
      finally {
        if (r != null) {
          if (failure != null) {
            try {
              r.close();
            } catch (Throwable closeFailure) {
              failure.addSuppressed(closeFailure);
            }
          } else {
            r.close();
          }
        }
      }
    }

    /**
     * Registers for events on the target and on each row's parent, each at most once, because the
     * map only ever gains entries in this class. A null parent is skipped, and if nothing is new
     * the method returns without registering. There is a 300 ms pause before registering, at depth
     * 2.
     */
    protected void subscribe(BComponent[] comps, BComponent target) {
      BAbstractManager mgr = getManager();
      Array<BComponent> temp = new Array<>(BComponent.class);

      if (subscription.get(target) == null && target != null) {
        temp.add(target);
        subscription.put(target, target);
      } 
      
      for (int i = 0; i < comps.length; ++i) {
        BComponent comp = (BComponent)comps[i].getParent();
        if (subscription.get(comp) == null)
          if (comp != null) {
            temp.add(comp);
            subscription.put(comp, comp);
          }   
      }
      BComponent[] toSub; 
      if (temp.size() == 0)
        return; 
      toSub = temp.trim();

      int depth = getSubscribeDepth();
      try {
        Thread.sleep(300);        
      }
      catch (Exception exc) {
      }
      mgr.registerForComponentEvents(toSub, depth);
    }
    
    /**
     * Used as a set of components already registered by subscribe.
     */
    HashMap<BComponent, BComponent> subscription = new HashMap<>();
  
    
    protected String makeTableTitle() {
      // The table title is this manager type's display name, looked up with no context.
      return BSharedManager.TYPE.getDisplayName(null);
    }

    public Type getBaseNewType() {
      return BNanoBaseComponent.TYPE;
    }

    public int getSubscribeDepth() {
      return 2;    
    }
    
    public int getSelectedIndex() {
      return this.selectedIndex; 
    }
    
    public void setSelectedIndex(int index) {
      this.selectedIndex = index; 
    }
    
    /**
     * Only the Name column is shown.
     */
    protected MgrColumn[] makeColumns() {
    	return new MgrColumn[] {
    	      new MgrColumn.Name() };
    }
    
    /**
     * These types form the from-clause of the BQL query in resolveDeep.
     */
    public Type[] getIncludeTypes()
    {
      return new Type[] { BNanoComponent.TYPE, BNanoApplication.TYPE, BNanoFolder.TYPE };
    }
  
    @Override
    public void load(BComponent comp) {
      super.load(comp);
    }
    
    /**
     * The MgrTypeInfo argument is not used; the type comes from typeIdsList at the index stored by
     * promptForNew.
     */
    public BComponent newInstance(MgrTypeInfo mgrTypeInfo) throws Exception
    {
      BNe2DeviceExt ext = ((BNanoBaseComponent)this.getTarget()).getNe2DeviceExt();
      return (BNanoBaseComponent)ext.getLibraries().getComponentByTypeId(BInteger.make(typeIdsList.get(getSelectedIndex()))).newCopy();
    }
  
    public Type getFolderType() {
      return BNanoFolder.TYPE;
    }
  
    /**
     * One type info per id, each made from a fresh library copy. An empty typeIdsList gives an
     * empty array, never null.
     */
    public MgrTypeInfo[] getNewTypes() {
      List<MgrTypeInfo> list = new ArrayList<>();
      BNe2DeviceExt ext = ((BNanoBaseComponent)this.getTarget()).getNe2DeviceExt();
      for (int id : typeIdsList)
        list.add(MgrTypeInfo.make((BNanoBaseComponent)ext.getLibraries().getComponentByTypeId(BInteger.make(id)).newCopy())); 
      return list.toArray(new MgrTypeInfo[list.size()]);
    }

    /**
     * Replaces the row's facets cell with facets taken from the target.
     */
    void mapPointFacets(MgrEditRow row, MgrColumn col, Object target) {
      BFacets facets = (BFacets)row.getCell(col);
      BFacets pointFacets = mapPointFacets(facets, target);
      row.setCell(col, pointFacets);
    }
    
    /**
     * Boolean facets are checked first, then numeric and then enum, so a target of several kinds
     * gets the first match. Any other target keeps facets rebuilt from the cell.
     */
    BFacets mapPointFacets(BFacets facets, Object target) {
      if (target instanceof BIBoolean) {
        return ((BIBoolean)target).getBooleanFacets();
      }
      if (target instanceof BINumeric) {
        return ((BINumeric)target).getNumericFacets();
      }
		  if (target instanceof BIEnum) {
		    return ((BIEnum)target).getEnumFacets();
		  }
      return BFacets.make(facets);
    }
  }
  

  class PointState extends FolderState {
    public PointState() {
      super();
    } 
  }
  
  /**
   * Pairs a manager type info with a display name.
   */
  class PointType 
  {
    protected MgrTypeInfo mgrTypeInfo;
    protected String name;
    
    PointType(MgrTypeInfo mgrTypeInfo, String name) 
    {
      this.mgrTypeInfo = mgrTypeInfo;
      this.name = name;
    }
    
    
    public String getName() { return name; }
    
    public MgrTypeInfo getMgrTypeInfo() { return mgrTypeInfo; }
  }
  
  /**
   * A text column showing "Yes" for a nano component (not equipment) that has a child whose text
   * contains "ConfigurationData". It shows "N/A" for such a component without one, and "" for any
   * other row.
   */
  static class NanoConDataSerMgrColumnString extends MgrColumn.ToString {
	  protected NanoConDataSerMgrColumnString(String displayName, int flags) {
		super(displayName, flags);
	  }
	  
	  public Object get(Object row){
		  if(row instanceof BNanoComponent && !(row instanceof BNanoEquipment)) {
			  ((BComponent) row).get(this.getDisplayName());
				 
				 BComponent checkExtensions[] = ((BComponent) row).getChildComponents();
				 for(BComponent ext:checkExtensions) {
					 if (ext.toString().contains("ConfigurationData")){
						 return BString.make("Yes");
					 }
				 }
				 return BString.make("N/A");
			  
		  }
		  return BString.make("");
	  }
  }
  
	/**
	 * A column that shows and edits one slot, either on the row itself or, when extTypeRegEx is
	 * set, on the slot name that the row reports for a matching extension. It can render the slot
	 * through several sub-slot formats.
	 */
	static class NanoPropColumn extends MgrColumn 
	{
		/**
		 * For example, display name "Out" looks up
		 * "CustomTableView.SharedManagerView.slotCaptionOut", and the raw display name is used
		 * when the key is missing.
		 */
		private static String SLOT_CAPTION_FORMAT_LEX_KEY = "CustomTableView" + ".%s.slotCaption%s";
		private static String DEFAULT_ICON = "module://nE2Link/rc/icons/mgr/object.png";

		private static Lexicon LEX = Lexicon.make(BSharedManager.class);

		String slotName;
		BFormat[] slotValueFormats;
		String extTypeRegEx;
		boolean hideEditor = false;

		NanoPropColumn(String displayName, String slotName, String displayFormatSlots, int flags) {
			this(displayName, slotName, displayFormatSlots, null, flags, BImage.make(DEFAULT_ICON));
		}
		NanoPropColumn(String displayName, String slotName, String displayFormatSlots, int flags, boolean hideEditor) {
			this(displayName, slotName, displayFormatSlots, null, flags, BImage.make(DEFAULT_ICON));
			this.hideEditor = hideEditor;
		}
		NanoPropColumn(String displayName, String slotName, String displayFormatSlots, int flags, BImage icon) 
		{
			this(displayName, slotName, displayFormatSlots, null, flags, icon);
		}
		NanoPropColumn(String displayName, String slotName, String displayFormatSlots, String extTypeRegEx, int flags) 
		{
			this(displayName, slotName, displayFormatSlots, extTypeRegEx, flags, BImage.make(DEFAULT_ICON));
		}	
		NanoPropColumn(String displayName, String slotName, String displayFormatSlots, String extTypeRegEx, int flags, BImage icon) 
		{
			super(displayName, flags, icon);

			this.slotName = slotName;
			
			
			this.extTypeRegEx = extTypeRegEx;

			
			// With no format slots, the column renders "%slot%". With "value, status" and slot
			// "out", it tries "%out.value%" and then "%out.status%", in that order.
			if (displayFormatSlots == null || displayFormatSlots.isEmpty()) {
				slotValueFormats = new BFormat[] {BFormat.make("%" + slotName + "%")};
			}
			else {			
				String[] splitSlots = displayFormatSlots.split(",");
				slotValueFormats = new BFormat[splitSlots.length];
				for (int i = 0; i < splitSlots.length; ++i) {
					slotValueFormats[i] = BFormat.make("%" + slotName + "." + splitSlots[i].trim() + "%");
				}
			}
		}


		public String getDisplayName() 
		{
			String displayName = super.getDisplayName();
			return LEX.get( String.format(SLOT_CAPTION_FORMAT_LEX_KEY, SlotPath.escape("SharedManagerView"), SlotPath.escape(displayName)), displayName);
		}


		/**
		 * Null when the row has no host slot for this column.
		 */
		public Object get(Object row) 
		{
			String slotNameOnHost = getEffectiveSlotName(row);
		    
			return (slotNameOnHost != null) ?  ((BComplex)row).get(slotNameOnHost) : null;
		}


		/**
		 * Shows "--" for a null value, an enum with null status, or a missing host slot, and shows
		 * "null" for a boolean or string with null status. Otherwise it tries each format in turn,
		 * and the first result not starting with "%err:" wins; if all fail, it shows "--".
		 */
		public String toDisplayString(Object row, Object value, Context cx) 
		{
			String rv = "--";
			
			if (value == null) return rv;
			if (value instanceof BStatusEnum && ((BStatusEnum)value).getStatus().isNull()) return rv;
			
			String slotNameOnHost = getEffectiveSlotName(row);

			if (slotNameOnHost == null) return rv;
			
            BFacets facets = null;
			
			if (value == null) {
				return "N/A";
			}
			
			// Status value facets, or else the host slot's facets, go into the context so the
			// formats render units and precision.
			if (value instanceof BStatusValue) {
				facets = ((BStatusValue)value).getStatusValueFacets();
			} else if(row instanceof BComplex) {
				facets = ((BComplex)row).getProperty(slotNameOnHost).getFacets();
			}			
			
			if (facets != null) {
				cx = new BasicContext(cx, facets);
			}
			
			if (value instanceof BStatusBoolean && ((BStatusBoolean)value).getStatus().equals(BStatus.nullStatus)) {
				return "null";
			} 
			
			if (value instanceof BStatusString && ((BStatusString)value).getStatus().isNull()) {
				return "null";
			}
			
			
			for (BFormat format : slotValueFormats) {
				// When the host slot differs, the column slot name in the format is swapped; for
				// example, "%out.value%" becomes "%hostSlot.value%".
				if (!slotName.equals(slotNameOnHost)) {
					String sliceOfRawSlotFmt = format.getFormat();
					format = BFormat.make( sliceOfRawSlotFmt.replace(slotName, slotNameOnHost) );
				}
				
				String formatted = format.format(row, cx);
				if (!formatted.startsWith("%err:")) {
					rv = formatted;
					break;
				}
			}
			
			return rv;
		}
		
		/**
		 * Same formatting for discovery rows. The value is always reread from the row, which must
		 * be a BDiscoveredNanoObject, and there are no null-status shortcuts.
		 */
		public String toDisplayStringLearn(Object row, Object value, Context cx) 
		{
			String rv = "--";
			String slotNameOnHost = getEffectiveSlotName(row);

			
			if (slotNameOnHost == null) return rv;
			
			
			BFacets facets = null;
			value = ((BDiscoveredNanoObject)row).get(slotNameOnHost);
					
			if (value instanceof BStatusValue) {
				facets = ((BStatusValue)value).getStatusValueFacets();
			} else if(row instanceof BComplex) {
				facets = ((BComplex)row).getProperty(slotNameOnHost).getFacets();
			}
			
			if (facets != null) {
				cx = new BasicContext(cx, facets);
			}
			
			
			for (BFormat format : slotValueFormats) {
				if (!slotName.equals(slotNameOnHost)) {
					String sliceOfRawSlotFmt = format.getFormat();
					format = BFormat.make( sliceOfRawSlotFmt.replace(slotName, slotNameOnHost) );
				}
				
				String formatted = format.format(row, cx);
				if (!formatted.startsWith("%err:")) {
					rv = formatted;
					break;
				}
			}
			
			return rv;
		}

		
		/**
		 * With no extension pattern, every row uses the plain slot name. With a pattern, non-nano
		 * rows get null, and nano rows get whatever host name the component reports. All callers
		 * treat a null as "no such slot".
		 */
		protected String getEffectiveSlotName(Object tblRow) 
		{
			if (extTypeRegEx == null || extTypeRegEx.isEmpty()) {
				return slotName;
			}
			
			if ( !(tblRow instanceof BNanoBaseComponent) ){
				return null;
			}
			
			return ((BNanoBaseComponent)tblRow).getHostNameForExtensionSlot(extTypeRegEx, slotName);
		}
		/**
		 * Returns no editor if the column hides editors, or if the first row's slot is missing,
		 * hidden ("nowhere"), read-only by facet, or not yet initialised. Every selected row must
		 * then pass the checks in the loop. The editor is loaded with the first row's value.
		 */
		public BWbEditor toEditor(MgrEditRow[] row, int col, BWbEditor current) throws Exception {

		      if (hideEditor) return null;
		      
		      BComponent c = row[0].getTarget();
		      String slotNameOnHost = getEffectiveSlotName(c);

		      BValue value = row[0].getCell(col);
		      BNanoBaseComponent device =((BNanoBaseComponent)c);
		      // a row without the column's slot (or extension) gets no editor
		      if (slotNameOnHost == null || device.getProperty(slotNameOnHost) == null) return null;
		      BFacets curSlotFacet = device.getSlot(slotNameOnHost).getFacets();
		      String curVisibility = curSlotFacet.get("nano_attr_visibility") == null?"":curSlotFacet.get("nano_attr_visibility").toString();
		      String curReadOnly = curSlotFacet.get("nano_attr_readonly") == null?"":curSlotFacet.get("nano_attr_readonly").toString();
		      if(!device.getInitComplete() || curVisibility.equals("nowhere") || curReadOnly.equals("true")) {
		         return null;
		      }
		      
		      for (int i = 0; i < row.length; i++) {
		        String rowSlotName = getEffectiveSlotName(row[i].getTarget());
		        if (rowSlotName == null) {
		          return null;
		        }
		        if (!(row[i].getTarget() instanceof BNanoBaseComponent)) return null;
		        Property readOnlyTest = row[i].getTarget().getProperty(getEffectiveSlotName(row[i].getTarget()));
		        // a row without the column's slot gets no shared editor
		        if (readOnlyTest == null) return null;
		        int readOnlyFlags = readOnlyTest.getDefaultFlags();
		        // read-only slots get no editor
		        if((readOnlyFlags & Flags.READONLY) == Flags.READONLY) {     
		            return null;
		         }
		        // All rows with a value must hold the same value class as the first row, so one
		        // editor fits them all.
		        BValue rowValue = row[i].getCell(col);
		        if(rowValue != null) {
		         if (rowValue.getClass() != value.getClass()) return null;
		        }
		        	        
		        if(rowSlotName.equals("ne2AutoTagging") && (row[i].getTarget() instanceof BNanoEquipment|| row[i].getTarget() instanceof BNanoApplication)) {
		        	return null;
		        }
		        // Only the first extension whose nano name contains "Trend" is checked, through
		        // the slot "e<n>_samplingMode" where n is that extension's position. For example,
		        // at position 2 it reads "e2_samplingMode". A mode containing "0" locks
		        // samplingInterval, and one containing "1" locks deadband.
		        if(rowSlotName.contains("samplingInterval")) {
		        	BNanoExtension[] exts = row[i].getTarget().getChildren(BNanoExtension.class);
		        	for(int n =0; n < exts.length;n++) {
		        		if(!exts[n].getNanoName().contains("Trend")) continue;
		        		String state = row[i].getTarget().get("e"+n+"_samplingMode").toString();
		        		if(state.contains("0")) return null;
		        		break;
		        	}
		        }
		        if(rowSlotName.contains("deadband")) {
		        	BNanoExtension[] exts = row[i].getTarget().getChildren(BNanoExtension.class);
		        	for(int n =0; n < exts.length;n++) {
		        		if(!exts[n].getNanoName().contains("Trend")) continue;
		        		String state = row[i].getTarget().get("e"+n+"_samplingMode").toString();
		        		if(state.contains("1")) return null;
		        		break;
		        	}
		        }
		        
		      }
		      
		      // suppressWrite=true is always added on top of the slot facets: from the single
		      // row's slot facets, or from the property's facets when several rows are edited.
		      BFacets facets = BFacets.make("suppressWrite", BBoolean.TRUE);
		     
		      Property prop = c.getProperty(slotNameOnHost);
		      if (row.length == 1) {
		        if (prop != null)
		          facets = BFacets.make(c.getSlotFacets(prop), facets); 
		      } else {
		        facets = BFacets.make(prop.getFacets(), facets);
		      }
		      
		      Context cx = row[0].getManager().getCurrentContext();
		      if (!facets.isNull()) {
		        cx = new BasicContext(cx, facets);
		      }
		      BWbFieldEditor editor = BWbFieldEditor.makeFor(value, cx);
		 
		      // Plain string editors are replaced by the manager column string editor bound to
		      // this column index.
		      if (editor instanceof BStringFE) {
		        editor = new BStringMgrColFE(col);
		      }
		      // An existing editor of the same class is reused and reloaded, not rebuilt.
		      if (current != null && current.getClass() == editor.getClass()) {
		        editor = (BWbFieldEditor)current;
		      }
		      // The JSON list editor gets the component's library origin name and the slot name as
		      // fallbacks, plus the component's session.
		      if (editor instanceof BNumericJsonListFE) {
		    	  cx = new BasicContext(cx, BFacets.make("feFallbackValueType", BString.make(((BNanoBaseComponent)c).getOriginNameFromLibrary()), "feFallbackPropertyName", BString.make(slotNameOnHost)));
		    	  ((BNumericJsonListFE)editor).setValueSession(c.getSession());
		      }
		      editor.loadValue(value, cx);
		      return editor;
		    }

		/**
		 * The one saved value is written to every selected row.
		 */
		public void fromEditor(MgrEditRow[] row, int col, BWbEditor edit) throws Exception
		{
			BValue value = (BValue)edit.saveValue();

			for (int i = 0; i < row.length; ++i) {
				row[i].setCell(col, value);
			}
		}
		
		/**
		 * Returns the current host slot value, or null if the row has no host slot or property.
		 */
		public BValue load(MgrEditRow row) throws Exception {
			BComponent target = row.getTarget();
			String slotNameOnHost = getEffectiveSlotName(target);

			Property prop = (slotNameOnHost != null) ? target.getProperty(slotNameOnHost) : null;
			return (prop != null) ? target.get(slotNameOnHost).newCopy() : null;
		}

		/**
		 * Skips a null value, a missing host slot or property, and values equivalent to the
		 * current one. Nano slots are changed through the device extension's property-change
		 * handler with the old and new values; other slots are set directly.
		 */
		public void save(MgrEditRow row, BValue newValue, Context cx) {
			if (newValue == null) return;
			
			BComponent target = row.getTarget();
			String slotNameOnHost = getEffectiveSlotName(target);
			
			if (slotNameOnHost == null) return;
			
			Property prop = target.getProperty(slotNameOnHost);
			
			if(prop==null) return;
			
			BValue oldValue = target.get(slotNameOnHost).newCopy();
			newValue = newValue.newCopy();

				if (oldValue == null) return;
			
			if (!oldValue.equivalent(newValue)) {
			      
				if (target instanceof BNanoBaseComponent 
				  && ((BNanoBaseComponent)target).isNanoSlot(prop)
				)
				{
					BNe2DeviceExt ne2 = ((BNanoBaseComponent)target).getNe2DeviceExt();
					BNanoPropertyChangedArg arg = new BNanoPropertyChangedArg(
						(BNanoBaseComponent)target, prop, oldValue, newValue, cx
					);
					ne2.handleNanoPropertyValueChange(arg);
				} else { 
					target.set(prop, newValue, cx);
				}
			}
		}
	}
	
	/**
	 * Every row yields the same points icon, which ServiceCellRenderer.paintCell draws.
	 * Double-clicking the column at extColumnId follows the row's hyperlink.
	 */
	class NanoExtCol extends MgrColumn{

		BImage columnIcon = BImage.make("module://icons/x16/navOnly/points.png");

		public NanoExtCol(String displayName, int flags) {
			super(displayName, flags);
		}

		public NanoExtCol(String displayName, int flags, BImage image) {
			super(displayName, flags, image);
		}

		@Override
		public Object get(Object row) {
			return columnIcon;
		}
		
	}
	
	  /**
	   * Shades folder and equipment rows with the grid brush and all others white, draws text
	   * black, and takes cell text from each column's toDisplayString.
	   */
	  public static class ServiceCellRenderer extends ComponentTableCellRenderer
	  {
	    private BAbstractManager mgr;

	    public ServiceCellRenderer(BAbstractManager mgr)
	    {
	      this.mgr = mgr;
	    }

	    public BBrush getBackground(Cell cell)
	    {
	      try
	      {
	        // A row that is not a nano component, or any other error, falls back to white.
	        BComponent block = ((BMgrTable)getTable()).getComponentAt(cell.row);
	        
	        if(isFolderOrEquipmentType((BNanoBaseComponent)block)){
	        	return Theme.table().getGridBrush();
	        }
	        
	        return BColor.white.toBrush();
	      }
	      catch (Exception ex)
	      {
	        return BColor.white.toBrush();
	      }
	    }

	    public BBrush getForeground(Cell cell)
	    {
	      return BColor.black.toBrush();
	    }

	    public String getCellText(Cell cell)
	    {
	      try
	      {
	        // Using the column's own toDisplayString lets NanoPropColumn formats and "--"
	        // placeholders appear; any error gives an empty cell.
	        BComponent component = getComponentTable().getComponentModel().getComponentAt(cell.row);
	        MgrColumn col = ((BMgrTable)getTable()).columnIndexToMgrColumn(cell.column);     
	        return col.toDisplayString(component, cell.value, mgr.getCurrentContext());
	      }
	      catch (Exception ex)
	      {
	        return "";
	      }
	    }

	    public double getPreferredCellWidth(Cell cell)
	    {
	      // 100 is returned only if measuring fails before a width is computed.
	      double w = 100.0;

	      try
	      {
	        String s = getCellText(cell);
	        // Text width plus 12 for padding.
	        w = getFont(cell).width(s) + 12.0;

	        // add space for icon
	        if (getTable().getModel().getRowIcon(cell.row) != null) {
	          // Rows with an icon get 20 extra in the first column and 15 extra elsewhere. For
	          // example, text 80 wide gives 107, or 112 in column 0.
	          if(cell.column == 0){
	        	  w += 20.0;
	          } else{
	        	  w += 15.0;
	          }
	        }

	        return w;
	      }
	      catch (Exception ex)
	      {
	        return w;
	      } 
	    }

	    public void paintCell(Graphics g, Cell cell)
	    {
	      if(cell.value instanceof BImage) {
	          paintCellBackground(g, cell);
	          // Draws a 16-pixel icon offset (h-16)/2 from the top and left; for example, a
	          // 20-high cell draws it at (2, 2).
	          g.drawImage((BImage) cell.value, (cell.height - 16.0) / 2.0, (cell.height - 16.0) / 2.0);
	        } else {
	          super.paintCell(g, cell);
	        }
	    }
	    
	  }
	  
	  /**
	   * Capitalises the first character and puts a space before each later capital:
	   * "samplingInterval" gives "Sampling Interval", and "ABC" gives "A B C". Null or empty input
	   * is returned unchanged.
	   */
	  private static String formatString(String input) {
		    if (input == null || input.isEmpty()) {
		        return input;
		    }
		    
		    StringBuilder formattedString = new StringBuilder();
		    formattedString.append(Character.toUpperCase(input.charAt(0)));
		    
		    for (int i = 1; i < input.length(); i++) {
		        char currentChar = input.charAt(i);
		        
		        if (Character.isUpperCase(currentChar)) {
		        	formattedString.append(" ");
		        }
		       
		        formattedString.append(currentChar);
		    }
		    
		    return formattedString.toString();
		}
	
	  
	  /**
	   * Column index that cellDoubleClicked treats as the extension column; -1 matches no column.
	   */
	  protected int extColumnId = -1;
	  
	  /**
	   * The one wait dialog, or null when none has been created or the last one was closed.
	   */
	  BDialog dialog = null;
	  
	  /**
	   * Clears the reference only after closing a running dialog. If the dialog exists but is not
	   * running, the reference stays, and ShowDialog creates nothing new.
	   */
	  public void CloseDialog() {
	    if (dialog != null && dialog.isRunning()) {
	      dialog.close();
	      dialog = null;
	    }
	  }
	 
	  /**
	   * Creates the dialog once and opens it on its own thread, because the modal open blocks
	   * until it is closed. The caller then waits one second every time, even when a dialog
	   * already exists.
	   */
	  public void ShowDialog(String title, String message) {
	    if (dialog == null) {
	      dialog = new BDialog(this, title, true, new BLabel(message));
	      dialog.setBoundsCenteredOnOwner();
	      Thread t = new Thread(() -> {
	        dialog.open();
	      });
	      t.start();
	    }  
	    
	    try {
	    Thread.sleep(1000);
	    } catch (Exception e) {}
	  }
	  
}

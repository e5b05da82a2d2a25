/*
 * Manager table that keeps its rows in step with component events one row at a time instead of
 * rebuilding. doFullReload queries the manager target with BQL for the model's include types and
 * resolves the slot paths. It keeps rows the model accepts and the user may read, registers the
 * target and each row's parent for events, and fills componentsCache.
 * BNanoFolderManager.handleComponentEvent then calls updateComponents, which adds or removes
 * single rows. Removals cascade to cached children, and a parent's registration is dropped once it
 * holds no cached row. Copy, paste and duplicate are gated by BContextMenuAgent's hide lists,
 * keyed by the manager's string form.
 */
package com.prirara.nE2Link.ui.viewManagers.base;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.ui.agents.BContextMenuAgent;
import com.prirara.nE2Link.ui.viewManagers.BSharedManager;
import com.tridium.workbench.transfer.TransferUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.naming.BOrd;
import javax.baja.naming.BatchResolve;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.transfer.TransferEnvelope;
import javax.baja.ui.transfer.TransferFormat;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrModel;

@NiagaraType
public class BNanoMgrTable_New extends BMgrTable {
    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNanoMgrTable_New.class);
    /**
     * Bit value 16, passed as the action to makeTransferContext for both paste and duplicate.
     */
    public static final int COPY_ACTION = 1 << 4;
    private final BAbstractManager manager;
    private final MgrModel model;
    private Type[] includes;
    /**
     * Stays null until the first full reload; updateComponents triggers one when it finds it null.
     */
    private ArrayList<BComponent> componentsCache;
    /**
     * Used as a set: each key maps to itself and marks a component already passed to
     * registerForComponentEvents, so none is registered twice.
     */
    private final HashMap<BComponent, BComponent> subscription = new HashMap<>();

    public BNanoMgrTable_New(MgrModel model) {
        super(model);
        this.manager = model.getManager();
        this.model = model;
        setCellRenderer(new BSharedManager.ServiceCellRenderer(getManager()));
    }


    /**
     * True only when the manager's string form equals "Data Point Manager" exactly.
     */
    public boolean isCutEnabled() {
        return getManager().toString().equals("Data Point Manager");
    }

    @Override
    public boolean isPasteEnabled() {
        if (BContextMenuAgent.hidePaste.contains(getManager().toString())) return false;
        return super.isPasteEnabled();
    }

    @Override
    public boolean isCopyEnabled() {
        if (BContextMenuAgent.hideCopy.contains(getManager().toString())) return false;
        return super.isCopyEnabled();
    }

    @Override
    public boolean isDuplicateEnabled() {
        if (BContextMenuAgent.hideDuplicate.contains(getManager().toString())) return false;
        return super.isDuplicateEnabled();
    }


    public boolean isPasteSpecialEnabled() {
        return false;
    }

    @Override
    public CommandArtifact doPaste() throws Exception {
        // Checked again here so a disabled paste does nothing and returns null instead of a
        // command artifact.
        if (!isPasteEnabled()) return null;
        return paste(Clipboard.getDefault().getContents());
    }

    @Override
    public CommandArtifact doDuplicate() throws Exception {
        if (!isDuplicateEnabled()) return null;
        // Duplicate pastes the table's own transfer data for the selection, so it goes through the
        // same target choice as paste.
        return paste(getTransferData());
    }

    /**
     * Inserts the envelope's components where getPasteTarget says.
     */
    private CommandArtifact paste(TransferEnvelope envelope) throws Exception {
        // The pasted components come from the envelope's mark format; getPasteTarget compares them
        // with the selection.
        Mark mark = (Mark) envelope.getData(TransferFormat.mark);
        return TransferUtil.insert(this, makeTransferContext(null, COPY_ACTION, envelope), getPasteTarget(mark), null);
    }

    /**
     * Only the last selected row counts. If it is a nano component, the paste goes to its parent
     * when the pasted set holds that row itself or a component whose parent has the same type as
     * the row's parent; otherwise it goes into the row. Example: copying point P from folder F and
     * selecting P pastes into F, not into P. No selection, a non-nano row or any exception falls
     * back to the manager target.
     */
    public BComponent getPasteTarget(Mark pasteData) {
        BComponent[] selectedComponents = getSelectedComponents();
        try {
            if (selectedComponents != null && selectedComponents.length >= 1) {
                BComponent lastSelected = selectedComponents[selectedComponents.length - 1];
                if (lastSelected != null && lastSelected instanceof BNanoBaseComponent) {
                    if (isPasteTargetSelf(pasteData, (BNanoBaseComponent) lastSelected) ||
                            isPasteTargetUnderSameParentType(pasteData, (BNanoBaseComponent) lastSelected)) {
                        return (BNanoBaseComponent) lastSelected.getParent();
                    } else {
                        return lastSelected;
                    }
                }
            }
            return getManager().getTarget();
        } catch (Exception e) {
            return getManager().getTarget();
        }
    }

    private boolean isPasteTargetSelf(Mark pasteData, BNanoBaseComponent selectedComponent) {
        for (BObject value : pasteData.getValues()) {
            if (value instanceof BNanoBaseComponent) {
                if (value.equals(selectedComponent)) return true;
            }
        }
        return false;
    }

    private boolean isPasteTargetUnderSameParentType(Mark pasteData, BNanoBaseComponent selectedComponent) {
        for (BObject value : pasteData.getValues()) {
            if (value instanceof BNanoBaseComponent) {
                if (((BNanoBaseComponent) value).getParent().getType().equals(selectedComponent.getParent().getType()))
                    return true;
            }
        }
        return false;
    }

    public void reload() {
        //DUMMY IMPLEMENTATION - NEEDED TO AVOID RELOAD OF WHOLE TABLE ON EVERY EVENT TABLE FOR BMgrTable
    }

    /**
     * Components that are not nano components are ignored, and the first call builds the cache
     * with a full reload. Only PROPERTY_ADDED adds a row and only PROPERTY_REMOVED removes one.
     */
    public void updateComponents(BComponent component, int eventId) {
        if (!(component instanceof BNanoBaseComponent)) return;
        // A component added just before this reload is already in the cache afterwards, so
        // addComponentToView finds it and returns.
        if (componentsCache == null) doFullReload();

        switch (eventId) {
            case BComponentEvent.PROPERTY_ADDED:
                addComponentToView(component);
                break;
            case BComponentEvent.PROPERTY_REMOVED:
                removeComponentFromView(component);
        }
    }

    private void addComponentToView(BComponent component) {
        // Duplicates and components the model rejects add no row, so the cache and the table rows
        // stay equal.
        if (componentsCache.contains(component)) return;
        if (!model.accept(component)) return;
        componentsCache.add(component);
        getComponentModel().addRow(component);

        // Registers the new row's parent, and the target if needed, so events under it keep
        // arriving.
        subscribe(component);

        sizeColumnsToFit();
    }

    private void removeComponentFromView(BComponent component) {
        // Cached children are removed first, even when the component itself is not cached, so rows
        // beneath a removed folder disappear; each child recurses into its own children.
        removeChildrenIfAny(component);
        if (!componentsCache.contains(component)) return;

        componentsCache.remove(component);
        getComponentModel().removeRow(component);

        // Runs after the cache removal so the parent check no longer sees this row.
        unsubscribe(component);

        sizeColumnsToFit();
    }

    private void removeChildrenIfAny(BComponent component) {
        ArrayList<BComponent> children = new ArrayList<>(Arrays.asList(component.getChildComponents()));
        Set<BComponent> setOfChildren = new HashSet<>(children);
        // Only children present in the cache are removed; the set makes each membership check a
        // hash lookup.
        List<BComponent> common = componentsCache.stream().filter(setOfChildren::contains).collect(Collectors.toList());
        for (BComponent child : common) {
            removeComponentFromView(child);
        }
    }

    /**
     * Rebuilds all rows from the manager target. The subscription map is not cleared, so
     * components registered earlier are not registered again.
     */
    public void doFullReload() {
        setContainer(getManager().getTarget());
        // resolveDeep builds its query from these types, so they must be read first.
        includes = model.getIncludeTypes();
        BComponent[] rows = resolveDeep();
        Array<BComponent> accepted = new Array<>(BComponent.class, rows.length);
        for (BComponent row : rows) if (model.accept(row)) {
            // Besides passing the model's accept, a row needs operator read permission in the
            // manager's current context.
            if (row.getPermissions(manager.getCurrentContext()).hasOperatorRead()) accepted.add(row);
        }
        rows = accepted.trim();
        subscribe(rows);
        getComponentModel().setRows(rows);
        // The cache becomes a separate list of the accepted rows, so later row edits don't touch
        // the array handed to setRows.
        componentsCache = new ArrayList<>(Arrays.asList(rows));
    }

    /**
     * Builds one query listing every include type, e.g. "bql:select slotPath from " followed by
     * two types joined by ", ". It then reads the first column of each result row as a slot path
     * and resolves all of them against the target in one batch. A failure inside the cursor loop
     * or the batch resolve yields an empty array, so the table shows no rows.
     */
    private BComponent[] resolveDeep() {
        BComponent target = manager.getTarget();
        StringBuilder bql = new StringBuilder("bql:select slotPath from ");
        for (int i = 0; i < includes.length; i++) {
            if (i > 0) bql.append(", ");
            bql.append(includes[i]);
        }
        BITable<BObject> result = (BITable<BObject>) BOrd.make(bql.toString()).get(target);
        try (TableCursor<BObject> cursor = result.cursor()) {
            ArrayList<BOrd> ords = new ArrayList<>();
            Column col = result.getColumns().get(0);
            while (cursor.next()) ords.add(BOrd.make(cursor.cell(col).toString()));
            return new BatchResolve(ords.toArray(new BOrd[0])).resolve(target).getTargetComponents();
        } catch (Exception e) {
            return new BComponent[0];
        }
    }

    /**
     * Gathers the target and each distinct parent not yet in the map, and registers them in one
     * call at the model's subscribe depth. Nothing is called when all of them are already known.
     */
    private void subscribe(BComponent[] rows) {
        BComponent target = manager.getTarget();
        Array<BComponent> list = new Array<>(BComponent.class);
        if (target != null && subscription.get(target) == null) {
            list.add(target);
            subscription.put(target, target);
        }
        for (BComponent row : rows) {
            BComponent parent = (BComponent) row.getParent();
            if (parent != null && subscription.get(parent) == null) {
                list.add(parent);
                subscription.put(parent, parent);
            }
        }
        if (list.size() == 0) return;
        BComponent[] toSub = list.trim();
        int depth = model.getSubscribeDepth();
        manager.registerForComponentEvents(toSub, depth);
    }

    /**
     * Same rule as the array variant, for the single row added from an event.
     */
    private void subscribe(BComponent row) {
        BComponent target = getManager().getTarget();
        Array<BComponent> list = new Array<>(BComponent.class);
        if (target != null && subscription.get(target) == null) {
            list.add(target);
            subscription.put(target, target);
        }
        BComponent parent = (BComponent) row.getParent();
        if (parent != null && subscription.get(parent) == null) {
            list.add(parent);
            subscription.put(parent, parent);
        }
        if (list.size() == 0) return;
        BComponent[] toSub = list.trim();

        int depth = model.getSubscribeDepth();
        getManager().registerForComponentEvents(toSub, depth);
    }

    /**
     * Removes the registration of the row's parent and drops it from the subscription map, once
     * the parent holds no other row and is not the manager target.
     */
    private void unsubscribe(BComponent row) {
        BComponent parent = (BComponent) row.getParent();
        if (parent != null && subscription.get(parent) != null && parent != getManager().getTarget()
                && componentsCache.stream().noneMatch(c -> c.getParent() == parent)) {
            subscription.remove(parent);
            getManager().unregisterForComponentEvents(parent);
        }
    }
}

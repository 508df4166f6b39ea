/*
 * Keeps a separate navigation history for each view and drives the shared go-back and go-forward
 * actions from it. The constructor makes this manager the performer of both singleton actions and
 * listens to the top component registry, and setViews also subscribes to active-view changes. A
 * change of activation or selected nodes in a component that records history is appended to the
 * active view's history, and then the actions' enabled state is refreshed. performAction steps one
 * entry back or forward, then restores focus and nodes asynchronously. While restoring it is
 * detached from the registry, so the restoration is not recorded. next may repeat the step when
 * the neighbouring entry was recorded almost at the same time.
 */
package siemens.DirXjdiscover.core;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.WeakHashMap;

import siemens.DirXjdiscover.api.actions.GoBackAction;
import siemens.DirXjdiscover.api.actions.GoForwardAction;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeOp;
import siemens.DirXjdiscover.api.util.actions.ActionPerformer;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.views.View;
import siemens.DirXjdiscover.api.views.Views;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.api.windows.TopComponentRegistry;

public class HistoryManager implements PropertyChangeListener, ActionPerformer {

    /**
     * Both actions are singletons; the constructor installs this manager as their performer.
     */
    GoBackAction goBackAction;
    GoForwardAction  goForwardAction;

    private Views views;
    /**
     * Weak keys let a history disappear once its view is otherwise unreachable; entries are
     * created lazily by setActiveView.
     */
    private WeakHashMap<View, History> viewHistoryMap = new WeakHashMap<View, History>();
    /**
     * Stays null until views are set; while null, both actions are disabled and registry events
     * are ignored.
     */
    private History activeHistory;

    public HistoryManager() {
        goBackAction = SystemAction.getSingleton(GoBackAction.class);
        goForwardAction = SystemAction.getSingleton(GoForwardAction.class);
        goBackAction.setActionPerformer(this);
        goForwardAction.setActionPerformer(this);
        // Registry events that arrive before setViews is called are dropped, because activeHistory
        // is still null.
        TopComponent.getRegistry().addPropertyChangeListener(this);
    }

    public void setViews(Views _views) {
        // Switching to another Views discards every history of the previous one; no history
        // carries over.
        if(views != null) {
            views.removePropertyChangeListener(this);
            viewHistoryMap.clear();
            activeHistory = null;
        }
        views = _views;
        // With no views, activeHistory is already null, so updateActions disables both actions.
        if(views == null) {
            updateActions();
            return;
        }
        views.addPropertyChangeListener(this);
        setActiveView(views.getActiveView());
    }

    private void setActiveView(View view) {
        // WeakHashMap accepts a null key, so a null active view still gets a history of its own.
        History history = viewHistoryMap.get(view);
        if(history == null) {
            history = new History();
            viewHistoryMap.put(view, history);
        }
        setActiveHistory(history);
    }

    private void setActiveHistory(History history) {
        // The identity check skips refreshing the actions when the same view is reactivated.
        if(activeHistory == history)
            return;
        activeHistory = history;
        updateActions();
    }

    private void updateActions() {
        if(activeHistory != null) {
            goBackAction.setEnabled(activeHistory.allowBack());
            goForwardAction.setEnabled(activeHistory.allowForward());
        } else {
            goBackAction.setEnabled(false);
            goForwardAction.setEnabled(false);
        }
    }

    public void propertyChange(PropertyChangeEvent e) {
        Object source = e.getSource();
        if(source instanceof Views &&
           "activeView".equals(e.getPropertyName())) {
            View view = (View)e.getNewValue();
            setActiveView(view);
        } else
            if(source instanceof TopComponentRegistry) {
            // Registry events are ignored until setViews has provided a history.
            if(activeHistory == null)
                return;
            TopComponentRegistry registry = TopComponent.getRegistry();
            TopComponent activeTC = registry.getActivated();
            String propName = e.getPropertyName();
            // Only components that opt in via getRecordInHistory are recorded, and only for these
            // two property names.
            if(activeTC != null && activeTC.getRecordInHistory() &&
               ("activatedNodes".equals(propName) ||
               "activated".equals(propName))) {
                Node[] nodes;
                // A node change carries the new array in the event; an activation change reads the
                // newly active component's current nodes.
                if("activatedNodes".equals(propName)) {
                    nodes = (Node[])e.getNewValue();
                } else {
                    nodes = activeTC.getActivatedNodes();
                }
                // The active view is resolved again, so the entry goes into the history of the
                // view that is active right now.
                setActiveView(views.getActiveView());
                activeHistory.add(activeTC, nodes);
                updateActions();
            }
        }
    }

    public void performAction(final ActionEvent e, final SystemAction action) {
        if(action != goBackAction &&
           action != goForwardAction)
            return;
        if(activeHistory == null)
            return;
        final History.Item hitem = action == goBackAction ?
            activeHistory.back(1) : activeHistory.forward(1);
        // There is no entry in that direction: beep and refresh the enabled state.
        if(hitem == null) {
            Toolkit.getDefaultToolkit().beep();
            updateActions();
            return;
        }
        TopComponent tc = hitem.getTopComponent();
        if(tc != null) {
            final TopComponent tc2 = tc;
            // The listener is removed around focus and setActivatedNodes, so these changes are not
            // added as new entries; it is added back afterwards.
            hitem.getNodesAsync(new NodeOp.NodesRunnable() {
                public void run(Node[] nodes) {
                    TopComponent.getRegistry().
                        removePropertyChangeListener(HistoryManager.this);
                    tc2.requestFocus();
                    tc2.setActivatedNodes(nodes);
                    TopComponent.getRegistry().
                        addPropertyChangeListener(HistoryManager.this);
                    next(e, action, hitem);
                }
            });
        } else {
            // Without a component, there is nothing to restore, so the repeat check runs at once.
            next(e, action, hitem);
        }
    }

    // the GoBack and GoForward actions are executed twice: once
    // for activation of the TopComponent, and once for
    // activation of the selected Nodes. For the same click,
    // the actions should be executed only once.
    private void next(final ActionEvent e, final SystemAction action, final History.Item hitem) {
        History.Item next = action == goBackAction ?
            activeHistory.getNext() : activeHistory.getNext();
        // For example, time stamps 1000 and 1150 differ by 150, which is below 200, so a further
        // step is queued and both entries count as one click; 1000 and 1300 stop here.
        if(next != null &&
           Math.abs(next.getTime() - hitem.getTime()) < 200)
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    performAction(e, action);
                }
            });
        updateActions();
    }
}

/*
 * Shows the component for the active View below a TitlePanel, holding at most one such component
 * at a time. A single listener on the Views node and its children switches views when "activeView"
 * changes, refreshes the title when a view or group is renamed, and drops removed views from a
 * cache. Components built for views are kept in that cache, keyed by View, so switching back
 * reuses them, and each outgoing component keeps its status line state in a client property that
 * is restored when it is shown again. The first activation waits until the window has opened.
 */
package siemens.DirXjdiscover.core.panels;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeAdapter;
import siemens.DirXjdiscover.api.nodes.NodeChildrenEvent;
import siemens.DirXjdiscover.api.nodes.NodeListener;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.ObjectCache;
import siemens.DirXjdiscover.api.views.View;
import siemens.DirXjdiscover.api.views.ViewGroup;
import siemens.DirXjdiscover.api.views.Views;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.api.windows.TopComponentContainer;

/**
 * A panel that displays the active view with a title panel above it.
 * 
 */
public class ViewPanel extends TopComponent implements TopComponentContainer {

	/**
	 * Client property key under which each view component stores the status label state it had
	 * when it was hidden.
	 */
	private static final String KEY_STATUS_LINE_STATE = "KEY_STATUS_LINE_STATE";
	protected TitlePanel titlePanel;

	/**
	 * Set once the hosting window has opened; until then setViews defers activating the view.
	 */
	private boolean bWindowOpened = false;

	private Views views;
	private NodeListener viewsListener;
	private View activeView;
	private TopComponent activeViewTC;
	/**
	 * Maps each View to the TopComponent built for it; setActiveView marks the shown entry in use
	 * and the outgoing one not in use unless its view is permanent.
	 */
	private ObjectCache viewCache = new ObjectCache();

	public ViewPanel() {
		super(7, false);

		viewCache.setCacheSizeLimit(25);

		initTitlePanel();
		getContentPane().add(titlePanel, BorderLayout.NORTH);

		// The same listener is registered as node, children-node, property and children-property
		// listener, so its handlers receive events from both Views and its child groups and views.
		viewsListener = new NodeAdapter() {
			public void childrenRemoved(NodeChildrenEvent e) {
				// Children of Views are view groups, so each removed group's View children are
				// evicted; children of a ViewGroup are the views themselves and are evicted
				// directly.
				if (e.getSource() instanceof Views) {
					Node[] removed = e.getDelta();
					for (Node node : removed) {
						Node[] views = node.getChildren(View.class);
						if (views != null) {
							for (Node view : views) {
								viewCache.remove(view);
							}
						}
					}
				} else if (e.getSource() instanceof ViewGroup) {
					Node[] removed = e.getDelta();
					for (Node node : removed) {
						viewCache.remove(node);
					}
				}
			}

			public void propertyChange(PropertyChangeEvent e) {
				Object source = e.getSource();
				String propertyName = e.getPropertyName();
				// A null property name is treated as "anything may have changed" and triggers a
				// view switch just like "activeView".
				if (source instanceof Views
						&& (propertyName == null || "activeView".equals(propertyName))) {
					View view = (View) e.getNewValue();
					setActiveView(view);
				}
				// Any rename or title colour change on a group or view redraws the title from the
				// current active view, whether or not it was that view that changed.
				if ((source instanceof ViewGroup || source instanceof View)
						&& (propertyName == null
								|| "displayName".equals(propertyName)
								|| "titleBackground".equals(propertyName))) {
					titlePanel.updateFromView(activeView);
				}
			}
		};
	}

	protected void initTitlePanel() {
		titlePanel = new TitlePanel();
	}

	public void addNotify() {
		super.addNotify();
		// Announces this panel as the activated view each time it joins a displayed hierarchy.
		firePropertyChange("activatedView", null, this);
	}

	public void setViews(Views _views) {
		// Detaching from the old Views removes all four registrations, clears the active view and
		// empties the cache, so no component built for the old set is reused.
		if (views != null) {
			views.removeNodeListener(viewsListener);
			views.removeChildrenNodeListener(viewsListener);
			views.removePropertyChangeListener(viewsListener);
			views.removeChildrenPropertyChangeListener(viewsListener);
			setActiveView(null);
			viewCache.clear();
		}

		views = _views;

		if (views == null) {
			return;
		}

		// Now listen to the activeView changes
		views.addNodeListener(viewsListener);
		views.addChildrenNodeListener(viewsListener);
		views.addPropertyChangeListener(viewsListener);
		views.addChildrenPropertyChangeListener(viewsListener);

		// If setViews is called before the window has opened, the panel must already have a window
		// ancestor; the listener removes itself after the first opening.
		if (bWindowOpened) {
			setActiveView(views.getActiveView());
		} else {
			final Window w = SwingUtilities.getWindowAncestor(this);
			w.addWindowListener(new WindowAdapter() {

				public void windowOpened(WindowEvent e) {
					w.removeWindowListener(this);

					bWindowOpened = true;

					setActiveView(views.getActiveView());
				}

			});
		}
	}

	/** All activations from view will go here. */
	private void setActiveView(View view) {
		// Throws IllegalStateException off the event dispatch thread, since it swaps Swing
		// components.
		if (!EventQueue.isDispatchThread()) {
			throw new IllegalStateException("Not called from the event dispatcher thread.");
		}

		// Re-activating the current view, including null when nothing is active, does nothing.
		if (view == activeView) {
			return;
		}

		TopManager.getDefault().setStatusText(null);

		if (activeView != null && !activeView.isPermanent()) {
			viewCache.setInUse(activeView, false);
		}

		this.activeView = view;

		// Invoke-later is enabled for the length of the switch and disabled again at the end,
		// including after a caught failure.
		TopComponent.setInvokeLaterEnabled(true);

		try {
			// The outgoing component saves its status line state before removal so it can be
			// restored if that view is shown again.
			if (activeViewTC != null) {
				// Store the info about status state to client props
				activeViewTC.putClientProperty(
						KEY_STATUS_LINE_STATE,
						TopComponent.getStatusLabelState());

				removeTopComponent(activeViewTC);
				revalidate();
			}

			TopComponent.clearStatusLabel();

			// A null view or one with no children leaves only the title bar.
			if (view != null && view.getChildCount() > 0) {
				TopComponent tc = (TopComponent) viewCache.get(view);

				if (tc == null) {
					Node n = view.getChildAt(0);
					// New components are built from the view's first child node only; later
					// children are not used.
					tc = TopComponent.createFromNodeAndInit(n);
					viewCache.put(view, tc);
				} else {
					// A reused component gets back the status line state saved when it was last
					// hidden.
					TopComponent.setStatusLabelState(tc.getClientProperty(KEY_STATUS_LINE_STATE));
				}

				viewCache.setInUse(view, true);

				addTopComponent(tc, null);
			}
		} catch (Exception ex) {
			// Any failure is logged and, for a non-null view, replaced by a placeholder component
			// with an error label that becomes activeViewTC, so the container still holds exactly
			// one component.
			ErrorLogger.exception(
					"Creating view \""
							+ ((view != null) ?
									view.getName() : "(null)")
							+ "\" failed.", ex);

			if (activeViewTC != null) {
				removeTopComponent(activeViewTC);
			}

			if (view != null) {
				activeViewTC = new TopComponent(false);
				activeViewTC.getContentPane().add(
						new JLabel("Creating view \""
								+ view.getDisplayName()
								+ "\" failed."));
				getContentPane().add(activeViewTC);
			}
		}

		// Uses the field, which already holds the new view even if creating its component failed.
		titlePanel.updateFromView(this.activeView);

		validate();
		repaint();

		requestFocus();

		TopComponent.setInvokeLaterEnabled(false);
	}

	@Override
	protected void setDisabledForEditing(boolean disabled) {
		titlePanel.setDisabledForEditing(disabled);
	}

	/**
	 * Returns an empty array or a one-element array holding the current view component.
	 */
	public TopComponent[] getTopComponents() {
		if (activeViewTC == null) {
			return new TopComponent[0];
		}
		return new TopComponent[] { activeViewTC };
	}

	public boolean containsTopComponent(TopComponent tc) {
		return activeViewTC == tc;
	}

	/**
	 * No selection is tracked; this container has only the current view component.
	 */
	public TopComponent getSelectedTopComponent() {
		return null;
	}

	public void setSelectedTopComponent(TopComponent tc) {
	}

	/**
	 * Refused while a component is present, so a caller must remove the current one first.
	 */
	public boolean addTopComponent(TopComponent tc, Object constraints) {
		if (!canAdd(tc, constraints)) {
			return false;
		}
		this.activeViewTC = tc;
		getContentPane().add(tc);
		return true;
	}

	/**
	 * Components other than the current one are ignored.
	 */
	public void removeTopComponent(TopComponent tc) {
		if (tc == activeViewTC) {
			getContentPane().remove(tc);
			activeViewTC = null;
		}
	}

	public boolean canAdd(TopComponent tc, Object constraints) {
		return (activeViewTC == null);
	}

	public void requestFocus() {
		if (activeViewTC != null) {
			activeViewTC.requestFocus();
		}
	}

}

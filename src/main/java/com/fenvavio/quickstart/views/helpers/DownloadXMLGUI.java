/*
 * Builds a single-column JFace tree viewer headed "Target" that also serves as its own content
 * provider, so root, child and parent lookups all come back to this object. The constructor moves
 * the layout onto the tree's parent composite, sizes the column by weight, then installs itself
 * and a plain label provider. Its content callbacks return no elements and report no children.
 */
package com.fenvavio.quickstart.views.helpers;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class DownloadXMLGUI extends TreeViewer implements ITreeContentProvider {
    
    /**
     * Adds nothing to ColumnLabelProvider, so each cell shows the element's toString text, or an
     * empty string for null.
     */
    public static class Labeler extends ColumnLabelProvider
    {
    }
    
    public DownloadXMLGUI(Composite parent)
    {
        super (parent);
        Tree tree = getTree();
        // TreeViewer(parent) creates the tree directly in the caller's composite, so the column
        // layout and fill data below act on that composite.
        Composite treeComp = tree.getParent();
        GridData gridData = new GridData( GridData.HORIZONTAL_ALIGN_BEGINNING, GridData.VERTICAL_ALIGN_BEGINNING, true, false );
        tree.setLayoutData(gridData);
        
        // FILL_BOTH lets the caller's composite grow both ways, but only if that composite's own
        // parent uses a GridLayout.
        gridData = new GridData(GridData.FILL_BOTH);
        treeComp.setLayoutData(gridData);
        
        // TreeColumnLayout shares the composite's width among the tree's columns by their column
        // data.
        TreeColumnLayout layout = new TreeColumnLayout();
        treeComp.setLayout(layout);
        
        TreeViewerColumn tvc = new TreeViewerColumn(this,SWT.NONE);
        TreeColumn tc = tvc.getColumn();
        tc.setText("Target"); //$NON-NLS-1$
        tc.setResizable(true);
        // With one column, a weight of 100 gives it the full width; true keeps it resizable.
        layout.setColumnData(tc, new ColumnWeightData(100,true));
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        
      this.setAutoExpandLevel(1);
      // Registering itself routes every viewer content query to the methods below.
      this.setContentProvider(this);
      this.setLabelProvider(new Labeler());
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
     */
    @Override
    public Object[] getChildren(Object parentElement) {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
     */
    @Override
    public Object getParent(Object element) {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
     */
    @Override
    public boolean hasChildren(Object element) {
        // Returning false means no row ever shows an expand arrow.
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
     */
    @Override
    public Object[] getElements(Object inputElement) {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    @Override
    public void dispose() {
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    @Override
    public void inputChanged(Viewer viewer, Object oldInput,
            Object newInput) {
    }

}

/*
 * Builds the header of the quick-start panel and its expandable sections. The header has a logo
 * label that opens a help page, plus a bold title and a status line. One QSExpandBarSection is
 * added to the inherited expandBars list for each section that has children. The bar registers
 * itself with addEventListener, and eventHappened then rewrites the status line with the selected
 * project's name and build configuration, or with a no-project message. Cursors, font, colour and
 * toolkit are created here and freed by dispose listeners tied to the widgets that use them.
 */
package com.fenvavio.quickstart.views.links.ui;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.views.links.AbstractQSLink;
import com.fenvavio.utils.general.IGenericListener;
import com.fenvavio.utils.general.Utils;

import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class QSExpandBar extends AbstractQSBar implements IGenericListener {
	private	Label	label;
	private	Label	titleLabel;

	public QSExpandBar(IQSView	view, ScrolledForm	parent) throws Exception	{
		super(view, parent, false, false);
	}
	

	@Override
	protected
	Control createBar(ScrolledForm parent, QSEntry sections[]) {		
		// The toolkit is owned by this bar and disposed together with the header composite.
		FormToolkit toolkit = new FormToolkit(Display.getDefault());
		Composite composite = toolkit.createComposite(parent.getBody(), SWT.NONE);
		
		// Two columns of unequal width: the logo sits on the left at its natural size, and the
		// text labels fill the rest.
		TableWrapLayout layout = new TableWrapLayout();
		layout.makeColumnsEqualWidth=false;
	    layout.numColumns = 2;
	    composite.setLayout(layout);
	    composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
	    
	    
	    Label buttonLabel = new Label(composite, SWT.NONE);
	    buttonLabel.setImage(Activator.getDefault().getImage("icon_32x32.png")); //$NON-NLS-1$
	    buttonLabel.setToolTipText(Messages.getString("QSPanelLogoTooltip")); //$NON-NLS-1$
		buttonLabel.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE));
	    
        // Cursors are operating-system resources, so the logo's dispose listener below frees both.
        Cursor cursorHand = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
        Cursor cursorArrow = new Cursor(Display.getDefault(), SWT.CURSOR_ARROW);
        // Shows the hand cursor while the pointer is over the logo, so the logo reads as
        // clickable.
        buttonLabel.addMouseTrackListener(new MouseTrackListener() {
            public void mouseHover(MouseEvent e) {
            }

            public void mouseExit(MouseEvent e) {
            	buttonLabel.setCursor(cursorArrow);
            }

            public void mouseEnter(MouseEvent e) {
            	buttonLabel.setCursor(cursorHand);
            }
        });
        buttonLabel.addDisposeListener(e -> {
			cursorArrow.dispose();
			cursorHand.dispose();
        });
		
	
		buttonLabel.addMouseListener(new MouseAdapter() {

            // A mouse press opens the help resource in the workbench help system.
            public void mouseDown(MouseEvent e) {
				// open the introduction page of the user guide
				PlatformUI.getWorkbench().getHelpSystem().displayHelpResource("/com.nxp.lpcxpresso.userguide.docs/topics/introduction_to_mcuxpresso_ide.html");
            }

		});
	    
	    
	    toolkit.adapt(buttonLabel, false, false);
	    
	    // Nested one-column composite with no top or bottom margin and no spacing, so the title
	    // and status line stack tightly.
	    Composite labelsComposite = toolkit.createComposite(composite, SWT.NONE);

		layout = new TableWrapLayout (); 
		layout.bottomMargin = 0;
		layout.topMargin = 0; 
		layout.verticalSpacing = 0; 
		labelsComposite.setLayout (layout);
		labelsComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));

		titleLabel = new Label(labelsComposite, SWT.NONE);
		
		titleLabel.setText(Messages.getString("QSPanelHeadline")); //$NON-NLS-1$
	    toolkit.adapt(titleLabel, false, false);
	    
	    //create font
	    FontDescriptor boldDescriptor = FontDescriptor.createFrom(titleLabel.getFont()).setStyle(SWT.BOLD);

	    //increase the size of the font
	    boldDescriptor = boldDescriptor.setHeight(Utils.isWindows() ? 12 : 16);
	    // The colour is allocated explicitly, so it is disposed along with the font.
	    Color titleColor = new Color(parent.getDisplay(), new RGB(20, 61, 141));
	    titleLabel.setForeground(titleColor);
	    
	    //create the new font
	    Font boldFont = boldDescriptor.createFont(titleLabel.getDisplay());

	    //set label font
	    titleLabel.setFont(boldFont);
		titleLabel.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
	    

	    //dispose the font, the colour and the toolkit when the composite is disposed
	    composite.addDisposeListener(e -> {
	    	boldFont.dispose();
	    	titleColor.dispose();
	    	toolkit.dispose();
	    });
        
	    // Status line; it shows the no-project text until the first selection event arrives.
	    label = new Label(labelsComposite, SWT.NONE);

	    label.setText(Messages.getString("QSPanelNoProjectSelected")); //$NON-NLS-1$
		label.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
	    toolkit.adapt(label, false, false);
	    
	    // create all the various sections of the expand bar control
		for (QSEntry section : sections)	{
			// Sections without children get no expand-bar section, so they are left out of find().
			if (section.hasChildren())	{
				expandBars.add(new QSExpandBarSection(parent, section));
			}
		}
		// From here on, events reach eventHappened, which keeps the status label current.
		addEventListener(this, parent);
		
		// Returns the form body because the sections are added to the form itself, not to the
		// header composite.
		return parent.getBody();
	}


	@Override
	public AbstractQSLink	find(String	id)	{
		// The first match wins, in section creation order; null when no section knows the id.
		for (AbstractQSBarSection me : expandBars)	{
			AbstractQSLink link = me.find(id);			
			if (link != null)	{
				return link;
			}
		}
		return null;
	}

	/**
	 * Events can arrive after the panel is disposed, hence the early return. A non-empty selection
	 * that resolves to a project updates the text, one that resolves to no project leaves the
	 * current text as it is, and any other event object resets it to the no-project message.
	 */
	public void eventHappened(int type, Object eventObject) {
		if (label.isDisposed()) {
			return;
		}
		String msg;
		if ((eventObject instanceof IStructuredSelection) && !(((IStructuredSelection)eventObject).isEmpty())) {
			IStructuredSelection selection = (IStructuredSelection) eventObject;
			IProject project = null;
			IResource resource = Utils.getProjectResource(selection);
			if (resource != null) {
				// Files and folders map to their owning project; any other resource type leaves
				// project null.
				switch(resource.getType()) {
				case IResource.FILE:
					project = resource.getProject();
					break;
				case IResource.FOLDER:
					project = resource.getProject();
					break;
				case IResource.PROJECT:
					project = (IProject) resource;
					break;
				}
			}
			if (project != null) {
				// The project name and the configuration text are passed to the message pattern as
				// its first and second bind arguments.
				msg = NLS.bind(Messages.getString("QSPanelProjectSelected"), project.getName(), getInfo(project)); //$NON-NLS-1$
				label.setText(msg);
			}
		} else {
			label.setText(Messages.getString("QSPanelNoProjectSelected")); //$NON-NLS-1$
		}
	}

	/**
	 * Reads the CDT managed-build info; a project without it gets the no-build-configuration
	 * message instead of a configuration name.
	 */
	private Object getInfo(IProject project) {
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
		if (buildInfo != null) {
			return buildInfo.getConfigurationName();
		} else {
			return Messages.getString("QSPanelProjectNoBuildConfig"); //$NON-NLS-1$
		}
	}
		


}

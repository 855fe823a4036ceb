/*
 * Runs a selected XML file through variable substitution and applies the result as import settings
 * to projects the user picks. runAction fills a property set with the project name and macro
 * delimiters, copies the resource line by line through process into a temporary file, and then
 * parses that file with ImportDetails. When the parsed settings report a project, a workspace list
 * dialog lets the user choose targets, and each chosen project is configured silently through
 * ImportXMLProject. Otherwise an error is reported. The temporary file is deleted in the finally
 * block whatever the outcome.
 */
package com.fenvavio.quickstart.utils;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.views.helpers.ImportDetails;
import com.fenvavio.quickstart.views.wizards.advimport.ImportXMLProject;
import com.fenvavio.utils.action.AbstractUtilsObjectActionDelegate;
import com.fenvavio.utils.general.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class QSUtilSmartUpdate extends AbstractUtilsObjectActionDelegate
{

    @Override
    protected void runAction(IAction action, IProject project, IResource resource)
    {
        Properties props = new Properties();

        // These entries form the variable set that process substitutes into every line of the XML.
        props.put("ProjName", project.getName());

        props.put("MacroStart", "${");
        props.put("MacroEnd", "}");



        File processedXmlFile = null;
        try
        {
            // Workspace files are read through their contents, and other resources are read from
            // their file-system location.
            try (InputStream xmlSource = resource instanceof IFile ? ((IFile)resource).getContents()
                    : new FileInputStream(resource.getLocation().toFile()))
            {
                // The prefix comes from the resource name, and createTempFile throws for a prefix
                // shorter than three characters, which the catch below reports.
                processedXmlFile = File.createTempFile(resource.getName(), "." + resource.getFileExtension());
                // Closing this writer flushes it (auto-flush is off), so the file is complete
                // before ImportDetails reads it.
                try (PrintWriter processedXmlWriter = new PrintWriter(new FileOutputStream(processedXmlFile), false, StandardCharsets.UTF_8))
                {
                    process(processedXmlWriter, xmlSource, props);
                }
            }
            // Parsing starts only after both streams are closed.
            ImportDetails settings = new ImportDetails(processedXmlFile.toPath().toString());
            if (settings != null)
            {
                settings.setSilent(true);
                // Now we should have parameters or project list
                if (settings.isProject())
                {
                    // The dialog lists workspace contents, and only IProject entries in the result
                    // are acted on.
                    ListSelectionDialog dlg = ListSelectionDialog.of(project.getWorkspace())
                            .contentProvider(new BaseWorkbenchContentProvider())
                            .labelProvider(new WorkbenchLabelProvider()).message("Select projects to update")
                            .create(getShell());

                    dlg.setTitle(action.getText());
                    // Cancelling the dialog leaves every project untouched.
                    if (dlg.open() == Window.OK)
                    {
                        Object[] result = dlg.getResult();
                        for (Object object : result)
                        {
                            if (object instanceof IProject)
                            {
                                IProject prj = (IProject)object;
                                // A new ImportXMLProject is created for each chosen project, and
                                // all of them reuse the same parsed settings.
                                new ImportXMLProject(action.getText(), PlatformUI.getWorkbench(), settings.getSilent())
                                        .configureProjectSettings(prj.getName(), settings, null, new NullProgressMonitor());
                            }
                        }
                    }
                }
                else
                    Activator.getDefault().reportError("Nothing to do");
            }
        }
        catch (Exception e)
        {
            // The message names the resource's file-system path so the user can tell which file
            // failed.
            Activator.getDefault().reportException(e,
                    String.format("Unable to process %s", resource.getLocation().toOSString()));
        }
        finally
        {
            // Runs on success and failure alike, and the result of delete is ignored.
            if (processedXmlFile != null)
                processedXmlFile.delete();
        }
    }

    /**
     * Reads the input as UTF-8, passes each line through Utils.replaceVariables with the given
     * properties, and writes it back followed by the platform line separator. Original line
     * endings are therefore normalised, and the last line gains a separator even if it had none.
     * Neither stream is closed here, because the caller owns both.
     */
    protected void process(Writer writer, InputStream input, Properties localProps) throws Exception
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null)
        {
            String newline = Utils.replaceVariables(line, localProps, false);
            writer.write(newline);
            writer.write(System.lineSeparator());
        }
    }

}

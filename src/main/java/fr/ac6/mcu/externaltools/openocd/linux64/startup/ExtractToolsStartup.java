/*
 * At workbench early startup, checks on the UI thread whether the OpenOCD binary exists and is
 * executable, and if not, unpacks the bundled tarball with tar under a progress dialog. Extraction
 * runs in the tools directory, the same root the plugin's path helpers build from. Every failure
 * is printed and otherwise ignored, so startup goes on whether or not extraction worked.
 */
package fr.ac6.mcu.externaltools.openocd.linux64.startup;

import fr.ac6.mcu.externaltools.openocd.linux64.MCUOpenocdPlugin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ExtractToolsStartup implements IStartup {

	@Override
	public void earlyStartup() {
		IRunnableWithProgress job = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) {
				extractOpenocd(monitor);
			}
		};

		// earlyStartup is called off the UI thread, and the dialog must be created on it, so the
		// check and the dialog run through syncExec.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				File f  = MCUOpenocdPlugin.getOpenocdFile();
				if (f == null || !f.exists() || !f.canExecute()) {
					// Use a progress dialog
					try {
						IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						// fork=true runs the job outside the UI thread; cancelable=false means the
						// user cannot stop tar. With no active window the dialog has no parent
						// shell.
						new ProgressMonitorDialog(window == null ? null : window.getShell()).run(true, false, job);
					} catch (InvocationTargetException | InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		});
	}

	private void extractOpenocd(IProgressMonitor monitor) {
		try {
			File f  = MCUOpenocdPlugin.getOpenocdTarball();
			// A missing tarball skips extraction silently, leaving the binary absent.
			if (f != null && f.exists()) {
				// The tarball path is passed as $0 so the shell never parses it
				String []cmdarray = {
						"/bin/bash", "-c",
						"tar xf \"$0\"",
						f.getAbsolutePath()
				};

				monitor.beginTask("Initializing OpenOCD... (please wait)", IProgressMonitor.UNKNOWN);
				// Paths inside the archive are extracted relative to the tools directory; waitFor
				// blocks the job thread until tar exits, and any nonzero status becomes an
				// IOException.
				if (Runtime.getRuntime().exec(cmdarray, null, new File(MCUOpenocdPlugin.getToolsLocation())).waitFor() != 0) {
					throw new IOException("tar failed on " + f.getAbsolutePath());
				}
				// Reached only when tar succeeds.
				monitor.done();
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

}

/*
 * Eclipse UI plugin activator that keeps its running instance in a static field and builds
 * file-system paths to the OpenOCD binary and its tarball under the bundle's "tools" entry. Every
 * path starts from getToolsLocation, which resolves that entry to an absolute directory.
 * getOpenocdFile and getOpenocdTarball catch resolution errors, print the stack trace and return
 * null, so callers must check for null.
 */
package fr.ac6.mcu.externaltools.openocd.linux64;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class MCUOpenocdPlugin extends AbstractUIPlugin {

	public final static String TOOLS_DIRECTORY = "tools";
	public final static String OPENOCD_DIRECTORY = "openocd";
	public final static String OPENOCD_BINARY = "openocd";
	public final static String OPENOCD_TARBALL = "openocd.tar.bz2";
	public final static String BIN_DIRECTORY = "bin";
	public static final String PLUGIN_ID = "fr.ac6.mcu.externaltools.openocd.linux64";

	/**
	 * Set in start and cleared in stop, so getDefault returns null before start and after stop.
	 */
	private static MCUOpenocdPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static MCUOpenocdPlugin getDefault() {
		return plugin;
	}

	public static String getUniqueIdentifier() {
		// Falls back to the constant ID when the plugin is not running, so bundle lookup still
		// works then.
		if (getDefault() == null) {
			return PLUGIN_ID;
		}
		return getDefault().getBundle().getSymbolicName();
	}

	public static String getToolsLocation() throws URISyntaxException, IOException {
		Bundle bundle = Platform.getBundle(MCUOpenocdPlugin.getUniqueIdentifier());
		URL fileURL = bundle.getEntry(TOOLS_DIRECTORY);
		// FileLocator.resolve turns the bundle-relative URL into a resolved URL that URIUtil.toURI
		// converts, and new File(URI) accepts only a file: URI.
		File toolsDirectory = new File(URIUtil.toURI(FileLocator.resolve(fileURL)));
		return toolsDirectory.getAbsolutePath();
	}

	public static String getOpenocdLocation() throws URISyntaxException, IOException {
		// For example, a tools directory of /x/tools gives /x/tools/openocd/bin.
		return getToolsLocation() + File.separatorChar + OPENOCD_DIRECTORY + File.separatorChar + BIN_DIRECTORY;
	}

	public static File getOpenocdFile() {
		try {
			return new File(getOpenocdLocation() + File.separatorChar + OPENOCD_BINARY);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static File getOpenocdTarball() {
		try {
			return new File(getToolsLocation() + File.separatorChar + OPENOCD_TARBALL);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}

/*
 * Supplies two context menu entries for checking either local files or virtual file system
 * objects. Building the menu stores the current selection in one of two fields and clears the
 * other, and the chosen action later reads those fields to pick a path. A check finds a browser
 * that is on screen, plus a task printer if one exists, through the options' service registry. It
 * then resolves the selection and passes a new check task to the registry to run. The window entry
 * only clicks the options window's check button.
 */
package com.lf.digester.check;

import com.lf.commons.ui.files.FileBrowser;
import com.lf.commons.ui.files.FileMenuProvider;
import com.lf.commons.service.ServiceRegistry;
import com.lf.commons.ui.task.TaskPrinter;
import com.lf.commons.ui.vfs.VfsBrowser;
import com.lf.commons.service.Service;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.Translation;
import com.lf.commons.options.Options;
import com.lf.commons.ui.ProgressTracker;
import com.lf.commons.io.IoService;
import com.lf.digester.core.AppContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileObject;

public class CheckMenu implements FileMenuProvider, ActionListener {


	/**
	 * Set once by the public constructor, which rejects null.
	 */
	private CheckOptions options = null;


	/**
	 * After a menu build, one of these holds that build's selection and the other is null.
	 * actionPerformed checks selectedFiles first to choose the local or remote path.
	 */
	private File[] selectedFiles = null;
	private FileObject[] selectedObjects = null;


	@Translations(value = { @Translation(key = "ITEM_CHECK_FILE", text = "Check File"), @Translation(key = "ITEM_CHECK_WINDOW", text = "Check") })
	public CheckMenu() throws InstantiationException {
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	public CheckMenu(CheckOptions options) {
		if (options == null)
			throw new IllegalArgumentException("Options window is required");
		this.options = options;
	}


	public JMenuItem[] buildFileMenuItems(File[] files) {
		selectedFiles = files;
		selectedObjects = null;
		// enabled only if every selected file can be checked one way or the other
		boolean checkable = files.length > 0;
		// A file passes if options accept it directly or as an alternate; the scan stops at the
		// first file that fails both tests.
		for (File file : files) {
			if (options.isCheckable(file, false) == false)
				if (options.isAlternate(file, false) == false) {
					checkable = false;
					break;
				}
		}
		// Called after the scan and before the entries are built, whatever the scan found.
		options.prepare();

		String txt = AppContext.translate(CheckMenu.class, "ITEM_CHECK_FILE");
		JMenuItem menuCheck = new JMenuItem(txt);
		menuCheck.setActionCommand("checkfile");
		menuCheck.setEnabled(checkable);
		menuCheck.addActionListener(this);

		txt = AppContext.translate(CheckMenu.class, "ITEM_CHECK_WINDOW");
		JMenuItem item = new JMenuItem(txt);
		item.setActionCommand("checkwindow");
		// Mirrors the enabled state of the options window's check button, which this entry clicks
		// when chosen.
		item.setEnabled(options.buttonCheck_I18N.isEnabled());
		item.addActionListener(this);

		return new JMenuItem[] { menuCheck, item, null };
	}

	/**
	 * The selection, ignore and subfile hooks below return empty arrays, so this menu adds nothing
	 * to them.
	 */
	public File[] selectFiles(File[] files, boolean recursive) {
		return new File[0];
	}
	public File[] ignoreFiles(File[] files, boolean recursive) {
		return new File[0];
	}


	public JMenuItem[] buildFileObjectMenuItems(FileObject[] objects) {
		selectedFiles = null;
		selectedObjects = objects;
		// Unlike the file version, there is no alternate test and no early exit, so every object
		// is visited even after one fails.
		boolean checkable = objects.length > 0;
		for (FileObject obj: objects) {
			if (options.isCheckableObject(obj, false) == false)
					checkable = false;
		}
		options.prepare();

		String txt = AppContext.translate(CheckMenu.class, "ITEM_CHECK_FILE");
		JMenuItem menuCheck = new JMenuItem(txt);
		menuCheck.setActionCommand("checkfile");
		menuCheck.setEnabled(checkable);
		menuCheck.addActionListener(this);

		txt = AppContext.translate(CheckMenu.class, "ITEM_CHECK_WINDOW");
		JMenuItem item = new JMenuItem(txt);
		item.setActionCommand("checkwindow");
		item.setEnabled(options.buttonCheck_I18N.isEnabled());
		item.addActionListener(this);

		return new JMenuItem[] { menuCheck, item, null };
	}

	public FileObject[] selectFileObjects(FileObject[] objects, boolean recursive) {
		return FileObject.EMPTY_ARRAY;
	}
	public FileObject[] ignoreFileObjects(FileObject[] objects, boolean recursive) {
		return FileObject.EMPTY_ARRAY;
	}


	public File[] getSubfiles(File[] files) {
		return new File[0];
	}
	public FileObject[] getSubfileObjects(FileObject[] objs) {
		return FileObject.EMPTY_ARRAY;
	}



	@Override
	public void actionPerformed(final ActionEvent e) {
		// Queued on the event thread, so the selection fields are read when the runnable runs, not
		// when the event fired.
		SwingUtilities.invokeLater(() -> {
			String command = e.getActionCommand();

			if (command.equals("checkfile")) {

			    // A non-null selectedFiles means the last menu was built for local files, which
			    // are started directly on the event thread.
			    if(selectedFiles != null) {
                    startCheckFiles(selectedFiles);
                }
                else {
                    // remote objects are checked off the event thread
                    if (SwingUtilities.isEventDispatchThread()) {
                        Thread task = new Thread(() -> startCheckObjects(selectedObjects), "[digester] Check Handler");
                        task.start();
                    }
                }
			}

			else if (command.equals("checkwindow")) {
				// Runs the window's usual check by clicking its own button.
				options.buttonCheck_I18N.doClick();
			}
		});
	}


	/**
	 * Returns without doing anything if no FileBrowser is registered or the first one is not
	 * showing. The first TaskPrinter, if any, goes to the task; otherwise null is passed.
	 */
	private void startCheckFiles(File[] files) {

		ServiceRegistry registry = options.getServices();
		Service[] services = registry.findServices(FileBrowser.class);
		if (services.length == 0)
			return;
		if (services[0].getComponent().isShowing() == false)
			return;
		FileBrowser browser = (FileBrowser) services[0];
		TaskPrinter printer = null;
		services = registry.findServices(TaskPrinter.class);
		if (services.length >= 1)
			printer = (TaskPrinter) services[0];

		// The task receives the selection as options resolve it, not the raw menu selection.
		files = options.resolveFiles(files);

		ImageIcon icon = options.getIcon();
		Options settings = options.getOptions();
		ProgressTracker progress = AppContext.getInstance().getProgress();
		// Compared with startCheckObjects, only two argument pairs differ: files with FileBrowser
		// here, and objects with VfsBrowser there. All other arguments match.
		registry.runTask(CheckTask.create(icon, files, settings, printer, browser, true, false, null, IoService.getDefault(), null, null,
				null, null, null, -1L, false, null, false, progress), icon, "CheckTaskDialog", null);
	}

	/**
	 * Runs on its own thread from actionPerformed and requires a showing VfsBrowser instead of a
	 * FileBrowser.
	 */
	private void startCheckObjects(FileObject[] objects) {

		ServiceRegistry registry = options.getServices();
		Service[] services = registry.findServices(VfsBrowser.class);
		if (services.length == 0)
			return;
		if (services[0].getComponent().isShowing() == false)
			return;
		VfsBrowser browser = (VfsBrowser) services[0];
		TaskPrinter printer = null;
		services = registry.findServices(TaskPrinter.class);
		if (services.length >= 1)
			printer = (TaskPrinter) services[0];

		objects = options.resolveObjects(objects);

		ImageIcon icon = options.getIcon();
		Options settings = options.getOptions();
		ProgressTracker progress = AppContext.getInstance().getProgress();
		// The objects and browser fill the slots that the file version leaves null. The icon and
		// the CheckTaskDialog key are the same as for local files.
		registry.runTask(CheckTask.create(icon, null, settings, printer, null, true, false, objects, IoService.getDefault(), null, browser,
				null, null, null, -1L, false, null, false, progress), icon, "CheckTaskDialog", null);
	}

}

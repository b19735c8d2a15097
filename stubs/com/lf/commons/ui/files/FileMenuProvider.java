/* Replacement for the maker's file browser library: supplies right-click menu items for a browser's selection. */
package com.lf.commons.ui.files;

import java.io.File;

import javax.swing.JMenuItem;

import org.apache.commons.vfs2.FileObject;

public interface FileMenuProvider {

	/** Items for the selected local files; null entries are skipped. */
	JMenuItem[] buildFileMenuItems(File[] files);

	File[] selectFiles(File[] files, boolean multiselect);

	File[] ignoreFiles(File[] files, boolean showMessage);

	File[] getSubfiles(File[] files);

	/** Items for the selected VFS files; null entries are skipped. */
	JMenuItem[] buildFileObjectMenuItems(FileObject[] files);

	FileObject[] selectFileObjects(FileObject[] files, boolean multiselect);

	FileObject[] ignoreFileObjects(FileObject[] files, boolean showMessage);

	FileObject[] getSubfileObjects(FileObject[] files);
}

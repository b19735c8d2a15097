/*
 * Builds the application's preferences dialog as a tree of option pages, each taken from the
 * shared Settings store under a fixed key and added only when that key is present. Both usable
 * constructors hand the owner and settings to PreferencesDialog and then run initOptions, which
 * sets the localized title and registers pages in a fixed order, some under a named parent page.
 * The suppressed-dialog, drag-and-drop and support pages are first filled with entries whose
 * labels are looked up by the keys declared in the LocalizedText annotation on the no-argument
 * constructor. That constructor is usable only at design time and otherwise throws
 * InstantiationException unchecked through sneakyThrow.
 */
package com.lf.digester.compare;

import com.lf.commons.gui.DialogTitles;
import com.lf.commons.dialog.MessageDialog;
import com.lf.commons.gui.PreferencesDialog;
import com.lf.commons.gui.UrlSelectionDialog;
import com.lf.commons.gui.options.DialogsOptions;
import com.lf.commons.gui.options.DockingOptions;
import com.lf.commons.gui.options.DownloadOptions;
import com.lf.commons.gui.options.DragAndDropOptions;
import com.lf.commons.gui.options.EditorOptions;
import com.lf.commons.gui.options.EnergyOptions;
import com.lf.commons.gui.options.FileSystemOptions;
import com.lf.commons.gui.options.FileTypesOptions;
import com.lf.commons.gui.options.FilesOptions;
import com.lf.commons.gui.options.GuiOptions;
import com.lf.commons.gui.options.OutputOptions;
import com.lf.commons.gui.options.SupportOptions;
import com.lf.commons.gui.options.SuppressedOptions;
import com.lf.commons.gui.options.TitledOptions;
import com.lf.commons.gui.options.VfsOptions;
import com.lf.commons.i18n.Localized;
import com.lf.commons.i18n.LocalizedText;
import com.lf.commons.prefs.Settings;
import com.lf.digester.core.AppContext;

import java.awt.Dialog;
import java.awt.Frame;
import java.beans.Beans;

/**
 * Preferences dialog whose page set depends on which option objects Settings holds when the dialog
 * is constructed, so the same class can show fewer pages if some keys were never stored.
 */
public class DigesterPreferences extends PreferencesDialog {

    /**
     * Only meant for GUI builders at design time.
     */
@Localized(texts = { @LocalizedText(key = "TITLE", text = "Digester Preferences"),

@LocalizedText(key = "EXTENSIONS_TEXT", text = "Extensions"),
@LocalizedText(key = "EXTENSIONS_TITLE", text = "Here you can configure the extensions recognized by this application"),

@LocalizedText(key = "FILES_TEXT", text = "Files"),
@LocalizedText(key = "FILES_TITLE", text = "Here you can finetune common settings to deal with files"),

@LocalizedText(key = "SUPPRESSED_EDT_HANG", text = "Frozen GUI has been detected"),
@LocalizedText(key = "SUPPRESSED_APP_DIED", text = "Application has been interrupted"),
@LocalizedText(key = "SUPPRESSED_CHECKER_MAX_FILES", text = "The number of files to be checked is large"),
@LocalizedText(key = "SUPPRESSED_CHECKER_MAX_LENGTH", text = "The amount of data to be checked is large"),
@LocalizedText(key = "SUPPRESSED_CHECKER_URL_DOWNLOAD", text = "Select URLs to be downloaded"),
@LocalizedText(key = "SUPPRESSED_CHECKER_MAX_URLS", text = "The number of URLs to be checked is large"),
@LocalizedText(key = "SUPPRESSED_CHECKER_MAX_URLS_LENGTH", text = "The amount of URL data to be checked is large"),
@LocalizedText(key = "SUPPRESSED_GENERATOR_MAX_FILES", text = "The number of files to be generated is large"),
@LocalizedText(key = "SUPPRESSED_GENERATOR_MAX_LENGTH", text = "The amount of URL data to be generated is large"),
@LocalizedText(key = "SUPPRESSED_GENERATOR_MAX_URLS", text = "The number of URLs to be generated is large"),
@LocalizedText(key = "SUPPRESSED_GENERATOR_MAX_URLS_LENGTH", text = "The amount of URL data to be generated is large"),
@LocalizedText(key = "SUPPRESSED_SYNC_MAX_FILES", text = "The number of files to be transferred is large"),
@LocalizedText(key = "SUPPRESSED_SYNC_MAX_LENGTH", text = "The amount of URL data to be transferred is large"),
@LocalizedText(key = "SUPPRESSED_SYNC_MAX_URLS", text = "The number of URLs to be transferred is large"),
@LocalizedText(key = "SUPPRESSED_SYNC_MAX_URLS_LENGTH", text = "The amount of URL data to be transferred is large"),
@LocalizedText(key = "SUPPRESSED_SYNC_GENERATE_OPTIONS", text = "Apply generate/refresh options to sync window"),
@LocalizedText(key = "SUPPRESSED_ALGORITHMS", text = "Dialog to select the algorithms for downloads"),
@LocalizedText(key = "SUPPRESSED_RESTART_JNLP", text = "The application should be restarted (JNLP reload)"),
@LocalizedText(key = "SUPPRESSED_FIRST_TIME_DIALOG", text = "The dialog for first-time users"),
@LocalizedText(key = "SUPPRESSED_URL_CHECK_DIALOG", text = "The failed download check dialog"),
@LocalizedText(key = "SUPPRESSED_VFSTAB_CLOSE", text = "Dialog as hint if network session is closed"),

@LocalizedText(key = "DND_FSWINDOW_DRAG_TYPE", text = "File System Window Drag"),
@LocalizedText(key = "DND_FSWINDOW_DRAG_DESC", text = "Enable dragging files/folders from file system window"),
@LocalizedText(key = "DND_VFSWINDOW_DRAG_TYPE", text = "Network Files Window Drag"),
@LocalizedText(key = "DND_VFSWINDOW_DRAG_DESC", text = "Enable dragging files/folders from network files window"),
@LocalizedText(key = "DND_SYNC_DROP_TYPE", text = "Sync Window Drop"),
@LocalizedText(key = "DND_SYNC_DROP_DESC", text = "Enable dropping files/folders into sync window"),

@LocalizedText(key = "SUPPORT_MESSAGE_TYPE", text = "Messages"),
@LocalizedText(key = "SUPPORT_MESSAGE_DESC", text = "Add user-defined messages"),
@LocalizedText(key = "SUPPORT_ATTACHMENT_TYPE", text = "Attachments"),
@LocalizedText(key = "SUPPORT_ATTACHMENT_DESC", text = "Add user-defined attachments of a maximum size"),
@LocalizedText(key = "SUPPORT_LICENSE_TYPE", text = "License Info"),
@LocalizedText(key = "SUPPORT_LICENSE_DESC", text = "Add licensing information"),
@LocalizedText(key = "SUPPORT_LOG_TYPE", text = "Log Files"),
@LocalizedText(key = "SUPPORT_LOG_DESC", text = "Add log files created by this application"),
@LocalizedText(key = "SUPPORT_STATUS_TYPE", text = "Status Info"),
@LocalizedText(key = "SUPPORT_STATUS_DESC", text = "Add runtime environment values used by this application"),
@LocalizedText(key = "SUPPORT_SCREENSHOT_TYPE", text = "Screen Shots"),
@LocalizedText(key = "SUPPORT_SCREENSHOT_DESC", text = "Add screen shots for the application windows and full screen"), })
    public DigesterPreferences() {
        // The whole body sits in a try so the checked InstantiationException can leave a
        // constructor that declares no throws clause.
        try {
            // Beans.isDesignTime is true only when a builder tool has switched it on, so normal
            // application code always reaches the throw below.
            if (!Beans.isDesignTime()) {
                throw new InstantiationException("Do not use this constructor!");
            }
        } catch (Throwable thrown) {
            // The catch also traps the InstantiationException raised just above; sneakyThrow
            // rethrows it unchanged, and the leading throw tells the compiler this path never
            // completes even though sneakyThrow itself never returns.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Owner is a Frame; the page setup is shared with the Dialog-owner constructor through
     * initOptions.
     */
    public DigesterPreferences(Frame owner, Settings settings) {
        super(owner, settings);
        // Runs only after the base dialog is built, because every step in initOptions calls
        // methods of PreferencesDialog.
        this.initOptions();
    }

    /**
     * Same as the Frame-owner constructor, for dialogs opened from another dialog.
     */
    public DigesterPreferences(Dialog owner, Settings settings) {
        super(owner, settings);
        this.initOptions();
    }

    private void initOptions() {
        // The title key is read against DigesterPreferences.class, while most later lookups pass
        // this.getClass(), which in a subclass names the subclass instead.
        super.setTitle(AppContext.getString(DigesterPreferences.class, "TITLE"));
        super.setExpandedLevels(2);
        // Each block follows one pattern: skip the page when its key is absent, otherwise cast the
        // stored object to its option type, where a stored object of another type fails with
        // ClassCastException, and register it under the same key. A null third argument gives no
        // parent page.
        if (Settings.contains("OptionsFiles")) {
            super.addOptions("OptionsFiles", (FilesOptions) Settings.get("OptionsFiles"), null);
        }
        if (Settings.contains("OptionsFileTypes")) {
            // Here and below, a non-null third argument names a page added by an earlier block,
            // and these blocks run in an order that keeps each parent ahead of its children; a
            // child block does not check whether its parent was actually added.
            super.addOptions("OptionsFileTypes", (FileTypesOptions) Settings.get("OptionsFileTypes"),
                "OptionsFiles");
        }
        if (Settings.contains("OptionsLimits")) {
            // LimitsOptions is named in full because it comes from this package's options
            // subpackage rather than the imported commons options.
            super.addOptions("OptionsLimits", (com.lf.digester.compare.options.LimitsOptions) Settings.get("OptionsLimits"),
                "OptionsFiles");
        }
        if (Settings.contains("OptionsDownload")) {
            super.addOptions("OptionsDownload", (DownloadOptions) Settings.get("OptionsDownload"),
                "OptionsFiles");
        }
        if (Settings.contains("OptionsDocking")) {
            // Docking starts a second top-level group; the file system, network files, editor and
            // output pages below are nested under it.
            super.addOptions("OptionsDocking", (DockingOptions) Settings.get("OptionsDocking"),
                null);
        }
        if (Settings.contains("OptionsFileSystem")) {
            super.addOptions("OptionsFileSystem", (FileSystemOptions) Settings.get("OptionsFileSystem"),
                "OptionsDocking");
        }
        if (Settings.contains("OptionsVFS")) {
            super.addOptions("OptionsVFS", (VfsOptions) Settings.get("OptionsVFS"),
                "OptionsDocking");
        }
        if (Settings.contains("OptionsEditor")) {
            super.addOptions("OptionsEditor", (EditorOptions) Settings.get("OptionsEditor"),
                "OptionsDocking");
        }
        if (Settings.contains("OptionsOutput")) {
            super.addOptions("OptionsOutput", (OutputOptions) Settings.get("OptionsOutput"),
                "OptionsDocking");
        }
        if (Settings.contains("OptionsDialogs")) {
            // Top-level page that acts as parent of the suppressed-dialogs page added next.
            super.addOptions("OptionsDialogs", (DialogsOptions) Settings.get("OptionsDialogs"),
                null);
        }
        if (Settings.contains("OptionsSuppressed")) {
            // The options object is filled with entries before it is added as a page, so the page
            // lists them. Entries are added again every time a dialog is constructed; this code
            // does not check for keys already present.
            SuppressedOptions options = (SuppressedOptions) Settings.get("OptionsSuppressed");
            // Each entry passes the key, the title of the dialog being suppressed, and a
            // description looked up with the same key, so one string is both the suppression key
            // and the text key; for example SUPPRESSED_EDT_HANG pairs the MessageDialog title with
            // "Frozen GUI has been detected".
            options.addDialog("SUPPRESSED_EDT_HANG", DialogTitles.getTitle(MessageDialog.class),
                AppContext.getString(this.getClass(), "SUPPRESSED_EDT_HANG"));
            options.addDialog("SUPPRESSED_APP_DIED", DialogTitles.getTitle(MessageDialog.class),
                AppContext.getString(this.getClass(), "SUPPRESSED_APP_DIED"));
            // URL download selection uses the UrlSelectionDialog title, unlike the message-box
            // entries around it.
            options.addDialog("SUPPRESSED_CHECKER_URL_DOWNLOAD", DialogTitles.getTitle(UrlSelectionDialog.class),
                AppContext.getString(this.getClass(), "SUPPRESSED_CHECKER_URL_DOWNLOAD"));
            options.addDialog("SUPPRESSED_CHECKER_MAX_FILES", DialogTitles.getTitle(MessageDialog.class),
                AppContext.getString(this.getClass(), "SUPPRESSED_CHECKER_MAX_FILES"));
            options.addDialog("SUPPRESSED_CHECKER_MAX_LENGTH", DialogTitles.getTitle(MessageDialog.class),
                AppContext.getString(this.getClass(), "SUPPRESSED_CHECKER_MAX_LENGTH"));
            options.addDialog("SUPPRESSED_CHECKER_MAX_URLS", DialogTitles.getTitle(MessageDialog.class),
                AppContext.getString(this.getClass(), "SUPPRESSED_CHECKER_MAX_URLS"));
            options.addDialog("SUPPRESSED_CHECKER_MAX_URLS_LENGTH", DialogTitles.getTitle(MessageDialog.class),
                AppContext.getString(this.getClass(), "SUPPRESSED_CHECKER_MAX_URLS_LENGTH"));
            options.addDialog("SUPPRESSED_GENERATOR_MAX_FILES", DialogTitles.getTitle(MessageDialog.class),
                AppContext.getString(this.getClass(), "SUPPRESSED_GENERATOR_MAX_FILES"));
            options.addDialog("SUPPRESSED_GENERATOR_MAX_LENGTH", DialogTitles.getTitle(MessageDialog.class),
                AppContext.getString(this.getClass(), "SUPPRESSED_GENERATOR_MAX_LENGTH"));
            options.addDialog("SUPPRESSED_GENERATOR_MAX_URLS", DialogTitles.getTitle(MessageDialog.class),
                AppContext.getString(this.getClass(), "SUPPRESSED_GENERATOR_MAX_URLS"));
            options.addDialog("SUPPRESSED_GENERATOR_MAX_URLS_LENGTH", DialogTitles.getTitle(MessageDialog.class),
                AppContext.getString(this.getClass(), "SUPPRESSED_GENERATOR_MAX_URLS_LENGTH"));
            options.addDialog("SUPPRESSED_SYNC_MAX_FILES", DialogTitles.getTitle(MessageDialog.class),
                AppContext.getString(this.getClass(), "SUPPRESSED_SYNC_MAX_FILES"));
            options.addDialog("SUPPRESSED_SYNC_MAX_LENGTH", DialogTitles.getTitle(MessageDialog.class),
                AppContext.getString(this.getClass(), "SUPPRESSED_SYNC_MAX_LENGTH"));
            options.addDialog("SUPPRESSED_SYNC_MAX_URLS", DialogTitles.getTitle(MessageDialog.class),
                AppContext.getString(this.getClass(), "SUPPRESSED_SYNC_MAX_URLS"));
            options.addDialog("SUPPRESSED_SYNC_MAX_URLS_LENGTH", DialogTitles.getTitle(MessageDialog.class),
                AppContext.getString(this.getClass(), "SUPPRESSED_SYNC_MAX_URLS_LENGTH"));
            options.addDialog("SUPPRESSED_SYNC_GENERATE_OPTIONS", DialogTitles.getTitle(MessageDialog.class),
                AppContext.getString(this.getClass(), "SUPPRESSED_SYNC_GENERATE_OPTIONS"));
            // The algorithms entry takes its title from AlgorithmsDialog's own TITLE text rather
            // than from DialogTitles.
            options.addDialog("SUPPRESSED_ALGORITHMS", AppContext.getString(
                AlgorithmsDialog.class, "TITLE"),
                AppContext.getString(this.getClass(), "SUPPRESSED_ALGORITHMS"));
            options.addDialog("SUPPRESSED_RESTART_JNLP", DialogTitles.getTitle(MessageDialog.class),
                AppContext.getString(this.getClass(), "SUPPRESSED_RESTART_JNLP"));
            // Same approach for the first-time dialog, whose title comes from FirstTimeDialog's
            // TITLE text.
            options.addDialog("SUPPRESSED_FIRST_TIME_DIALOG", AppContext.getString(
                FirstTimeDialog.class, "TITLE"),
                AppContext.getString(this.getClass(), "SUPPRESSED_FIRST_TIME_DIALOG"));
            options.addDialog("SUPPRESSED_URL_CHECK_DIALOG", DialogTitles.getTitle(MessageDialog.class),
                AppContext.getString(this.getClass(), "SUPPRESSED_URL_CHECK_DIALOG"));
            options.addDialog("SUPPRESSED_VFSTAB_CLOSE", DialogTitles.getTitle(MessageDialog.class),
                AppContext.getString(this.getClass(), "SUPPRESSED_VFSTAB_CLOSE"));
            // Added only after all entries are registered, and nested under the dialogs page added
            // earlier.
            super.addOptions("OptionsSuppressed", options, "OptionsDialogs");
        }
        if (Settings.contains("OptionsDragAndDrop")) {
            // Each feature gets an id plus two texts whose keys are that id with _TYPE and _DESC
            // appended; for example DND_SYNC_DROP reads DND_SYNC_DROP_TYPE "Sync Window Drop" and
            // DND_SYNC_DROP_DESC.
            DragAndDropOptions options = (DragAndDropOptions) Settings.get("OptionsDragAndDrop");
            options.addFeature("DND_FSWINDOW_DRAG",
                AppContext.getString(this.getClass(), "DND_FSWINDOW_DRAG_TYPE"),
                AppContext.getString(this.getClass(), "DND_FSWINDOW_DRAG_DESC"));
            options.addFeature("DND_VFSWINDOW_DRAG",
                AppContext.getString(this.getClass(), "DND_VFSWINDOW_DRAG_TYPE"),
                AppContext.getString(this.getClass(), "DND_VFSWINDOW_DRAG_DESC"));
            options.addFeature("DND_SYNC_DROP",
                AppContext.getString(this.getClass(), "DND_SYNC_DROP_TYPE"),
                AppContext.getString(this.getClass(), "DND_SYNC_DROP_DESC"));
            // Top-level page, added once its three features are registered.
            super.addOptions("OptionsDragAndDrop", options, null);
        }
        if (Settings.contains("OptionsGUI")) {
            super.addOptions("OptionsGUI", (GuiOptions) Settings.get("OptionsGUI"), null);
        }
        if (Settings.contains("OptionsSupport")) {
            // Support content entries follow the id, _TYPE label and _DESC description pattern
            // used for drag and drop, covering messages, attachments, license, logs, status and
            // screen shots.
            SupportOptions options = (SupportOptions) Settings.get("OptionsSupport");
            options.addContent("SUPPORT_MESSAGE",
                AppContext.getString(this.getClass(), "SUPPORT_MESSAGE_TYPE"),
                AppContext.getString(this.getClass(), "SUPPORT_MESSAGE_DESC"));
            options.addContent("SUPPORT_ATTACHMENT",
                AppContext.getString(this.getClass(), "SUPPORT_ATTACHMENT_TYPE"),
                AppContext.getString(this.getClass(), "SUPPORT_ATTACHMENT_DESC"));
            options.addContent("SUPPORT_LICENSE",
                AppContext.getString(this.getClass(), "SUPPORT_LICENSE_TYPE"),
                AppContext.getString(this.getClass(), "SUPPORT_LICENSE_DESC"));
            options.addContent("SUPPORT_LOG",
                AppContext.getString(this.getClass(), "SUPPORT_LOG_TYPE"),
                AppContext.getString(this.getClass(), "SUPPORT_LOG_DESC"));
            options.addContent("SUPPORT_STATUS",
                AppContext.getString(this.getClass(), "SUPPORT_STATUS_TYPE"),
                AppContext.getString(this.getClass(), "SUPPORT_STATUS_DESC"));
            options.addContent("SUPPORT_SCREENSHOT",
                AppContext.getString(this.getClass(), "SUPPORT_SCREENSHOT_TYPE"),
                AppContext.getString(this.getClass(), "SUPPORT_SCREENSHOT_DESC"));
            // Registered at top level after all six content entries are in place.
            super.addOptions("OptionsSupport", options, null);
        }
        if (Settings.contains("OptionsEnergy")) {
            // Last block, so the energy page is added after every other page this method
            // registers.
            super.addOptions("OptionsEnergy", (EnergyOptions) Settings.get("OptionsEnergy"), null);
        }
    }

    /**
     * Adds a plain titled page with no settings object behind it, reading two texts built from the
     * key; for key FILES it reads FILES_TEXT "Files" and FILES_TITLE, the longer sentence about
     * file settings. Lookups always use DigesterPreferences.class, so subclasses share these
     * texts.
     */
    protected void addLocalizedOption(String name, String key, String parent) {
        // A missing _TEXT or _TITLE entry for the given key is not checked here; whatever
        // AppContext.getString returns is passed on.
        String text = AppContext.getString(DigesterPreferences.class, key + "_TEXT");
        String label = AppContext.getString(DigesterPreferences.class, key + "_TITLE");
        super.addOptions(name, new TitledOptions(text, label), parent);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no check happens at runtime and any Throwable, checked or
        // not, is thrown as is; the RuntimeException return type only lets callers write throw
        // before the call.
        throw (T) thrown;
    }

}

/*
 * Routes the options dialog's UI events to its OptionsWindow, which holds the widgets, templates
 * and key ring that the handlers read and change. Button and checkbox actions run later on the
 * Swing event thread. Generate and Refresh gather the browser selections, services and matching
 * secret keys into a GenerateTask. The CLI and Ant buttons show the equivalent command line or
 * script in a read-only dialog. Text, change and item events make the window re-evaluate its state
 * or switch between filter templates, saving the template being left.
 */
package com.lf.digester.checksum2;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.core.CommonsApp;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.MessageDialog;
import com.lf.commons.i18n.Localized;
import com.lf.commons.options.OptionsHelper;
import com.lf.commons.service.Service;
import com.lf.commons.ui.task.TaskPrinter;
import com.lf.commons.ui.files.FileBrowser;
import com.lf.commons.plugin.remote.RemoteSelection;
import com.lf.commons.ui.ListenerHelper;
import com.lf.commons.swing.templates.TemplateEditor;
import com.lf.commons.swing.templates.TemplateListener;
import com.lf.commons.task.TaskHandle;
import com.lf.commons.util.ArrayHelper;
import com.lf.commons.util.StringHelper;
import com.lf.digester.cli.ScriptGenerator;
import com.lf.digester.core.AppContext;
import com.lf.digester.core.TaskSink;
import com.lf.digester.gui.GuiMessages;
import com.lf.digester.check.CheckOptions;
import com.lf.vfslib.net.VFSConnection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.File;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.vfs2.FileObject;

/**
 * The listener for an Options Dialog used in to control the Digester and Checker.<br>
 */
public class OptionsWindowListener implements TemplateListener, ActionListener, ItemListener, ChangeListener, DocumentListener {

	
	/**
	 * Window whose widgets and state every handler reads and changes; the public constructor sets
	 * it once and rejects null.
	 */
	protected OptionsWindow optionsWindow = null;
	
	
	/**
	 * Only GUI builders may use this constructor: outside design time it always throws, so a
	 * listener with a null window never reaches the handlers at run time.
	 */
	@Localized( keys = { } )
	public OptionsWindowListener() throws InstantiationException {
		super();
		
		if ( !Beans.isDesignTime() ) {
			throw new InstantiationException( "Do not use this constructor!" );
		}
	}
	
	
	public OptionsWindowListener( OptionsWindow window ) {
		
		super();
		

		// Rejecting null here means no handler has to check the window before using it.
		if ( window == null ) {
			throw new IllegalArgumentException( "Options window is required" );
		}
		
		
		optionsWindow = window;
	}
	
	
	/**
	 * Any change event from a registered component makes the window recompute its dependent widget
	 * states.
	 */
	public void stateChanged( ChangeEvent e ) {
		optionsWindow.updateState();
	}
	

	/**
	 * The listener processes the buttons.
	 */
	public void actionPerformed( final ActionEvent event ) {
		
		// The work is deferred with invokeLater, so it runs on the event thread after the current
		// event finishes; checkbox states read below already include the click.
		SwingUtilities.invokeLater( () -> {
				// Without host services no plugin can be looked up, so every button but Close and
				// Cancel is ignored.
				if ( optionsWindow.host.services == null && event.getSource() != optionsWindow.closeButton && event.getSource() != optionsWindow.cancelButton ) {
					return;
				}
				
				Object source = event.getSource();
				// Close and Cancel are handled before any service lookup, so the window can always
				// be closed.
				if ( source == optionsWindow.closeButton || source == optionsWindow.cancelButton ) {
					// Handle the Close button.
					
					
					CommonsApp.close( optionsWindow.window );
					return;
				}
				
				

				// Get the local and remote directories.
				
				FileBrowser localBrowser = null;
				// Stays null when there is no FileBrowser service or its component is not showing;
				// the task and script generators then receive null local directories.
				File[] localDirectories = null;
				if ( optionsWindow.host.services != null ) {
					// Identify the local browser.
					Service[] browsers = optionsWindow.host.services.findServices( FileBrowser.class );
					// Only the first FileBrowser service found is used.
					if ( browsers.length >= 1 ) {
						// The browser.
						
						
						localBrowser = (FileBrowser)browsers[ 0 ];
						
						
						if ( localBrowser.getComponent().isShowing() ) {
							// Local directory is available.
							
							
							localDirectories = localBrowser.getSelectedFiles();
						}
					}
				}
				
				FileObject[] selectedRemoteDirectories = null;
				com.lf.commons.ui.vfs.VfsBrowser remoteBrowser = null;
				VFSConnection conn = null;
				if ( optionsWindow.host.services != null ) {
					// Identify the remote browser.
					Service[] browsers = optionsWindow.host.services.findServices( com.lf.commons.ui.vfs.VfsBrowser.class );
					if ( browsers.length >= 1 ) {
						// The browser.
						
						
						remoteBrowser = (com.lf.commons.ui.vfs.VfsBrowser)browsers[ 0 ];
						
						
						// The remote selection is read only while the remote browser is visible,
						// but its connection is taken whenever such a browser exists.
						if ( remoteBrowser.getComponent().isShowing() ) {
							// Remote browser working.
							

							
							// Extract the selected directories.
							com.lf.commons.plugin.common.Selection sel = remoteBrowser.getSelection();
							if ( sel != null ) {
								RemoteSelection vfsSelector = (RemoteSelection)sel;
								selectedRemoteDirectories = vfsSelector.getSelectedObjects();
							}
						}
						
						conn = remoteBrowser.getConnection();
					}
				}
				
				
				AppContext context = AppContext.getInstance();
				GuiMessages messages = context.getGuiMessages();
								
				// Each branch matches the command against a widget's own action command. The CLI
				// and Ant branches use startsWith, so one branch serves both the generate and the
				// refresh variant of the button.
				String command = event.getActionCommand();
				if ( command.equals( optionsWindow.buttonGenerate_I18N.getActionCommand() ) ) {
					TaskPrinter worker = null;
					Service[] workers = optionsWindow.host.services.findServices( TaskPrinter.class );
					if ( workers.length >= 1 ) {
						worker = (TaskPrinter)workers[ 0 ];
					}
					
					// Left null when no CheckOptions service is registered.
					com.lf.commons.options.Options filterOptions = null;
					Service[] checkOptions = optionsWindow.host.services.findServices( CheckOptions.class );
					if ( checkOptions.length >= 1 ) {
						filterOptions = ((CheckOptions)checkOptions[ 0 ] ).getOptions();
					}
					
					ImageIcon icon = optionsWindow.getIcon();
					
					com.lf.commons.options.Options parameters = optionsWindow.getOptions();
					String title = optionsWindow.getTitle();
					Hashtable keyMap = optionsWindow.keyRing.getKeyMap();
					
					com.lf.commons.pgp.PgpKeyring keyring = context.getKeyring();
					
					KeyPairInformation[] secretKeys = optionsWindow.keyRing.getSecretKeys();
					// Starts empty and grows by one for each dialog secret key whose ID is also
					// found in the application keyring. Example: three secret keys, one unknown to
					// the keyring, gives two entries.
					KeyPairInformation[] extracted = new KeyPairInformation[] { };
					if ( secretKeys.length >= 1 ) {
						// Extract all the secret keys.
						
						
						for ( KeyPairInformation key : secretKeys ) {
							String keyId = key.getKeyID();
							KeyPairInformation kp = keyring.findByKeyId( keyId );
							if ( kp == null ) {
								// This key pair is not available in the key ring.
								
								
								continue;
							}
							
							
							// Accept the key pair.
							
							
							extracted = (KeyPairInformation[])ArrayHelper.append( extracted, kp );
						}
					}
					
					// Generate passes false as the ninth argument; Refresh passes true there, and
					// every other argument is built the same way.
					TaskHandle task = GenerateTask.create( icon, localDirectories, title, parameters, worker, localBrowser, true, false, false, filterOptions, selectedRemoteDirectories, null, -1L, remoteBrowser, extracted, keyMap, keyring, conn );
					
					// Runs the task under the dialog ID "GenerateTaskDialog", with the window's
					// icon.
					optionsWindow.host.services.runTask( task, icon, "GenerateTaskDialog", null );
				} else if ( command.equals( optionsWindow.buttonRefresh_I18N.getActionCommand() ) ) {
					// Refresh repeats the Generate setup step for step; only the flag passed to
					// GenerateTask.create differs.
					TaskPrinter worker = null;
					Service[] workers = optionsWindow.host.services.findServices( TaskPrinter.class );
					if ( workers.length >= 1 ) {
						worker = (TaskPrinter)workers[ 0 ];
					}
					
					com.lf.commons.options.Options filterOptions = null;
					Service[] checkOptions = optionsWindow.host.services.findServices( CheckOptions.class );
					if ( checkOptions.length >= 1 ) {
						filterOptions = ((CheckOptions)checkOptions[ 0 ] ).getOptions();
					}
					
					ImageIcon icon = optionsWindow.getIcon();
					
					com.lf.commons.options.Options parameters = optionsWindow.getOptions();
					String title = optionsWindow.getTitle();
					Hashtable keyMap = optionsWindow.keyRing.getKeyMap();
					
					com.lf.commons.pgp.PgpKeyring keyring = context.getKeyring();
					
					KeyPairInformation[] secretKeys = optionsWindow.keyRing.getSecretKeys();
					KeyPairInformation[] extracted = new KeyPairInformation[] { };
					if ( secretKeys.length >= 1 ) {
						// Extract all the secret keys.
						
						
						for ( KeyPairInformation key : secretKeys ) {
							String keyId = key.getKeyID();
							KeyPairInformation kp = keyring.findByKeyId( keyId );
							if ( kp == null ) {
								// This key pair is not available in the key ring.
								
								
								continue;
							}
							
							
							// Accept the key pair.
							
							
							extracted = (KeyPairInformation[])ArrayHelper.append( extracted, kp );
						}
					}
					
					// The true ninth argument is the only difference from the Generate call.
					TaskHandle task = GenerateTask.create( icon, localDirectories, title, parameters, worker, localBrowser, true, false, true, filterOptions, selectedRemoteDirectories, null, -1L, remoteBrowser, extracted, keyMap, keyring, conn );
					
					optionsWindow.host.services.runTask( task, icon, "GenerateTaskDialog", null );
				} else if ( command.equals( optionsWindow.checkBoxGNUTarget_I18N.getActionCommand() ) ) {
					// The GNU and BSD target boxes exclude each other. Checking GNU while BSD is
					// checked clears BSD, and this branch then skips updateState; in every other
					// case the state is recomputed.
					if ( optionsWindow.checkBoxGNUTarget_I18N.isSelected() && optionsWindow.checkBoxBSDTarget_I18N.isSelected() ) {
						optionsWindow.checkBoxBSDTarget_I18N.setSelected( false );
					} else {
						optionsWindow.updateState();
					}
				} else if ( command.equals( optionsWindow.checkBoxGNUDir_I18N.getActionCommand() ) ) {
					// Same exclusion for the directory boxes: checking GNU clears a checked BSD
					// box.
					if ( optionsWindow.checkBoxGNUDir_I18N.isSelected() && optionsWindow.checkBoxBSDDir_I18N.isSelected() ) {
						optionsWindow.checkBoxBSDDir_I18N.setSelected( false );
					} else {
						optionsWindow.updateState();
					}
				} else if ( command.equals( optionsWindow.checkBoxBSDTarget_I18N.getActionCommand() ) ) {
					// Mirror of the GNU target rule: checking BSD clears a checked GNU target box.
					if ( optionsWindow.checkBoxBSDTarget_I18N.isSelected() && optionsWindow.checkBoxGNUTarget_I18N.isSelected() ) {
						optionsWindow.checkBoxGNUTarget_I18N.setSelected( false );
					} else {
						optionsWindow.updateState();
					}
				} else if ( command.equals( optionsWindow.checkBoxBSDDir_I18N.getActionCommand() ) ) {
					// Mirror of the GNU directory rule: checking BSD clears a checked GNU
					// directory box.
					if ( optionsWindow.checkBoxBSDDir_I18N.isSelected() && optionsWindow.checkBoxGNUDir_I18N.isSelected() ) {
						optionsWindow.checkBoxGNUDir_I18N.setSelected( false );
					} else {
						optionsWindow.updateState();
					}
				} else if ( command.equals( optionsWindow.checkBoxURL_I18N.getActionCommand() ) ) {
					// Toggling the URL box only changes which other widgets are enabled, so
					// recomputing the state is enough.
					optionsWindow.updateState();
				} else if ( command.startsWith( optionsWindow.buttonCLIArgs_I18N.getActionCommand() ) ) {
					// Show the Command Arguments Dialog.
					
					
					boolean forRefresh = command.substring( command.lastIndexOf( '_' ) + 1 ).equals( "refresh" );
					
					// The refresh flag comes from the text after the last underscore. A command
					// ending in "_refresh" gives true; any other suffix gives false, and so does a
					// command with no underscore, because lastIndexOf returns -1 and the whole
					// command is compared.
					String title = AppContext.getString( OptionsWindow.class, "CLI_ARGS_BORDERTITLE" );
					MessageDialog argsBox = MessageDialog.create( messages, title, title, null );
					// The casts expect the MessageDialog content to be a scroll pane whose view is
					// an editor pane.
					JScrollPane pane = (JScrollPane)argsBox.getContent();
					
					JEditorPane edit = (JEditorPane)pane.getViewport().getView();
					if ( forRefresh ) {
						argsBox.setTitle( AppContext.getString( OptionsWindow.class, "CLI_ARGS_TITLE_REFRESH" ) );
					} else {
						argsBox.setTitle( AppContext.getString( OptionsWindow.class, "CLI_ARGS_TITLE_GENERATE" ) );
					}
					
					// Hide the OK button.
					argsBox.getOkButton().getParent().remove( argsBox.getOkButton() );
					// With OK removed, the relabelled Cancel button is the only way to dismiss the
					// dialog, and Escape triggers the same action.
					argsBox.getCancelButton().setText( AppContext.getString( OptionsWindow.class, "CLI_ARGS_CLOSE" ) );
					
					// The generate help ID is the default; it is replaced only for the refresh
					// variant.
					String helpId = AppContext.getHelpId( "DIGESTER_HELP_ID_GENERATE_CLI_ARGS" );
					if ( forRefresh ) {
						helpId = AppContext.getHelpId( "DIGESTER_HELP_ID_REFRESH_CLI_ARGS" );
					}
					argsBox.setHelpId( helpId );
					argsBox.setCancelKey( KeyEvent.VK_ESCAPE );
					
					AppContext.getInstance().decorate( argsBox );
					
					// The dialog stays registered in the task sink under "GenerateCLIArgs" until
					// showDialog returns.
					TaskSink tasks = context.getTaskSink();
					tasks.register( "GenerateCLIArgs", argsBox );
					
					// Arguments are built from the window's current options and the selections
					// gathered above, joined with single spaces and shown read-only for copying.
					String[] arguments = ScriptGenerator.createArguments( optionsWindow.getOptions(), localDirectories, selectedRemoteDirectories, false, forRefresh, true );
					edit.setText( StringHelper.join( arguments, " " ) );
					edit.setEditable( false );
					
					argsBox.showDialog();
					
					// Unregister the task.
					tasks.unregister( "GenerateCLIArgs" );
				} else if ( command.startsWith( optionsWindow.buttonAnt_I18N.getActionCommand() ) ) {
					// Show the Ant Script Dialog.
					
					
					boolean forRefresh = command.substring( command.lastIndexOf( '_' ) + 1 ).equals( "refresh" );
					
					// Same dialog setup as the CLI branch, with Ant strings and help IDs.
					String title = AppContext.getString( OptionsWindow.class, "ANT_BORDERTITLE" );
					MessageDialog argsBox = MessageDialog.create( messages, title, title, null );
					JScrollPane pane = (JScrollPane)argsBox.getContent();
					
					JEditorPane edit = (JEditorPane)pane.getViewport().getView();
					if ( forRefresh ) {
						argsBox.setTitle( AppContext.getString( OptionsWindow.class, "ANT_TITLE_REFRESH" ) );
					} else {
						argsBox.setTitle( AppContext.getString( OptionsWindow.class, "ANT_TITLE_GENERATE" ) );
					}
					
					// Hide the OK button.
					argsBox.getOkButton().getParent().remove( argsBox.getOkButton() );
					argsBox.getCancelButton().setText( AppContext.getString( OptionsWindow.class, "ANT_CLOSE" ) );
					
					String helpId = AppContext.getHelpId( "DIGESTER_HELP_ID_GENERATE_ANT" );
					if ( forRefresh ) {
						helpId = AppContext.getHelpId( "DIGESTER_HELP_ID_REFRESH_ANT" );
					}
					argsBox.setHelpId( helpId );
					argsBox.setCancelKey( KeyEvent.VK_ESCAPE );
					
					AppContext.getInstance().decorate( argsBox );
					
					// Register the task.
					TaskSink tasks = context.getTaskSink();
					// The dialog is registered as "GenerateAnt" until showDialog returns.
					tasks.register( "GenerateAnt", argsBox );
					
					// The Ant script is built from the same options and selections as the CLI
					// arguments and shown read-only.
					String ant = ScriptGenerator.createAntScript( optionsWindow.getOptions(), localDirectories, selectedRemoteDirectories, forRefresh );
					edit.setText( ant );
					edit.setEditable( false );
					
					argsBox.showDialog();
					
					// Unregister the task.
					tasks.unregister( "GenerateAnt" );
				} else if ( source == optionsWindow.checkBoxOverwrite_I18N || source == optionsWindow.checkBoxRefreshRemoveOther_I18N || source == optionsWindow.checkBoxRefreshRemoveArtifacts_I18N ) {
					// Handle the Overwrite and the Remove other options.
					
					
					JCheckBox inputBox = (JCheckBox)source;
					// Only checking one of the overwrite or remove boxes prompts for a data-loss
					// confirmation; unchecking happens without a prompt, and this branch never
					// calls updateState.
					if ( inputBox.isSelected() ) {
						// Help the user to avoid unfortunate data losses.
						
						
						String choiceId = AppContext.getHelpId( "DIGESTER_HELP_ID_CHOICE_DIALOG_GENERATE_DATALOSS" );
						
						// Disable the listeners.
						ActionListener[] listeners = ListenerHelper.removeActionListeners( inputBox );
						// The box's action listeners are detached for the prompt and the
						// setSelected call, then reattached. The box stays checked only if the
						// user confirms.
						boolean selection = ChoiceDialog.confirmDataLoss( optionsWindow.getWindow(), choiceId );
						inputBox.setSelected( selection );
						
						// Enable the listeners.
						ListenerHelper.addActionListeners( inputBox, listeners );
					}
				} else {
					// Any other option.
					
					
					optionsWindow.updateState();
				}
			}
		);
	}
	
	
	/**
	 * Attribute changes are ignored; only inserted or removed text affects the window state.
	 */
	public void changedUpdate( DocumentEvent e ) {
	}
	
	
	/**
	 * Each text insertion recomputes the window state.
	 */
	public void insertUpdate( DocumentEvent e ) {
		optionsWindow.updateState();
	}
	
	
	/**
	 * Each text removal recomputes the window state.
	 */
	public void removeUpdate( DocumentEvent e ) {
		optionsWindow.updateState();
	}
	
	
	public void itemStateChanged( ItemEvent event ) {
		// Switching a selection fires a DESELECTED event for the old item and a SELECTED event for
		// the new one. Skipping the first applies the template once per switch.
		if ( event.getStateChange() == ItemEvent.DESELECTED ) {
			return;
		}
		
		
		applySelectedTemplate();
	}
	
	
	/**
	 * The Templates used for the Filter Options of the Task Options.
	 */
	public void templatesChanged( TemplateEditor updater, int changeId, String name, String newName ) {
		// Save the current list box selection.
		optionsWindow.saveTemplate( optionsWindow.templateBox.selectedKey() );
		
		
		// ID 1 creates a template: a new Options copied from the template named newName, or from
		// the defaults when newName is null, stored under name. ID 2 removes, ID 3 renames, and
		// any other ID only saves the selection.
		if ( changeId == 1 ) {
			// Create an empty template.
			
			
			com.lf.commons.options.Options templateOptions = new com.lf.commons.options.Options();
			
			// Apply a template if needed.
			if ( newName != null ) {
				// Copying into a fresh Options keeps the new template independent of the one it
				// starts from.
				com.lf.commons.options.Options template = (com.lf.commons.options.Options)optionsWindow.templates.map.get( newName );
				OptionsHelper.copy( template, templateOptions );
			} else {
				OptionsHelper.copy( optionsWindow.templates.defaults, templateOptions );
			}
			
			
			// Store it.
			optionsWindow.templates.map.put( name, templateOptions );
		} else if ( changeId == 2 ) {
			// Remove the specified template.
			
			
			optionsWindow.templates.map.remove( name );
		} else if ( changeId == 3 ) {
			// Rename the template.
			
			
			com.lf.commons.options.Options templateOptions = (com.lf.commons.options.Options)optionsWindow.templates.map.remove( name );
			// Renaming moves the same Options object to the new key; its settings stay as they
			// were.
			optionsWindow.templates.map.put( newName, templateOptions );
		}
	}
	
	
	/**
	 * Applies the selected template.<br>
	 * Stores the filter settings of the previous template.
	 */
	protected void applySelectedTemplate() {
		// Runs for each newly selected template name. The settings of the template being left are
		// saved before the new one is shown.
		String selectedName = optionsWindow.templateBox.selectedKey();
		
		
		// Nothing is saved when no template was current yet or when the same name is selected
		// again.
		if ( optionsWindow.templates.currentName != null && !optionsWindow.templates.currentName.equals( selectedName ) ) {
			// Save modifications.
			
			
			optionsWindow.saveTemplate( optionsWindow.templates.currentName );
		}
		
		
		// Select the new template.
		optionsWindow.templates.currentName = selectedName;
		
		// Load it.
		com.lf.commons.options.Options template = (com.lf.commons.options.Options)optionsWindow.templates.map.get( optionsWindow.templates.currentName );
		
		// Apply it to the dialog.
		optionsWindow.showTemplate( template );
	}

}

/*
 * A modal Swing dialog shows a reference digest in a read-only field and lets the user type or
 * paste a value to compare with it. The constructors build the component tree in initComponents
 * and, outside design time, call initHandlers to register the dialog as listener for its buttons
 * and for edits to the value field. Every action goes through actionPerformed, which defers the
 * work to the event thread. A match is found when both strings are equal after trimming and
 * lowercasing, and the result is shown in the message label. Any edit to the value clears that
 * result. createFor chooses the owner window, fixes the size and centers the dialog on that owner.
 */
package com.lf.digester.compare;

import com.lf.commons.options.Options;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.WindowHelper;
import com.lf.commons.i18n.I18nResource;
import com.lf.commons.i18n.I18nResources;
import com.lf.commons.swing.ClipboardUtils;
import com.lf.commons.swing.TextFieldSupport;
import com.lf.commons.swing.message.MessageLabel;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigurer;
import com.lf.commons.unit.UnitRegistry;

import com.lf.digester.checksum.model.DigestEntry;
import com.lf.digester.core.AppContext;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Acts as its own listener for button clicks, for the root-pane close action and for document
 * changes in the value field. As a configurable unit, it stores its settings under the component
 * name "this".
 */
public class CompareDialog extends JDialog implements ConfigurableUnit, ActionListener, DocumentListener {
    /**
     * Creates new dialog - ONLY FOR JAVA BEAN USE!
     * @throws InstantiationException if not called in design time
     */
    @I18nResources(entries = {
        @I18nResource(key = "TITLE", text = "Compare Digest"),
        @I18nResource(key = "STATUS_OK", text = "Digests match"),
        @I18nResource(key = "STATUS_MISMATCH", text = "Different digests!")
    })
    public CompareDialog() throws InstantiationException {
        // Outside a GUI builder this constructor always fails, so runtime code must use the Frame
        // or Dialog constructor.
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
        // initHandlers is not called here, so in design time no listeners are attached and no
        // localized text is applied.
        initComponents();
    }

    /**
     * Creates new dialog and sets owner frame
     * @param owner the owner frame
     * @throws NullPointerException if owner is <code>null</code>
     */
    public CompareDialog(final Frame owner) {
        super(owner);
        // The owner is already passed to the superclass before this check, so the check runs after
        // the JDialog is constructed.
        if (owner == null) {
            throw new NullPointerException("Frame owner must not be null");
        }
        // Because the dialog is modal, setVisible(true) blocks the caller until the dialog is
        // hidden again.
        super.setModal(true);
        initComponents();
        if (Beans.isDesignTime()) { // no rest in design time!
            return;
        }
        // Listeners and localized strings are attached only after initComponents has created every
        // component they refer to.
        initHandlers();
    }

    /**
     * Creates new dialog and sets owner dialog
     * @param owner the owner dialog
     * @throws NullPointerException if owner is <code>null</code>
     */
    public CompareDialog(final Dialog owner) {
        super(owner);
        if (owner == null) {
            throw new NullPointerException("Dialog owner must not be null");
        }
        // Same sequence as the Frame constructor: modal first, then components, then handlers
        // outside design time.
        super.setModal(true);
        initComponents();
        if (Beans.isDesignTime()) { // no rest in design time!
            return;
        }
        initHandlers();
    }

    /**
     * Initializes handlers
     */
    private void initHandlers(){
        // apply resources
        AppContext.localize(this, CompareDialog.class);
        // Replaces the fixed title set in initComponents with the resource text for the TITLE key.
        super.setTitle(AppContext.getString(CompareDialog.class, "TITLE"));

        // add itself as the listener for all buttons
        this.buttonClipboard_I18N.addActionListener(this);
        this.buttonClear_I18N.addActionListener(this);
        this.buttonCompare_I18N.addActionListener(this);
        this.buttonClose_I18N.addActionListener(this);
        this.buttonHelp.addActionListener(this);

        // key listener for the value field
        this.textFieldValue_I18N.addKeyListener(new CompareKeyListener(this));
        // The document listener fires on every insert or removal, including programmatic setText
        // calls from paste and clear.
        this.textFieldValue_I18N.getDocument().addDocumentListener(this);

        new TextFieldSupport(textFieldValue_I18N);

        // The value field starts empty, so this first call disables Compare and Clear.
        updateButtons();
    }

    /**
     * Sets reference digest
     * @param refDigest source digest
     */
    public void setReferenceDigest(final DigestEntry refDigest) {
        // A null entry throws NullPointerException here. The digest field is not editable, so this
        // call is the only way it gets text.
        this.textFieldDigest_I18N.setText(refDigest.getDigest());
    }

    /**
     * Binds window close to specified keyboard key
     * @param keyCode the key (KeyEvent.VK_*)
     */
    public void bindCloseKey(final int keyCode) {
        // A modifier mask of 0 binds only the bare key, so the same key with Shift or Ctrl held
        // down does not close the dialog.
        final KeyStroke keyStroke = KeyStroke.getKeyStroke(keyCode, 0);
        // The root pane becomes the event source, and actionPerformed treats that source like the
        // Close button and hides the dialog.
        super.getRootPane().registerKeyboardAction(this, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        super.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // The listener turns a title-bar close into the same root-pane action, so both ways of
        // closing share one path.
        super.addWindowListener(new CompareWindowListener(this));
    }

    /**
     * Updates buttons
     */
    protected void updateButtons() {
        // Trimming makes whitespace-only text count as empty. For example, "   " leaves both
        // buttons disabled.
        final boolean isText = !this.textFieldValue_I18N.getText().trim().isEmpty();
        this.buttonCompare_I18N.setEnabled(isText);
        this.buttonClear_I18N.setEnabled(isText);
    }

    /**
     * Shows dialog on AWT thread immediately.
     */
    public void showDialog() {
        final Runnable runnable = () -> {
            CompareDialog.this.setVisible(true);
        };        
        // invokeAndWait cannot be called from the event thread, hence this branch. Because the
        // dialog is modal, invokeAndWait returns only after the dialog is hidden.
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception e) {
                // An interruption or a failure inside the runnable is printed and swallowed, so
                // the caller simply continues.
                e.printStackTrace();
            }
        } else {
            setVisible(true);
        }
    }

    /**
     * Sets dialog visibility.
     * @param visible the visibility
     */
    @Override
    public void setVisible(final boolean visible) {
        super.setVisible(visible);
    }

    /**
     * Creates instance of this class with specified owner component.
     * @param component the component whose window becomes the owner
     * @return the created dialog
     */
    public static CompareDialog createFor(final Component component) {
        CompareDialog viewer;

        // find the window if specified as parent
        final Window win = WindowHelper.findWindow(component);
        // A Frame or Dialog owner selects the matching constructor. A null window or any other
        // window type falls through to the shared root frame, and a warning is logged.
        if (win instanceof Frame) {
            viewer = new CompareDialog((Frame) win);
        } else if (win instanceof Dialog) {
            viewer = new CompareDialog((Dialog) win);
        } else {
            viewer = new CompareDialog(JOptionPane.getRootFrame());
            CommonsCore.logMessage("COMMONS-0006", Level.WARNING);
        }

        // set size and location.
        viewer.setSize(540, 280);
        final Dimension viewerSize = viewer.getSize();
        // With no owner window found, the location set by setLocationRelativeTo in initComponents
        // is kept.
        if (win != null) {
            final Point location = WindowHelper.centerOn(win, viewerSize.width, viewerSize.height);
            viewer.setLocation(location);
        }
        return viewer;
    }

    @Override
    public void configureUnit(String ui, Options config) {
        // The name "this" matches the name given to the dialog in initComponents, so settings are
        // read and stored under the same key.
        UnitConfigurer.configure(ui, config, this, "this");
    }

    @Override
    public void storeUnit(String ui, Options config) {
        UnitConfigurer.store(ui, config, this, "this");
    }

    /**
     * Registry events need no action for this dialog.
     */
    @Override
    public void unitRegistered(UnitRegistry unit, String ui) {
    }

    @Override
    public void unitUnregistered(UnitRegistry unit, String ui) {
    }
    
    /**
     * Sets help id for this dialog
     * @param helpId the help id or <code>null</code> for no help
     */
    public void setHelpId(String helpId) {
        // The help button is enabled for any non-null id, including an empty string.
        this.helpId = helpId;
        this.buttonHelp.setEnabled(this.helpId != null);
    }

    /**
     * Help stays unavailable until setHelpId is given a non-null value, matching the disabled
     * button created in initComponents.
     */
    private String helpId = null;

    /**
     * Returns "Compare" button handle.
     * @return Compare button
     */
    public JButton getCompareButton() {
        return this.buttonCompare_I18N;
    }
    
    /**
     * Returns "Close" button handle
     * @return Close button
     */
    public JButton getCloseButton() {
        return this.buttonClose_I18N;
    }
    
    /**
     * Each local variable aliases the field it is assigned to, so the builder code uses short
     * names while initHandlers and actionPerformed use the fields.
     */
    private void initComponents() {
        final JPanel dialogPane = new JPanel();
        final JPanel panel1 = inputPanel = new JPanel();
        final JLabel labelDigest = labelDigest_I18N = new JLabel();
        final JTextField textFieldDigest = textFieldDigest_I18N = new JTextField();
        final JLabel labelValue = labelValue_I18N = new JLabel();
        final JTextField textFieldValue = textFieldValue_I18N = new JTextField();
        final JButton buttonClipboard = buttonClipboard_I18N = new JButton();
        final JButton buttonClear = buttonClear_I18N = new JButton();
        final JPanel buttonBar = this.buttonBar = new JPanel();
        final JPanel panel3 = new JPanel();
        final JPanel panel2 = new JPanel();
        final JButton buttonCompare = buttonCompare_I18N = new JButton();
        final JButton buttonClose = buttonClose_I18N = new JButton();
        final JToolBar toolBar = new JToolBar();
        final JButton buttonHelp = this.buttonHelp = new JButton();
        final JPanel panel4 = new JPanel();
        final MessageLabel messageLabel = this.messageLabel = new MessageLabel();

        //======== this ========
        setTitle("Compare Digest");
        // Application-modal blocks input to every other window of the application while the dialog
        // is shown.
        setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
        // With this setting a title-bar close does nothing unless bindCloseKey adds the window
        // listener that routes it to actionPerformed.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setName("this");
        final Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
            dialogPane.setName("dialogPane");
            dialogPane.setLayout(new BorderLayout());

            //======== panel1 ========
            {
                panel1.setBorder(new TitledBorder(null, "Please enter value to be compared", TitledBorder.LEADING, TitledBorder.TOP));
                panel1.setName("panel1");
                // In TableLayout, -1.0 fills the leftover space, -2.0 takes the preferred size and
                // 0.0 gives zero size. The value field's column therefore stretches, and the
                // zero-height first row leaves only a gap above the content.
                panel1.setLayout(new TableLayout(new double[][] {
                    {-2.0, -1.0, -2.0, -2.0},
                    {0.0, -2.0, -2.0, -2.0}}));
                ((TableLayout)panel1.getLayout()).setHGap(5);
                ((TableLayout)panel1.getLayout()).setVGap(10);

                //---- labelDigest ----
                labelDigest.setText("Reference Digest");
                labelDigest.setName("labelDigest_I18N");
                // The constraints are first column, first row, last column, last row, followed by
                // the horizontal and vertical alignment.
                panel1.add(labelDigest, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

                //---- textFieldDigest ----
                textFieldDigest.setEditable(false);
                // Clears only the bold bit of the current style, so an italic style, if present,
                // is kept.
                textFieldDigest.setFont(textFieldDigest.getFont().deriveFont(textFieldDigest.getFont().getStyle() & ~Font.BOLD));
                textFieldDigest.setName("textFieldDigest_I18N");
                // Spanning columns 1 to 3 lets the digest line up with the value field below it.
                panel1.add(textFieldDigest, new TableLayoutConstraints(1, 1, 3, 1, TableLayout.FULL, TableLayout.FULL));

                //---- labelValue ----
                labelValue.setText("Compare Value");
                labelValue.setName("labelValue_I18N");
                panel1.add(labelValue, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

                //---- textFieldValue ----
                textFieldValue.setName("textFieldValue_I18N");
                panel1.add(textFieldValue, new TableLayoutConstraints(1, 2, 3, 2, TableLayout.FULL, TableLayout.FULL));

                //---- buttonClipboard ----
                buttonClipboard.setText("Paste From Clipboard");
                buttonClipboard.setName("buttonClipboard_I18N");
                // Both buttons sit under the right end of the value field, because column 1
                // absorbs the extra width.
                panel1.add(buttonClipboard, new TableLayoutConstraints(2, 3, 2, 3, TableLayout.FULL, TableLayout.FULL));

                //---- buttonClear ----
                buttonClear.setText("Clear");
                buttonClear.setName("buttonClear_I18N");
                panel1.add(buttonClear, new TableLayoutConstraints(3, 3, 3, 3, TableLayout.FULL, TableLayout.FULL));
            }
            dialogPane.add(panel1, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(new EmptyBorder(5, 0, 0, 0));
                buttonBar.setName("buttonBar");
                buttonBar.setLayout(new BorderLayout());

                //======== panel3 ========
                {
                    panel3.setName("panel3");
                    panel3.setLayout(new FlowLayout());

                    //======== panel2 ========
                    {
                        panel2.setName("panel2");
                        panel2.setLayout(new TableLayout(new double[][] {
                            {-2.0, -2.0, -2.0},
                            {-2.0}}));
                        ((TableLayout)panel2.getLayout()).setHGap(5);

                        //---- buttonCompare ----
                        buttonCompare.setText("Compare");
                        buttonCompare.setName("buttonCompare_I18N");
                        panel2.add(buttonCompare, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

                        //---- buttonClose ----
                        buttonClose.setText("Close");
                        buttonClose.setName("buttonClose_I18N");
                        panel2.add(buttonClose, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

                        //======== toolBar ========
                        {
                            toolBar.setFloatable(false);
                            toolBar.setName("toolBar");

                            //---- buttonHelp ----
                            buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
                            // Disabled until setHelpId supplies a non-null id.
                            buttonHelp.setEnabled(false);
                            buttonHelp.setName("buttonHelp");
                            toolBar.add(buttonHelp);
                        }
                        panel2.add(toolBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.CENTER));
                    }
                    panel3.add(panel2);
                }
                // The buttons keep their preferred width at the east edge, and the message label
                // takes the rest of the bar.
                buttonBar.add(panel3, BorderLayout.EAST);

                //======== panel4 ========
                {
                    panel4.setBorder(new EmptyBorder(0, 5, 0, 0));
                    panel4.setName("panel4");
                    panel4.setLayout(new BorderLayout());

                    //---- messageLabel ----
                    messageLabel.setName("messageLabel");
                    panel4.add(messageLabel, BorderLayout.CENTER);
                }
                buttonBar.add(panel4, BorderLayout.CENTER);
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // pack() must run before setLocationRelativeTo so the centering uses the real size.
        // createFor later resizes the dialog anyway.
        pack();
        setLocationRelativeTo(getOwner());
    }
    private JPanel inputPanel;
    private JLabel labelDigest_I18N;
    private JTextField textFieldDigest_I18N;
    private JLabel labelValue_I18N;
    private JTextField textFieldValue_I18N;
    private JButton buttonClipboard_I18N;
    private JButton buttonClear_I18N;
    private JPanel buttonBar;
    /**
     * Package-private so that CompareKeyListener can call doClick on it.
     */
    JButton buttonCompare_I18N;
    private JButton buttonClose_I18N;
    private JButton buttonHelp;
    private MessageLabel messageLabel;

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The work is always queued on the event thread, even from a click, so it runs after the
        // triggering event has been fully dispatched.
        SwingUtilities.invokeLater(() -> {
            final Object source = e.getSource();
            // A root-pane source comes only from the close key binding or from
            // CompareWindowListener.
            if (source == getRootPane()
                    || source == CompareDialog.this.buttonClose_I18N) {
                setVisible(false);
            } else if (source == CompareDialog.this.buttonCompare_I18N) {
                // Both sides are trimmed and lowercased before the check. For example, " AB12cd"
                // matches "ab12CD ", and an empty value matches only an empty reference digest.
                if (CompareDialog.this.textFieldDigest_I18N.getText().trim().toLowerCase().equals(
                        CompareDialog.this.textFieldValue_I18N.getText().trim().toLowerCase())) {
                    final String status = AppContext.getString(CompareDialog.class, "STATUS_OK");
                    CompareDialog.this.messageLabel.showMessage(status, MessageLabel.SUCCESS);
                } else {
                    final String status = AppContext.getString(CompareDialog.class, "STATUS_MISMATCH");
                    CompareDialog.this.messageLabel.showMessage(status, MessageLabel.ERROR);
                }
            } else if (source == CompareDialog.this.buttonClipboard_I18N) {
                final java.awt.datatransfer.Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                // If the clipboard cannot be read or holds no text, nothing happens and the
                // current value is kept.
                if (!ClipboardUtils.isAccessible(clipboard)) {
                    return;
                }
                if (!clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
                    return;
                }
                try {
                    final String content = String.valueOf(clipboard.getData(DataFlavor.stringFlavor));
                    // Replacing the text fires the document events, which clear the old result and
                    // re-enable the buttons.
                    CompareDialog.this.textFieldValue_I18N.setText(content);
                } catch (Exception ex) {
                    // ignoring exception
                }
            } else if (source == CompareDialog.this.buttonClear_I18N) {
                // Emptying the field fires removeUpdate, which disables Compare and Clear again.
                CompareDialog.this.textFieldValue_I18N.setText("");
            } else if (source == CompareDialog.this.buttonHelp) {
                CommonsCore.showHelp(CompareDialog.this.helpId);
            }
        });
    }

    /**
     * Attribute changes do not alter the text, so neither the message nor the buttons need
     * updating.
     */
    @Override
    public void changedUpdate(final DocumentEvent e) {
    }

    @Override
    public void insertUpdate(final DocumentEvent e) {
        // Any new text makes a previous match or mismatch result stale, so it is cleared before
        // the buttons are updated.
        this.messageLabel.setMessage("");
        updateButtons();
    }

    @Override
    public void removeUpdate(final DocumentEvent e) {
        // Deletions follow the same rule as inserts, so clearing the field also hides the last
        // result.
        this.messageLabel.setMessage("");
        updateButtons();
    }

}

/*
 * Turns a title-bar close request into an action event whose source is the dialog's root pane,
 * which actionPerformed handles exactly like the Close button.
 */
package com.lf.digester.compare;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CompareWindowListener extends WindowAdapter {
    CompareWindowListener(final CompareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(final WindowEvent e) {
        this.dialog.actionPerformed(new ActionEvent(this.dialog.getRootPane(), 0, "allowEscapeOnKeyStroke"));
    }

    final CompareDialog dialog;
}

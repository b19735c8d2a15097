/*
 * Presses the dialog's Compare button through doClick when Enter is pressed in the value field.
 * The event is not consumed, so other keys are unaffected.
 */
package com.lf.digester.compare;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class CompareKeyListener extends KeyAdapter {
    CompareKeyListener(final CompareDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            this.dialog.buttonCompare_I18N.doClick();
        }
    }

    final CompareDialog dialog;
}

/*
 * Makes a CompareDialog for a null component on the event thread, sets a help id, clicks the help
 * button found by name and disposes the dialog. It then waits for a label reading "Help page:
 * COMPARE_HELP".
 */
package com.lf.digester.compare;

import static com.lf.digester.GuiTestSupport.find;
import static com.lf.digester.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The compare dialog made for a component without a window, and its help button. */
class CompareDialogTest {

	@Test
	void withoutAWindowTheDialogIsMadeAndItsHelpButtonOpensHelp() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			CompareDialog dialog = CompareDialog.createFor(null);
			dialog.setHelpId("COMPARE_HELP");
			find(dialog, JButton.class, b -> "buttonHelp".equals(b.getName())).doClick();
			dialog.dispose();
		});
		assertNotNull(waitFor(JLabel.class, l -> "Help page: COMPARE_HELP".equals(l.getText())));
	}
}

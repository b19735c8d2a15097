package com.lf.digester.compare.options;

import com.lf.commons.gui.options.TitledOptions;

/** The preference page of the file limits. */
public class LimitsOptions extends TitledOptions {
}

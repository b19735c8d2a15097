/* Replacement for the maker's plugin library: what a browser has selected. */
package com.lf.commons.plugin.common;

public interface Selection {
}

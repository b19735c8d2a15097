/* Replacement for the maker's task library: the report a job produces. */
package com.lf.commons.ui.task;

public interface TaskReport {
}

/* Replacement for the maker's task library: a running job. */
package com.lf.commons.ui.task;

public interface TaskJob {
}

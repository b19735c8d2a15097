/* Replacement for the maker's service library: a registered component that shows warnings. */
package com.lf.commons.service.warning;

import com.lf.commons.service.Service;

public interface WarningProvider extends Service {
}

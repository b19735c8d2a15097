/* Replacement for the maker's service library: a registered component that provides data sources. */
package com.lf.commons.service.data;

import com.lf.commons.service.Service;

public interface DataSourceProvider extends Service {
}

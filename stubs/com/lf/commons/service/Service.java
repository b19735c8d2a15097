/* Replacement for the maker's service library: a component registered with the host. */
package com.lf.commons.service;

import java.awt.Component;

public interface Service {

	Component getComponent();
}

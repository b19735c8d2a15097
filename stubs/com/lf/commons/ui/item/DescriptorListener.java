/* Replacement for the maker's item library: hears a DescriptorView's selection and delete requests. */
package com.lf.commons.ui.item;

public interface DescriptorListener {

	void targetSelected(Descriptor target);

	void targetDeselected(Descriptor target);

	void deleteTarget(Descriptor target);
}

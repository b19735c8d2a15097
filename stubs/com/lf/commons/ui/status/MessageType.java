/* Replacement for the maker's status library: the kind of a status message. */
package com.lf.commons.ui.status;

public enum MessageType {
	DEFAULT, INFO, WARNING, ERROR, SUCCESS
}

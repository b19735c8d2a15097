package com.lf.digester.sync.model;

/**
 * The sync icons; toString() is the URL of the icon's image, the key of the icon cache.
 */
public enum SyncIcon {
	FILE("file_16"), RESOURCE("resource_16"), SOURCE_TO_TARGET("source_target_16"), TARGET_TO_SOURCE("target_source_16");

	private final String url;

	SyncIcon(String name) {
		url = SyncIcon.class.getResource("/com/lf/digester/sync/resource/" + name + ".png").toString();
	}

	@Override
	public String toString() {
		return url;
	}
}

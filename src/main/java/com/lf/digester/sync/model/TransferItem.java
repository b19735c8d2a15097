package com.lf.digester.sync.model;

/**
 * One scheduled transfer: a source and a target (File or FileObject).
 */
public class TransferItem {

	/** Transfer types: a new file, a file that replaces a different one, a file whose target is the same. */
	public static final int NEW = 0, REPLACE = 1, SAME = 4;

	private final Object source;
	private final Object target;
	private final int type;
	private final Integer mode;

	/**
	 * @param mode  0 source to target, 1 target to source (sync up)
	 */
	public TransferItem(Object source, Object target, int type, int mode) {
		this.source = source;
		this.target = target;
		this.type = type;
		this.mode = mode;
	}

	public int getTransferType() {
		return type;
	}

	public Object getSource() {
		return source;
	}

	public Object getTarget() {
		return target;
	}

	public Integer getMode() {
		return mode;
	}
}

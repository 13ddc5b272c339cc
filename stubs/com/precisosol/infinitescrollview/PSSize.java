// Replacement for the infinite scroll view library, which no registry serves: the size of one item.
package com.precisosol.infinitescrollview;

public class PSSize {

	public final int width;
	public final int height;

	public PSSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}

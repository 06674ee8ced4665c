/*
 * Holds one image as up to three byte planes, along with its size, an integer format code, a name
 * and a ready flag. The setters store values and the getters return them, with no validation or
 * coupling between fields.
 */
package com.ralrolin.ppinngapps.ppinngHDR.common;

public class ImageBuffer {
	private byte[][] planes = null; 
	private boolean ready = false;
	private int width;
	private int height;
	private String name = null;
	private int format = 0;

	public ImageBuffer() {
		this.planes = new byte[3][]; 
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void setPlane(byte[] data, int plane) {
		// The plane must be 0 to 2, because any other index throws ArrayIndexOutOfBoundsException
		// on the three-slot array.
		planes[plane] = data;
	}

	public byte[][] getPlanes() {
		return this.planes;
	}

	public boolean isReady() {
		return this.ready;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	public String getName() {
		return this.name;
	}

	public int getFormat() {
		return this.format;
	}
}

/*
 * Pairs a file's display name with its absolute path, as the Video tab lists them.
 */
package com.web.videodownloader.pro.data;

/**
 * A video file: its name and its full path.
 */
public class MyListItem {
	String name;
	String path;

	public MyListItem(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}

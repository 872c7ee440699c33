/*
 * Carries one download's state between DownManager's worker, which writes status, size and
 * progress as it reads, and the Download tab's adapter, which reads them to draw the row.
 */
package com.web.videodownloader.pro.download;

/**
 * One queued download. status: 0 not started, 1 in progress, 2 complete, 3 downloading
 */
public class DownItem {
	String name;
	String URL;
	int status;
	/**
	 * Holds the server's content length at first, then the count of bytes actually read once the
	 * download completes.
	 */
	long size;
	int progress;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}

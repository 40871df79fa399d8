/*
 * Holds one download's source url, target file, progress and error together with its video;
 * equality depends only on the url, so two holders for the same url match.
 */
package com.velvelin.fbvideofetch.model;

import java.io.File;

public class DownloadHolder {
	public String name;
	public String url;
	public File	path;
	public int percentage;
	public boolean removed;
	public String error;
	
	public Video video;

	public DownloadHolder(Video video, String url, String name, File path) {
		this.video = video;
		this.name = name;
		this.url = url;
		this.path = path;
		percentage = 0;
		removed = false;
	}
	
	@Override
	public boolean equals(Object o) {
		DownloadHolder holder = (DownloadHolder) o;
		return url.equals(holder.url);
	}
	
}

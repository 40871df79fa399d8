/*
 * Describes a video saved on the device and round-trips it through one delimited string:
 * getStateString joins seven fields in a fixed order and the String constructor splits them back
 * in that same order, so both must change together.
 */
package com.velvelin.fbvideofetch.model;

import android.net.Uri;

import java.io.File;

public class StoredVideo {

	private static final String DELIM = ":page_delim:";
	
	public String path;
	public Uri uri;
	public String id;
	public String title;
	public String imgUrl;
	public String date;
	public String author;
	private String dimension;
	
	public StoredVideo(Video video, String title, String path, Uri uri) {
		this.path = path;
		this.uri = uri;
		this.id = video.id;
		this.title = title;
		this.imgUrl = video.thumbnail;
		this.date = video.date;
		this.author = video.author;
	}

	public StoredVideo(String stateString) {
		String[] s = stateString.split(DELIM);
		this.path = s[0];
		this.id = s[1];
		this.title = s[2];
		this.imgUrl = s[3];
		this.date = s[4];
		this.author = s[5];
		this.uri = Uri.parse(s[6]);
	}
	
	public String getStateString() {
		return path + DELIM + id + DELIM + title + DELIM + imgUrl + DELIM + date + DELIM + author + DELIM + uri.toString();
		
	}

	/**
	 * Computes the size label once and caches it: under 1048576 bytes it is whole kilobytes
	 * (524288 gives "512 KB"), otherwise two-decimal megabytes (1572864 gives "1.50 MB"); a
	 * missing file has length 0 and gives "0 KB".
	 */
	public String getFileDimension() {
		if (dimension == null) {
			File f = new File(path);
			long size = f.length();
			if (size < 1048576) {
				dimension = (size / 1024) + " KB";
			} else {
				dimension = String.format("%.02f %s", size * 1.0 / (1024 * 1024), "MB");
			}
		}
		return dimension;
	}
	
	@Override
	public boolean equals(Object o) {
		StoredVideo v = (StoredVideo)o;
		return id.equals(v.id);
	}
	
}

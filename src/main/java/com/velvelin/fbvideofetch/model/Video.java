/*
 * Describes a fetched video and persists it as a nine-field delimited string; the String
 * constructor reads fields in the order getStateString writes them, starting with the type name
 * and ending with the length. Equality and hashing both use only id.
 */
package com.velvelin.fbvideofetch.model;

public class Video {

	public enum Type {
		FB_VIDEO, YT_VIDEO
	}

	private static final String DELIM = ":page_delim:";
	
	public String id;
	public String thumbnail;
	public String title;
	public String imgHQ;
	public String author;
	public String date;
	public String src;
	public String srcHQ;
	/**
	 * Defaults to FB_VIDEO so the no-argument constructor still yields a usable type.
	 */
	public Type type = Type.FB_VIDEO;
	public int length;
	public boolean saved;
	
	public Video() {
		
	}
	
	public Video(String id, String thumbnail, String title, String imgHQ, String author, String date, String src, String srcHQ) {
		this.id = id;
		this.author = author;
		this.thumbnail = thumbnail;
		this.title = title;
		this.imgHQ = imgHQ;
		this.date = date;
		this.src = src;
		this.srcHQ = srcHQ;
		this.type = Type.FB_VIDEO;
	}

	/**
	 * Field values must not contain the delimiter, since a title holding it would shift every
	 * later index; a non-numeric length makes Integer.parseInt throw NumberFormatException.
	 */
	public Video(String stateString) {
		String[] s = stateString.split(DELIM);
		try {
			this.type = Type.valueOf(s[0]);
		} catch (IllegalArgumentException e) {
			this.type = Type.FB_VIDEO; // unknown type names fall back to FB_VIDEO
		}
		this.id = s[1];
		this.title = s[2];
		this.author = s[3];
		this.thumbnail = "null".equals(s[4]) ? null : s[4]; // getStateString writes a null field as "null"
		this.src = s[5];
		this.srcHQ = "null".equals(s[6]) ? null : s[6];
		this.date = s[7];
		this.length = Integer.parseInt(s[8]);
	}
	
	@Override
	public String toString() {
		return id + ": " + author + ", " + date + ", " + title + "\n" + src;
	}
	
	@Override
	public boolean equals(Object o) {
		Video v = (Video)o;
		if (id.equals(v.id)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return id.hashCode();
	}
	
	public String getStateString() {
		return type + DELIM + id + DELIM + title + DELIM + author + DELIM + thumbnail + DELIM + src + DELIM + srcHQ + DELIM + date + DELIM + length;
	}
	
}

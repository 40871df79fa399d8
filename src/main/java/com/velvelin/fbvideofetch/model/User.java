/*
 * Represents a person, page or group and offers two persistence forms, a delimited state string
 * and an Android Parcel. Equality and hashing use only id, while sorting uses name. The shorter
 * constructors chain down to the five-argument one, defaulting type to PERSON and building the
 * wall URL from the id.
 */
package com.velvelin.fbvideofetch.model;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable, Comparable<User> {

	public enum Type {
		PERSON, PAGE, GROUP
	}

	private static final String DELIM = ":page_delim:";

	public String name;
	public String id;
	public String imageUrl;
	public String wallUrl;
	public Type type;

	public User(String stateString) {
		String[] s = stateString.split(DELIM);
		this.name = s[0];
		this.id = s[1];
		this.imageUrl = s[2];
		this.wallUrl = s[3];
		this.type = Type.valueOf(s[4]);
	}

	public User(String name, String id, String imageUrl) {
		this(name, id, imageUrl, Type.PERSON);
		
	}
	
	/**
	 * Derives the wall URL by appending the id to the mobile Facebook base, so callers that pass
	 * only an id still get a profile address.
	 */
	public User(String name, String id, String imageUrl, Type type) {
		this(name, id, "https://m.facebook.com/" + id, imageUrl, type);
	}

	public User(String name, String id, String wallUrl, String imageUrl, Type type) {
		this.name = name;
		this.id = id;
		this.wallUrl = wallUrl;
		this.imageUrl = imageUrl;
		this.type = type;
	}

	@Override
	public String toString() {
		return id + ": " + name;
	}

	@Override
	public boolean equals(Object o) {
		User u = (User) o;
		return this.id.equals(u.id);
	}

	@Override
	public int compareTo(User u) {
		return this.name.compareTo(u.name);
	}
	
	@Override
	public int hashCode() {
		return id.hashCode();
	}
	
	public String getStateString() {
		return name + DELIM + id + DELIM + imageUrl + DELIM + wallUrl + DELIM + type.name();
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		@Override
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel writes: id, name, imageUrl, wallUrl, then the type
	 * name; the state string starts with name instead, so the two formats are not interchangeable.
	 */
	private User(Parcel p) {
		this.id = p.readString();
		this.name = p.readString();
		this.imageUrl = p.readString();
		this.wallUrl = p.readString();
		this.type = Type.valueOf(p.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.imageUrl);
		dest.writeString(this.wallUrl);
		dest.writeString(type.name());
	}

}

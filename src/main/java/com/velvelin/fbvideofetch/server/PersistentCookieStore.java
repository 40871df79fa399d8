/*
 * Keeps an in-memory LinkedHashMap that mirrors the preference file; the constructor loads it
 * once, then every add or remove updates both. Reads are served from the map, so decoding happens
 * only at startup. Map and preferences share the keys made by keyOf, and every write uses apply(),
 * so the file is written in the background.
 */
package com.velvelin.fbvideofetch.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A CookieStore that keeps every cookie in SharedPreferences, each in the serial form of
 * SerializableHttpCookie, so a session survives a restart. Cookies are keyed by name, domain and
 * path: a new cookie with the same key replaces the old one, and expired ones are dropped.
 */
public class PersistentCookieStore implements CookieStore {

	private static final String PREFS_COOKIES = "cookie_store";

	private final SharedPreferences prefs;
	private final Map<String, HttpCookie> cookies = new LinkedHashMap<>();

	public PersistentCookieStore(Context context) {
		prefs = context.getSharedPreferences(PREFS_COOKIES, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			// The cast relies on every value in this private preference file being a string
			// written by encode.
			HttpCookie cookie = decode((String) entry.getValue());
			// Entries that fail to decode come back null and are left out, like expired ones.
			if (cookie != null && !cookie.hasExpired()) {
				cookies.put(entry.getKey(), cookie);
			}
		}
	}

	@Override
	public synchronized void add(URI uri, HttpCookie cookie) {
		String key = keyOf(cookie);
		// An already expired cookie acts as a deletion of the cookie with the same key.
		if (cookie.hasExpired()) {
			cookies.remove(key);
			prefs.edit().remove(key).apply();
		} else {
			cookies.put(key, cookie);
			prefs.edit().putString(key, encode(cookie)).apply();
		}
	}

	@Override
	public synchronized List<HttpCookie> get(URI uri) {
		List<HttpCookie> result = new ArrayList<>();
		// Only the domain is matched against the host; path and secure attributes are not checked
		// here.
		String host = uri.getHost();
		for (HttpCookie cookie : getCookies()) {
			if (HttpCookie.domainMatches(cookie.getDomain(), host)) {
				result.add(cookie);
			}
		}
		return result;
	}

	@Override
	public synchronized List<HttpCookie> getCookies() {
		// One editor collects the removals of expired entries, so the prune is saved with a single
		// apply.
		SharedPreferences.Editor editor = prefs.edit();
		List<HttpCookie> result = new ArrayList<>();
		for (Iterator<Map.Entry<String, HttpCookie>> it = cookies.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<String, HttpCookie> entry = it.next();
			if (entry.getValue().hasExpired()) {
				it.remove();
				editor.remove(entry.getKey());
			} else {
				result.add(entry.getValue());
			}
		}
		editor.apply();
		return result;
	}

	@Override
	public synchronized List<URI> getURIs() {
		List<URI> result = new ArrayList<>();
		for (HttpCookie cookie : getCookies()) {
			// The leading dot of the domain is dropped and the path, or "/" when none, is
			// appended; the scheme is always https.
			URI uri = URI.create("https://" + cookie.getDomain().replaceFirst("^\\.", "")
					+ (cookie.getPath() != null ? cookie.getPath() : "/"));
			// Several cookies can share a domain and path, so repeated URIs are skipped.
			if (!result.contains(uri)) {
				result.add(uri);
			}
		}
		return result;
	}

	@Override
	public synchronized boolean remove(URI uri, HttpCookie cookie) {
		String key = keyOf(cookie);
		// Removed from preferences even when the map has no such key; the return value reflects
		// only the map.
		prefs.edit().remove(key).apply();
		return cookies.remove(key) != null;
	}

	@Override
	public synchronized boolean removeAll() {
		boolean hadCookies = !cookies.isEmpty();
		cookies.clear();
		prefs.edit().clear().apply();
		return hadCookies;
	}

	private static String keyOf(HttpCookie cookie) {
		// For example, a cookie named c with domain d and no path gets the key "c@d/".
		return cookie.getName() + "@" + cookie.getDomain() + (cookie.getPath() != null ? cookie.getPath() : "/");
	}

	private static String encode(HttpCookie cookie) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(new SerializableHttpCookie(cookie));
			out.close();
			// NO_WRAP keeps the value on one line, and decode uses the same flag.
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			// Writing to a byte array does no real I/O, so any failure is serialization and is
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	private static HttpCookie decode(String value) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
			return ((SerializableHttpCookie) in.readObject()).getCookie();
		} catch (Exception e) {
			return null;
		}
	}
}

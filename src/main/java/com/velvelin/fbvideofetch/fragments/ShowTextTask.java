/*
 * A Runnable that calls the fragment's showText with the stored resource id and duration.
 * showToastWithHandler posts it to the UI thread.
 */
package com.velvelin.fbvideofetch.fragments;

class ShowTextTask implements Runnable {
	final BaseListVideos fragment;
	private final int duration;
	private final int resource;
	
	ShowTextTask(BaseListVideos fragment, int resource, int duration) {
		this.fragment = fragment;
		this.resource = resource;
		this.duration = duration;
	}
	
	@Override
	public void run() {
		fragment.showText(resource, duration);
	}
}

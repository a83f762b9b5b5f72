/*
 * Holds one stored push message as an id, content text and time string, plus a selected flag. Each
 * field has a plain getter and setter.
 */
package com.bravolix.data;

/**
 * A stored push message.
 */
public class MessageItem {
	private String id;
	private String content;
	private String time;
	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

package com.bravolix.data;

/**
 * A row of the search history: type 0 a searched text, type 1 the row that clears the history.
 */
public class SearchAutoData {
	/** Empty for the clearing row, so that filtering the history can read it. */
	private String content = "";
	private int type;

	public String getContent() {
		return content;
	}

	public SearchAutoData setContent(String content) {
		this.content = content;
		return this;
	}

	public int getType() {
		return type;
	}

	public SearchAutoData setType(int type) {
		this.type = type;
		return this;
	}
}

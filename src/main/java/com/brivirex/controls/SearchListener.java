/*
 * Receives the search text, which can be null, and whether to search immediately.
 */
package com.brivirex.controls;

public interface SearchListener
{
	
	void onSearch(String text, boolean searchImmediately);
	
}

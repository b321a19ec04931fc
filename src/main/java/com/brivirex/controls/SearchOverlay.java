package com.brivirex.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.brivirex.Select.Id;
import com.brivirex.Select.Layout;
import com.brivirex.Select.Style;
import com.brivirex.utils.TouchDispatcher;
import com.brivirex.utils.TouchZone;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Word-search overlay shown in a static popup; picks keys from a grid of buttons by touch and
 * reports each choice to the listener.
 */
public final class SearchOverlay extends FrameLayout implements View.OnClickListener, TouchZone
{



	/**
	 * Static, so each new overlay replaces the popup of the previous one and dismissPopup always
	 * acts on the latest.
	 */
	public static PopupWindow popup;

	
	
	public SearchListener listener;

	
	private int location[] = new int[2];
	/**
	 * Filters of the pages shown so far, most recent on top; the back button pops from it.
	 */
	private Stack history;
	private GridLayout gridLayout;
	private View selectedView;
	private Context context;
	private View buttons[];
	private int buttonLocation[] = new int[2];
	private Rect hitRect = new Rect();
	private Rect zoneRect;
	/**
	 * Maps a capitalised word to the list of full phrases containing it, as built by addToIndex.
	 */
	public SortedMap searchIndex;

	
	
	public SearchOverlay(Context context)
	{
		super(context);

		this.history = new Stack();
		
		this.context = context;
	
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(Layout.overlay_search, this);
		setBackgroundColor(0x00000000);
		
		
		// Measured before the popup is created because the popup takes its initial size from the
		// measured size.
		measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
	
		
		SearchOverlay.popup = new PopupWindow(this, getMeasuredWidth(), getMeasuredHeight(), true);
		popup.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popup.setFocusable(false);
		// The popup never receives touches itself; input arrives through the TouchZone callbacks
		// instead.
		popup.setTouchable(false);
		popup.setOutsideTouchable(false);
		popup.setAnimationStyle(Style.AnimationPopup);
		
		
		gridLayout = (GridLayout)findViewById(Id.GridLayout);
		gridLayout.setColumnCount(5);

		
		
		zoneRect = new Rect();
		
	}
	

	
	public static void dismissPopup()
	{
		if (SearchOverlay.popup != null)
		{
			if (SearchOverlay.popup.isShowing())
			{
				SearchOverlay.popup.dismiss();
			}
		}
	}
	
	
	
	// TouchZone implementation
	
	
	@Override
	public final Rect getZoneRect()
	{
		return zoneRect;
	}
	
	
	@Override
	public final void reset()
	{
	}
	
	
	
	/**
	 * Hit-tests in screen coordinates against every button; if buttons overlap, the last one that
	 * matches wins.
	 */
	private void highlightAt(int x, int y)
	{
		View newSelection = null;
		for (View view : buttons)
		{
			view.getLocationOnScreen(buttonLocation);

			hitRect.set(
				buttonLocation[0],
				buttonLocation[1],
				buttonLocation[0] + view.getWidth(),
				buttonLocation[1] + view.getHeight()
				);

			if (hitRect.contains(x, y))
			{
				newSelection = view;
			}
		}

		
		// If something changed
		if (newSelection != this.selectedView)
		{	
		
			// clear the last selection
			if (this.selectedView != null)
			{
				this.selectedView.setSelected(false);	
			}

			
			this.selectedView = newSelection;
			
			// if there is a selection, select it.
			if (this.selectedView != null)
			{
				this.selectedView.setSelected(true);
			}
		}
	}
	
	
	
	
	
	@Override
	public final boolean onTouch(MotionEvent event)
	{	
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				// Raw coordinates are used because the button hit rects are built from screen
				// locations.
				highlightAt((int)event.getRawX(), (int)event.getRawY());
				
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				highlightAt((int)event.getRawX(), (int)event.getRawY());

				
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				highlightAt((int)event.getRawX(), (int)event.getRawY());
				
				if (selectedView != null)
				{
					if (selectedView instanceof Button)
					{
						String selection = ((Button)selectedView).getText().toString();

						// show the auto-completions for the selected key
						showSuggestions(selection, false);

						// send the action
						if (listener != null)
						{
							listener.onSearch(selection, false);
						}
					}
					else if (selectedView.getId() == Id.BackButton)
					{	
						// The top entry is the page now on screen; the one below it is popped too,
						// because showSuggestions pushes it back when it rebuilds that page.
						history.pop(); // discard current page
						if (!history.empty())
						{
							String filter = (String)history.pop(); // discard previous page
							showSuggestions(filter, false); // re-generate the previous page

							// send the action
							if (listener != null)
							{
								listener.onSearch(filter, false);
							}
						}
						else
						{
							// this code is the same as the main case below
							performSearch(null, false);
						}
					}
				}
				else
				{
					// dismiss SearchPane
					performSearch(null, false);
				}
				
				break;
			}
		}

		
		return true;
	}
	

	
	
	
	/**
	 * Builds a page of suggestions narrowing filter, or searches directly when only one answer
	 * remains. A trailing space marks a finished word, and a trailing ellipsis marks a group that
	 * can be opened further.
	 */
	public final void showSuggestions(String filter, boolean fullWord)
	{
		boolean expandedSearch = fullWord;
		
			
		// real words always end with a space
		search:
		while (!filter.endsWith(" "))
		{
			
			boolean fullSearch = true;
			
			// ellipsis indicates a partial word
			if (filter.endsWith(String.valueOf((char)0x2026)))
			{
				filter = filter.substring(0, filter.length() - 1).trim();
				fullSearch = false;
			}
			
			
			SortedSet filterResult = new TreeSet();
			char filterRoot;
			int depth;
	
			// make a view from the index, removing any keys that are inconsistent with the filter string
			SortedMap searchNodes;
			int filterLength = filter.length();
			if (filterLength > 0)
			{
				filterRoot = filter.charAt(filterLength - 1);
				// The upper bound bumps the last character, so for "Ab" the view covers keys from
				// "Ab" up to but not including "Ac", which is every key with that prefix.
				searchNodes = searchIndex.subMap(filter, filter.substring(0, filterLength - 1) + String.valueOf((char)(filterRoot + 1)));
			}
			else
			{
				searchNodes = searchIndex;
			}
			
	
			// widen the grouping depth, starting at the filter length, until enough results are found
			for (depth = filterLength; depth < 15 && filterResult.size() < 7; depth++)
			{
				filterResult.clear();
				String match = "";
				
				// overall count of items that were reduced to a single common-case phrase.
				int collapsedCount = 0;
				
				// the first phrase that was reduced by collapsing to a common case prefix
				String firstCommonCaseSearch = null;
				
				// group keys by their prefix at the current depth
				for (Object keyObject : searchNodes.keySet())
				{
					String key = (String)keyObject;
	
					
					// an exact full-word match restarts the search with full words
					if (key.length() > 1 && fullSearch && !expandedSearch && filter.compareTo(key) == 0)
					{
						expandedSearch = true;
						// Restarts the outer loop with full-phrase expansion turned on, so the
						// keys grouped so far are thrown away.
						continue search;
					}
	
					
					// collapse keys at the current tree level
					String currentLevelSearch = key.substring(0, depth + 1 < key.length() ? depth + 1 : key.length());
					 
					
					if (depth == 0)
					{
						// add all the first level keys (not the collapsed forms)
						 filterResult.add(currentLevelSearch);
					}
					else
					{
					
						if (match.compareTo(currentLevelSearch) != 0)
						{
							// new: add the collapsed form
							
							
							// add the suggestion for the previous group
							addSuggestion(filterResult, searchNodes, collapsedCount, firstCommonCaseSearch, match, expandedSearch);

							// if this phrase is hit, we may need to collapse it to the common case
							firstCommonCaseSearch = key;
							match = currentLevelSearch;
							
							collapsedCount = 0;
						}
						else
						{
							// same prefix as the previous key
							collapsedCount++;
						}
					}					
				}
				
				
	
				// add the suggestion for the last match
				addSuggestion(filterResult, searchNodes, collapsedCount, firstCommonCaseSearch, match, expandedSearch);
				
			}
				
			// if we have a single item matches the filter, we need to search immediately
			if (filterResult.size() == 0 || (filterResult.size() == 1 && filter.compareTo((String)filterResult.first()) == 0))
			{
				performSearch(filter, true);
				return;
			}
			// enough suggestions to show: build the button grid
			else if (expandedSearch || filterResult.size() > 5)
			{
			
				String[] words = new String[filterResult.size()];
				int i = 0;
				for (Object key : filterResult)
				{
					words[i++] = (String)key;
				}
				
	
				
				// One extra slot holds the back button, so highlightAt also hit-tests it.
				buttons = new View[words.length + 1];	
				gridLayout.removeAllViews();
				
				// About one column for every four words; expanded pages halve that. For example,
				// 20 words give 6 columns, or 4 when expanded. Portrait mode caps the count at 5.
				int columns = words.length / 4 + 1;
				if (expandedSearch)
				{
					columns = columns / 2 + 1;
				}
				
				if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					if (columns > 5)
					{
						columns = 5;
					}
				}
				
				gridLayout.setColumnCount(columns);
					
				
				
				LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
	
				int buttonIndex = 0;
				for (String word : words)
				{
					View view = inflater.inflate(Layout.overlay_search_button, null, false);
					Button button = (Button)view.findViewById(Id.SearchButton); 
					
					buttons[buttonIndex] = button;
						
					button.setText(word);

					gridLayout.addView(view);
							
					buttonIndex++;
				}
				
	
				
				View view = inflater.inflate(Layout.overlay_search_back_button, null, false);
				ImageButton backButton = (ImageButton)view.findViewById(Id.BackButton);
				
				buttons[buttonIndex] = backButton;
				
				GridLayout.LayoutParams params = new GridLayout.LayoutParams();
				// Places the back button in the last column, aligned to the bottom right.
				params.columnSpec = GridLayout.spec(columns - 1, GridLayout.RIGHT);
				params.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.BOTTOM);
	
				
				gridLayout.addView(view, params);
				
				
				
				// Pushed only when a page is actually displayed, which is what the back button
				// handling relies on.
				history.push(filter);
				return;
			}
			
			
			// if we are still here we haven't found a solution to the search yet - we need one or more full words
			expandedSearch = true;
		}

		
		// strip the trailing space that marks a full word
		performSearch(filter.substring(0, filter.length() - 1).trim(), true);
		
		
		

	}
	
	

	/**
	 * Adds one suggestion for a group of keys. A group with a single key becomes the key itself,
	 * or with fullSearch each of its phrases plus a space. A group of several keys becomes the
	 * shared prefix followed by an ellipsis.
	 */
	private static void addSuggestion(SortedSet searchResult, SortedMap indexLevel, int count, String firstCommonCaseSearch, String match, boolean fullSearch)
	{
		
		if (count == 0)
		{
			if (firstCommonCaseSearch != null)
			{
				ArrayList foundKeys = (ArrayList)indexLevel.get(firstCommonCaseSearch);
				
				if (fullSearch)
				{
					Iterator iterator = foundKeys.iterator();
					while (iterator.hasNext())
					{
						searchResult.add((String)iterator.next() + ' ');
					}
				}
				else
				{
					if (foundKeys.size() > 1)
					{
						// Several phrases share this word, so the ellipsis marks it as a group to
						// open further.
						firstCommonCaseSearch += " " + String.valueOf((char)0x2026);
					}
					else
					{		
						// A word whose only phrase is the word itself gets a space, which marks it
						// as a finished word.
						if (((String)foundKeys.get(0)).compareTo(firstCommonCaseSearch) == 0)
						{
							firstCommonCaseSearch += ' ';
						}
					}

					searchResult.add(firstCommonCaseSearch);
				}
			}
		}
		else
		{
			// combine into one result
			searchResult.add(match + String.valueOf((char)0x2026));
		}
	}

	
	
	
	
	
	
	
	
	protected final void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		TouchDispatcher.getInstance().addZone(this, false);
	}
	
	
	protected final void onDetachedFromWindow()
	{
		TouchDispatcher.getInstance().removeZone(this);
		super.onDetachedFromWindow();
	}
	
	
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		
		this.getLocationOnScreen(this.location);
		
		// The zone is kept in screen coordinates so it lines up with the raw touch positions.
		zoneRect.set(getLeft(), getTop(), getRight(), getBottom());
		zoneRect.offset(this.location[0], this.location[1]);		
	}
	
	
	
	
	
	@Override
	public final void onClick(View view)
	{
		performSearch(null, true);
	}
	

	
	
	public final void performSearch(String text, boolean searchImmediately)
	{
		// Any search or dismissal ends navigation, so the back history starts empty next time.
		this.history.clear();
		
		SearchOverlay.dismissPopup();
		
		if (listener != null)
		{
			listener.onSearch(text, searchImmediately);
		}
	}
	
	
	
	/**
	 * Skips a leading "The " or "A " before taking the upper-cased first letter. Throws on an
	 * empty word, or on a word that is only the article.
	 */
	public static char indexLetter(String word)
	{
		if (word.startsWith("The "))
		{
			word = word.substring(4);
		}
		else if (word.startsWith("A "))
		{
			word = word.substring(2);
		}

		return String.valueOf(word.charAt(0)).toUpperCase().charAt(0);

	}
	

	
	/**
	 * Indexes word under each of its tokens with the first letter capitalised. A single-letter
	 * token is indexed only when it is the first token.
	 */
	public static void addToIndex(String word, TreeMap index)
	{
		StringTokenizer st = new StringTokenizer(word);
		boolean includeSingleLettersOnlyOnce = true;

		while (st.hasMoreTokens())
		{
			String currentWord = st.nextToken();
			if (currentWord.length() > 1)
			{
				currentWord = currentWord.substring(0, 1).toUpperCase() + currentWord.substring(1);
			}
			else
			{
				currentWord = currentWord.substring(0, 1).toUpperCase();
			}

			// single letters are only indexed for the first token; longer words are always indexed
			if (includeSingleLettersOnlyOnce || currentWord.length() > 1)
			{
				if (index.containsKey(currentWord))
				{
					((ArrayList)index.get(currentWord)).add(word);
				}
				else
				{
					ArrayList words = new ArrayList();
					words.add(word);
					index.put(currentWord, words);
				}
			}
			includeSingleLettersOnlyOnce = false;
		}
	}
	
	
	
}

/*
 * Hosts the library browser: five tabs (artists 0, albums 1, genres 2, playlists 3, tracks 4) on
 * two flipper pages, a search field for the track list, and drag-and-drop editing of playlist
 * files. Tab buttons and adapter item callbacks both lead into showTab, which swaps adapters and
 * remembers scroll positions. Item touches start selections on the shared SelectionController.
 * setOverlayManager must be called before initialize, showTab or any touch handling, and
 * setPlayerService before updateFrame, which runs once per frame to poll the playing track and
 * drive the hover-to-expand countdown.
 */
package com.brivirex.Select;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brivirex.controls.AlbumCoverStack;
import com.brivirex.controls.HoverDropHandler;
import com.brivirex.controls.ListViewX;
import com.brivirex.controls.SearchOverlay;
import com.brivirex.controls.TrackInfoView;
import com.brivirex.engine.Playlist;
import com.brivirex.service.PlayerServiceConnection;

import java.io.File;

public final class SearchPanel extends FrameLayout implements TextWatcher,
		View.OnClickListener, TextView.OnEditorActionListener, GenreItemListener, MenuCallback,
		PlaylistListener, SelectionListener, AlbumItemListener,
		ArtistTouchListener, HoverDropHandler {
	
	private SelectApp app;
	private AlbumListAdapter albumAdapter;
	private ArtistAdapter artistAdapter;
	private Button showAlbumsButton;
	private Button showArtistsButton;
	private FrameLayout collectionTab;
	/**
	 * ScrollRunnable scrolls this list. It shows the playlist and track tabs, while coverListView
	 * shows the other three.
	 */
	ListViewX listView;
	ListViewX coverListView;
	SelectionController overlayManager;
	/**
	 * Tab index as mapped in onClick. It is -1 only briefly, inside reset.
	 */
	private int currentTab;
	private TrackListAdapter trackListAdapter;
	private Button showGenresButton;
	private LibraryAdapter genreAdapter;
	private Button showPlaylistsButton;
	private PlaylistListAdapter playlistListAdapter;
	private TrackInfoView trackInfoView;
	private Button showTracksButton;
	private TextView searchText;
	private TextView playlistInfo;
	ImageButton searchButton;
	private ImageButton searchResetButton;
	private PlaylistHeader hoveredHeader;
	private TextView playlistLabel;
	private PlayerServiceConnection playerService;
	private LinearLayout playlistInfoExpand;
	private ViewFlipper viewFlipper;
	/**
	 * The row whose press started a selection. The click that ends that same touch is swallowed by
	 * onItemClick.
	 */
	private SelectableItemView draggedView;
	Handler handler;
	private boolean searchMode;
	/**
	 * Starts at -1, so on the first poll any other id is pushed to both adapters.
	 */
	private int lastPlayingTrackId;
	/**
	 * First visible row saved when leaving a list tab, and -1 until that happens.
	 */
	private int lastTracksPosition;
	private int lastPlaylistsPosition;
	private int previousTab;
	private int currentFlipperPage;
	private boolean initialized;
	/**
	 * Frames left before a hovered, collapsed playlist header is expanded by updateFrame. Zero
	 * means no countdown is running.
	 */
	private int scrollDelayFrames;
	/**
	 * Adapter row that holds trackPlaceholder while a drag hovers, or -1 when no placeholder is
	 * inserted.
	 */
	private int dropPosition;
	private DropLineView trackPlaceholder;
	/**
	 * Output buffer reused by every getLocationOnScreen call in isPointInView.
	 */
	private int[] screenLocation;

	public SearchPanel(Activity activity) {
		super(activity.getWindow().getContext());
		handler = new Handler();
		currentTab = 1;
		lastPlayingTrackId = -1;
		lastTracksPosition = -1;
		lastPlaylistsPosition = -1;
		previousTab = 1;
		initialized = false;
		scrollDelayFrames = 0;
		screenLocation = new int[2];
		dropPosition = -1;
		app = (SelectApp) activity;
		activity.getLayoutInflater().inflate(Layout.collection, this);
		playlistListAdapter = new PlaylistListAdapter(getContext());
		playlistListAdapter.setListener(this);
		trackListAdapter = new TrackListAdapter(getContext());
		trackListAdapter.setSelectionListener(this);
		viewFlipper = ((ViewFlipper) findViewById(Id.ViewFlipper));
		listView = (ListViewX) findViewById(Id.ListView);
		// A transparent selector hides the list's default press highlight.
		listView.setSelector(new ColorDrawable(0));
		coverListView = (ListViewX) findViewById(Id.CoverList);
		coverListView.setSelector(new ColorDrawable(0));
		collectionTab = (FrameLayout) findViewById(Id.CollectionTab);
		activity.getLayoutInflater().inflate(Layout.collection_menu,
				collectionTab);
		showArtistsButton = (Button) findViewById(Id.ShowArtists);
		showArtistsButton.setOnClickListener(this);
		showAlbumsButton = (Button) findViewById(Id.ShowAlbums);
		showAlbumsButton.setOnClickListener(this);
		showGenresButton = (Button) findViewById(Id.ShowGenres);
		showGenresButton.setOnClickListener(this);
		showPlaylistsButton = (Button) findViewById(Id.ShowPlaylists);
		showPlaylistsButton.setOnClickListener(this);
		showTracksButton = (Button) findViewById(Id.ShowTracks);
		showTracksButton.setOnClickListener(this);
		searchButton = (ImageButton) findViewById(Id.SearchButton);
		searchButton.setOnClickListener(this);
		searchResetButton = (ImageButton) findViewById(Id.SearchReset);
		searchResetButton.setOnClickListener(this);
		searchText = (TextView) findViewById(Id.SearchText);
		// Not focusable in touch mode, so the first tap reaches onClick, which then turns on
		// search mode.
		searchText.setFocusableInTouchMode(false);
		searchText.setOnClickListener(this);
		searchText.addTextChangedListener(this);
		searchText.setOnEditorActionListener(this);
		playlistInfoExpand = (LinearLayout) findViewById(Id.PlaylistInfoExpand);
		playlistLabel = (TextView) findViewById(Id.PlaylistLabel);
		playlistInfo = (TextView) findViewById(Id.PlaylistInfo);
	}

	/**
	 * Opens the type-to-search popup over the given adapter's entries. Any selection is cleared
	 * first and the overlay is put into mode 0.
	 */
	private void showPopupMenu(EntryStore entries) {
		SelectionController overlay = overlayManager;
		TypeSearchListener listener = new TypeSearchListener(this, entries);
		overlay.resetSelection(true);
		overlay.mode = 0;
		SearchOverlay search = overlay.popup;
		SearchPanel view = overlay.navigator;
		search.searchIndex = entries.getEntries();
		// searchIndex is set before the popup is shown, so the first
		// suggestions come from entries.
		SearchOverlay.popup.showAtLocation(view, Gravity.CENTER, 0, 0);
		search.showSuggestions("", false);
		search.listener = listener;
	}

	/**
	 * Tests a raw screen point against the view's on-screen box with strict bounds, so a point
	 * exactly on the left or top edge counts as outside. Example: a 50x40 view at (100,200)
	 * contains (120,220) but not (100,220).
	 */
	private boolean isPointInView(View view, int x, int y) {
		view.getLocationOnScreen(screenLocation);
		return screenLocation[0] + view.getWidth() > x
				&& screenLocation[1] + view.getHeight() > y && screenLocation[0] < x
				&& screenLocation[1] < y;
	}

    public final void reset() {
		artistAdapter = null;
		albumAdapter = null;
		genreAdapter = null;
		trackListAdapter.clearQuery();
		playlistListAdapter.deactivate();
		int tab = currentTab;
		int previous = previousTab;
		// -1 matches no tab, so showTab always rebuilds; the nulled adapters are then recreated
		// and reloaded. The tab that back returns to stays as it was.
		currentTab = -1;
		showTab(tab, null, null, null);
		previousTab = previous;
	}

	public final void refreshCollection() {
		playlistListAdapter.loadPlaylists();
	}

	/**
	 * Returns true when back was consumed. That happens on leaving search mode, on hiding the
	 * track menu, or on going from the tracks tab back to the tab opened before it. Any other case
	 * returns false and leaves back to the caller.
	 */
	public final boolean onBackPressed() {
		boolean bRet = true;
		if (searchMode) {
			setSearchMode(false);
		} else if (overlayManager.trackMenu != null && overlayManager.trackMenu.isShown()) {
			overlayManager.trackMenu.hide();
		} else if (currentTab == previousTab) {
			bRet = false;
		} else if (currentTab != 4) {
			bRet = false;
		} else {
			// Example: with previousTab 0 and currentTab 4, showTab(0) makes previousTab 4, then
			// the next assignment sets it to 0. A second back press therefore returns false.
			showTab(previousTab, null, null, null);
			previousTab = currentTab;
		}
		return bRet;
	}

	@Override
	public final void onClick(View view) {
		// The search button opens the popup for tabs 0 to 2 and toggles keyboard search on tab 4.
		// It does nothing on tab 3, while the overlay is expanded or while the popup is already
		// shown.
		if (view == showTracksButton)
			showTab(4, null, null, null);
		else if (view == showArtistsButton)
			showTab(0, null, null, null);
		else if (view == showGenresButton)
			showTab(2, null, null, null);
		else if (view == showPlaylistsButton)
			showTab(3, null, null, null);
		else if (view == showAlbumsButton)
			showTab(1, null, null, null);
		else if (view == this.searchResetButton)
			searchText.setText("");
		else if (view == searchText) {
			// Taps while the field already has focus do not call setSearchMode again.
			if (!searchText.hasFocus())
				setSearchMode(true);
		} else if (view == searchButton) {
			SelectionController overlay = overlayManager;
			if ((overlay.expandState == 0 && !overlay.popup.isShown())) {
				switch (currentTab) {
				case 0:
					showPopupMenu(artistAdapter);
					break;

				case 1:
					showPopupMenu(albumAdapter);
					break;

				case 2:
					showPopupMenu(genreAdapter);
					break;
				case 4:
					setSearchMode(!searchText.hasFocus());
					break;
				}
			}
		}
	}

	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes the drag listener so the list stops calling back into this panel once it is
		// detached.
		if (listView != null) {
			listView.setDragListener(false, null);
		}
	}

	@Override
	public final boolean onEditorAction(TextView textView, int i, KeyEvent event) {
		boolean bRet = false;
		// Any editor action from the search field, such as the keyboard's done key, leaves search
		// mode and is consumed.
		if (textView == searchText) {
			setSearchMode(false);
			bRet = true;
		}
		return bRet;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent motionevent) {
		// The super call still decides interception, so children keep
		// getting touches.
		if (motionevent.getAction() == MotionEvent.ACTION_DOWN && !app.isGlViewPinned())
			app.getGlView().setActive(false);
		return super.onInterceptTouchEvent(motionevent);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionevent) {
		// Consumes every touch that reaches the panel itself, so none falls through to views
		// behind it.
		return true;
	}

	@Override
	public final void onItemAction(SelectableItemView selectableitemview, int action) {
		// Action 5 on a playlist track rewrites that playlist's file without the track. The
		// track's playlist index is its row minus the header row minus one, so a header at 10 and
		// a track at 13 give index 2.
		if (action == 5 && TrackItem.class.isInstance(selectableitemview)) {
			TrackItem trackitem = (TrackItem) selectableitemview;
			PlaylistHeader playlistheader = playlistListAdapter
					.findHeaderFor(trackitem);
			File file = new File(playlistheader.filePath);
			Playlist playlist = new Playlist();
			playlist.loadFromFile(file);
			playlist.removeTrack(playlistListAdapter.indexOfItem(trackitem)
					- playlistListAdapter.indexOfItem(playlistheader) - 1);
			playlist.saveToFile(file);
			playlistListAdapter.reloadPlaylist(playlistheader);
		}
	}

	@Override
	public final void onItemClick(SelectItemView selectitemview) {
		// A click on the row whose press just began a selection only clears draggedView. A click
		// on any other selected row cancels the selection.
		if (draggedView == selectitemview) {
			draggedView = null;
		} else if (overlayManager.isSelected(selectitemview)) {
			overlayManager.resetSelection(true);
		}
	}

	@Override
	public final void onItemTouch(SelectItemView selectitemview, boolean flag,
			MotionEvent motionevent) {
		// A press (flag true) on a track or album row starts a selection, and the row goes into
		// draggedView only if startSelection accepts it. On headers, a press starts a selection
		// and a release toggles expansion: an expanded header that is not selected collapses, and
		// any other header expands.
		boolean expand = true;
		if (TrackItemView.class.isInstance(selectitemview)) {
			if (flag)
				draggedView = !overlayManager.startSelection(selectitemview, 1,
						motionevent, null, this) ? null : selectitemview;
		} else if (AlbumItemView.class.isInstance(selectitemview)) {
			if (flag)
				draggedView = !overlayManager.startSelection(selectitemview, 1,
						motionevent, null, this) ? null : selectitemview;
		} else if (AlbumHeaderView.class.isInstance(selectitemview)) {
			AlbumHeaderView albumheaderview = (AlbumHeaderView) selectitemview;
			if (flag)
				overlayManager.startSelection(albumheaderview, 2, motionevent);
			else
				scrollToSection(albumheaderview,
						!overlayManager.isSelected(albumheaderview)
								&& albumheaderview.isExpanded() ? false : expand);
		} else if (PlaylistHeader.class.isInstance(selectitemview)) {
			PlaylistHeader playlistheader = (PlaylistHeader) selectitemview;
			if (flag)
				overlayManager.startSelection(playlistheader, 2, motionevent);
			else
				scrollToTrack(playlistheader,
						!overlayManager.isSelected(playlistheader)
								&& playlistheader.isExpanded() ? false : expand);
		}
	}

	@Override
	public final void onItemLongClick(SelectItemView selectitemview) {
		// A long press on any track or album row refreshes the overlay in mode 1. Other rows are
		// ignored.
		if ((TrackItemView.class.isInstance(selectitemview))
				|| (TrackListItemView.class.isInstance(selectitemview))
				|| (TrackItem.class.isInstance(selectitemview))
				|| (AlbumItemView.class.isInstance(selectitemview)))
			overlayManager.refreshOverlay(1);
	}

	@Override
	public final void onItemMenu(SelectItemView selectitemview) {
		// Menu on a header toggles it. An already selected header is collapsed and the selection
		// cleared; otherwise a selection starts in mode 0. invalidate then redraws the panel.
		if (PlaylistHeader.class.isInstance(selectitemview)) {
			PlaylistHeader playlistheader = (PlaylistHeader) selectitemview;
			if (overlayManager.isSelected(selectitemview)) {
				playlistListAdapter.setHeaderExpanded(playlistheader, false, true);
				overlayManager.resetSelection(false);
			} else
				overlayManager.startSelection(selectitemview, 0, null);
			invalidate();
		} else if (AlbumHeaderView.class.isInstance(selectitemview)) {
			AlbumHeaderView albumheaderview = (AlbumHeaderView) selectitemview;
			if (overlayManager.isSelected(albumheaderview)) {
				trackListAdapter.setHeaderExpanded(albumheaderview, false, true);
				overlayManager.resetSelection(false);
			} else
				overlayManager.startSelection(selectitemview, 0, null);
			invalidate();
		}
	}

	@Override
	public final void onItemSelected(TouchableItem touchableitem) {
		// Marks the album in its adapter, then opens the tracks tab scrolled to that artist and
		// title.
		AlbumItem albumitem = (AlbumItem) touchableitem;
		albumAdapter.selectEntry(albumitem);
		
        showTab(4, albumitem.getArtist(),
				albumitem.getTitle(), null);
	}

	@Override
	public final void onItemTouch(TouchableItem touchableitem, boolean flag,
			MotionEvent motionevent) {
		if (flag)
			overlayManager.startSelection(touchableitem, 2, motionevent);
	}

	@Override
	public final void onItemClicked(ListItem item) {
		// Artist taps arrive here through ArtistTouchCallback. The tracks tab opens at that
		// artist's first match, or at the last saved position when there is none.
		ArtistItem artistitem = (ArtistItem) item;
		artistAdapter.selectEntry(artistitem);
		showTab(4, artistitem.getArtist(), null, null);
	}

	@Override
	public final void onItemTouch(ListItem listitem, boolean flag,
			MotionEvent motionevent) {
		if (flag)
			overlayManager.startSelection(listitem, 2, motionevent);
	}

	@Override
	public final void onItemSelected(GenreItemView artistitemview) {
		// A genre opens the tracks tab filtered by a "Genre <name>" query instead of scrolling to
		// a row.
		genreAdapter.selectEntry(artistitemview);
		showTab(4, null, null,
				artistitemview.getName());
	}

	@Override
	public final void onItemTouch(GenreItemView artistitemview, boolean flag,
			MotionEvent motionevent) {
		if (flag)
			overlayManager.startSelection(artistitemview, 2, motionevent);
	}

	@Override
	public final void onMenuResult(int i) {
	}

	@Override
	public final void onPositionChanged(int position, int count) {
		// position is zero-based and count is the total, so 0 and 12 show "(1/12)".
		if (playlistInfo != null)
			playlistInfo.setText("(" + String.valueOf(position + 1) + "/"
					+ String.valueOf(count) + ")");
	}

	@Override
	public final void onTitleChanged(String s) {
		if (playlistLabel != null)
			playlistLabel.setText(s);
	}

	@Override
	public final View acceptHover(View view, View view1) {
		if(PlaylistHeader.class.isInstance(view1))
			view = null;
		else if((SmartPlaylistHeader.class.isInstance(view)))
			view = null;
		else if((TrackItem.class.isInstance(view))){
			if ((!((TrackItem)view).isMovable()))
				view = null;
		}
		return view;
	}

	public final boolean handleOverlayTouch(MotionEvent motionevent) {
		boolean bFlag = false;
		// Only the down inside the expand area returns true; every
		// other touch returns false.
		if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
			// A press ends the selection with true. If the playlist info strip is activated
			// outside spectrum mode and the press lands on it, the GL view is activated and two
			// popups open.
			overlayManager.finishSelection(true);
			if (playlistInfoExpand != null && playlistInfoExpand.isActivated()
					&& !app.getGlView().spectrumMode) {
				int x = (int) motionevent.getRawX();
				int y = (int) motionevent.getRawY();
				if (isPointInView(playlistInfoExpand, x, y)) {
					overlayManager.holdDelay = 15;
					overlayManager.mode = 0;
					app.getGlView().setActive(true);
					overlayManager.overlay.showPopup(2, DrawableIds.overlay_icon_next_in_playlist, overlayManager.flipper, 53);
					overlayManager.overlay.showPopup(3, DrawableIds.overlay_icon_add_to_playlist, overlayManager.flipper, 85);
					return true;
				}
			}
		} else if (motionevent.getAction() == MotionEvent.ACTION_UP) {
			// A release ends the selection with false. In search mode, a release outside both the
			// search field and the search button leaves search mode.
			overlayManager.finishSelection(false);
			if (searchMode) {
				int x = (int) motionevent.getRawX();
				int y = (int) motionevent.getRawY();
				if (!isPointInView(searchText, x, y))
					if (!isPointInView(searchButton, x, y))
						setSearchMode(false);
			}
		}
		return bFlag;
	}

	public final void setOverlayManager(SelectionController overlaymanager) {
		overlayManager = overlaymanager;
	}

	public final void setPlayerService(
			PlayerServiceConnection playerserviceconnection) {
		playerService = playerserviceconnection;
	}

	public final void setSearchMode(boolean flag) {
		searchMode = flag;
		if (flag) {
			// Focus in touch mode is enabled before requestFocus, because in touch mode a view
			// that is not focusable there does not take focus. Leaving search mode disables it
			// again, so taps go back to onClick.
			searchText.setFocusableInTouchMode(true);
			searchText.requestFocus();
			app.setKeyboardVisible(Boolean.valueOf(true), searchText);
		} else {
			app.setKeyboardVisible(Boolean.valueOf(false), searchText);
			searchText.setFocusableInTouchMode(false);
			searchText.clearFocus();
		}
	}

	public final void showTab(int tab, String origArtist,
			String origTitle, String origGenre) {
		// Button states are updated on every call. Adapters are rebuilt only when the tab changes
		// or a filter is given, so tapping the current tab keeps its list and scroll. Tabs 0 to 2
		// share coverListView on flipper page 1 and reuse their adapter once loaded. Tabs 3 and 4
		// share listView on page 0.
		overlayManager.resetSelection(false);
		searchText.setVisibility(tab == 4 ? View.VISIBLE : View.GONE);
		// This local searchMode only decides whether the reset button shows. It does not enter
		// search mode.
		boolean searchMode = tab == 4 && !searchText.getText().toString().isEmpty();
		searchResetButton.setVisibility(searchMode ? View.VISIBLE : View.GONE);
		showArtistsButton.setSelected(tab == 0);
		showTracksButton.setSelected(tab == 4);
		showAlbumsButton.setSelected(tab == 1);
		showPlaylistsButton.setSelected(tab == 3);
		showGenresButton.setSelected(tab == 2);
		if (currentTab != tab || origArtist != null || origTitle != null
				|| origGenre != null) {
			// Saves the old list tab's first visible row before its adapter is replaced. The
			// playlist tab also stops accepting drags here.
			switch (currentTab) {
			case 3:
				lastPlaylistsPosition = listView.getFirstVisiblePosition();
				listView.setDragListener(false, null);
				break;

			case 4:
				lastTracksPosition = listView.getFirstVisiblePosition();
				break;

			default:
				break;
			}
			int page = 0;
			previousTab = currentTab;
			currentTab = tab;
			switch (currentTab) {
			case 0:
				page = 1;
				if (artistAdapter == null) {
					artistAdapter = new ArtistAdapter(getContext());
					artistAdapter.setItemListener(this);
					artistAdapter.loadArtists();
				}
				if (coverListView.getAdapter() != artistAdapter) {
					coverListView.setAdapter(artistAdapter);
				}
				if (artistAdapter != null) {
					artistAdapter.selectEntry(null);
				}
				break;

			case 1:
				page = 1;
				if (albumAdapter == null) {
					albumAdapter = new AlbumListAdapter(getContext());
					albumAdapter.setListener(this);
					albumAdapter.loadAlbums();
				}
				if (coverListView.getAdapter() != albumAdapter) {
					coverListView.setAdapter(albumAdapter);
				}
				if (albumAdapter != null) {
					albumAdapter.selectEntry(null);
				}
				break;
			case 2:
				page = 1;
				if (genreAdapter == null) {
					genreAdapter = new LibraryAdapter(getContext());
					genreAdapter.setItemListener(this);
					genreAdapter.loadGenres();
				}
				if (coverListView.getAdapter() != genreAdapter) {
					coverListView.setAdapter(genreAdapter);
				}
				if (genreAdapter != null) {
					genreAdapter.selectEntry(null);
				}
				break;

			case 3:
				page = 0;
				// Drag-and-drop is enabled only while playlists are shown.
				listView.setDragListener(true, this);
				playlistListAdapter.ensureLoaded();
				listView.setAdapter(playlistListAdapter);
				// Before the first save, lastPlaylistsPosition is still -1.
				listView.setSelection(lastPlaylistsPosition);
				break;
			case 4:
				page = 0;
				String filter = "";
				if (origGenre != null) {
					filter = "Genre " + origGenre;
				} else {
					filter = "";
				}
				trackListAdapter.setQuery(filter, false);
				// setText fires afterTextChanged, which passes the same text to setQuery again,
				// this time with true.
				searchText.setText(filter);
				listView.setAdapter(trackListAdapter);
				// Only without a genre does the list scroll: to the artist and title match, or to
				// the saved position when scrollToTrack returns -1.
				if (origGenre == null ) {
		            int p = trackListAdapter.scrollToTrack(origArtist, origTitle);
		            if (p == -1) {
		            	p = lastTracksPosition;
		            }
		            listView.setSelection(p);
				}
				break;
			}

			// The flipper moves only when the page changes, so going from artists to albums stays
			// on page 1 with no slide. The two pages use mirrored 400 ms slides with accelerating
			// motion.
			if (currentFlipperPage != page) {
				currentFlipperPage = page;
				switch (currentFlipperPage) {
				case 0: {
					Animation inAnimation = new TranslateAnimation(2, 1.0F, 2, 0.0F, 2, 0.0F, 2, 0.0F);
					inAnimation.setDuration(400L);
					inAnimation.setInterpolator(new AccelerateInterpolator());
					viewFlipper.setInAnimation(inAnimation);
					Animation outAnimation = new TranslateAnimation(2, 0.0F, 2, -1.0F, 2, 0.0F, 2, 0.0F);
					outAnimation.setDuration(400L);
					outAnimation.setInterpolator(new AccelerateInterpolator());
					viewFlipper.setOutAnimation(outAnimation);
					viewFlipper.setDisplayedChild(0);
					break;
				}

				case 1: {
					Animation inAnimation = new TranslateAnimation(2, -1.0F, 2, 0.0F, 2, 0.0F, 2, 0.0F);
					inAnimation.setDuration(400L);
					inAnimation.setInterpolator(new AccelerateInterpolator());
					viewFlipper.setInAnimation(inAnimation);
					Animation outAnimation = new TranslateAnimation(2, 0.0F, 2, 1.0F, 2, 0.0F, 2, 0.0F);
					outAnimation.setDuration(400L);
					outAnimation.setInterpolator(new AccelerateInterpolator());
					viewFlipper.setOutAnimation(outAnimation);
					viewFlipper.setDisplayedChild(1);
					break;
				}
				}
			}
		}
	}

	public final void initialize() {
		// Only the first call sets the shared default cover and opens the artists tab. Later calls
		// do nothing.
		if (!initialized) {
			initialized = true;
			AlbumCoverStack.setDefaultCover(((BitmapDrawable) (getContext().getResources())
					.getDrawable(DrawableIds.album_cover_default)).getBitmap());
			showTab(0, null, null, null);
		}
	}

	// Drops the dragged tracks into the playlist at the placeholder position
	@Override
	public final boolean drop(View view, View view1) {
		boolean bFlag = false;
		// Succeeds only while a placeholder row exists, the target is not the dragged item, the
		// dragged item is not a playlist header and the target is not a smart playlist. The
		// placeholder is removed first, so row indexes line up with the playlist again.
		if (dropPosition != -1 && view1 != view) {
			if (!PlaylistHeader.class.isInstance(view1)) {
				if (!SmartPlaylistHeader.class.isInstance(view)) {
					playlistListAdapter.removeItem(dropPosition);
					dropPosition = -1;
					Playlist playlist = overlayManager
							.buildTrackList((SelectableItemView) view1);
					SelectItemView selectitemview = (SelectItemView) view;
					PlaylistHeader playlistheader = playlistListAdapter
							.findHeaderFor(selectitemview);
					File file = new File(playlistheader.filePath);
					Playlist targetPlaylist = new Playlist();
					targetPlaylist.loadFromFile(file);
					// Track rows map to playlist index row minus header minus one, so this is the
					// slot right after the target. Example: a header at 10 and a target at 12
					// (index 1) give 2, and dropping on the header itself gives 0.
					int insertIndex = playlistListAdapter.indexOfItem(selectitemview)
							- playlistListAdapter.indexOfItem(playlistheader);
					if (TrackItem.class.isInstance(view1)) {
						TrackItem trackitem = (TrackItem) view1;
						if (playlistListAdapter.findHeaderFor(trackitem) == playlistheader) {
							int oldIndex = playlistListAdapter.indexOfItem(trackitem)
									- playlistListAdapter.indexOfItem(playlistheader)
									- 1;
							targetPlaylist.removeTrack(oldIndex);
							// Moving within the same playlist removes the old copy first, so the index
							// drops by one when the copy was before it.
							if (oldIndex < insertIndex)
								insertIndex--;
						}
					}
					// Inserts the tracks in the order buildTrackList returns, saves the file,
					// reloads the header's rows and returns true.
					targetPlaylist.tracks.addAll(insertIndex, playlist.tracks);
					targetPlaylist.saveToFile(file);
					playlistListAdapter.reloadPlaylist(playlistheader);
					bFlag = true;
				}
			}
		}
		return bFlag;
	}

	@Override
	public final void setHovered(View view, boolean flag) {
		// Keeps one reused placeholder row just below the hovered row, moves it as the hover moves
		// and removes it when the hover ends (flag false). Hovering the placeholder itself changes
		// nothing.
		SelectItemView selectitemview = (SelectItemView) view;
		if (trackPlaceholder == null)
			trackPlaceholder = new DropLineView(getContext());
		if (!DropLineView.class.isInstance(selectitemview)) {
			int position;
			if (PlaylistHeader.class.isInstance(selectitemview)) {
				PlaylistHeader playlistheader = (PlaylistHeader) selectitemview;
				if (flag) {
					// Hovering a collapsed playlist header starts a 20-frame countdown that
					// updateFrame turns into an expansion. Leaving any header cancels it.
					if (!playlistheader.isExpanded()) {
						hoveredHeader = playlistheader;
						scrollDelayFrames = 20;
					}
				} else {
					scrollDelayFrames = 0;
					hoveredHeader = null;
				}
			}
			if (flag)
				position = 1 + playlistListAdapter.indexOfItem(selectitemview);
			else
				position = -1;
			if (dropPosition != position) {
				if (dropPosition != -1) {
					playlistListAdapter.removeItem(dropPosition);
					// Removing the old placeholder shifts later rows up. Placeholder at 5 and
					// hovered row 7 give 8 and then 7.
					if (dropPosition <= position)
						position--;
				}
				dropPosition = position;
				if (dropPosition != -1)
					playlistListAdapter.insertItem(dropPosition, trackPlaceholder);
			}
		}
	}

	@Override
	public final void onTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}

	@Override
	public final void beforeTextChanged(CharSequence charsequence, int i,
			int j, int k) {
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		// Every text change, whether typed or set by showTab, refilters the track list. The reset
		// button shows only for non-empty text.
		String s = editable.toString();
		searchResetButton.setVisibility(s.isEmpty() ? View.GONE
				: View.VISIBLE);
		trackListAdapter.setQuery(s, true);
	}

	protected final void scrollToSection(AlbumHeaderView albumheaderview,
			boolean expand) {
		// When the header ends up expanded, the list first jumps so the row sits at the header's
		// current top. A posted ScrollRunnable then smooth-scrolls it to one header height below
		// the top, after this call returns.
		trackListAdapter.setHeaderExpanded(albumheaderview, expand, true);
		if (albumheaderview.isExpanded()) {
			overlayManager.holdDelay = 15;
			int height = albumheaderview.getHeight();
			int top = albumheaderview.getTop();
			int position = trackListAdapter.positionInAlbum(albumheaderview
					.getTitle(), null);
			listView.setSelectionFromTop(position, top);
			handler.postDelayed(new ScrollRunnable(this, position, height), 1L);
		}
		listView.invalidate();
	}

	protected final void scrollToTrack(PlaylistHeader playlistheader,
			boolean expand) {
		playlistListAdapter.setHeaderExpanded(playlistheader, expand, true);
		if (playlistheader.isExpanded()) {
			overlayManager.holdDelay = 15;
			int height = playlistheader.getHeight();
			int top = playlistheader.getTop();
			int position = playlistListAdapter.indexOfHeader(playlistheader.getName());
			listView.setSelectionFromTop(position, top);
			handler.postDelayed(new ScrollRunnable(this, position, height), 1L);
		}
		// Expanding or collapsing shifts rows, so the position of a live placeholder is looked up
		// again to keep dropPosition in step.
		if (dropPosition != -1 && trackPlaceholder != null)
			dropPosition = playlistListAdapter.indexOfItem(trackPlaceholder);
		listView.invalidate();
	}

	public final void updateFrame() {
		// A scroll of either list marks the overlay dismissed, and both flags are cleared so this
		// happens once per scroll.
		if (listView.scrolled || coverListView.scrolled) {
			overlayManager.dismissed = true;
			listView.scrolled = false;
			coverListView.scrolled = false;
		}
		int trackId = playerService.getTrackId();
		// The playing track id is polled every frame but pushed to both adapters only when it
		// changes.
		if (trackId != lastPlayingTrackId) {
			lastPlayingTrackId = trackId;
			trackListAdapter.setPlayingId(lastPlayingTrackId);
			playlistListAdapter.setPlayingTrackId(lastPlayingTrackId);
		}
		if (scrollDelayFrames > 0) {
			// With 20 frames set, the hovered header expands on the twentieth call after the hover
			// began, unless the hover leaves first.
			scrollDelayFrames--;
			if (scrollDelayFrames == 0 && hoveredHeader != null) {
				scrollToTrack(hoveredHeader, true);
			}
		}
	}
}

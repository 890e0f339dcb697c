/*
 * Shows online search results backed by DownloadFinisher.downloads and runs searches through
 * SearchTask when the device is connected. Row details such as size, bitrate and cover art are
 * filled in lazily for rows flagged selected. scheduleSearch and the scroll listener queue message
 * 1 on searchHandler, and the searching flag stays true from then until refreshVisibleItems clears
 * it. Background work updates the UI through showMessage and setControlsDisabled, which post to
 * the main-thread handler. While started, the fragment listens on ResultBroadcaster code 2 and
 * redraws the list through RefreshAdapterRunnable.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.R;
import free.mp3.music.downloader.v3.core.DownloadManager;
import free.mp3.music.downloader.v3.core.DownloadCallback;
import free.mp3.music.downloader.v3.core.DownloadFinisher;
import free.mp3.music.downloader.v3.core.ListItemHolder;
import free.mp3.music.downloader.v3.core.ReceiverEntry;
import free.mp3.music.downloader.v3.core.ResultBroadcaster;
import free.mp3.music.downloader.v3.core.ResultCallbackReceiver;
import free.mp3.music.downloader.v3.core.SearchClient;
import free.mp3.music.downloader.v3.core.SettingsManager;
import free.mp3.music.downloader.v3.core.SongInfoPanel;
import free.mp3.music.downloader.v3.core.Track;
import free.mp3.music.downloader.v3.core.DownloadManager2;
import free.mp3.music.downloader.v3.network.ConnectionState;
import free.mp3.music.downloader.v3.network.ConnectivityMonitor;
import free.mp3.music.downloader.v3.network.WirelessDialog;
import free.mp3.music.downloader.v3.sdk.ImageLoader;
import free.mp3.music.downloader.v3.ui.SearchAdapter;

public class SearchResultsFragment extends Fragment implements OnScrollListener, DownloadCallback {
    /**
     * Static so RefreshAdapterRunnable can reach it without an instance; each rebuild of the view
     * replaces it.
     */
    static SearchAdapter resultsAdapter;
    /**
     * Receives message 1. At most one is queued at a time, because each sender removes pending
     * ones first.
     */
    private final Handler searchHandler = new CallbackHandler();
    SongInfoPanel songPanel;
    Activity activity;
    EditText searchText;
    ListView resultList;
    Button clearButton;
    Button searchButton;
    SearchClient searchClient = new SearchClient();
    /**
     * The last scroll state seen, compared with the new one in onScrollStateChanged to detect the
     * end of a fling.
     */
    int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * When true, the end of a fling queues message 1 at once; when false, it waits 550 ms.
     */
    boolean immediateScroll = true;
    private View view = null;
    private WirelessDialog connectionDialog;
    private Handler handler = null;
    private InputMethodManager inputMethodManager;
    /**
     * True from the queuing of message 1 until refreshVisibleItems runs or a new fling cancels the
     * message; read through isSearching.
     */
    private boolean searching;
    private ReceiverEntry refreshSubscription;
    private TextWatcher textWatcher = new SearchResultsTextWatcher(this);
    /**
     * Static and shared across instances; it records which layout was last inflated, so a changed
     * setting forces a new view.
     */
    private static boolean inflatedAtBottom = true;

    final void scheduleSearch() {

        // The new message is not yet queued, so removeMessages drops only earlier ones and this
        // one becomes the only pending message 1.
        Message msg = searchHandler.obtainMessage(1, this);
        searchHandler.removeMessages(1);
        searching = true;
        searchHandler.sendMessage(msg);
    }

    /**
     * Completes only the visible rows whose holder is flagged selected, then clears the flag so
     * each row is handled once.
     */
    final void refreshVisibleItems() {

        searching = false;
        int size = resultList.getChildCount();

        for (int i = 0; i < size; i++) {

            try {
                View child = resultList.getChildAt(i);
                ListItemHolder holder = (ListItemHolder) child.getTag();

                if (holder.selected) {

                    Track item = (Track) resultList.getAdapter().getItem(holder.position);
                    // The size decides the label: above zero shows size and bitrate, zero shows
                    // ".." and asks DownloadManager2 to fetch details, and below zero shows "no
                    // size".
                    long totalBytes = item.getTotalSize();

                    if (totalBytes > 0) {

                        holder.durationView.setText(item.getSizeText() + " " +
                                "(" + item.getBitrate() + "kbps)");

                    } else if (totalBytes == 0) {

                        holder.durationView.setText("..");
                        DownloadManager2.getInstance().download(holder.position, holder, item);

                    } else if (totalBytes < 0) {

                        holder.durationView.setText("no size");
                    }

                    // Tracks with an error always get the default art.
                    if (!item.hasError()) {

                        String artUrl = item.getBestUrl(true);

                        // With no art URL, default art is shown at once while DownloadManager is
                        // asked for the cover.
                        if (artUrl != null) {

                            ImageLoader.getInstance().displayImage(
                                    artUrl, holder.coverView);

                        } else {

                            holder.coverView.setImageDrawable(
                                    ((SearchAdapter) resultList.getAdapter()).getDefaultArt()
                            );

                            DownloadManager.getInstance().download(
                                    holder.position, holder, item
                            );
                        }

                    } else {

                        holder.coverView.setImageDrawable(
                                ((SearchAdapter) resultList.getAdapter()).getDefaultArt()
                        );
                    }

                    // The flag is cleared only when the row completes. An exception earlier in the
                    // row skips this line, so the row stays flagged and is tried again on the next
                    // pass.
                    holder.selected = false;
                }

            } catch (Exception e) {

                // Each row has its own try, so one failing row does not stop the rest.
                EasyTracker.getTracker().trackException(e.getMessage(), false);
            }
        }
    }

    void performSearch(String query) {

        // An empty query shows a toast instead of searching; when offline, the wireless dialog is
        // shown instead.
        if (!query.equals("") && query.length() > 0) {

            if (ConnectivityMonitor.getState().equals(ConnectionState.CONNECTED)) {
                // Focus moves to the root view, which onCreateView makes focusable, so the search
                // field loses focus before the keyboard is hidden.
                view.requestFocus();
                new SearchTask(this).execute(new String[] { query });
                inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

            } else {

                connectionDialog.show();
            }

        } else {

            Toast.makeText(activity, "meeeh..once again..",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Callable from any thread, because the toast is shown on the main thread through handler,
     * which exists only after onCreate.
     */
    void showMessage(String message) {

        handler.post(new ShowToastRunnable(this, message));
    }

    /**
     * Follows the same posting rule; true disables, and makes unclickable, the search button, the
     * clear button and the text field.
     */
    void setControlsDisabled(boolean disabled) {

        handler.post(new SetControlsEnabledRunnable(this, disabled));
    }

    public boolean isSearching() {
        return this.searching;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        boolean searchBarAtBottom = SettingsManager.getInstance().getBoolean(
                SettingsManager.searchBarAtBottomKey, true);

        // Rebuilds on first use or when the layout setting changed; otherwise the existing view
        // and its listeners are reused.
        if (view == null || inflatedAtBottom != searchBarAtBottom) {
            songPanel = new SongInfoPanel(activity, container);
            if (searchBarAtBottom) {

                inflatedAtBottom = true;
                view = inflater.inflate(R.layout.f_s, container, false);

            } else {

                inflatedAtBottom = false;
                view = inflater.inflate(R.layout.f_s_t, container, false);
            }

            ScrollView emptyView = (ScrollView) view.findViewById(R.id.emptyView);
            // Each rebuild replaces the static adapter with a new one over the shared downloads
            // list.
            resultsAdapter = new SearchAdapter(this, DownloadFinisher.downloads);
            resultList = (ListView) view.findViewById(R.id.searchResult);
            resultList.setOnScrollListener(this);
            resultList.setOnTouchListener(new ScrollTouchListener(this));
            resultList.setAdapter(resultsAdapter);
            resultList.setEmptyView(emptyView);
            resultList.setOnItemClickListener(new ResultItemClickListener(this));
            resultList.setOnItemLongClickListener(new ResultItemLongClickListener(this));

            searchText = (EditText) view.findViewById(R.id.searchText);
            searchText.addTextChangedListener(textWatcher);
            searchText.setOnFocusChangeListener(new SearchFocusListener2(this));
            searchText.setOnEditorActionListener(new SearchEditorActionListener2(this));
            searchText.setOnKeyListener(new SearchKeyListener(this));

            clearButton = (Button) view.findViewById(R.id.btnClearSearch);
            clearButton.setOnClickListener(new SearchHintClickListener(this));

            clearButton.setOnLongClickListener(new SearchClearLongClickListener(this));

            searchButton = (Button) view.findViewById(R.id.btnSearch);
            searchButton.setOnClickListener(new SearchButtonClickListener(this));

        } else {
            ViewGroup p = (ViewGroup) view.getParent();
            p.removeView(view);
        }

        // Restores the text and first visible row saved by onSaveInstanceState. When no text was
        // saved, the key is absent and getString returns null.
        if (savedInstanceState != null) {

            searchText.setText(savedInstanceState.getString("search"));
            resultList.setSelection(savedInstanceState.getInt("SearchScrollY"));
        }

        // Making the root focusable lets performSearch take focus away from the text field.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        return view;
    }

    @Override
    public void onResult(int requestCode, Bundle args) {

        if (getActivity() != null) {
            // Posted so the adapter is touched on the main thread; results are dropped once the
            // fragment is detached.
            handler.post(new RefreshAdapterRunnable(this, args));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        this.handler = new Handler();
        // Built once per fragment and shown by performSearch when the device is not connected.
        this.connectionDialog = new WirelessDialog(activity);
        ResultCallbackReceiver receiver = new ResultCallbackReceiver(new Handler());
        receiver.setListener(this);
        // Subscribes under code 2, the code on which ResultItemLongClickListener dispatches
        // REFRESHUI.
        this.refreshSubscription = new ReceiverEntry(receiver, 2);
        // Used to hide the keyboard once a search starts.
        this.inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Text is saved only when non-empty. Scroll is saved, as the first visible row, whenever
        // the list exists.
        if (searchText != null) {

            if (searchText.getText().length() > 0) {

                outState.putString("search", searchText.getText().toString());
            }
        }

        if (resultList != null) {
            outState.putInt("SearchScrollY", resultList.getFirstVisiblePosition());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //register for updates
        ResultBroadcaster.register(refreshSubscription);
    }

    @Override
    public void onStop() {
        super.onStop();
        //release it
        ResultBroadcaster.unregister(refreshSubscription);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // once a fling ends, refresh the visible rows; while flinging, hold off
        if (this.scrollState == OnScrollListener.SCROLL_STATE_FLING &&
                scrollState != OnScrollListener.SCROLL_STATE_FLING) {

            Message msg = searchHandler.obtainMessage(1, this);
            // For example, with immediateScroll false, a fling that settles to idle queues message
            // 1 after 550 ms, and a new fling inside that window removes it again.
            long delay = immediateScroll ? 0 : 550;
            searchHandler.removeMessages(1);
            searchHandler.sendMessageDelayed(msg, delay);
            searching = true;

        } else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {

            searching = false;
            searchHandler.removeMessages(1);
        }

        // Updated last, so the checks above compare against the previous state.
        this.scrollState = scrollState;
    }

    public int getScrollState() {
        return scrollState;
    }
}

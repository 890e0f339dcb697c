/*
 * Shows a list of tracks from MusicRetriever with a search field that filters it as the user
 * types. The view is inflated from one of two layouts, chosen by the search-bar-at-bottom setting,
 * and reused while that setting is unchanged. Listeners in this package reach into its
 * package-private fields: typing filters through updateResults(false), a REFRESHLIST result
 * received under code 4 rebuilds through updateResults(true), and tapping a row opens the
 * SongEditPanel. onCreate must run before onStart, because it builds the subscription that onStart
 * registers.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.R;
import free.mp3.music.downloader.v3.core.DownloadCallback;
import free.mp3.music.downloader.v3.core.ReceiverEntry;
import free.mp3.music.downloader.v3.core.ResultBroadcaster;
import free.mp3.music.downloader.v3.core.ResultCallbackReceiver;
import free.mp3.music.downloader.v3.core.SettingsManager;
import free.mp3.music.downloader.v3.core.SongEditPanel;
import free.mp3.music.downloader.v3.core2.MusicRetriever;
import free.mp3.music.downloader.v3.ui.TrackCursorAdapter;

public class SearchBarFragment extends Fragment implements DownloadCallback {

    /**
     * These fields are package-private so the listener classes in this package can read them.
     */
    AutoCompleteTextView searchText;
    SongEditPanel songPanel;
    Activity activity;
    InputMethodManager inputMethodManager;
    private View view = null;
    private ListView resultList;
    private TrackCursorAdapter adapter = null;
    private ReceiverEntry receiverEntry;
    private Handler handler;
    private TextWatcher textWatcher = new SearchBarTextWatcher(this);
    /**
     * Static, so it records which layout was last inflated across all instances; a mismatch with
     * the current setting forces a fresh inflate.
     */
    private static boolean inflatedAtBottom = true;

    /**
     * Builds the query from the search text, using the empty string when the field is empty. With
     * refresh, it replaces the adapter with one over a new MusicRetriever cursor; without refresh,
     * it asks the existing adapter to filter. Both paths do nothing until onCreateView has created
     * an adapter.
     */
    void updateResults(boolean refresh) {

        String query = "";
        if (searchText.getText().length() > 0) {

            query = searchText.getText().toString();
        }

        try {

            if (refresh) {

                if (adapter != null) {

                    adapter = null;
                    adapter = new TrackCursorAdapter(activity,
                            MusicRetriever.getInstance().queryMusic(query));
                    resultList.setAdapter(adapter);
                }
            } else {

                if (adapter != null) {

                    adapter.search(query);
                }
            }

        } catch (Exception e) {

            // Query or adapter failures are sent to analytics as non-fatal instead of crashing
            // while the user types.
            EasyTracker.getTracker().trackException(e.getMessage(), false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        boolean searchBarAtBottom = SettingsManager.getInstance().getBoolean(
                SettingsManager.playerSearchBarAtBottomKey, true);

        // Rebuilds on the first call, or when the layout setting changed since the last inflate.
        // For example, turning the setting off leaves inflatedAtBottom true against a current
        // value of false, so the top layout is inflated.
        if (view == null || inflatedAtBottom != searchBarAtBottom) {
            // A new edit panel is created on each rebuild, tied to the current container.
            songPanel = new SongEditPanel(activity, container);
            if (searchBarAtBottom) {

                inflatedAtBottom = true;
                view = inflater.inflate(R.layout.f_p, container, false);

            } else {

                inflatedAtBottom = false;
                view = inflater.inflate(R.layout.f_p_t, container, false);
            }

            searchText = (AutoCompleteTextView) view.findViewById(R.id.searchText);
            searchText.addTextChangedListener(textWatcher);
            searchText.setOnFocusChangeListener(new SearchFocusListener(this));
            searchText.setDropDownBackgroundResource(
                    android.R.color.transparent);
            searchText.setDrawingCacheBackgroundColor(
                    android.R.color.transparent);
            searchText.addTextChangedListener(textWatcher);
            searchText.setOnEditorActionListener(
                    new SearchEditorActionListener(this));

            // Starts from a query of the empty string; later edits filter or rebuild it through
            // updateResults.
            adapter = new TrackCursorAdapter(activity,
                    MusicRetriever.getInstance().queryMusic(""));

            // A short tap on this button shows a hint, and a long press clears the text.
            Button clearHint = ((Button) view.findViewById(R.id.clear_searchText));
            clearHint.setOnClickListener(
                    new ClearHintClickListener(this));

            clearHint.setOnLongClickListener(new ClearTextLongClickListener(this));

            resultList = ((ListView) view.findViewById(R.id.MusicList));
            resultList.setAdapter(adapter);

            TextView emptyView = (TextView) view.findViewById(R.id.emptyView);
            // The list shows this view whenever its adapter has no rows.
            resultList.setEmptyView(emptyView);

            resultList.setOnItemClickListener(new SearchItemClickListener(this));

        } else {

            // The reused view is detached from its previous parent, because Android will not add a
            // view that already has one.
            ViewGroup p = (ViewGroup) view.getParent();
            p.removeView(view);
        }

        return view;
    }

    @Override
    public void onResult(int requestCode, Bundle args) {

        // Results are ignored once the fragment is detached from its activity.
        if (getActivity() != null) {

            handler.post(new RefreshListRunnable(this, args));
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
        // SearchFocusListener uses this to hide the keyboard when the field loses focus.
        this.inputMethodManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);

        this.handler = new Handler();
        // The receiver shares this fragment's main-thread handler.
        ResultCallbackReceiver receiver = new ResultCallbackReceiver(handler);
        receiver.setListener(this);
        // Subscribes under code 4.
        this.receiverEntry = new ReceiverEntry(receiver, 4);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so the subscription is live only while the fragment is
        // started.
        ResultBroadcaster.register(receiverEntry);
    }

    @Override
    public void onStop() {
        super.onStop();
        ResultBroadcaster.unregister(receiverEntry);
    }
}

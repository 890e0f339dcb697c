/*
 * Shows the download list and refreshes it when results are broadcast. onCreate builds a
 * ResultCallbackReceiver with this fragment as listener and wraps it in a ReceiverEntry with code
 * 3. onStart registers that entry with ResultBroadcaster and onStop removes it, so updates arrive
 * only while the fragment is started. Each result posts a RefreshUiRunnable to a Handler.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import free.mp3.music.downloader.v3.R;
import free.mp3.music.downloader.v3.core.DownloadCallback;
import free.mp3.music.downloader.v3.core.ReceiverEntry;
import free.mp3.music.downloader.v3.core.ResultBroadcaster;
import free.mp3.music.downloader.v3.core.ResultCallbackReceiver;
import free.mp3.music.downloader.v3.ui.SongAdapter;

import java.util.ArrayList;

/**
 * Fragment that displays the download list.
 */
public class DownloadsFragment extends Fragment implements DownloadCallback {

    /**
     * Static, so it outlives any one fragment instance. It is rebuilt whenever a root view is
     * inflated, always over the same static results list.
     */
    static SongAdapter adapter;

    static ArrayList results = new ArrayList();

    ListView listView;

    private Activity activity;
    private Handler handler;
    private View rootView;
    private ReceiverEntry refreshSubscription;

    public DownloadsFragment() {
        rootView = null;
        handler = null;
    }

    /**
     * onStart registers the subscription created here, so this must run first; onCreate calls it.
     */
    private void initSearch() {
        activity = getActivity();
        handler = new Handler();
        // The receiver gets its own Handler, bound to the thread that calls this method.
        ResultCallbackReceiver receiver = new ResultCallbackReceiver(new Handler());
        receiver.setListener(this);
        refreshSubscription = new ReceiverEntry(receiver, 3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused. On later calls it is first detached from its old
        // parent, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.f_d, container, false);
            TextView empty = (TextView) rootView.findViewById(R.id.emptyView);
            listView = (ListView) rootView.findViewById(R.id.DownloadList);
            listView.setEmptyView(empty);
            // activity comes from onAttach or initSearch, both of which run before onCreateView.
            adapter = new SongAdapter(activity, results);
            listView.setAdapter(adapter);
        }
        else {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onResult(int resultCode, Bundle bundle) {
        // Results that arrive while the fragment is detached are dropped, since there is no
        // activity to update.
        if (getActivity() != null) {
            // The bundle is handled later on the Handler made in initSearch, not inside this
            // callback.
            handler.post(new RefreshUiRunnable(this, bundle));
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
        initSearch();
    }

    @Override
    public void onStart() {
        super.onStart();
        ResultBroadcaster.register(refreshSubscription);
    }

    @Override
    public void onStop() {
        super.onStop();
        ResultBroadcaster.unregister(refreshSubscription);
    }
}

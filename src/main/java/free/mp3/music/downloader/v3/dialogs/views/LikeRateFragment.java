/*
 * Shows a panel with two buttons: one opens a link in whatever app handles ACTION_VIEW, the other
 * shows LikesDialog. While started, the fragment is subscribed to ResultBroadcaster under code 1,
 * and each result it receives is handed to RefreshImageRunnable on the main thread. onCreate must
 * run before onStart, because it builds the subscription that onStart registers and onStop
 * removes.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.R;
import free.mp3.music.downloader.v3.core.DownloadCallback;
import free.mp3.music.downloader.v3.core.LikesDialog;
import free.mp3.music.downloader.v3.core.ReceiverEntry;
import free.mp3.music.downloader.v3.core.ResultBroadcaster;
import free.mp3.music.downloader.v3.core.ResultCallbackReceiver;
import free.mp3.music.downloader.v3.core.Base64Utils;

public class LikeRateFragment extends Fragment implements View.OnClickListener, DownloadCallback {

    /**
     * Inflated once and then kept, so later onCreateView calls return the same view.
     */
    private View view = null;
    private Activity activity;
    private Button likeUsButton;
    private Button rateUsButton;
    private Handler handler = null;
    private ReceiverEntry refreshSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.f_w, container, false);

            likeUsButton = (Button) view.findViewById(R.id.btnLikeUs);
            rateUsButton = (Button) view.findViewById(R.id.btnRateUs);

            likeUsButton.setOnClickListener(this);
            rateUsButton.setOnClickListener(this);

        } else {
            // A reused view may still be attached to its previous container, and Android refuses
            // to add a view that already has a parent, so it is detached before being returned.
            ViewGroup p = (ViewGroup) view.getParent();
            p.removeView(view);
        }

        return view;
    }

    @Override
    public void onResult(int requestCode, Bundle args) {

        // Results arriving after the fragment is detached from its activity are dropped.
        if (getActivity() != null) {

            handler.post(new RefreshImageRunnable(this, args));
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
        // Created on the thread that runs onCreate, which is the main thread, so runnables posted
        // to it can touch views.
        this.handler = new Handler();
        ResultCallbackReceiver receiver = new ResultCallbackReceiver(new Handler());
        receiver.setListener(this);
        // Subscribes under code 1; the other fragments here use 2 and 4.
        this.refreshSubscription = new ReceiverEntry(receiver, 1);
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

    @Override
    public void onClick(View v) {
        if (v.equals(likeUsButton)) {
            try {
                // The link is stored Base64-encoded and decoded on each click. A decode failure,
                // or no app able to view the URI, lands in the catch below.
                Uri uri = Uri.parse(Base64Utils.decodeString("7Vm1wR1lWWXlTWGhXV0dST1ZsZG9WbGxVU2pSV2JGcHlWMjVrVldKSVFsaFdWelZMWWtkS1NWRnJXbGRTZWtZeldWUkdZV1JXUm5GUmJGcHBWa1ZaZWxZeFdtRlhiVkY1Vkd0V1ZHSklRbTlaVkU1Q1RXeGtjbGR0Um1waVZscFhWREZhYzFadFJqWlNhemxhVmpOU1lWcFhlR0ZTTVZaeVdrWlNUbFpZUWpaV2Fra3hVekZXUjFkc1ZsTmlSMmhZV1d4b2IxUkdWalpTYlVaVFZtdGFWbFZ0TVc5Vk1ERkZWbXQwVjFac2NGTmFSRVpEVld4Q1ZVMUVNRDA9"));
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                // Failures are reported to analytics as non-fatal instead of crashing the click.
                EasyTracker.getTracker().trackException(e.getMessage(), false);
            }

        } else if (v.equals(rateUsButton)) {
            // This is the same rating dialog that ResultItemClickListener offers after more than
            // five downloads.
            LikesDialog dialog = new LikesDialog(v.getContext(), null);
            dialog.show();
        }
    }
}

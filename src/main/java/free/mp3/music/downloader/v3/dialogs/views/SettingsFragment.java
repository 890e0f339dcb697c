/*
 * Builds the settings screen once and keeps it, loading each control from SettingsManager. Each
 * checkbox uses its view tag as its settings key. The search limit bar stores its value through
 * SearchLimitListener. Both folder fields show and write the one download folder key. When a
 * folder field loses focus, its text is saved unless it is empty or contains '/'; in that case
 * both fields are reset and focus is sent back.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import free.mp3.music.downloader.v3.R;
import free.mp3.music.downloader.v3.core.SettingsManager;

/**
 * Fragment that displays the settings.
 */
public class SettingsFragment extends Fragment implements View.OnFocusChangeListener {

    EditText downloadFolderEdit;
    EditText playerFolderEdit;
    /**
     * Set in onFocusChange. Focusing the player field sets downloadFolderFocused true and this
     * false, and focusing the download field does the reverse; any other view clears both.
     */
    boolean playerFolderFocused = false;
    boolean downloadFolderFocused = false;
    private TextView playerFolderLabel;
    private TextView downloadFolderLabel;
    /**
     * Non-null after the first onCreateView, from then on the screen is reused rather than
     * rebuilt.
     */
    private View rootView = null;

    public SettingsFragment() {
    }

    /**
     * Resets both fields to the stored download folder. It uses a literal fallback, whereas
     * onCreateView falls back to the musicFolder string resource.
     */
    private void restoreFolders() {
        String folder = SettingsManager.getInstance().getString(SettingsManager.downloadFolderKey, "mp3REVOLUTION");
        playerFolderEdit.setText(folder);
        downloadFolderEdit.setText(folder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.f_s_2, container, false);
            CheckBox cbSettingsSearchFileSize = (CheckBox) rootView.findViewById(R.id.cbSettingsSearchFileSize);
            CheckBox cbSettingsSearchCoverArt = (CheckBox) rootView.findViewById(R.id.cbSettingsSearchCoverArt);
            CheckBox cbSettingsLeaveAppWithC = (CheckBox) rootView.findViewById(R.id.cbSettingsLeaveAppWithC);
            CheckBox cbSettingsFullScreen = (CheckBox) rootView.findViewById(R.id.cbSettingsFullScreen);
            CheckBox cbSettingsMusicPlayer = (CheckBox) rootView.findViewById(R.id.cbSettingsMusicPlayer);
            CheckBox cbSettingsSearchBarBottom = (CheckBox) rootView.findViewById(R.id.cbSettingsSearchBarBottom);
            CheckBox cbSettingsPlayerSearchBarBottom = (CheckBox) rootView.findViewById(R.id.cbSettingsPlayerSearchBarBottom);
            CheckBox cbSettingsCreateArtistSubfolder = (CheckBox) rootView.findViewById(R.id.cbSettingsCreateArtistSubfolder);
            playerFolderLabel = (TextView) rootView.findViewById(R.id.tvPlayerFolder);
            playerFolderEdit = (EditText) rootView.findViewById(R.id.etPlayerFolder);
            downloadFolderLabel = (TextView) rootView.findViewById(R.id.tvDownloadFolder);
            downloadFolderEdit = (EditText) rootView.findViewById(R.id.etDownloadFolder);
            SeekBar searchLimitBar = (SeekBar) rootView.findViewById(R.id.sbSearchLimit);
            playerFolderEdit.setOnFocusChangeListener(this);
            downloadFolderEdit.setOnFocusChangeListener(this);
            TextView tvSearchLimitValue = (TextView) rootView.findViewById(R.id.tvSearchLimitValue);

            // The label and the bar come from the same stored limit, which defaults to 50. The bar
            // sits at the limit minus 30, so 50 puts it at 20, matching SearchLimitListener's 30 +
            // progress.
            tvSearchLimitValue.setText(String.valueOf(SettingsManager.getInstance().getInt(SettingsManager.searchLimitKey, 50)));
            searchLimitBar.setProgress(SettingsManager.getInstance().getInt(SettingsManager.searchLimitKey, 50) - 30);
            // The listener is attached after setProgress, so loading the stored value does not
            // write it back.
            searchLimitBar.setOnSeekBarChangeListener(new SearchLimitListener(this, tvSearchLimitValue));

            // The watchers are added before the folder texts are set below, so they also see those
            // initial setText calls.
            downloadFolderEdit.addTextChangedListener(new DownloadFolderWatcher(this));
            playerFolderEdit.addTextChangedListener(new PlayerFolderWatcher(this));

            // Both fields read downloadFolderKey, so the player and download folders show the same
            // value.
            playerFolderEdit.setText(SettingsManager.getInstance().getString(SettingsManager.downloadFolderKey, getString(R.string.musicFolder)));
            downloadFolderEdit.setText(SettingsManager.getInstance().getString(SettingsManager.downloadFolderKey, getString(R.string.musicFolder)));

            // Each checkbox's tag is its settings key. Defaults are false except for the artist
            // subfolder and the two search bar position boxes, which default to true.
            cbSettingsSearchFileSize.setChecked(SettingsManager.getInstance().getBoolean(cbSettingsSearchFileSize.getTag().toString(), Boolean.valueOf(false)));
            cbSettingsSearchCoverArt.setChecked(SettingsManager.getInstance().getBoolean(cbSettingsSearchCoverArt.getTag().toString(), Boolean.valueOf(false)));
            cbSettingsLeaveAppWithC.setChecked(SettingsManager.getInstance().getBoolean(cbSettingsLeaveAppWithC.getTag().toString(), Boolean.valueOf(false)));
            cbSettingsCreateArtistSubfolder.setChecked(SettingsManager.getInstance().getBoolean(cbSettingsCreateArtistSubfolder.getTag().toString(), Boolean.valueOf(true)));
            cbSettingsPlayerSearchBarBottom.setChecked(SettingsManager.getInstance().getBoolean(cbSettingsPlayerSearchBarBottom.getTag().toString(), Boolean.valueOf(true)));
            cbSettingsFullScreen.setChecked(SettingsManager.getInstance().getBoolean(cbSettingsFullScreen.getTag().toString(), Boolean.valueOf(false)));
            cbSettingsMusicPlayer.setChecked(SettingsManager.getInstance().getBoolean(cbSettingsMusicPlayer.getTag().toString(), Boolean.valueOf(false)));
            cbSettingsSearchBarBottom.setChecked(SettingsManager.getInstance().getBoolean(cbSettingsSearchBarBottom.getTag().toString(), Boolean.valueOf(true)));
        } else {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Focusing one folder field selects its label and deselects the other.
        if (hasFocus) {
            if (view == playerFolderEdit) {
                playerFolderLabel.setSelected(true);
                downloadFolderLabel.setSelected(false);
                playerFolderFocused = false;
                downloadFolderFocused = true;
            }
            else if (view == downloadFolderEdit) {
                downloadFolderLabel.setSelected(true);
                playerFolderLabel.setSelected(false);
                playerFolderFocused = true;
                downloadFolderFocused = false;
            }
            else {
                playerFolderFocused = false;
                downloadFolderFocused = false;
            }
        }
        else if (view == playerFolderEdit || view == downloadFolderEdit) {
            // Checked when a folder field loses focus. An empty name or one containing '/' is
            // rejected; for example, "Music/New" resets both fields to the stored folder and shows
            // a warning.
            if (((EditText) view).getText().length() == 0 || ((EditText) view).getText().toString().contains("/")) {
                // Sets the text in both fields, which also fires their text watchers.
                restoreFolders();
                // Posted, so it runs once focus has left the view; a request made now would leave both
                // fields focused and no later focus change would fire.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.requestFocus();
                    }
                });
                Toast.makeText(rootView.getContext(), "Don't do fancy things!", Toast.LENGTH_LONG).show();
            }
            else {
                // Accepted text from either field is stored under the one download folder key.
                SettingsManager.getInstance().putString(SettingsManager.downloadFolderKey, ((EditText) view).getText().toString());
            }
        }
    }
}

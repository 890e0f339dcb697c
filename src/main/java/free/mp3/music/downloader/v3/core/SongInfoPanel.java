/*
 * Popup for a track that can be previewed from its URL and downloaded. Tapping the info view turns
 * it into title and artist fields. show fills the views from the track and marks the track
 * selected. The save button, or Done on the artist field, applies edits through saveEdits, and
 * focus loss on either field reverts invalid input. The download button checks the active download
 * list for the same URL, a file-name length limit and whether the local file exists. It then
 * starts the download service directly or asks first through the shared dialog, whose listeners
 * call back download and dismiss. Changes to the track end with refreshUi.
 */
package free.mp3.music.downloader.v3.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import free.mp3.music.downloader.v3.download.DownloadService;
import free.mp3.music.downloader.v3.R;

import java.io.File;
import java.util.Iterator;

public class SongInfoPanel extends AnchoredPopup implements OnClickListener, OnFocusChangeListener
{	
	private LinearLayout infoLayout;
	private LinearLayout editLayout;	
	private TextView songTitleText;
	private TextView artistText;	
	private TextView finalPathText;
	private EditText titleEdit;
	private EditText artistEdit;
	private ImageView coverArtView;
	private Button downloadButton;
	private Button saveButton;
	private Button shareButton;
	private Button previewButton;
	/**
	 * Set by setSong. It must be non-null before show or any click.
	 */
	Track song;	
	/**
	 * One dialog is made per panel and reused for every existing-file prompt; its listeners reach
	 * it through this field.
	 */
	MessageDialog dialog = null;
	
	public SongInfoPanel(Activity parent, View anchor) 
	{
		super(parent, anchor);
		dialog = new MessageDialog(parent);		
	}
		
	/**
	 * Queues the track with the download service and posts the confirmation toast. It then marks
	 * the track paused before dispatching a UI refresh. Called from the download button when no
	 * file exists, and from ConfirmDownloadListener after the user agrees.
	 */
	final void download(View v)
	{								
		Intent startService = new Intent("free.mp3.music.downloader.v3.download.action.ADD");
		startService.putExtra("MediaInfo", song);
		v.getContext().startService(startService);
		v.post(new AddedToastRunnable(this, v));												
		song.setPaused(true);
		refreshUi();				
	}
	
	/**
	 * Always starts in the info view.
	 */
	private void prepareContent()
	{			
		infoLayout.setVisibility(View.VISIBLE);
		editLayout.setVisibility(View.GONE);
		coverArtView.setVisibility(View.GONE);	
		
		if(!song.hasError())
		{
			// The cover is shown only when the track has no error and getBestUrl(false) returns a
			// URL; otherwise it stays hidden.
			String coverUrl = song.getBestUrl(false);
			
			if(coverUrl != null)
			{			
				free.mp3.music.downloader.v3.sdk.ImageLoader.getInstance().displayImage(coverUrl, coverArtView);
				coverArtView.setVisibility(View.VISIBLE);
			}
		}
	
		songTitleText.setText(song.getTitle());			
		artistText.setText(song.getArtist());
		titleEdit.setText(song.getTitle());
		artistEdit.setText(song.getArtist());				
		song.setSelected(true);
		// The shown path is derived from the track, so saveEdits computes it again after a title
		// or artist change.
		finalPathText.setText(song.getLocalPath(artistEdit.getContext()));		
		refreshUi();
	}
	
	/**
	 * Empty fields and fields with '/' keep the old value. Errors are cleared and the info view
	 * restored even if both fields were empty.
	 */
	final void saveEdits()
	{
		if(titleEdit.getText().length() > 0 && !titleEdit.getText().toString().contains("/"))
		{
			songTitleText.setText(titleEdit.getText().toString());
			song.setTitle(titleEdit.getText().toString());
		}
		
		if(artistEdit.getText().length() > 0 && !artistEdit.getText().toString().contains("/"))
		{
			artistText.setText(artistEdit.getText().toString());
			song.setArtist(artistEdit.getText().toString());
		}

		song.clearErrors();			
		infoLayout.setVisibility(View.VISIBLE);
		editLayout.setVisibility(View.GONE);
		finalPathText.setText(song.getLocalPath(artistEdit.getContext()));	
		refreshUi();
	}
		
	/**
	 * Sends a REFRESHUI action through ResultBroadcaster.dispatch with code 2.
	 */
	private void refreshUi()
	{
		Bundle data = new Bundle();
		data.putString("ACTION", "REFRESHUI");
		ResultBroadcaster.dispatch(2, data);
	}
	
	@Override
	protected void initialize()
	{
		// Only the artist field has the Done listener, while both fields get the focus listener
		// that checks input on focus loss. Tapping the info layout itself opens the edit view.
		LayoutInflater inflater = (LayoutInflater) anchorView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.p_s, null);
		infoLayout = (LinearLayout) root.findViewById(R.id.infoLayout);
		editLayout = (LinearLayout) root.findViewById(R.id.editLayout);
		
		finalPathText = (TextView) root.findViewById(R.id.txtFinalPath);
		songTitleText = (TextView) root.findViewById(R.id.txtSongHolder);
		artistText = (TextView) root.findViewById(R.id.txtArtistHolder);		
		titleEdit = (EditText) root.findViewById(R.id.edEditSong);	
		artistEdit = (EditText) root.findViewById(R.id.edEditArtist);		
		titleEdit.setOnFocusChangeListener(this);
		artistEdit.setOnFocusChangeListener(this);	
		artistEdit.setOnEditorActionListener(new SaveEditsOnEnterListener(this));		
		coverArtView = (ImageView) root.findViewById(R.id.iVAlbumArtHolder);
		
		saveButton = (Button) root.findViewById(R.id.btnSave);
		shareButton = (Button) root.findViewById(R.id.btnShare);
		previewButton = (Button) root.findViewById(R.id.btnPreview);
		downloadButton = (Button) root.findViewById(R.id.btnDownload);		
		
		infoLayout.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		previewButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		
        setContentView(root);
	}
		
	public void setSong(Track song)
	{
		this.song = song;
	}	
	
	@Override
	public void show() 
	{
		// prepareContent follows super.show on every opening, so a reused panel reflects the track
		// set last.
		super.show();		
		prepareContent();
	}
	
	public void onClick(View v) 
	{
		// Tapping the info area switches to edit mode; saveEdits switches back.
		if(v == infoLayout)
		{
			infoLayout.setVisibility(View.GONE);
			editLayout.setVisibility(View.VISIBLE);
		}
		else if(v == saveButton)
		{
			saveEdits();
		}		
		else if(v == shareButton)
		{
			// Sends a share intent through a chooser. Its text is built from fixed strings with
			// the track's title and artist between them.
			Intent intent = new Intent(Intent.ACTION_SEND);
	        intent.setType(Base64Utils.decodeString("FVjJ0V2ExWXdOVWhWYTFKUVYwZFNjRlZxUW1Ga01XeDBXWHBzVVZWVU1Eaz0="));
	        intent.putExtra(Intent.EXTRA_TEXT, Base64Utils.decodeString("7Vm0xNFlXRnRWa2RYYms1cFRUSm9jRlZ0ZUV0Vk1XeDBUVlpPV2xac2JETldiVFZoWVRBeFZrNVdaRmhYU0VKWVdWWmFZVmRIVmtaalJtUlhaV3RGZUZZeFdtRldiVkY0Vkc1R1UySkhhSEJWYWtwdlpVWlplV05GWkZaTlZtdzBWVzE0YzJGc1NYcFJia0pYWWxob2VsUnNXbXRYUjA1R1pFVTVVMVpGV2xwV2JHUXdZakpHVjFSclpHcFRSVXBoVm0xNFlWZEdXa1ZTYTFwc1ZqRktTbFV5TVVkVWJVVjRZak5vVjJKVVFYaGFSRXBHWlVaS1dWcEdVbWxpUlhCb1YxWmtlazFXWkVkalJXUllZbTFTVkZWdGRHRldiRkpXVlZoa1VWVlVNRGs9") + song.getTitle() + Base64Utils.decodeString("7Vm14U1IyRXlUWGhTV0d4VFlrZG9XRmxyV2t0Vk1WcHhVMjV3VUZWVU1Eaz0=") + song.getArtist() + Base64Utils.decodeString("6Vm10V2EyTXhSWGhUYTJoVFlUSm9XRmxzYUVOaU1YQlhWbXQwVG1KSVFraFpWVnBMV1ZVeGNsZHJjRmRXTTBKRVdWZDRTMU5GT1ZWVGJGWlVVMFZLVlZkclVrdFVNVTVYVld4c1YySlhhRmhhVjNoaFRVWmtXRTVZVGxKaVZWcERWVVpSZDFCUlBUMD0="));
	        v.getContext().startActivity(Intent.createChooser(intent, Base64Utils.decodeString("4VmxSS2IyRkhUblJXVjJSclYwVTFkMWx0TVdwUVVUMDk=")));
		}
		else if(v == previewButton)  
		{						
			// Shows the playback controls first, then passes the whole track to the player service
			// with the URL action.
			PlaybackPanel.getInstance().showControls();
			Intent startService = new Intent("free.mp3.music.downloader.v3.player.action.URL");
			startService.putExtra("MediaInfo", song);
			v.getContext().startService(startService);															
		}
		else if(v == downloadButton)  
		{						
			// A song whose URL is already queued is not added again
 			boolean isDownloadUrlDuplicate = false;			
			// Scans the static active-download list and stops at the first URL match. getUrl is
			// called on each queued track, so a queued track must not return null from it.
			Iterator<Track> songsInDownloadQueue = DownloadService.activeDownloads.iterator();			
			 
			while(songsInDownloadQueue.hasNext())
			{
				Track oldSong = songsInDownloadQueue.next();				
			
				if(oldSong.getUrl().equals(song.getUrl()))
				{
					isDownloadUrlDuplicate = true;
					break;
				}
			}
			 
			 // A duplicate URL only posts a toast. Otherwise file names of 128 characters or more
			 // go to FileToastRunnable, not to a download: a 127-character name passes, 128 does
			 // not.
			 if(isDownloadUrlDuplicate)
			 {								
				 v.post(new DuplicateToastRunnable(this, v));
			 }					 	
			 else if(song.getFileName().length() < 128) 
			 {
				 File filePath = new File(song.getLocalPath(v.getContext()));
		
				 // With no file at the local path, the download starts at once. Otherwise the
				 // shared dialog asks first: its positive button downloads through
				 // ConfirmDownloadListener, and its negative button only closes the dialog.
				 if(!filePath.exists())
				 {
					 download(v);
					 dismiss();
				 }
				 else
				 {
					 dialog.setTitle(Base64Utils.decodeString("GVm14amQyVkhUWGxVV0docVVteEtVMWxzWkc5alJsVjNWbTVrYWsxWFVsaFhhMXBQVkRGYVdHVkZiRmRpV0VKVVdWVmFhMUpyTlVsYVJuQk9UV3N3TVZaVldrWlBWa0pTVUZRd1BRPT0=")); 				 
					 dialog.setMessage(Base64Utils.decodeString("4Vm1wSk5VMVhTa2hWVjJSc1ZucHJlRk5WWkRSalIwVjVWbGRrYTFKNmFHNVphazVoWWtkT2RWcEliR2hYUmtwelUxVm9VMkl4Y0ZSUmJYaHNVako0TmxwRlpITmtWbkExVVdwS1lWZEZjRFpaVm1NMVpGVnNTRTlYTVVwVFJrcDJWMnhPUTJKWFJsaGxSM2hGVlZjNE9RPT0=") + song.getLocalPath(v.getContext()) + "?");				 
					 dialog.setNegativeButton(Base64Utils.decodeString("7Vm0weE1HRnRVWGRPVldSU1lrVndVbFpyVWtKUFVUMDk="), new CancelDialogListener(this));
					 dialog.setPositiveButton(Base64Utils.decodeString("6Vm0xd1IyRXhXWGxXYlRWUlZrUkJPUT09"), new ConfirmDownloadListener(this));
					 dialog.show();					
				 }	
			 }
			 else
			 {
				 v.post(new FileToastRunnable(this, v));				
			 }		 
		}					
	}
	
	/**
	 * On focus loss, an empty title or artist, or one containing '/', is reset to the track's
	 * stored value and a toast is shown. Focus then goes back to that field after the other field
	 * is cleared. On focus gain, the other field's focus is cleared, so only one field holds
	 * focus.
	 */
	public void onFocusChange(View v, boolean hasFocus)
	{
		if(!hasFocus)
		{
			if(v == titleEdit)
			{
				if(titleEdit.getText().toString().equals("") || titleEdit.getText().toString().contains("/"))
				{
					titleEdit.setText(song.getTitle());
					Toast.makeText(titleEdit.getContext(), Base64Utils.decodeString("4Vld0ak5XUlZiM3BWVjJSaFVucG9ibGR0TVVka1ZtdDZZVEprYTFJeWFIZFpiVEZyWld0c1VsQlVNRDA9"), Toast.LENGTH_LONG).show();
					artistEdit.clearFocus();
					titleEdit.requestFocusFromTouch();
				}
			}
			else if(v == artistEdit)
			{			
				if(artistEdit.getText().toString().equals("") || artistEdit.getText().toString().contains("/"))
				{
					artistEdit.setText(song.getArtist());
					Toast.makeText(artistEdit.getContext(), Base64Utils.decodeString("4Vld0ak5XUlZiM3BWVjJSaFVucG9ibGR0TVVka1ZtdDZZVEprYTFJeWFIZFpiVEZyWld0c1VsQlVNRDA9"), Toast.LENGTH_LONG).show();
					titleEdit.clearFocus();
					artistEdit.requestFocusFromTouch();
				}
			}		
		}
		else
		{
			if(v == titleEdit)
				artistEdit.clearFocus();
			else if(v == artistEdit)
				titleEdit.clearFocus();			
		}
		
	}
	
}

/*
 * Hosts the actions for a stored track in an anchored popup. show lets the base class display the
 * popup, then fills the header and fields from the bound track. The edit-tags button swaps the
 * button row for the form. Saving, by the button or by Done on the album field, runs a
 * SaveTagsTask, which reads the form and calls back saveFields and dismiss. Delete opens a
 * confirmation dialog handled by ConfirmDeleteListener and CancelDeleteListener. Play sends the
 * bound list position to the player service.
 */
package free.mp3.music.downloader.v3.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import free.mp3.music.downloader.v3.R;

/**
 * Popup for a stored track: a button row (delete, edit tags, cover art, play) and a hidden edit
 * form. The track and its list position must be set with bindSong before show.
 */
public class SongEditPanel extends AnchoredPopup implements OnClickListener	
{		
	private TextView headerText;	
	EditText artistEdit;
	EditText titleEdit;
	EditText albumEdit;
	EditText filenameEdit;
	LinearLayout editLayout;
	LinearLayout buttonsLayout;
	Button saveButton;
	
	private Button deleteButton;
	private Button editTagsButton;
	private Button coverArtButton;
	private Button playButton;
	
	/**
	 * prepareContent and every button handler dereference this track.
	 */
	Track song = null;
	/**
	 * Sent as the SONGID extra when play is pressed.
	 */
	private int position = 0;
	
	public SongEditPanel(Activity parent, View anchor) 
	{
		super(parent, anchor);		
	}
			
	/**
	 * Resets the popup to the button row each time it opens, so a form left open at an earlier
	 * show starts closed. It refills every field from the track, discarding unsaved typing.
	 */
	private void prepareContent()
	{
		editLayout.setVisibility(View.GONE);
		buttonsLayout.setVisibility(View.VISIBLE);
				
		headerText.setText(song.getFileName());
		artistEdit.setText(song.getArtist());
		titleEdit.setText(song.getTitle());
		albumEdit.setText(song.getAlbum());
		filenameEdit.setText(song.getFileName());
	}
	
	/**
	 * Called only after a successful tag write. Empty fields leave the matching track value
	 * unchanged. Each field goes back to the track value that prepareContent filled it from.
	 */
	final void saveFields()
	{
		if(filenameEdit.getText().length() > 0)
			song.setFileName(filenameEdit.getText().toString());
		
		if(titleEdit.getText().length() > 0)
			song.setTitle(titleEdit.getText().toString());
		
		if(artistEdit.getText().length() > 0)
			song.setArtist(artistEdit.getText().toString());
		
		if(albumEdit.getText().length() > 0)
			song.setAlbum(albumEdit.getText().toString());
	}
	
	/**
	 * Each call starts a new SaveTagsTask with the bound track as its only parameter.
	 */
	final void saveTags()
	{
		new SaveTagsTask(this).execute(new Track[] { song });
	}
		
	@Override
	protected void initialize() 
	{
		// Builds the views from layout p_p and wires all five buttons to this panel's onClick.
		// Only the album field gets the Done listener, so Done in the other fields does not save.
		LayoutInflater inflater = (LayoutInflater) anchorView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.p_p, null);
        headerText = (TextView) root.findViewById(R.id.txtMenuHeader);        
        editLayout = (LinearLayout) root.findViewById(R.id.llEdit);
        buttonsLayout = (LinearLayout) root.findViewById(R.id.llButtons);              
        filenameEdit = (EditText) root.findViewById(R.id.etFilename);
        titleEdit = (EditText) root.findViewById(R.id.etTitle);
        artistEdit = (EditText) root.findViewById(R.id.etArtist); 
        albumEdit = (EditText) root.findViewById(R.id.etAlbum);
        albumEdit.setOnEditorActionListener(new SaveTagsOnEnterListener(this));
        saveButton = (Button) root.findViewById(R.id.btnSave);
        deleteButton = (Button) root.findViewById(R.id.btnDelete);
        editTagsButton = (Button) root.findViewById(R.id.btnEditTags);
        coverArtButton = (Button) root.findViewById(R.id.btnCoverArt);   
        playButton = (Button) root.findViewById(R.id.btnPlay);   
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        editTagsButton.setOnClickListener(this);
        coverArtButton.setOnClickListener(this);
        playButton.setOnClickListener(this);        
        setContentView(root);
	}
	
	public void bindSong(Track song, int position)
	{
		this.song = song;
		this.position = position;
	}
	
	@Override
	public void show() 
	{
		// prepareContent runs after super.show on every opening, so each show reflects the track's
		// current values.
		super.show();
		prepareContent();
	}
	
	@Override
	public void dismiss() 
	{		
		super.dismiss();		
	}

	/**
	 * Dispatches on view identity among the buttons this panel registered.
	 */
	public void onClick(View v) 
	{
		if(v == saveButton)
		{
			saveTags();				
		}
		else if(v == deleteButton)
		{
			// A new dialog is built per click, and both listeners hold it so either button can
			// dismiss it.
			MessageDialog dialog = new MessageDialog(v.getContext());		
			dialog.setTitle(activity.getString(R.string.delete_this_file));
			// The track's path is shown here and is also the file ConfirmDeleteListener deletes.
			dialog.setMessage(song.getPath());		
			dialog.setNegativeButton(activity.getString(R.string.no), new CancelDeleteListener(this, dialog));
			dialog.setPositiveButton(activity.getString(R.string.yes), new ConfirmDeleteListener(this, dialog));
			dialog.show();	
		}
		else if(v == editTagsButton)
		{
			// SaveTagsTask's result handler reverses this swap.
			editLayout.setVisibility(View.VISIBLE);
			buttonsLayout.setVisibility(View.GONE);
			titleEdit.requestFocus();
		}
		else if(v == coverArtButton)
		{
			Toast.makeText(v.getContext(), "Coverart grabber will be activated, as soon as the app reaches 500.000 downloads.\n\nSo, tell all your friends!", Toast.LENGTH_LONG).show();
		}
		else if(v == playButton)
		{
			// The player service gets only the list position from bindSong, not the track itself;
			// the popup is then closed.
			Intent startService = new Intent("free.mp3.music.downloader.v3.player.action.NEW_SONG");
			startService.putExtra("SONGID", position);
			v.getContext().startService(startService);
			dismiss();
		}
	}
}

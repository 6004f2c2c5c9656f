/*
 * Records and plays back the audio clip of one POI description, whose file name under the app root
 * folder comes from DataAccessLayer. The three buttons feed onClick, which moves a single
 * AudioRecordingState between NOT_STARTED, RECORDING, STOP, PLAYING and PAUSE. Every change goes
 * through setAudioRecordingState, which also enables, dims and re-skins the buttons. Recording
 * uses RecMicToMp3 alongside a count-down timer that animates a progress label. Playback uses a
 * MediaPlayer that resumes from the saved position after a pause, and the state survives
 * recreation through the saved instance bundle.
 */
package com.pribenor.changoapp.route;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.pribenor.changoapp.R;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.MobilePoiDescription;
import com.pribenor.changoapp.util.RecMicToMp3;
import com.pribenor.changoapp.util.Utils;

import java.io.File;
import java.io.IOException;

public class PreviewAudioActivity extends CommonBaseActivity implements View.OnClickListener
{
	private static final String LOG_TAG					= "AudioRecordTest";
	private RecMicToMp3			recMicToMp3;
	private AudioRecordingState	audioRecordingState;
	/**
	 * Playback position in milliseconds, saved on pause and used to resume; 0 means start from the
	 * beginning.
	 */
	private int					length;
	private MediaPlayer			mPlayer					= null;
	private TextView				mProgressTxv;
	private CountDownTimer			cdTimer;
	/**
	 * Id of the POI description whose audio file is recorded and played.
	 */
	int							descriptionid;

	public enum AudioRecordingState
	{
		PAUSE, PLAYING, RECORDING, NOT_STARTED, STOP
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		init( R.layout.add_audio, savedInstanceState, R.id.add_AudioContainer, true );

		Button playBtn = ( Button ) findViewById( R.id.play_button );
		Button pauseBtn = ( Button ) findViewById( R.id.stop_button );
		Button recordbtn = ( Button ) findViewById( R.id.record_button );

		recordbtn.setOnClickListener( this );
		playBtn.setOnClickListener( this );
		pauseBtn.setOnClickListener( this );

		// A missing or zero "poiDescriptionId" falls back to "existingPoiDescriptionId".
		if ( getIntent().getExtras().getInt( "poiDescriptionId" ) == 0 )
		{
			descriptionid = getIntent().getExtras().getInt( "existingPoiDescriptionId" );
		}
		else
		{
			descriptionid = getIntent().getExtras().getInt( "poiDescriptionId" );
		}

		// The screen passes through NOT_STARTED with record dimmed and then ends in STOP, so play
		// and record start enabled and stop starts disabled.
		setAudioRecordingState( AudioRecordingState.NOT_STARTED );
		disableButton( findViewById( R.id.record_button ) );
		mProgressTxv = ( TextView ) findViewById( R.id.voicerec_progressText );
		mProgressTxv.setVisibility( View.GONE );

		backBtnClick();

		setAudioRecordingState( AudioRecordingState.STOP );
	}

	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		// The enum is stored as a Serializable and read back in onRestoreInstanceState.
		outState.putSerializable( "recording_state", getAudioRecordingState() );
	}

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState )
	{
		super.onRestoreInstanceState( savedInstanceState );
		// The old screen's recording ended with it (onDestroy): the clip is there to play.
		AudioRecordingState restored = ( AudioRecordingState ) savedInstanceState.getSerializable( "recording_state" );
		setAudioRecordingState( restored == AudioRecordingState.RECORDING ? AudioRecordingState.STOP : restored );
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The recorder and the timer are created only once recording starts, so either may still
		// be null here.
		if ( recMicToMp3 != null )
		{
			recMicToMp3.stop();
		}
		if ( cdTimer != null )
		{
			cdTimer.cancel();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();

		// Leaving the screen ends any playback and resets the position; a running recording keeps
		// going until onDestroy.
		stopPlaying();
	}

	private void startPlaying()
	{
		// Playback starts only from STOP or PAUSE; in any other state this method does nothing.
		if ( getAudioRecordingState() == AudioRecordingState.STOP || getAudioRecordingState() == AudioRecordingState.PAUSE )
		{
			setAudioRecordingState( AudioRecordingState.PLAYING );
			// The player of an ended or paused playback is let go before a new one takes over.
			if ( mPlayer != null )
			{
				mPlayer.release();
			}
			mPlayer = new MediaPlayer();

			try
			{
				MobilePoiDescription poiDescription = DataAccessLayer.getInstance().getPoiDescriptionById( descriptionid );
				mPlayer.setDataSource( Utils.getAppRootFolder() + File.separator + poiDescription.getAudioUrl() );
				mPlayer.prepare();
				// After a pause the clip resumes where pausePlaying left it, for example at 4200
				// ms.
				if ( length != 0 )
				{
					mPlayer.seekTo( length );
				}
				mPlayer.start();
			}
			catch ( IOException e )
			{
				Log.e( LOG_TAG, "prepare() failed" );
				// Nothing plays: the player is let go and the screen stays stopped.
				mPlayer.release();
				mPlayer = null;
				setAudioRecordingState( AudioRecordingState.STOP );
				return;
			}

			// The completion listener is set only after start() has succeeded.
			mPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener()
			{
				public void onCompletion( MediaPlayer mp )
				{
					// The next play starts from the beginning.
					length = 0;
					setAudioRecordingState( AudioRecordingState.STOP );
				}
			} );
		}

	}

	private void pausePlaying()
	{
		if ( getAudioRecordingState() == AudioRecordingState.PLAYING )
		{

			setAudioRecordingState( AudioRecordingState.PAUSE );
			if ( mPlayer != null )
			{
				// The position is read before pausing so that the next startPlaying can seek to
				// it.
				length = mPlayer.getCurrentPosition();
				mPlayer.pause();
			}
		}
	}

	private void stopPlaying()
	{
		// Playback exists only in PLAYING or PAUSE, so mPlayer is set whenever this branch runs.
		if ( getAudioRecordingState() == AudioRecordingState.PLAYING || getAudioRecordingState() == AudioRecordingState.PAUSE )
		{
			setAudioRecordingState( AudioRecordingState.STOP );
			length = 0;
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void startRecording()
	{
		if ( getAudioRecordingState() == AudioRecordingState.NOT_STARTED || getAudioRecordingState() == AudioRecordingState.STOP )
		{

			setAudioRecordingState( AudioRecordingState.RECORDING );
			MobilePoiDescription poiDescription = DataAccessLayer.getInstance().getPoiDescriptionById( descriptionid );
			// The recording is written at a sample rate of 8000 to the same path that startPlaying
			// reads, so a new recording replaces the old clip.
			recMicToMp3 = new RecMicToMp3( Utils.getAppRootFolder() + File.separator + poiDescription.getAudioUrl(),
			        8000, PreviewAudioActivity.this );
			recMicToMp3.start();
		}

	}

	private void stopRecording()
	{
		if ( getAudioRecordingState() == AudioRecordingState.RECORDING )
		{
			setAudioRecordingState( AudioRecordingState.STOP );
			recMicToMp3.stop();
		}
	}

	@Override
	 public void onClick( View v )
	{

		// Play toggles: from STOP or PAUSE it starts playback, and otherwise pausePlaying acts
		// only while PLAYING.
		if ( v.getId() == R.id.play_button )
		{

			if ( getAudioRecordingState() == AudioRecordingState.STOP || getAudioRecordingState() == AudioRecordingState.PAUSE )
			{
				startPlaying();
			}
			else
			{
				pausePlaying();
			}
		}

		if ( v.getId() == R.id.record_button )
		{
			// In STOP a clip may already exist, so the user confirms before recording over it;
			// from NOT_STARTED recording starts at once.
			if ( getAudioRecordingState() == AudioRecordingState.STOP )
			{
				if ( !this.isFinishing() )// only show the dialog while the activity is still alive
				{
					AlertDialog.Builder builder;

					// Newer devices get the Holo light dialog theme, older ones the default.
					if ( Utils.isAndroidVersionGreaterThanEclair() )
					{
						builder = new AlertDialog.Builder( this, AlertDialog.THEME_HOLO_LIGHT );
					}
					else
					{
						builder = new AlertDialog.Builder( this );
					}

					builder.setMessage( getString( R.string.record_new_media ) ).setCancelable( false ).setPositiveButton(
					        getString( R.string.yes_label ), new DialogInterface.OnClickListener()
					        {
						        public void onClick( DialogInterface dialog, int id )
						        {
							        dialog.cancel();
							        startRecording();
							        showAnimation();
						        }
					        } );
					builder.setNegativeButton( getString( R.string.no_label ), new DialogInterface.OnClickListener()
					{
						public void onClick( DialogInterface dialog, int id )
						{
							dialog.cancel();
						}
					} );
					AlertDialog alert = builder.create();
					alert.show();
				}

			}
			else if ( getAudioRecordingState() == AudioRecordingState.NOT_STARTED )
			{
				startRecording();
				showAnimation();
			}
		}

		if ( v.getId() == R.id.stop_button )
		{
			// Both checks run in turn; once a recording stops the state is STOP, so the playback
			// check then does nothing.
			if ( getAudioRecordingState() == AudioRecordingState.RECORDING )
			{
				mProgressTxv.setVisibility( View.GONE );
				cdTimer.cancel();
				stopRecording();
			}
			if ( getAudioRecordingState() == AudioRecordingState.PLAYING || getAudioRecordingState() == AudioRecordingState.PAUSE )
			{
				stopPlaying();
			}
		}

	}

	public void showAnimation()
	{
		// The timer runs for at most 1,200,000 ms (20 minutes) and ticks once per second, each
		// tick making the label visible.
		cdTimer = new CountDownTimer( 1200000, 1000 )
		{
			private int	ctr;

			 public void onTick( long millisUntilFinished )
			{
				mProgressTxv.setVisibility( View.VISIBLE );

				// The dot count cycles from one to four: at ctr 5, ctr % 4 is 1, which gives two
				// dots.
				if ( ctr % 4 == 0 )
				{
					mProgressTxv.setText( getString( R.string.recording_is_in_progress ) + "." );
				}
				else if ( ctr % 4 == 1 )
				{
					mProgressTxv.setText( getString( R.string.recording_is_in_progress ) + ".." );
				}
				else if ( ctr % 4 == 2 )
				{
					mProgressTxv.setText( getString( R.string.recording_is_in_progress ) + "..." );
				}
				else if ( ctr % 4 == 3 )
				{
					mProgressTxv.setText( getString( R.string.recording_is_in_progress ) + "...." );
				}
				ctr++;

			} 

			 // When the 20 minutes end, the label is hidden.
			 public void onFinish()
			{
				if ( cdTimer != null )
				{
					mProgressTxv.setVisibility( View.GONE );
					cdTimer.cancel();
				}
			}
		};
		cdTimer.start();
	}

	/**
	 * Each state sets all three buttons, and play shows the pause drawable only while PLAYING.
	 */
	private void setButtonAccordingToRecordState()
	{
		AudioRecordingState audioRecordingState = getAudioRecordingState();

		if ( audioRecordingState == AudioRecordingState.NOT_STARTED )
		{
			disableButton( findViewById( R.id.play_button ) );
			findViewById( R.id.play_button ).setBackgroundResource( R.drawable.play );
			disableButton( findViewById( R.id.stop_button ) );
			enableButton( findViewById( R.id.record_button ) );
		}

		if ( audioRecordingState == AudioRecordingState.RECORDING )
		{
			disableButton( findViewById( R.id.play_button ) );
			findViewById( R.id.play_button ).setBackgroundResource( R.drawable.play );
			enableButton( findViewById( R.id.stop_button ) );
			disableButton( findViewById( R.id.record_button ) );
		}

		if ( audioRecordingState == AudioRecordingState.STOP )
		{
			enableButton( findViewById( R.id.play_button ) );
			findViewById( R.id.play_button ).setBackgroundResource( R.drawable.play );
			disableButton( findViewById( R.id.stop_button ) );
			enableButton( findViewById( R.id.record_button ) );
		}

		if ( audioRecordingState == AudioRecordingState.PLAYING )
		{
			findViewById( R.id.play_button ).setBackgroundResource( R.drawable.pause_desc );
			enableButton( findViewById( R.id.play_button ) );
			enableButton( findViewById( R.id.stop_button ) );
			disableButton( findViewById( R.id.record_button ) );
		}

		if ( audioRecordingState == AudioRecordingState.PAUSE )
		{

			enableButton( findViewById( R.id.play_button ) );
			findViewById( R.id.play_button ).setBackgroundResource( R.drawable.play );
			enableButton( findViewById( R.id.stop_button ) );
			disableButton( findViewById( R.id.record_button ) );
		}

	}

	private void disableButton( View v )
	{
		// fillAfter keeps the button at half opacity after the animation ends, which marks it as
		// disabled.
		AlphaAnimation alphaUp = new AlphaAnimation( 1.0f, 0.5f );

		alphaUp.setFillAfter( true );

		v.startAnimation( alphaUp );
		v.setEnabled( false );
	}

	private void enableButton( View v )
	{
		// Reverses disableButton by fading the button back from half to full opacity.
		AlphaAnimation alphaUp = new AlphaAnimation( 0.5f, 1.0f );
		alphaUp.setFillAfter( true );
		v.startAnimation( alphaUp );
		v.setEnabled( true );
	}

	public AudioRecordingState getAudioRecordingState()
	{
		return audioRecordingState;
	}

	public void setAudioRecordingState( AudioRecordingState audioRecordingState )
	{
		this.audioRecordingState = audioRecordingState;
		setButtonAccordingToRecordState();
	}
}

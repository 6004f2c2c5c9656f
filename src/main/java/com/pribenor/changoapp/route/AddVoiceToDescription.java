/*
 * Records microphone audio to an mp3 file for a POI description, plays it back, and on save stores
 * the file name as the description's audio URL. RecMicToMp3 does the recording and MediaPlayer the
 * playback. The screen's position is held in audioRecordingState. Every change goes through
 * setAudioRecordingState, which also re-enables or dims the play, record and stop buttons, so the
 * buttons track each transition. The state and file name are kept across recreation, and the
 * size-limit message from the recorder arrives through a Handler that ends the recording.
 */
package com.pribenor.changoapp.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.MobilePoiDescription;
import com.pribenor.changoapp.util.RecMicToMp3;
import com.pribenor.changoapp.util.Utils;

import java.io.File;
import java.io.IOException;

public class AddVoiceToDescription extends CommonBaseActivity implements
		View.OnClickListener {

	/**
	 * Transitions made here: NOT_STARTED or STOP to RECORDING, RECORDING to STOP, STOP or PAUSE to
	 * PLAYING, PLAYING to PAUSE, and PLAYING or PAUSE to STOP. Only pausePlaying sets PAUSE.
	 */
	public enum AudioRecordingState {
		NOT_STARTED, PAUSE, RECORDING, STOP, PLAYING
	};

	private static final String LOG_TAG = "AudioRecordTest";
	/**
	 * Built once in onCreate and replaced by the saved name on restore, so a take survives
	 * recreation; every recording in one screen uses this same path.
	 */
	private String mFileName = null;

	private MediaPlayer mPlayer = null;
	/**
	 * Playback position in ms kept by pausePlaying for the next startPlaying; stopPlaying resets
	 * it to 0.
	 */
	private int length;
	private RecMicToMp3 recMicToMp3;
	private TextView mProgressTxv;
	
	private AudioRecordingState audioRecordingState;
	
	/**
	 * Created only by showAnimation; the stop button and the size-limit path both cancel it.
	 */
	private CountDownTimer cdTimer;


	/**
	 * Builds a unique path under the app root folder shaped as audio<current millis>_<user
	 * id>.mp3, so takes from different moments or users never share a name.
	 */
	public void addVoiceToDescription() {

		mFileName = Utils.getAppRootFolder() + File.separator + "audio"
				+ System.currentTimeMillis() + "_"
				+ new SessionManager(this).getUserId() + ".mp3";

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		init(R.layout.add_audio, savedInstanceState,R.id.add_AudioContainer, true);

		Button playBtn = (Button) findViewById(R.id.play_button);
		Button recordBtn = (Button) findViewById(R.id.record_button);
		Button stopButton = (Button) findViewById(R.id.stop_button);

		playBtn.setOnClickListener(this);
		recordBtn.setOnClickListener(this);
		stopButton.setOnClickListener(this);

		addVoiceToDescription();
		mProgressTxv = (TextView) findViewById(R.id.voicerec_progressText);
		mProgressTxv.setVisibility(View.GONE);

		int descriptionid = 0;

		// getInt yields 0 for a missing key, so an absent or zero poiDescriptionId falls back to
		// existingPoiDescriptionId.
		if (getIntent().getExtras().getInt("poiDescriptionId") == 0) {
			descriptionid = getIntent().getExtras().getInt(
					"existingPoiDescriptionId");
		} else {
			descriptionid = getIntent().getExtras().getInt("poiDescriptionId");
		}

		final MobilePoiDescription poiDescription = DataAccessLayer
				.getInstance().getPoiDescriptionById(descriptionid);
      
		getAppHeader().getSaveBtnView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Recording is ended first so the state is STOP before the playback check.
				// stopRecording acts only on RECORDING, so a paused take falls through to
				// stopPlaying.
				if(getAudioRecordingState() == AudioRecordingState.RECORDING || getAudioRecordingState() == AudioRecordingState.PAUSE ){
					stopRecording();
				}
				
				
				if(getAudioRecordingState() == AudioRecordingState.PLAYING || getAudioRecordingState() == AudioRecordingState.PAUSE){
					stopPlaying();
				}
				
				// With NOT_STARTED there is no take, so save does nothing and the screen stays
				// open.
				if(getAudioRecordingState() != AudioRecordingState.NOT_STARTED){
					final File voiceFile = new File(mFileName);
					// Only the bare file name is stored, not the folder it was written to.
					poiDescription.setAudioUrl(voiceFile.getName());
   						DataAccessLayer.getInstance()
   								.updatePoiDetails(poiDescription);
   						Intent intent = new Intent();
   						if (getParent() == null) {
   			                setResult(Activity.RESULT_OK, intent);
   			            } else {
   			                getParent().setResult(Activity.RESULT_OK, intent);
   			            }
   			            finish();
   				}
				
			}
		});
		
		
		// Set after onCreate wires the listeners; this also dims play and stop.
		// onRestoreInstanceState runs later and overrides it with the saved state.
		setAudioRecordingState(AudioRecordingState.NOT_STARTED);
		appHeaderBackButtonClick();

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the state and file name so a recreated screen can keep the same take.
		outState.putSerializable("recording_state", getAudioRecordingState());
		outState.putString("file_name", mFileName);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The old screen's recording or playback ended with it (onDestroy): what it left is a take
		// in the same file, ready to play.
		AudioRecordingState restored = (AudioRecordingState) savedInstanceState.getSerializable("recording_state");
		// For example, a saved PLAYING, PAUSE, RECORDING or STOP comes back as STOP, and only
		// NOT_STARTED is kept as is.
		setAudioRecordingState(restored == AudioRecordingState.NOT_STARTED ? restored : AudioRecordingState.STOP);
		mFileName = savedInstanceState.getString("file_name");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Ends any running recorder, progress timer and player so none outlives the screen.
		super.onDestroy();
		if (recMicToMp3 != null) {
			recMicToMp3.stop();
		}
		if (cdTimer != null) {
			cdTimer.cancel();
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void appHeaderBackButtonClick() {

		getAppHeaderBackButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Nothing was recorded, so there is nothing to lose: the screen closes with
				// RESULT_OK and no prompt.
				if (getAudioRecordingState() == AudioRecordingState.NOT_STARTED) {
					Intent intent = new Intent();
					if (getParent() == null) {
			            setResult(Activity.RESULT_OK, intent);
			        } else {
			            getParent().setResult(Activity.RESULT_OK, intent);
			        }
			        finish();
				} else {
					// Recording and playback are ended before the prompt so nothing runs while it
					// is open. OK then closes without saving the audio URL, and Cancel leaves the
					// take in STOP.
					if (getAudioRecordingState() == AudioRecordingState.RECORDING
							|| getAudioRecordingState() == AudioRecordingState.PAUSE) {
						stopRecording();
					}

					if (getAudioRecordingState() == AudioRecordingState.PLAYING
							|| getAudioRecordingState() == AudioRecordingState.PAUSE) {
						stopPlaying();
					}

					if (!isFinishing()) {
						// Changes are not saved show popup
						AlertDialog.Builder ad = null;
						if (Utils.isAndroidVersionGreaterThanEclair())
							ad = new AlertDialog.Builder(
									AddVoiceToDescription.this,
									AlertDialog.THEME_HOLO_LIGHT);
						else
							ad = new AlertDialog.Builder(
									AddVoiceToDescription.this);

						if (ad != null) {
							ad.setMessage(getString(R.string.save_changes_before_you_go_back));
							ad.setNegativeButton(
									getString(R.string.cancel_label),
									null);
							ad.setPositiveButton(
									getString(R.string.ok_label),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											finish();
										}
									});
							ad.show();
						}
					}
				}

			}
		});
	}

	/**
	 * Acts only from PAUSE or STOP. The state is set before the player is built so the buttons
	 * switch at once.
	 */
	private void startPlaying() {

		if (getAudioRecordingState() == AudioRecordingState.PAUSE
				|| getAudioRecordingState() == AudioRecordingState.STOP) {
			setAudioRecordingState(AudioRecordingState.PLAYING);
			// Each play builds a new player, the paused one let go first. length holds the paused
			// position in ms, and 0 means play from the start.
			if (mPlayer != null) {
				mPlayer.release();
			}
			mPlayer = new MediaPlayer();
			try {
				mPlayer.setDataSource(mFileName);
				mPlayer.prepare();
				if (length != 0) {
					mPlayer.seekTo(length);
				}
				mPlayer.start();
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							// At completion the state is still PLAYING, so stopPlaying releases
							// the player and resets length to 0 before STOP is set again.
							stopPlaying();
						} catch (Exception e) {
							// ignored, the state is reset below
						}
						setAudioRecordingState(AudioRecordingState.STOP);
					}
				});
			} catch (IOException e) {
				Log.e(LOG_TAG, "prepare() failed");
				// Nothing plays: the player is let go and the take stays stopped.
				mPlayer.release();
				mPlayer = null;
				setAudioRecordingState(AudioRecordingState.STOP);
			}
		}
	}

	private void stopPlaying() {

		// The guard keeps mPlayer.stop() from running when no player exists. Resetting length
		// makes the next play start from 0.
		if (getAudioRecordingState() == AudioRecordingState.PLAYING || getAudioRecordingState() == AudioRecordingState.PAUSE) {
			setAudioRecordingState(AudioRecordingState.STOP);
			length = 0;
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;

		}
	}

	private void startRecording() {

		// Acts only from NOT_STARTED or STOP. The handler is passed to the recorder so that its
		// size-limit message can end the take here.
		if (getAudioRecordingState() == AudioRecordingState.NOT_STARTED
				|| getAudioRecordingState() == AudioRecordingState.STOP) {
			setAudioRecordingState(AudioRecordingState.RECORDING);
			recMicToMp3 = new RecMicToMp3(mFileName, 8000, this);
			recMicToMp3.setHandle(handler);
			recMicToMp3.start();
		}
	}

	/**
	 * Only updates the state and buttons; it neither stops the recorder nor cancels the progress
	 * timer.
	 */
	public void setRecordingStateFromMicToMp3() {
		setAudioRecordingState(AudioRecordingState.STOP);
	}

	private void stopRecording() {

		// Acts only while RECORDING, so repeated calls are harmless.
		if (getAudioRecordingState() == AudioRecordingState.RECORDING) {
			setAudioRecordingState(AudioRecordingState.STOP);
			recMicToMp3.stop();
		}

	}

	private void pausePlaying() {

		// The position is read before pause so startPlaying can seek back to it. If the player has
		// already stopped, the state still becomes PAUSE and length is left unchanged.
		if (getAudioRecordingState() == AudioRecordingState.PLAYING) {
			setAudioRecordingState(AudioRecordingState.PAUSE);
			if (mPlayer != null && mPlayer.isPlaying()) {
				length = mPlayer.getCurrentPosition();
				mPlayer.pause();
			}
		}

	}

	@Override
	public void onClick(View v) {

		// The play button toggles: from STOP or PAUSE it plays, and otherwise pausePlaying runs,
		// which ignores any state but PLAYING.
		if (v.getId() == R.id.play_button) {

			if (getAudioRecordingState() == AudioRecordingState.STOP
					|| getAudioRecordingState() == AudioRecordingState.PAUSE) {
				startPlaying();
			} else {
				pausePlaying();
			}
		}
		if (v.getId() == R.id.record_button) {
			// A new take from STOP asks first, because it is recorded to the same file as the
			// existing one.
			if (getAudioRecordingState() == AudioRecordingState.STOP) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
				builder.setMessage(getString(R.string.record_new_media))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.yes_label),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int id) {

										dialog.cancel();
										startRecording();
										showAnimation();
									}
								});
				builder.setNegativeButton(getString(R.string.no_label),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
							}
						});
				final AlertDialog alert = builder.create();
				alert.show();

			} else if (getAudioRecordingState() == AudioRecordingState.NOT_STARTED) {

				startRecording();

				showAnimation();

			}
		}
		if (v.getId() == R.id.stop_button) {
			// The timer is cancelled only here while RECORDING; every startRecording from this
			// handler is followed by showAnimation, so cdTimer is set by then.
			if (getAudioRecordingState() == AudioRecordingState.RECORDING) {
				mProgressTxv.setVisibility(View.GONE);
				cdTimer.cancel();
				stopRecording();
			}

			if (getAudioRecordingState() == AudioRecordingState.PLAYING || getAudioRecordingState() == AudioRecordingState.PAUSE) {
				stopPlaying();
			}
		}

	}
	
	public void showAnimation() {
		// Runs for 1200000 ms, or 20 minutes, ticking each 1000 ms. ctr cycles the trailing dots:
		// ticks 0 to 3 show one to four dots, and tick 4 shows one dot again.
		cdTimer = new CountDownTimer(1200000, 1000) {
			private int ctr;
			@Override
			public void onTick(long millisUntilFinished) {
				mProgressTxv.setVisibility(View.VISIBLE);
				if (ctr % 4 == 0) {
					mProgressTxv.setText(getString(R.string.recording_is_in_progress) + ".");
				} else if (ctr % 4 == 1) {
					mProgressTxv.setText(getString(R.string.recording_is_in_progress) + "..");
				} else if (ctr % 4 == 2) {
					mProgressTxv.setText(getString(R.string.recording_is_in_progress) + "...");
				} else if (ctr % 4 == 3) {
					mProgressTxv.setText(getString(R.string.recording_is_in_progress) + "....");
				}
				ctr++;

			}

			@Override
			public void onFinish() {
				// Only hides the text when the 20 minutes run out; the recording itself is not
				// stopped here.
				if (cdTimer != null) {
					mProgressTxv.setVisibility(View.GONE);
					cdTimer.cancel();
				}

			}
		};
		cdTimer.start();

	}

	private void setButtonAccordingToRecordState() {

		// Maps each state to the buttons it allows. The play button shows the pause image only
		// while PLAYING.
		AudioRecordingState audioRecordingState = getAudioRecordingState();
		if (audioRecordingState == AudioRecordingState.NOT_STARTED) {

			disableButton(findViewById(R.id.play_button));
			findViewById(R.id.play_button).setBackgroundResource(
					R.drawable.play);
			disableButton(findViewById(R.id.stop_button));
			enableButton(findViewById(R.id.record_button));
		}

		if (audioRecordingState == AudioRecordingState.RECORDING) {
			disableButton(findViewById(R.id.play_button));
			findViewById(R.id.play_button).setBackgroundResource(
					R.drawable.play);
			enableButton(findViewById(R.id.stop_button));
			disableButton(findViewById(R.id.record_button));
		}
		if (audioRecordingState == AudioRecordingState.STOP) {
			enableButton(findViewById(R.id.play_button));
			findViewById(R.id.play_button).setBackgroundResource(
					R.drawable.play);
			disableButton(findViewById(R.id.stop_button));
			enableButton(findViewById(R.id.record_button));
		}
		if (audioRecordingState == AudioRecordingState.PLAYING) {
			findViewById(R.id.play_button).setBackgroundResource(
					R.drawable.pause_desc);
			enableButton(findViewById(R.id.play_button));
			enableButton(findViewById(R.id.stop_button));
			disableButton(findViewById(R.id.record_button));
		}
		if (audioRecordingState == AudioRecordingState.PAUSE) {
			enableButton(findViewById(R.id.play_button));
			findViewById(R.id.play_button).setBackgroundResource(
					R.drawable.play);
			enableButton(findViewById(R.id.stop_button));
			disableButton(findViewById(R.id.record_button));
		}

	}

	private void disableButton(View button) {
		// fillAfter keeps the half-faded look after the animation ends, so a disabled button stays
		// dimmed; enableButton fades it back to full.
		AlphaAnimation alphaUp = new AlphaAnimation(1, .5f);
		alphaUp.setFillAfter(true);
		button.startAnimation(alphaUp);
		button.setEnabled(false);
	}

	private void enableButton(View button) {
		AlphaAnimation alphaUp = new AlphaAnimation(.5f, 1);
		alphaUp.setFillAfter(true);
		button.startAnimation(alphaUp);
		button.setEnabled(true);
	}

	public AudioRecordingState getAudioRecordingState() {
		return audioRecordingState;
	}

	public void setAudioRecordingState(AudioRecordingState audioRecordingState) {
		this.audioRecordingState = audioRecordingState;
		setButtonAccordingToRecordState();

	}

	private void stopRecordingFromRecMic() {

			// Runs when the recorder reports the size limit: it hides the progress text, cancels
			// the timer, ends the take in STOP and tells the user why.
			mProgressTxv.setVisibility(View.GONE);
			cdTimer.cancel();
			stopRecording();
			Utils.showAlertDialog(this, getResources().getString(R.string.max_file_size_audio));
	}

	// Stops the recording when the recorder reports that the size limit is reached
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String aResponse = msg.getData().getString("message");
			// Any message carrying a "message" string ends the recording; the string's value is
			// not checked.
			if ( (null != aResponse)) {
				stopRecordingFromRecMic();
			}
		}
	};

}

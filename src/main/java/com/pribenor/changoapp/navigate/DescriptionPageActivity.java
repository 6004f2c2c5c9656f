/*
 * Shows the non-empty descriptions of one point of interest in a pager, one page each, with an
 * audio player bound to the current page. onCreate loads the descriptions from the data access
 * layer and keeps only those with an image, video, text or audio. It opens the page named by the
 * intent, and after recreation it restores the page, the audio state and the playback position.
 * The audioRecordingState field is shared by pausePlaying, startPlaying and stopPlaying, and
 * setButtonAccordingToRecordState redraws the play and stop buttons from it. The length field
 * holds the resume position in milliseconds. When the session's continuous-play setting is on,
 * selecting a page with audio clicks play and audio completion advances the pager, so descriptions
 * play one after another.
 */
package com.pribenor.changoapp.navigate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.util.Linkify;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.MobilePoiDescription;
import com.pribenor.changoapp.ui.NonSwipeableViewPager;
import com.pribenor.changoapp.ui.UtilForGradientBackground;
import com.pribenor.changoapp.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks for the previous, next, play, stop and video-play buttons itself through onClick.
 */
public class DescriptionPageActivity extends CommonBaseActivity implements View.OnClickListener {
    /**
     * Descriptions with at least one non-empty media field, in database order; every pager
     * position indexes into this list.
     */
    private List<MobilePoiDescription> poiListWithContent = new ArrayList<MobilePoiDescription>();
    /**
     * All descriptions of the POI including empty ones; the "position" intent extra indexes this
     * list, not the pager.
     */
    private List<MobilePoiDescription> poiListFromDataBase;
    private NonSwipeableViewPager awesomePager;
    private AwesomePagerAdapter awesomeAdapter;
    /**
     * Page count, set once after filtering; previous and next use it to wrap around.
     */
    private int count;
    private MediaPlayer mPlayer;
    /**
     * Resume position in milliseconds; 0 means start from the beginning, because the seek is
     * skipped for 0.
     */
    private int length;
    Timer timer;
    /**
     * Next pager index for RemindTask; it is also overwritten by the saved description_no on
     * recreation.
     */
    int page = 0;

    private AudioRecordingState audioRecordingState;

    /**
     * NOT_STARTED follows a finished track and STOP follows a stop or a failed load; both show
     * play with stop disabled.
     */
    private enum AudioRecordingState {
        NOT_STARTED, PAUSE, STOP, PLAYING
    }

    @Override
    public void onCreate(Bundle instance) {
        init(R.layout.description_page, instance, R.id.desciptionPageContainer, true);
        page = 0;


        // Defaults to 0 when the extra is absent.
        int mobilePoidId = getIntent().getIntExtra("mobilePoiId", 0);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        @SuppressWarnings("deprecation")
        boolean isScreenOn = pm.isScreenOn();
        // When the activity starts with the screen off, the window flags let it show over the lock
        // screen and switch the display on.
        if (isScreenOn == false) {

            unlockScreen(this);

        }

        poiListFromDataBase = DataAccessLayer.getInstance().getAllPoiDescription(mobilePoidId);
        // Keeps an entry if any of image, video, text or audio is non-empty, so entries with only
        // a title never get a page.
        for (int i = 0; i < poiListFromDataBase.size(); i++) {
            if (poiListFromDataBase.get(i).getImageUrl().length() != 0 || poiListFromDataBase.get(i).getVideoUrl().length() != 0 || poiListFromDataBase.get(i).getText().length() != 0 || poiListFromDataBase.get(i).getAudioUrl().length() != 0) {
                poiListWithContent.add(poiListFromDataBase.get(i));
            }
        }
        appHeaderBackButtonClick();
        awesomeAdapter = new AwesomePagerAdapter();

        awesomePager = (NonSwipeableViewPager) findViewById(R.id.awesomepager);
        awesomePager.setAdapter(awesomeAdapter);


        // The "position" extra is the row in the POI page's list, which also holds empty entries.
        if (getIntent() != null) {
            int fileNo = getIntent().getIntExtra("position", 0);
            // indexOf maps the database row to its page; e.g. with rows 0 to 3 and row 1 empty,
            // row 3 becomes page 2.
            awesomePager.setCurrentItem(poiListWithContent.indexOf(poiListFromDataBase.get(fileNo)));
        }
        findViewById(R.id.previous_button).setOnClickListener(this);
        findViewById(R.id.next_button).setOnClickListener(this);
        findViewById(R.id.play_button).setOnClickListener(this);
        findViewById(R.id.stop_button).setOnClickListener(this);


        // The adapter reads the list size itself, so count only serves the wrap-around in onClick.
        count = poiListWithContent.size();

        // Enlarge the touch area of the bottom controls vertically
        final View parent = (View) findViewById(R.id.bottomControls).getParent();
        // Posted so the hit rectangle is read after layout has given the controls their bounds.
        parent.post(new Runnable() {
            public void run() {
                final Rect bounds = new Rect();

                findViewById(R.id.bottomControls).getHitRect(bounds);
                // Grows the touch area by 4 pixels above and below while keeping the same width.
                bounds.top -= 4;
                bounds.bottom += 4;

                parent.setTouchDelegate(new TouchDelegate(bounds, findViewById(R.id.bottomControls)));
            }
        });


        // Default before any saved state is applied, so the button refresh below always has a
        // state to read.
        setAudioRecordingState(AudioRecordingState.STOP);

        // Non-null only when the activity is recreated, e.g. after a rotation.
        if (instance != null) {
            page = instance.getInt("description_no");
            awesomePager.setCurrentItem(page);
            setAudioRecordingState((AudioRecordingState) instance.getSerializable("playing_state"));
            // playingPosition is the player position at save time, or 0 if no player existed then.
            setLength(instance.getInt("playingPosition"));
            setButtonAccordingToRecordState();
            // Only a playing track is restarted; a paused one keeps its length and resumes through
            // startPlaying on the next play click.
            if (getAudioRecordingState() == AudioRecordingState.PLAYING) {
                playOnOrientationChange(instance);
            }
        } else {
            setButtonAccordingToRecordState();
            SessionManager session = new SessionManager(this);

            // With continuous play on, a fresh start plays the opened page's audio at once.
            if (session.getContPlayDesc()) {

                MobilePoiDescription mobileDescription = poiListWithContent.get(awesomePager.getCurrentItem());

                if (mobileDescription.getAudioUrl() != null && mobileDescription.getAudioUrl().length() != 0) {

                    // performClick runs onClick, which starts the audio because the state is STOP
                    // at this point.
                    if (mPlayer == null)

                        ((ImageButton) findViewById(R.id.play_button)).performClick();

                }

            }

        }
        // Registered after the initial setCurrentItem calls, so opening the page does not trigger
        // it.
        awesomePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                SessionManager session = new SessionManager(DescriptionPageActivity.this);
                if (session.getContPlayDesc()) {
                    MobilePoiDescription mobileDescription = poiListWithContent.get(awesomePager.getCurrentItem());

                    // Previous, next and completion all stop playback before the page changes, so
                    // this click starts the new page's audio from 0.
                    if (mobileDescription.getAudioUrl() != null && mobileDescription.getAudioUrl().length() != 0) {

                        ((ImageButton) findViewById(R.id.play_button)).performClick();

                    }

                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });


    }

    /**
     * context is not used; the flags go on this activity's own window, and any failure is only
     * printed.
     */
    private void unlockScreen(Context context) {
        try {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } catch (Exception n) {
            n.printStackTrace();
        }
    }

    /**
     * Runs RemindTask at once and then every seconds*1000 ms; e.g. 3 gives a 3000 ms period. Each
     * call creates a new Timer held in timer.
     */
    public void pageSwitcher(int seconds) {
        timer = new Timer();

        timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000);
    }

    private void appHeaderBackButtonClick() {
        getAppHeaderBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops first so the state becomes STOP and the player is released before the
                // activity closes.
                stopPlaying();
                finish();
            }
        });
    }

    /**
     * Restarts the current page's audio after recreation at the saved playingPosition; it skips
     * startPlaying's state check because onCreate calls it only when the saved state is PLAYING.
     */
    private void playOnOrientationChange(Bundle instance) {
        setAudioRecordingState(AudioRecordingState.PLAYING);
        mPlayer = new MediaPlayer();
        try {
            MobilePoiDescription mobileDescription = poiListWithContent.get(awesomePager.getCurrentItem());
            mPlayer.setDataSource(Utils.getAppRootFolder() + File.separator + mobileDescription.getAudioUrl());
            mPlayer.prepare();
            // length was set from the same playingPosition in onCreate, so a position of 0 plays
            // from the start without seeking.
            if (getLength() != 0) {
                mPlayer.seekTo(instance.getInt("playingPosition"));
            }

            mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        // Order matters: stopPlaying acts only while the state is PLAYING or
                        // PAUSE, so it must run before the state becomes NOT_STARTED.
                        setLength(0);

                        stopPlaying();
                        setAudioRecordingState(AudioRecordingState.NOT_STARTED);

                    } catch (Exception n) {

                    }
                    changePlayBUttonState();
                    SessionManager session = new SessionManager(DescriptionPageActivity.this);
                    if (session.getContPlayDesc()) {


                        // The page change fires onPageSelected, which plays the next page's audio
                        // if it has some; on the last page ViewPager clamps the index and nothing
                        // changes.
                        awesomePager.setCurrentItem(awesomePager.getCurrentItem() + 1);

                    }

                }
            });
        } catch (IOException e) {
            // The file can't be read: nothing plays.
            mPlayer.release();
            mPlayer = null;
            setAudioRecordingState(AudioRecordingState.STOP);
        }
    }

    /**
     * Saves the current position into length so startPlaying can seek back to it; the player is
     * paused, not released.
     */
    private void pausePlaying() {

        if (getAudioRecordingState() == AudioRecordingState.PLAYING) {

            setAudioRecordingState(AudioRecordingState.PAUSE);
            if (mPlayer != null && mPlayer.isPlaying()) {
                setLength(mPlayer.getCurrentPosition());
                mPlayer.pause();
            }

        }

    }

    /**
     * Plays file_name under the app root folder from length, which is 0 for a fresh start. While
     * PLAYING it does nothing, so a second play click reaches pausePlaying instead.
     */
    private void startPlaying(String file_name) {

        if (getAudioRecordingState() != AudioRecordingState.PLAYING) {

            // The state is set before loading, which is why the IOException branch has to put it
            // back to STOP.
            setAudioRecordingState(AudioRecordingState.PLAYING);
            // A paused player is let go before its successor takes over.
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = new MediaPlayer();
            try {

                mPlayer.setDataSource(Utils.getAppRootFolder() + File.separator + file_name);
                mPlayer.prepare();
                if (getLength() != 0) {
                    mPlayer.seekTo(getLength());
                }

                mPlayer.start();
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        setLength(0);
                        Toast.makeText(DescriptionPageActivity.this, "complete", Toast.LENGTH_LONG).show();
                        // stopPlaying only acts in PLAYING or PAUSE, so it runs before the state
                        // is set to NOT_STARTED.
                        stopPlaying();
                        setAudioRecordingState(AudioRecordingState.NOT_STARTED);
                        changePlayBUttonState();
                        SessionManager session = new SessionManager(
                                DescriptionPageActivity.this);
                        if (session.getContPlayDesc()) {


                            awesomePager.setCurrentItem(awesomePager
                                    .getCurrentItem() + 1);

                        }


                    }
                });

            } catch (IOException e) {
                // The file can't be read: nothing plays.
                mPlayer.release();
                mPlayer = null;
                setAudioRecordingState(AudioRecordingState.STOP);
            }
        }

    }

    /**
     * Only acts in PLAYING or PAUSE. mPlayer may be null even then, after a recreation in PAUSE.
     * Resets length so the next play starts at 0.
     */
    private void stopPlaying() {
        if (getAudioRecordingState() == AudioRecordingState.PLAYING || getAudioRecordingState() == AudioRecordingState.PAUSE) {
            setAudioRecordingState(AudioRecordingState.STOP);
            setLength(0);
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores length under posPosition; onCreate restores the position from playingPosition,
        // not from this key.
        outState.putInt("posPosition", getLength());
        if (mPlayer != null) {
            // A paused player still exists, so its paused position is saved; after stop or
            // completion the player is null and 0 is saved.
            outState.putInt("playingPosition", mPlayer.getCurrentPosition());
        } else {
            outState.putInt("playingPosition", 0);
        }
        outState.putSerializable("playing_state", getAudioRecordingState());
        // Restored in onCreate after the intent's position, so after recreation the last shown
        // page wins.
        outState.putInt("description_no", awesomePager.getCurrentItem());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs on the timer thread and passes each step to the UI thread, where the pager must be
     * changed.
     */
    class RemindTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // page++ yields the old value, so from 0 the ticks show pages 0 to 4 and the
                    // sixth tick cancels the timer.
                    if (page > 4) {
                        timer.cancel();

                    } else {
                        awesomePager.setCurrentItem(page++);

                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        // Previous wraps from the first page to the last without animation and otherwise steps
        // back with animation; e.g. with 5 pages, page 0 goes to page 4.
        if (v.getId() == R.id.previous_button) {

            // Stopping first puts the state at STOP, so the play click from onPageSelected starts
            // rather than pauses.
            stopPlaying();
            if (awesomePager.getCurrentItem() == 0) {
                awesomePager.setCurrentItem(count - 1, false);
            } else {
                awesomePager.setCurrentItem(awesomePager.getCurrentItem() - 1, true);
            }
            changePlayBUttonState();


        }
        // Next wraps from the last page to the first without animation; e.g. with 5 pages, page 4
        // goes to page 0.
        if (v.getId() == R.id.next_button) {

            stopPlaying();
            if (awesomePager.getCurrentItem() == count - 1) {
                awesomePager.setCurrentItem(0, false);
            } else {
                awesomePager.setCurrentItem(awesomePager.getCurrentItem() + 1, true);
            }
            changePlayBUttonState();


        }
        // Opens the page's video in an external viewer through ACTION_VIEW with a file Uri; audio
        // is stopped only if it is actually playing, so paused audio is kept.
        if (v.getId() == R.id.play_Button_video) {

            final MobilePoiDescription mobileDescription = poiListWithContent.get(awesomePager.getCurrentItem());
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            File file = new File(Utils.getAppRootFolder() + File.separator + mobileDescription.getVideoUrl());
            intent.setDataAndType(Uri.fromFile(file), "video/*");

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    stopPlaying();
                }
            }

            startActivity(intent);
        }
        // Toggles playback: PLAYING pauses, and any other state starts or resumes from length. A
        // page without audio gets both buttons disabled instead.
        if (v.getId() == R.id.play_button) {
            MobilePoiDescription mobileDescription = poiListWithContent.get(awesomePager.getCurrentItem());
            if (mobileDescription.getAudioUrl() != null && mobileDescription.getAudioUrl().length() != 0) {

                if (getAudioRecordingState() == AudioRecordingState.PLAYING) {
                    pausePlaying();
                } else {
                    startPlaying(mobileDescription.getAudioUrl());
                }

            } else {
                disableButton(findViewById(R.id.stop_button));
                disableButton(findViewById(R.id.play_button));
            }

            setButtonAccordingToRecordState();

        }

        if (v.getId() == R.id.stop_button) {

            try {
                stopPlaying();
            } catch (Exception e) {

            }

        }
        // Runs after every button, so the controls always match the state the click left behind.
        setButtonAccordingToRecordState();


    }

    private void changePlayBUttonState() {
        setButtonAccordingToRecordState();
    }


    @Override
    protected void onResume() {
        super.onResume();

        setButtonAccordingToRecordState();
    }

    public AudioRecordingState getAudioRecordingState() {
        return audioRecordingState;
    }

    public void setAudioRecordingState(AudioRecordingState audioRecordingState) {
        this.audioRecordingState = audioRecordingState;
    }

    /**
     * Play stays enabled in every state and shows the pause icon only in PLAYING; stop is enabled
     * only in PAUSE and PLAYING. A page without audio then overrides both to disabled.
     */
    private void setButtonAccordingToRecordState() {

        AudioRecordingState state = getAudioRecordingState();

        if (state == AudioRecordingState.NOT_STARTED) {


            disableButton(findViewById(R.id.stop_button));
            enableButton(findViewById(R.id.play_button));
            findViewById(R.id.play_button).setBackgroundResource(R.drawable.play);

        }

        if (state == AudioRecordingState.PAUSE) {


            enableButton(findViewById(R.id.stop_button));
            enableButton(findViewById(R.id.play_button));
            findViewById(R.id.play_button).setBackgroundResource(R.drawable.play);

        }

        if (state == AudioRecordingState.PLAYING) {


            enableButton(findViewById(R.id.stop_button));
            enableButton(findViewById(R.id.play_button));
            findViewById(R.id.play_button).setBackgroundResource(R.drawable.pause_desc);
        }
        if (state == AudioRecordingState.STOP) {


            disableButton(findViewById(R.id.stop_button));
            enableButton(findViewById(R.id.play_button));
            findViewById(R.id.play_button).setBackgroundResource(R.drawable.play);

        }


        // Needs a non-empty list: get on the current item throws IndexOutOfBoundsException when no
        // description has content.
        MobilePoiDescription mobileDescription = poiListWithContent.get(awesomePager.getCurrentItem());
        if (mobileDescription.getAudioUrl() == null || mobileDescription.getAudioUrl().length() == 0) {
            disableButton(findViewById(R.id.stop_button));
            disableButton(findViewById(R.id.play_button));
        }

    }


    /**
     * Builds each page's view on demand from poiListWithContent and keeps no saved state of its
     * own.
     */
    private class AwesomePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The pager calls getCount often, so the buttons are refreshed each time it asks for
            // the count.
            changePlayBUttonState();

            return poiListWithContent.size();
        }

        @Override
        public void startUpdate(ViewGroup container) {

        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LayoutInflater inflater = LayoutInflater.from(collection.getContext());
            int resId = 0;
            // Every position uses the same layout.
            switch (position) {
                default:
                    resId = R.layout.description_pager_item;
                    break;
            }
            View view = inflater.inflate(resId, null);

            View descRootLayout = view.findViewById(R.id.routeNameImage);
            // Fills the title area with a gradient between the two hex colours.
            UtilForGradientBackground.gradientBgCreatorFromHex(descRootLayout, "2E64FE", "819FF7");

            TextView descTitle = (TextView) view.findViewById(R.id.route_name);
            descTitle.setText(poiListWithContent.get(position).getDescription());

            ImageView imageView = (ImageView) view.findViewById(R.id.poiDetailImageView);
            // Each section without content is set to GONE, so a page shows only its own image,
            // text and video.
            if (poiListWithContent.get(position).getImageUrl() != null && poiListWithContent.get(position).getImageUrl().length() != 0) {
                String ImageUrl = poiListWithContent.get(position).getImageUrl();
                imageView.setBackgroundResource(0);

                getImageLoader().displayImage("file://" + Utils.getAppRootFolder() + File.separator + ImageUrl, imageView, getOptions(), getAnimateFirstListener());
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }

            TextView textView = (TextView) view.findViewById(R.id.poiTextDescription);
            if (poiListWithContent.get(position).getText() != null && poiListWithContent.get(position).getText().length() != 0) {
                textView.setText(poiListWithContent.get(position).getText());
                // Turns web addresses, email addresses, phone numbers and map addresses in the
                // text into tappable links.
                Linkify.addLinks(textView, Linkify.ALL);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }

            final ImageView iv = (ImageView) view.findViewById(R.id.poiVideoView);
            if (poiListWithContent.get(position).getVideoUrl() != null && poiListWithContent.get(position).getVideoUrl().length() != 0) {
                String videoPath = Utils.getAppRootFolder() + File.separator + poiListWithContent.get(position).getVideoUrl();
                try {
                // Scales the thumbnail to screen width and keeps its aspect ratio. For example, a
                // 1080 px screen and a 320x240 frame give 1080x810. If none is made, thumbnail is
                // null and the catch below skips the image and the click listener.
                Display display = getWindowManager().getDefaultDisplay();
                int screenwith = display.getWidth();


                    Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                    int newheight = ((screenwith * thumbnail.getHeight()) / thumbnail.getWidth());
                    Bitmap scaledThumbnail = scaleBitmap(thumbnail, screenwith, newheight);

                    iv.setImageBitmap(scaledThumbnail);
                    view.findViewById(R.id.play_Button_video).setOnClickListener(DescriptionPageActivity.this);
                }catch(Exception e){
                    //Whenever video file is not maintained in description page, this catch exception handle the code.
                }

                // The video view is shown whether or not the thumbnail step succeeded.
                iv.setVisibility(View.VISIBLE);
            } else {
                // Without a video, the play icon gets no listener and is hidden along with the
                // video view.
                view.findViewById(R.id.play_Button_video).setOnClickListener(null);
                view.findViewById(R.id.play_Button_video).setVisibility(View.GONE);
                iv.setVisibility(View.GONE);
            }


            ((ViewPager) collection).addView(view, 0);
            // The inflated root is also the page key that isViewFromObject compares against.
            return view;
        }

        /**
         * Draws bitmapToScale into a new ARGB bitmap of newWidth x newHeight, scaled by the width
         * ratio and centred vertically; e.g. 320x240 into 1080x810 gives a scale of 3.375, a
         * scaled height of 810 and py of 0.
         */
        public Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
            Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

            float ratioX = newWidth / (float) bitmapToScale.getWidth();

            Canvas canvas = new Canvas(scaledBitmap);
            float scale = ratioX;

            // Scale to full width and center vertically
            float px = 0;
            float py = ((float) newHeight - (scale * (float) bitmapToScale.getHeight())) / 2.0f;
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postTranslate(px, py);
            // preScale after postTranslate applies the scale to the bitmap first and the shift
            // after it, so py is measured in output pixels.
            scaleMatrix.preScale(scale, scale);

            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmapToScale, scaleMatrix, paint);
            return scaledBitmap;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the page layout's root view to be a LinearLayout.
            container.removeView((LinearLayout) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter saves nothing, and pages are rebuilt from the list.
            return null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page's audio ends with it; a recreated page starts its own from the saved position.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void disableButton(View button) {
        // Fades the button to half opacity and keeps that via setFillAfter, then blocks clicks;
        // enableButton reverses both.
        AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.5f);
        animation1.setFillAfter(true);
        button.startAnimation(animation1);
        button.setEnabled(false);
    }

    private void enableButton(View button) {
        AlphaAnimation animation1 = new AlphaAnimation(0.5f, 1.0f);
        animation1.setFillAfter(true);
        button.startAnimation(animation1);
        button.setEnabled(true);
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}

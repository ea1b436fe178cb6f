/*
 * Downloads an ad document from a URL, turns it into a VASTModel and plays the chosen media file
 * in a VideoView. The VideoView sits in an inflated layout that is attached to a root frame
 * supplied by the caller, and the AdInterface callbacks report each lifecycle step. Control runs
 * from requestAd to getAdAsyncTask, which fetches the XML off the UI thread. It then passes to
 * processVastTask, which runs VASTProcessor, and to initPlayback, which wires the player
 * listeners. Playback in turn starts the quartile timer and the delayed skip button. Impression,
 * start, quartile, complete and error URLs are each fired as separate background GET requests.
 * hideAdLayout and reset share the timer, the quartile flags and the videoView field, and they
 * clear that playback state so that a later requestAd can start again.
 */
package lanvivan.util;

import lanvivan.processor.VASTMediaPicker;
import lanvivan.processor.VASTProcessor;
import lanvivan.vast.model.TRACKING_EVENTS_TYPE;
import lanvivan.vast.model.VASTLog;
import lanvivan.vast.model.VASTModel;
import lanvivan.vast.model.VmapModel;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.evberen.adsdk.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class AdPlugin {


    /**
     * Created fresh for each processed document in processVastTask.doInBackground, and read back
     * in onPostExecute only when processing returned ERROR_NONE.
     */
    VASTProcessor processor;
    VASTMediaPicker mediaPicker;
    private VASTModel vastModel;
    public AdInterface mAdInterface;
    /**
     * Raw map from TRACKING_EVENTS_TYPE to lists of URL strings, as the casts at each lookup
     * assume; it is null until a model has been prepared.
     */
    HashMap mTrackingFiles;

    /**
     * Result codes compared against the Integer returned by VASTProcessor.process; only ERROR_NONE
     * leads to playback and every other value takes the onAdError path.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NO_NETWORK = 1;
    public static final int ERROR_XML_OPEN_OR_READ = 2;
    public static final int ERROR_XML_PARSE = 3;
    public static final int ERROR_SCHEMA_VALIDATION = 4;
    public static final int ERROR_POST_VALIDATION = 5;
    public static final int ERROR_EXCEEDED_WRAPPER_LIMIT = 6;
    public static final int ERROR_VIDEO_PLAYBACK = 7;

    private Timer timer;
    private TimerTask mTimerTask;
    /**
     * Playback position in milliseconds saved by pauseAd; a value of 0 means there is nothing to
     * resume.
     */
    private int pausedPos;
    private String mAdUrl;

    /**
     * Set only by the delayed skip runnable, so skipAdVisible can show the button only after the
     * skip delay has elapsed.
     */
    boolean isSkipVisible=false;
    private Handler mSkipHandler = new Handler();

    Button ad_skip_button;

    /**
     * Each flag makes its quartile URLs fire at most once per playback; reset clears all three.
     */
    private boolean isFirstQuartR=false;
    private boolean isMidQuartR=false;
    private boolean isThirdQuartR=false;

    /**
     * Last computed percentage of the ad played, integer-valued from 0 to 100; it keeps its
     * previous value on ticks where position is not below duration.
     */
    int progress=0;
    int skipoffset;

    VideoView ad_videoView;
    RelativeLayout ad_layout;
    FrameLayout ad_root_layout;
    Activity mContext;
    Runnable mRunnable;

    /**
     * Inflates the ad layout without attaching it; requestAd attaches it to ad_root_layout later,
     * so the root frame given here must not be null by the time requestAd runs.
     */
    public AdPlugin(final Activity mContext, final AdInterface mAdInterface, FrameLayout ad_root_layout) {
        this.mContext = mContext;
        this.mAdInterface = mAdInterface;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        ad_layout = (RelativeLayout) inflater.inflate(R.layout.ad_layout, null, false);
        ad_videoView = ad_layout.findViewById(R.id.ad_player);
        ad_skip_button = ad_layout.findViewById(R.id.ad_skipButton);

        // Skipping tears down playback through hideAdLayout before notifying the listener, so the
        // callback sees the ad already stopped.
        ad_skip_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAdLayout();
                if (mAdInterface != null) {
                    mAdInterface.onAdSkipped();
                }
            }
        });


        this.ad_root_layout = ad_root_layout;


        // Kept in a field so the same instance can be posted with a delay and later removed by
        // reset through removeCallbacks; a new Runnable each time could not be cancelled.
        mRunnable =new Runnable() {
            @Override
            public void run() {
                Log.e("Player tag","player ksip seconds");
                ad_skip_button.setVisibility(View.VISIBLE);
                ad_skip_button.requestFocus();
                isSkipVisible = true;
            }
        };

    }


    /**
     * Skipoffset is in seconds and becomes the delay before the skip button appears; it is
     * converted to milliseconds when playback is prepared.
     */
    public void requestAd(String adUrl,int Skipoffset) {

        // Replaces each "[timestamp]" in the URL with the current epoch time in milliseconds,
        // giving each request a distinct URL.
        mAdUrl = adUrl.replace("[timestamp]", Long.toString(System.currentTimeMillis()));
        mAdUrl = mAdUrl.trim();
        this.skipoffset=Skipoffset;
        // ad_layout can have only one parent, so it is added only while it is not attached to a
        // view.
        if (ad_layout.getParent() == null) {
            ad_root_layout.addView(ad_layout);
        }
        // Looked up again because hideAdLayout nulls ad_videoView after a previous ad; without
        // this a second request would fail on a null view.
        ad_videoView = ad_layout.findViewById(R.id.ad_player);
        new getAdAsyncTask().execute();
    }

    /**
     * Reads the whole response line by line; any exception, from a malformed URL or a failed read,
     * returns the string "-1" instead of throwing.
     */
    public static String getResponse(String url) {
        BufferedReader rd = null;
        StringBuffer inputLine = null;
        try {
            URL urlObj = new URL(url);
            rd = new BufferedReader(new InputStreamReader(urlObj.openStream()));
            inputLine = new StringBuffer();
            String tmp;
            while ((tmp = rd.readLine()) != null) {
                inputLine.append(tmp);
                // Each line gets the platform separator back, so a body of two lines "a" and "b"
                // comes out as "a", separator, "b", separator, with a trailing separator.
                inputLine.append(System.getProperty("line.separator"));
            }
        } catch (Exception e) {

            return "-1";
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException e) {
                }
            }
        }
        return inputLine.toString();
    }

    /**
     * Callbacks are invoked on the UI thread from task completions and player listeners, and each
     * call site checks for a null listener first.
     */
    public interface AdInterface {

        void onAdStarted();

        void onAdSkipped();

        void onAdCompleted();

        void onAdError();

        void onAdException();

        void onAdPrepared();

        void onAdBufferStart();

        void onAdBufferEnd();

    }

//Async Task for Getting Ad
    public class getAdAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Runs the blocking download on the AsyncTask background thread; the result, possibly
            // "-1", is handed unchanged to the processing task.
            return getResponse(mAdUrl);
        }

        @Override
        protected void onPostExecute(String result) {
            // A failure to start the processing task is reported as onAdException, kept apart from
            // onAdError, which covers processing and playback failures.
            try {
                new processVastTask().execute(result);
            } catch (Exception e) {
                e.printStackTrace();
                hideAdLayout();
                if (mAdInterface != null) {
                    mAdInterface.onAdException();
                }
            }
            super.onPostExecute(result);
        }
    }

    public class processVastTask extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... xml) {
            // Picker and processor are built per request on the background thread, so the
            // processor field read in onPostExecute belongs to this run.
            mediaPicker = new DefaultMediaPicker(mContext);
            processor = new VASTProcessor(mediaPicker);
            return processor.process(xml[0]);
        }

        @Override
        protected void onPostExecute(Integer error) {
            if (error == ERROR_NONE) {
                vastModel = processor.getModel();
                initPlayback(vastModel);
            } else {
                hideAdLayout();
                if (mAdInterface != null) {
                    mAdInterface.onAdError();
                }
            }
            super.onPostExecute(error);
        }
    }


    VASTModel parseVASTModel(String vastXMLString) throws IOException {
        Document vastVideoXMLDoc = XmlTools.stringToDocument(vastXMLString);
        return new VASTModel(vastVideoXMLDoc);
    }




    private void initPlayback(final VASTModel model) {
        Log.e("Player tag","tracking url"+model.getMediaFiles().toString());
        // Reads the picked URL from the vastModel field, which processVastTask set to the same
        // object passed in as model.
        final String adMediaFilePath = vastModel.getPickedMediaFileURL();
        mTrackingFiles = model.getTrackingUrls();
        Log.e("Player tag","tracking url"+mTrackingFiles.toString());
        // Impression URLs fire as soon as the model is ready, before the media has been prepared
        // or shown.
        callRequestFromArray(model.getImpressions());
        if (mAdInterface != null) {
            mAdInterface.onAdPrepared();
        }


        // An empty media URL ends the ad straight away as completed, with no playback and no error
        // callback.
        if (adMediaFilePath.length() > 0) {
            Log.e("Player tag", "ad url" + adMediaFilePath.toString());
            ad_videoView.setVisibility(View.INVISIBLE);
            if (ad_root_layout != null) {
                ad_root_layout.setVisibility(View.VISIBLE);
            }
            ad_videoView.setVisibility(View.VISIBLE);
            ad_videoView.setVideoPath(adMediaFilePath);

            ad_videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (mAdInterface != null) {
                        mAdInterface.onAdStarted();
                    }
                    if (mTrackingFiles != null) {
                        callRequestFromArray((List) mTrackingFiles.get(TRACKING_EVENTS_TYPE.start));
                    }
                    mediaPlayer.start();
                    scheduleTracking(model);

                    // Delay is skipoffset seconds, so 5 gives 5000 ms before mRunnable shows the
                    // skip button.
                    mSkipHandler.postDelayed(getSkipRunnable(), skipoffset * 1000);
                }
            });

            ad_videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // hideAdLayout already cancels and nulls the timer through reset, so the timer
                    // check after the callback usually finds null.
                    hideAdLayout();
                    if (mAdInterface != null) {
                        mAdInterface.onAdCompleted();
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (mTrackingFiles != null) {
                        callRequestFromArray((List) mTrackingFiles.get(TRACKING_EVENTS_TYPE.complete));
                    }

                }
            });


            ad_videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    hideAdLayout();
                    if (mAdInterface != null) {
                        mAdInterface.onAdError();
                    }
                    if (model.getErrorUrl() != null) {
                        callRequestFromArray(model.getErrorUrl());
                    }

                    // Returning true marks the error as handled, so VideoView does not go on to
                    // call the completion listener and onAdCompleted is not also reported.
                    return true;
                }
            });



            ad_videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                    switch (i) {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            if (mAdInterface != null) {
                                mAdInterface.onAdBufferStart();
                            }
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            if (mAdInterface != null) {
                                mAdInterface.onAdBufferEnd();
                            }
                            break;
                    }
                    // Returning false leaves other info events to the default handling; only the
                    // buffering start and end events are forwarded.
                    return false;
                }
            });
        } else {
            hideAdLayout();
            if (mAdInterface != null) {
                mAdInterface.onAdCompleted();
            }
        }
    }

    private Runnable getSkipRunnable() {

        return mRunnable;
    }


    /**
     * Cancels any previous timer first, so only one tracking timer runs per playback.
     */
    public void scheduleTracking(final VASTModel model) {
        // Ticks every 1000 ms from the start on the Timer's own thread and runs the check on the
        // UI thread.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                try{
                    if (ad_videoView != null && ad_videoView.isPlaying()) {
                        // With a duration of 0 and a non-negative position this check fails, so
                        // getPercentage is not reached; for example 7800 ms of 30000 ms gives
                        // 780000 / 30000 = 26.
                        if (ad_videoView.getCurrentPosition() < ad_videoView.getDuration()) {
                            progress = getPercentage(ad_videoView.getCurrentPosition(), ad_videoView.getDuration());
                        }

                        if (ad_videoView != null) {
                            // Bands are tested from highest to lowest with else-if, so a tick
                            // fires only the band its progress is in; 26 fires the first quartile,
                            // 51 the midpoint and 76 the third quartile.
                            if (progress > 75) {
                                if (!isThirdQuartR) {
                                    Log.e("AdPlugin", "Ad Tracking URL isThirdQuartR" + progress);
                                    isThirdQuartR = true;
                                    callRequestFromArray((List) model.getTrackingUrls().get(TRACKING_EVENTS_TYPE.thirdQuartile));
                                }
                            } else if (progress > 50) {
                                if (!isMidQuartR) {
                                    Log.e("AdPlugin", "Ad Tracking URL isMidQuartR" + progress);
                                    isMidQuartR = true;
                                    callRequestFromArray((List) model.getTrackingUrls().get(TRACKING_EVENTS_TYPE.midpoint));
                                }

                            } else if (progress > 25) {
                                if (!isFirstQuartR) {
                                    Log.e("AdPlugin", "Ad Tracking URL isFirstQuartR" + progress);
                                    isFirstQuartR = true;
                                    callRequestFromArray((List) model.getTrackingUrls().get(TRACKING_EVENTS_TYPE.firstQuartile));
                                }
                            }
                        }
                    }

                }catch (IllegalStateException e){
                    e.printStackTrace();
                }
                    }
                });
            }
        };
        timer.scheduleAtFixedRate(mTimerTask, 0, 1000);
    }


    /**
     * A null list, for example an event type with no URLs, is ignored; otherwise each URL gets its
     * own request.
     */
    private void callRequestFromArray(List<String> arrayList) {

        int count;
        if (arrayList != null) {
            count = arrayList.size();
            for (int i = 0; i < count; i++) {
                callVastTagURl(arrayList.get(i));
            }
        }
    }

    private int getPercentage(int i, int i1) {
        // Integer division truncates, so 7600 ms of 30000 ms gives 25, which is not above the 25
        // threshold.
        return ((i * 100) / i1);
    }

    /**
     * Nulls ad_videoView after stopping it, so later timer ticks, pauseAd and resumeAd do nothing
     * until requestAd looks the view up again.
     */
    private void hideAdLayout() {
        if (ad_root_layout != null) {
            ad_root_layout.setVisibility(View.GONE);
        }
        if (ad_videoView != null) {
            ad_videoView.stopPlayback();
            ad_videoView = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }

        reset();

    }

    public void callVastTagURl(String url) {
       // THREAD_POOL_EXECUTOR lets tracking pings run in parallel rather than queueing behind
       // other AsyncTasks on the serial default executor.
       new GetAsyncTask(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    static class HttpGet {
        String url;

        public HttpGet(String url) {
            this.url = url;
        }

        public String run() {
                HttpURLConnection urlConnection = null;
                try {
                    VASTLog.v(VmapModel.TAG, "connection to URL:" + this.url);
                    URL url = new URL(this.url);
                    // setFollowRedirects is a static setting on HttpURLConnection and so applies
                    // to every connection in the process, not only this one.
                    HttpURLConnection.setFollowRedirects(true);
                    urlConnection = (HttpURLConnection) url
                            .openConnection();
                    urlConnection.setConnectTimeout(5 * 1000);
                    urlConnection.setRequestProperty("Connection", "close");
                    urlConnection.setRequestMethod("GET");
                    // Reading the response code is what sends the request; the body is never read,
                    // and both the success and the failure paths return an empty string.
                    int code = urlConnection.getResponseCode();
                    VASTLog.v(VmapModel.TAG, "response code:" + code + ", for URL:" + this.url);
                    return "";
                } catch (Exception e) {
                    VASTLog.w(VmapModel.TAG, this.url + ": " + e.getMessage() + ":" + e.toString());
                } finally {
                    if (urlConnection != null) {
                        try {
                            urlConnection.disconnect();
                        } catch (Exception ignore) {
                        }
                    }
                }
                return "";
            }
        }


    public class GetAsyncTask extends AsyncTask<String, String, String> {

        String mUrl;

        public GetAsyncTask(String url) {
            this.mUrl = url;
        }

        @Override
        protected String doInBackground(String... params) {
            HttpGet get = new HttpGet(mUrl);
            return get.run();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Clears the quartile flags and the pending skip runnable so the next ad starts fresh;
     * isSkipVisible is left as it is.
     */
    public void reset() {

        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        isFirstQuartR = false;
        isMidQuartR = false;
        isThirdQuartR = false;
        mSkipHandler.removeCallbacks(mRunnable);


        if(ad_videoView!=null){
            ad_videoView.stopPlayback();
        }

    }

    public void skipAdVisible(boolean bool) {
        // The button is shown only when the caller asks for it and the skip delay has already
        // passed; any other combination hides it and drops its focus.
        if (isSkipVisible && bool) {
            ad_skip_button.setVisibility(View.VISIBLE);
            ad_skip_button.requestFocus();
        } else {
            ad_skip_button.setVisibility(View.GONE);
            ad_skip_button.clearFocus();

        }
    }

    public void pauseAd() {
        if (ad_videoView != null) {
            if (ad_videoView.isPlaying()) {
                pausedPos = ad_videoView.getCurrentPosition();
                ad_videoView.pause();
            }else {
                // Pausing while not playing records 0, so a later resumeAd does nothing.
                pausedPos =0;
            }
        }
    }

    public void resumeAd() {
        if (ad_videoView != null && pausedPos != 0) {
            // Starts the player and then seeks back to the saved millisecond position; with
            // pausedPos at 0 the ad is treated as never paused.
            ad_videoView.start();
            ad_videoView.seekTo(pausedPos);
        }

    }
}

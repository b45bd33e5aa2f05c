/*
 * Records the device screen and microphone to an MP4 file in the public Movies folder while
 * showing a floating timer bubble, then offers the finished video to another app when recording
 * ends. onStartCommand turns the screen-capture permission result into a MediaProjection, prepares
 * a MediaRecorder, and mirrors the screen into the recorder's input surface through a virtual
 * display. It then starts recording, the floating window and the timer. Tapping the bubble stops
 * the service, and onDestroy releases the display, recorder and projection in that order before it
 * scans the file into the media store.
 */
package com.obmevio.android.record.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevio.android.R;
import com.obmevio.android.SimpleTimer;
import com.obmevio.android.WGSDK;
import com.obmevio.android.utility.StringUtils;
import com.obmevio.android.widget.view.FloatingBall;

import java.io.File;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecordService extends Service {

    /**
     * Carries no methods; onBind hands it out only so that clients can bind to the service.
     */
    public class RecordBinder extends Binder {}
    private RecordBinder binder = new RecordBinder();

    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private FloatingBall floatingWindow;

    /**
     * Filled in by prepareRecorder and later read by createVirtualDisplay, so the recorder's video
     * size and the virtual display's size stay identical.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private SimpleTimer timer;
    private TextView timerView;
    /**
     * Set on each prepareRecorder call and read by onDestroy when it scans the finished file.
     */
    private String outputPath;


    /**
     * Builds a recorder sized to the current screen. It has the side effects of overwriting
     * displayMetrics and outputPath, which the rest of the start sequence depends on.
     */
    private MediaRecorder prepareRecorder(int videoFormat){
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        // On models whose name starts with the checked prefix, the size is forced to 800x1280 in
        // portrait or 1280x800 in landscape, and the orientation follows whichever side was
        // larger.
        if (Build.MODEL.startsWith("Nexus")) {
            if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
                displayMetrics.widthPixels = 800;
                displayMetrics.heightPixels = 1280;
            } else {
                displayMetrics.widthPixels = 1280;
                displayMetrics.heightPixels = 800;
            }
        }

        MediaRecorder mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        // mkdir creates only this last folder, not any missing parents.
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (!file.exists())
            file.mkdir();

        // The name comes from the current time run through the shared FILE_FORMAT pattern, so a
        // new file is written on each start rather than overwriting an earlier one.
        outputPath = file.getAbsolutePath() + File.separator + "VIDEO_" + StringUtils.FILE_FORMAT.format(System.currentTimeMillis()) + ".mp4";
        mediaRecorder.setOutputFile(outputPath);

        mediaRecorder.setVideoSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // At 800x1280, format 1 gives 1,024,000 bps at 30 fps and format 0 gives 5,120,000 bps at
        // 60 fps. Any other value leaves the recorder's default bitrate and frame rate.
        switch (videoFormat) {
            case 1:
                mediaRecorder.setVideoEncodingBitRate(displayMetrics.widthPixels * displayMetrics.heightPixels);
                mediaRecorder.setVideoFrameRate(30);
                break;
            case 0:
                mediaRecorder.setVideoEncodingBitRate(5 * displayMetrics.widthPixels * displayMetrics.heightPixels);
                mediaRecorder.setVideoFrameRate(60);
                break;
        }

        // A failed prepare is only printed, and the unprepared recorder is still returned to the
        // caller.
        try {
            mediaRecorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaRecorder;
    }

    /**
     * Created once and reused on later starts. A tap calls stopSelf, which leads to onDestroy and
     * the end of the recording.
     */
    private void createFloatingWindow(){
        View content = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_screen_record, null);
        timerView = (TextView) content.findViewById(R.id.textview_timer);

        floatingWindow = new FloatingBall(content, WindowManager.LayoutParams.TYPE_PHONE);
        floatingWindow.setBallClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });
    }

    /**
     * The recorder's surface is only usable after prepare, so this must run after prepareRecorder
     * and before mediaRecorder.start.
     */
    private VirtualDisplay createVirtualDisplay(){
        return mediaProjection.createVirtualDisplay("GameRecord", displayMetrics.widthPixels, displayMetrics.heightPixels, displayMetrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
    }

    /**
     * Expects onStartCommand to have created timerView and timer first.
     */
    private void showTimer() {
        timerView.setVisibility(View.VISIBLE);
        timer.start();
    }

    private void hideTimer() {
        timerView.setVisibility(View.GONE);
        timer.stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The virtual display is released before the recorder that owns its surface, and the
     * projection is stopped last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }

        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }

        hideTimer();
        floatingWindow.remove();
        Toast.makeText(this, "錄製完成!", Toast.LENGTH_SHORT).show();
        Log.d(WGSDK.TAG, "Stop Screen Recording");

        // The launch happens in the scan callback, so the uri handed on is the content uri the
        // media store gave the new file.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                // If one particular package is installed, its launch intent is reused as a send
                // with the video uri as its data.
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.obmevio.social");
                if (intent != null) {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    // Otherwise a chooser is shown for viewing the MP4. It needs NEW_TASK because
                    // it is started from a service, and it is skipped when no app can view the
                    // video.
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setDataAndType(uri, "video/mp4");
                    Intent chooser = Intent.createChooser(viewIntent, "Choose...");
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (viewIntent.resolveActivity(getPackageManager()) != null)
                        startActivity(chooser);
                }
            }
        });
    }

    /**
     * The intent must carry the screen-capture result data. A missing EXTRA_VIDEO_FORMAT defaults
     * to 0, the 60 fps high-bitrate setting.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set up media projection
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // The intent must be the result data from the screen capture permission request.
        mediaProjection = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, intent);

        // Set up media recorder
        mediaRecorder = prepareRecorder(intent.getIntExtra("EXTRA_VIDEO_FORMAT", 0));

        // Set up virtual display
        virtualDisplay = createVirtualDisplay();
        // Recording starts only once the virtual display feeds the surface, so frames reach the
        // encoder from the first moment.
        mediaRecorder.start();

        if (floatingWindow == null) createFloatingWindow();

        // A new timer is made on each start command, replacing any earlier one.
        timer = new SimpleTimer();
        timer.setOnTickListener(new SimpleTimer.OnTickListener() {
            @Override
            public void onTick(long second) {
                // The tick reports whole seconds, and they are turned into milliseconds for
                // TIMER_FORMAT, so a tick of 65 is formatted as 65000 ms.
                timerView.setText(StringUtils.TIMER_FORMAT.format(second * 1000));
            }
        });
        showTimer();

        // The service is not recreated after being killed, because it cannot restart without a
        // fresh permission result intent.
        return START_NOT_STICKY;
    }
}

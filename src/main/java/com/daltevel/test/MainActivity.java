/*
 * Runs a demo screen that drives TorsaNexCore from buttons. The activity only hosts a retained
 * fragment. In onCreateView that fragment creates the SDK singleton with its handler, builds a
 * storage directory path under external storage and wires each button to one SDK call. Recorded
 * files share a base name taken from a text field: start writes the .pcm and .amr files, play
 * reads the .amr file, and upload sends it. A successful recording triggers an upload by itself,
 * and the key returned from an upload is kept for later downloads. Handler callbacks report every
 * outcome with a Toast.
 */
package com.daltevel.test;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevio.android.R;
import com.torsanex.helper.SystemInfoHelper;
import com.daltevel.Interface.TorsaNexCore;
import com.daltevel.Interface.TorsaNexEventHandler;

import java.io.File;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain R.id.container, the view the fragment is added into below.
        setContentView(R.layout.activity_voice_demo);
        // Adds the fragment only on first creation. After a restore, the framework brings back the
        // retained fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.voice_demo, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no further action. Other items fall through to
            // the framework.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        Button startRecord;

        Button stopRecord;

        Button playRecord;
        TextView recoredFileName;
        /**
         * The file names carry a leading "/" so they can be appended directly to mOtherPath. They
         * default to "/ccc.amr" and "/ccc.pcm" and keep the last name typed at a start or play
         * click.
         */
        String amrName;
        String pcmName;

        /**
         * The base directory, without a trailing separator. It is set in onCreateView and again by
         * setPath.
         */
        String mOtherPath;
        /**
         * Read by the download button at click time, so a download after a successful upload uses
         * the newly returned key.
         */
        String mKey = "voice/1003021/2016-11-07/android/abcd5484a07dc0e84975aaab0dc710c2c4ae";//replaced by the key returned after upload

        /**
         * A text field, despite its name. The confirm button reads the typed level from it.
         */
        TextView setVolume;
        Button getname;
        Button cancelRecord;
        Button currentVolume;
        Button raiseVolume;
        Button lowVolume;
        Button uploadFile;
        Button stopPlay;
        Button downloadFile;
        Button confirm;
        TextView downloadFileName;

        public PlaceholderFragment() {
            // Kept across the activity's re-creation (e.g. a rotation), so the handler that the
            // SDK keeps stays attached to the current activity and its key reaches the buttons.
            setRetainInstance(true);
        }

        /**
         * Passed to CreateInstance in onCreateView. Only the first fragment's handler is kept,
         * because later CreateInstance calls are ignored; the fragment is retained for this.
         */
        TorsaNexEventHandler handler = new TorsaNexEventHandler() {


            @Override
            public void onRegister() {
                // Runs inside the TorsaNexCore constructor during CreateInstance, so it fires on
                // the thread that runs onCreateView.
                Toast.makeText(getActivity(), "onRegister", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String errorCode) {
                Toast.makeText(getActivity(), "onError:" + errorCode, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAudioRecordSuccess(String amrFilePath) {
                // The upload uses the fields rather than the amrFilePath argument. It therefore
                // targets mOtherPath + amrName as left by the last start or play click, under the
                // fixed "filekey" name.
                TorsaNexCore.GetInstance().uploadArcAudioFile(mOtherPath+ amrName,"YOUR_APP_ID","filekey","YOUR_USER_ID");
            }

            @Override
            public void onAudioRecordFailure(String pcmFilePath, String errorInfo) {

                // Called on the recording thread: the Toast is shown on the UI thread, and the
                // recording thread goes on to close its file.
                getActivity().runOnUiThread(new Runnable() { public void run() {
                Toast.makeText(getActivity(),"onAudioRecordFailure:" + pcmFilePath + "errorInfo:" + errorInfo,Toast.LENGTH_SHORT).show();
                }});
            }

            @Override
            public void onAudioPlaySuccess(String amrFilePath) {
                Toast.makeText(getActivity(),"onAudioPlaySuccess:" + amrFilePath,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAudioPlayFailure(String amrFilePath,String errorInfo) {
                Toast.makeText(getActivity(),"onAudioPlayFailure:" + amrFilePath + "errorInfo:" + errorInfo,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAudioFileUploadSuccess(String amrFilePath, String fileKey) {
                Toast.makeText(getActivity(),"onAudioFileUploadSuccess:" + amrFilePath + "key" + fileKey,Toast.LENGTH_SHORT).show();
                // Stores the returned key so that the download button fetches this upload.
                mKey = fileKey;
            }

            @Override
            public void onAudioFileUploadFailure(String amrFilePath, String errorInfo) {
                Toast.makeText(getActivity(),"onAudioFileUploadFailure:" + amrFilePath + "errorInfo:" + errorInfo,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAudioFileDownloadSuccess(String fileKey, String LocalStoragePath) {
                Toast.makeText(getActivity(),"onAudioFileDownloadSuccess:" + "key:" + fileKey + "filePath:" + LocalStoragePath,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAudioFileDownloadFailure(String fileKey, String LocalStoragePath, String errorInfo) {
                Toast.makeText(getActivity(),"onAudioFileDownloadFailure:" + "key:" + fileKey + "filePath" + LocalStoragePath + "errorInfo:" + errorInfo,Toast.LENGTH_SHORT).show();
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_voice_demo, container, false);
            // Runs on every view creation, but only the first call builds the singleton and keeps
            // this handler.
            TorsaNexCore.CreateInstance(getActivity(), handler);
            // This only builds the path. The directory itself is created by setPath when a
            // recording starts.
            mOtherPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + "Android" + File.separator + "data" + File.separator + "Ledo0000000" +
                    File.separator + "LedoSdkAccount";
            amrName = "/ccc.amr";
            pcmName = "/ccc.pcm";

            getname = (Button) rootView.findViewById(R.id.B_getname);
            startRecord = (Button) rootView.findViewById(R.id.B_startRecord);
            stopRecord = (Button) rootView.findViewById(R.id.B_stopRecord);
            cancelRecord = (Button) rootView.findViewById(R.id.B_cancelRecord);

            playRecord = (Button) rootView.findViewById(R.id.B_playRecord);

            currentVolume = (Button) rootView.findViewById(R.id.B_currentVolume);
            raiseVolume = (Button) rootView.findViewById(R.id.B_raiseVolume);
            lowVolume = (Button) rootView.findViewById(R.id.B_lowVolume);

            uploadFile = (Button) rootView.findViewById(R.id.B_uploadFile);

            stopPlay = (Button) rootView.findViewById(R.id.B_stopPlay);

            downloadFile = (Button) rootView.findViewById(R.id.B_downloadFile);
            confirm = (Button) rootView.findViewById(R.id.B_confirm);
            recoredFileName = (TextView) rootView.findViewById(R.id.T_recoredFileName);
            setVolume = (TextView) rootView.findViewById(R.id.T_setVolume);
            downloadFileName = (TextView)rootView.findViewById(R.id.T_downloadFileName);


            startRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Creates the directory before the recorder tries to write into it.
                    setPath();

                    String fileName = recoredFileName.getText().toString();
                    // An empty field keeps the previous names. Typing "abc" gives "/abc.pcm" and
                    // "/abc.amr".
                    if (fileName != null && !"".equals(fileName)) {
                        amrName = "/" + fileName + ".amr";
                        pcmName = "/" + fileName + ".pcm";
                    }

                    // The PCM path comes first and the AMR path second, matching the order of the
                    // startRecordingAudio parameters.
                    TorsaNexCore.GetInstance().startRecordingAudio(mOtherPath + pcmName,mOtherPath + amrName);
                    Toast.makeText(getActivity(), "录音", Toast.LENGTH_SHORT).show();

                }
            });
            getname.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Shows the device description as the button's own label.
                    getname.setText(SystemInfoHelper.getDeviceTypeAndName());
                }
            });

            stopRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TorsaNexCore.GetInstance().stopRecordingAudio();
                    Toast.makeText(getActivity(), "停止录音", Toast.LENGTH_SHORT).show();
                }
            });

            cancelRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TorsaNexCore.GetInstance().cancelRecordingAudio();
                    Toast.makeText(getActivity(), "取消录音", Toast.LENGTH_SHORT).show();
                }
            });

            playRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The play button also updates both names, so a later upload sends the file
                    // that was just played.
                    String fileName = recoredFileName.getText().toString();

                    if (fileName != null && !"".equals(fileName)) {
                        amrName = "/" + fileName + ".amr";
                        pcmName = "/" + fileName + ".pcm";
                    }
                    TorsaNexCore.GetInstance().startPlayingAudioRecording(mOtherPath + amrName);
                    Toast.makeText(getActivity(), "播放", Toast.LENGTH_SHORT).show();

                }
            });

            currentVolume.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // A failed read shows 0 here, because getVolume returns 0 after reporting the
                    // error.
                    int volume = TorsaNexCore.GetInstance().getVolume();
                    Toast.makeText(getActivity(), "当前音量:" + volume, Toast.LENGTH_SHORT).show();
                }
            });
            raiseVolume.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Passes true for showView when raising the volume, while the lower button
                    // passes false. The flag goes through unchanged to AudioOperation.
                    TorsaNexCore.GetInstance().raiseVolume(true);
                    Toast.makeText(getActivity(), "增大音量", Toast.LENGTH_SHORT).show();
                }
            });
            lowVolume.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    TorsaNexCore.GetInstance().lowVolume(false);
                    Toast.makeText(getActivity(), "减小音量", Toast.LENGTH_SHORT).show();
                }
            });

            stopPlay.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    TorsaNexCore.GetInstance().stopPlayingAudioRecording();
                    Toast.makeText(getActivity(), "停止播放", Toast.LENGTH_SHORT).show();
                }
            });
            uploadFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Uploads whichever .amr file name was last set by start or play, under the
                    // fixed "filekey" name.
                    TorsaNexCore.GetInstance().uploadArcAudioFile(mOtherPath + amrName, "YOUR_APP_ID", "filekey", "YOUR_USER_ID");
                    Toast.makeText(getActivity(), "上传文件", Toast.LENGTH_SHORT).show();
                }
            });
            downloadFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fileName = downloadFileName.getText().toString();

                    if (fileName != null && !"".equals(fileName)) {

                        // The typed name sets only the local target path, for example "xyz" gives
                        // mOtherPath + "/xyz.amr". The server key always comes from mKey.
                        TorsaNexCore.GetInstance().downloadArcAudioFile(mOtherPath + "/" + fileName + ".amr",mKey);
                    }else{
                        // An empty field falls back to saving the file as "qqq.amr" in the same
                        // directory.
                        TorsaNexCore.GetInstance().downloadArcAudioFile(mOtherPath + "/" + "qqq" + ".amr",mKey);
                    }
                    Toast.makeText(getActivity(), "下载文件", Toast.LENGTH_SHORT).show();
                }
            });
            confirm.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    String volumeText = setVolume.getText().toString();
                    // Limiting the input to one to nine digits keeps Integer.valueOf within int
                    // range, since the largest accepted value is 999999999 and cannot overflow.
                    if (volumeText != null && volumeText.matches("\\d{1,9}")) {
                        // The field's text is taken as the volume level, so "7" becomes
                        // setVolume(7). Any other text (empty, or over nine digits) asks for a volume.
                        int volume = Integer.valueOf(volumeText);
                        TorsaNexCore.GetInstance().setVolume(volume);
                        Toast.makeText(getActivity(), "调节音量完成", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getActivity(), "请输入音量。", Toast.LENGTH_SHORT).show();
                    }

                }
            });


            return rootView;
        }

        public void setPath() {
            // Rebuilds the same directory path as onCreateView, so both always point to one
            // location.
            mOtherPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + "Android" + File.separator + "data" + File.separator + "Ledo0000000" +
                    File.separator + "LedoSdkAccount";
            File file = new File(mOtherPath);
            // mkdirs also creates any missing parent directories. An existing directory is left as
            // it is.
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }
}

/*
 * Feeds a recorded PCM file to the iFlytek SpeechRecognizer and passes the recognized text back to
 * the game through GameJNILib.onRecognizeResult on the game thread. initIFlyTek creates the
 * recognizer and applies dictation settings. startVoiceRecognize then reads the file, cuts it into
 * chunks and hands them to writeAudio, whose background thread streams them into the recognizer.
 * mRecognizerListener collects the partial results and reports the outcome: 0 with the text on
 * success, -1 on a recognizer error and -2 when the file is missing or empty. The recognizer,
 * pcmFileName and strResult are shared static state, so one recognition has to finish before the
 * next starts.
 */
package com.dorrolin.game;

import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.dorrolin.update.UpdateEngineActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class IFlyTekManager {

	
	public static String TAG = "icefirevoice";
    public static SpeechRecognizer mSpeechRecognizer = null;
    public static String myUserId = "";
    /**
     * Computed once when the class loads; initIFlyTek recomputes it and falls back to the app
     * cache directory when the assets output directory is null.
     */
    public static String audioFileDirectory = UpdateEngineActivity.getAssetsOutDir() + "/voice";
    public static String pcmFilePath = audioFileDirectory + "/";
    public static String pcmFileName = "";
    public static String strResult = "";
    
    public static void initIFlyTek()
    {
        // If the recognizer cannot be created, nothing is configured and the directory keeps its
        // class-load value.
        if (getRecognizer() == null) {
            return;
        }
        // setParam dereferences mSpeechRecognizer, so it must run only after getRecognizer has
        // returned non-null.
        setParam();
        if(UpdateEngineActivity.getAssetsOutDir() != null){
        	audioFileDirectory = UpdateEngineActivity.getAssetsOutDir() + "/voice";            
        } else{
        	audioFileDirectory = GameApp.getApp().getCacheDir() + "/voice";
        }
    }
    
    /**
     * Clearing "params" first drops any earlier settings before the rest are applied; the files
     * fed later are sent as raw audio at 8000 Hz, so they must be recorded at that rate.
     */
    public static void setParam(){
        // 清空参数
        mSpeechRecognizer.setParameter("params", null);
        // 设置识别引擎
        mSpeechRecognizer.setParameter("domain", "iat");
        // 设置语言和方言
        mSpeechRecognizer.setParameter("language", "zh_cn");
        mSpeechRecognizer.setParameter("accent", "mandarin");
        // 设置返回结果格式
        mSpeechRecognizer.setParameter("result_type","plain");
        // 设置听写的音频源（-1 表示由程序写入音频数据）
        mSpeechRecognizer.setParameter("audio_source","-1");
        // 设置音频采样率
        mSpeechRecognizer.setParameter("sample_rate", "8000");        
    }
    

    
    public static void startVoiceRecognize( String strFileName)
    {
        if (getRecognizer() == null) {                        
            return;
        }
        Log.d(TAG, "startVoiceRecognize:" + strFileName);
        // Cleared here because onResult appends to it rather than replacing it.
        strResult = "";
        pcmFileName = strFileName;
        // For a name such as "abc" this becomes audioFileDirectory + "/abc.pcm"; pcmFileName keeps
        // the bare name so the callbacks can report it back.
        pcmFilePath = audioFileDirectory  + "/" + strFileName + ".pcm";
        byte[] data = readFileFromPath(pcmFilePath);
        if (data == null || data.length <= 0)
        {
            Log.d(TAG, "识别结果不正确。data.length =" + (data == null ? 0 : data.length));
            // A missing or empty file never reaches the recognizer; the game gets code -2 with
            // empty text on its own thread.
            GameApp.mView.gameThreadQueueEvent(new Runnable()
            {
                public void run()
                {
                    GameJNILib.onRecognizeResult(-2, "", pcmFileName);
                }
            });
        }
        else
        {
            // Ten roughly equal chunks: 16000 bytes gives ten chunks of 1600. Below 10 bytes the
            // chunk size is 0, splitBuffer returns an empty list, and writeAudio starts and stops
            // listening without writing anything.
            ArrayList<byte[]> buffers = splitBuffer(data, data.length, data.length/ 10);
            writeAudio(buffers);
        }

    }
    
    /**
     * Sizes the buffer from available() and fills it with one read call. If the file cannot be
     * opened, the exception is printed and null is returned, which the caller treats like an empty
     * file.
     */
    public static byte[] readFileFromPath(String strFilePath)
    {
       byte[] buffer = null;
       InputStream in = null;
       try {
           File file = new File(strFilePath);
           in = new FileInputStream(file);
           buffer = new byte[in.available()];
           in.read(buffer);
       }catch (Exception e) {
           e.printStackTrace();
       }finally{
           try{
               if(in!=null){
                   in.close();
               }
           }catch (IOException e){
               e.printStackTrace();
           }
       }
       return buffer;	
    }
    
    /**
     * Returns consecutive copies of buffer[0, length) of spsize bytes each, with a shorter last
     * piece. For example, length 25 with spsize 10 gives 10, 10 and 5. Bad arguments give an empty
     * list, and spsize at or above length gives a single chunk.
     */
    public static ArrayList<byte[]> splitBuffer(byte[] buffer, int length, int spsize) {
        ArrayList<byte[]> array = new ArrayList<byte[]>();
        if (spsize <= 0 || length <= 0 || buffer == null || buffer.length < length)
            return array;
        int size = 0;
        while (size < length) {
            int left = length - size;
            if (spsize < left) {
                byte[] sdata = new byte[spsize];
                System.arraycopy(buffer, size, sdata, 0, spsize);
                array.add(sdata);
                size += spsize;
            } else {
                byte[] sdata = new byte[left];
                System.arraycopy(buffer, size, sdata, 0, left);
                array.add(sdata);
                size += left;
            }
        }
        return array;
    }
    
    /**
     * Runs on a new thread so the pauses do not block the caller. The listener is attached before
     * the first write, and stopListening after the last one marks the end of the audio so the
     * recognizer can deliver its final result.
     */
    public static void writeAudio(final ArrayList<byte[]> buffers) { 
        // 在新线程中分段写入音频数据
        new Thread(new Runnable() {
            public void run() {
                mSpeechRecognizer.startListening(mRecognizerListener);
                for(int i = 0;i<buffers.size();i++)
                {
                    try {
                        mSpeechRecognizer.writeAudio(buffers.get(i), 0, buffers.get(i).length);
                        // Spaces the chunks 40 ms apart, so ten chunks take about 400 ms to write.
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mSpeechRecognizer.stopListening();
            }
        }).start();
    }

	 
    /**
     * Created lazily with the app context; if creation yields null, each later call tries again.
     */
    public static SpeechRecognizer getRecognizer() {
        if (mSpeechRecognizer == null) {
        	mSpeechRecognizer = SpeechRecognizer.createRecognizer(GameApp.getApp(), mInitListener);
        }
        return mSpeechRecognizer;
    }
    
    public static InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            // The code is only logged; a nonzero value is logged as an initialization failure and
            // nothing else reacts to it.
            Log.d(TAG, "mInitListener init() code = " + code);
            if (code != 0) {
                Log.d(TAG,"初始化失败,错误码："+code);
            }
        }
    };
    
    public static RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onError(SpeechError error) {            
        	// Any recognizer error reaches the game as code -1 with empty text, tagged with the
        	// current file name.
        	GameApp.mView.gameThreadQueueEvent(new Runnable()
        	{
        		public void run()
	            {
        			Log.d(TAG, "识别结果不正确。");
	                GameJNILib.onRecognizeResult(-1, "", pcmFileName);
	            }
	        });
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(final RecognizerResult results, boolean isLast) {           
            // The recognizer can deliver the text in several pieces, so they are concatenated and
            // only the accumulated text is sent when isLast is set.
            strResult += results.getResultString();
            Log.d(TAG, "识别结果="+strResult);

            if(isLast)
            {
            	GameApp.mView.gameThreadQueueEvent(new Runnable()
            	{
	                public void run()
	                {
	                	Log.d(TAG, "识别结果="+strResult);
	                    // strResult and pcmFileName are read when this runs on the game thread,
	                    // not when onResult queued it.
	                    GameJNILib.onRecognizeResult(0, strResult, pcmFileName);
	                }
	            });
            	
            }
            
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };
   
    
}

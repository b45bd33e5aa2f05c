/*
 * Wraps a TorsaNexCore instance so the game can record, play, upload and download voice clips that
 * it names without directory or extension. Each public call builds a full path under
 * audioFileDirectory, forwards it to the core, and queues game notifications onto the game thread.
 * The handler registered in setupAudioCallbackFun reports results back the same way. While a clip
 * records or plays, game volumes are lowered and the previous levels are kept in static fields for
 * RestoreVoice. InitInfo must run first, since it sets the user, the storage directory and the
 * core instance that the other calls rely on.
 */
package com.dorrolin.game;

import android.util.Log;

import com.dorrolin.update.UpdateEngineActivity;
import com.daltevel.Interface.TorsaNexCore;
import com.daltevel.Interface.TorsaNexEventHandler;

import java.io.File;

/**
 * Static wrapper over TorsaNexCore for recording, playback, upload and download of voice clips.
 * All state is static, and every game callback is queued onto the game thread through
 * gameThreadQueueEvent.
 */
public class ArcVoiceManager {
	
	public static final String  TAG = "ArcVoiceManager";
	public static final String  ARC_APP_ID = "YOUR_ARC_APP_ID"; 
	/**
	 * Passed as the user argument of each upload.
	 */
	public static String  userId = "";
	
	private static String		mFoldPath;
	private static String  		uploadedUrl  = ""; //用来存放后台返回的下载地址
	/**
	 * Last name given to UploadArcAudio, kept without directory or extension.
	 */
	public static String   	uploadFileName = "";
	public static String   audioFileDirectory = "";
    /**
     * Clip name to play when its download finishes; empty when none is pending.
     */
    private static String   playAfterDownload = "";
    /**
     * Only read and written through the two accessors below.
     */
    private static Boolean   mIsOnPause = false;
    /**
     * Floor system volume used while ducking; fMoodSystemVolume holds the level to return to and
     * is overwritten by InitInfo.
     */
    private static float    initVolume = 0.1f;
    private static float    fMoodSystemVolume = 10.0f;
 
    /**
     * Floor effects factor used while ducking, with the factor to return to below it.
     */
    private static float    initEffectsVolumeFactor = 0.1f;
    private static float    fMoodEffectsVolumeFactor = 1.0f;
    
    /**
     * Saves the current levels only when they are above the floors, so a second call while already
     * ducked keeps the earlier level: with system volume 0.8 the first call saves 0.8 and sets
     * 0.1, and a second call reads 0.1, which is not above 0.1, so 0.8 stays saved.
     */
    private static void  ReduceVoice(){
    	float  tempVolume = GameJNILib.getSystemVolum();
    	if( tempVolume > initVolume )
    		fMoodSystemVolume = tempVolume;
    	GameJNILib.setSystemVolum(initVolume);
    	float  tempFactor = GameJNILib.getEffectsVolume();
    	if( tempFactor > initEffectsVolumeFactor )
    		fMoodEffectsVolumeFactor = tempFactor;
    	GameJNILib.setEffectsVolume(initEffectsVolumeFactor);
    }
    
    /**
     * Sets both volumes back to the saved levels; the saved values are not changed here, so
     * repeating it sets the same levels again.
     */
    private static void  RestoreVoice(){
    	GameJNILib.setSystemVolum(fMoodSystemVolume);
    	GameJNILib.setEffectsVolume(fMoodEffectsVolumeFactor);
    }
    
	public  static Boolean getmIsOnPause() {
		return mIsOnPause;
	}

	public static void setmIsOnPause(Boolean mIsOnPause) {
		ArcVoiceManager.mIsOnPause = mIsOnPause;
	}

	/**
	 * Clears the previous clip directory, then sets the user, computes the storage path, wipes and
	 * recreates it, and registers the callback handler, which creates the core instance. Last, it
	 * takes the current system volume as the level to restore to.
	 */
	public  static void InitInfo(String UserId){
		 ArcVoiceManager.cleanAllAudioFiles();
		 userId = UserId;
		 mFoldPath = getStoragePath();
		 ArcVoiceManager.cleanCacheData(mFoldPath);
		 ArcVoiceManager.audioFileDirectory = ArcVoiceManager.getStoragePath();
		 ArcVoiceManager.setupAudioCallbackFun();
		 fMoodSystemVolume = GameJNILib.getSystemVolum();
	}

	
	/**
	 * The session and direct-message calls below do nothing, and IsInSession always answers false.
	 */
	public  static void JoinSession(String sessionId){
	}
    
	public static void LeaveSession(){
	}
    
	public static void MuteSelf(){
	}
    
	public static void UnMuteSelf(){
	}
    
	public static void MuteOthers(){
	}
    
	public static void UnmuteOthers(){
	}
    
	public static Boolean IsInSession(){
		return false;
	}
    
	public static void SendAudioMsgToUser(String userId, String filePath){
	}
    
	public static void SendAudioMsgToGroup(String groupId, String filePath){
	}

	/**
	 * Name "a1" under ".../voice" becomes ".../voice/a1.amr"; the result arrives through
	 * onAudioFileUploadSuccess or onAudioFileUploadFailure.
	 */
	public static void UploadArcAudio(String filePath){
		uploadFileName = filePath;
		String currentUploadFile = audioFileDirectory + "/" + filePath + ".amr" ;
		TorsaNexCore.GetInstance().uploadArcAudioFile(currentUploadFile, ARC_APP_ID, "filekey", userId);
	}
	
	/**
	 * A later call replaces the pending name, so only the most recently requested clip is played
	 * on arrival.
	 */
	public static void DownloadArcAudioFromUrlAndPlay(String url, String filePath){
		String currentDownloadFile = audioFileDirectory + "/" + filePath + ".amr" ;
		// Played by its name once the download has arrived (onAudioFileDownloadSuccess).
		playAfterDownload = filePath;
		TorsaNexCore.GetInstance().downloadArcAudioFile(currentDownloadFile, url);
	}
	
	/**
	 * Same download without marking the clip for playback; the game only hears
	 * onOnlyDownloadAudio.
	 */
	public static void DownloadArcAudioFromUrl(String url, String filePath){
		String currentDownloadFile = audioFileDirectory + "/" + filePath + ".amr" ;
		TorsaNexCore.GetInstance().downloadArcAudioFile(currentDownloadFile, url);
	}
	
	// 开始播放音频
	public static void StartPlayingAudioRecording(String filepath) {
		String currentPlayingFile = audioFileDirectory+ "/" + filepath + ".amr";
		TorsaNexCore.GetInstance().startPlayingAudioRecording(currentPlayingFile);
		// Ducking runs on the game thread after playback has been asked to start; the end reaches
		// the game through onFinishPlay.
		GameApp.mView.gameThreadQueueEvent(new Runnable(){public void run() {
			ReduceVoice();
		}});
	}
	
	// 开始录音，录音完成后回调 onAudioRecordSuccess
	public static void StartRecordingAudio(String tmfFilePath, String pcmFilePath) {
		String currentRecordingTmfFile = audioFileDirectory + "/" + tmfFilePath + ".amr" ;
		String currentRecordingPcmFile = audioFileDirectory + "/" + pcmFilePath + ".pcm" ;
		// Queued first, so a start that fails at once (no microphone permission) ends it after.
		GameApp.mView.gameThreadQueueEvent(new Runnable(){public void run() {
			ReduceVoice();
			GameJNILib.onStartRecord(0);
		}});
		TorsaNexCore.GetInstance().startRecordingAudio(currentRecordingPcmFile, currentRecordingTmfFile);
	}
	
	// 停止播放音频
	public static void StopPlayingAudioRecording() {
		TorsaNexCore.GetInstance().stopPlayingAudioRecording();
		// Unlike StopPlayingandResumeMusic, this also tells the game that playback stopped (code
		// 0) before restoring volume.
		GameApp.mView.gameThreadQueueEvent(new Runnable(){public void run() {
			GameJNILib.onStopPlay(0);
			RestoreVoice();
		}});
	}
	/**
	 * Stops playback and restores volume without notifying the game.
	 */
	public static void StopPlayingandResumeMusic() {
		TorsaNexCore.GetInstance().stopPlayingAudioRecording();
		GameApp.mView.gameThreadQueueEvent(new Runnable(){public void run() {
			RestoreVoice();
		}});
	}
	
	// 停止录音
	public static void StopRecordingAudio() {
		// Only volume is restored here; onStopRecord reaches the game from the record success or
		// failure callback.
		TorsaNexCore.GetInstance().stopRecordingAudio();
		GameApp.mView.gameThreadQueueEvent(new Runnable(){public void run() {
			RestoreVoice();	
		}});
	}
	
	// 取消录音
	public static void CancelRecordingAudio(){
		// Restores volume; no stop notification is queued here.
		TorsaNexCore.GetInstance().cancelRecordingAudio();
		GameApp.mView.gameThreadQueueEvent(new Runnable(){public void run() {
			RestoreVoice();
		}});
	}
	
	// 获取当前录音的音量
	public static float getRecordingVolume(){
		return  TorsaNexCore.GetInstance().getVolume();
	}
	
	//用来提高输出音量的
	public static void raiseVolume(boolean isShow){
		TorsaNexCore.GetInstance().raiseVolume(isShow);
	}
	
	//用来降低音量的
	public static void lowVolume(boolean isShow){
		TorsaNexCore.GetInstance().lowVolume(isShow);
	}
	
	//用来设置输出音量的
	public static void setVolume (int iVolume){
		TorsaNexCore.GetInstance().setVolume(iVolume);
	}
    
	//返回上传后得到的下载地址
	public static String GetDownLoadUrl(){
		return uploadedUrl;
	}
	
	/*注册java回调函数*/
	public static void setupAudioCallbackFun() {
			// Each result callback queues its game notification onto the game thread, and record
			// and play results also restore volume there.
			final TorsaNexEventHandler handler = new TorsaNexEventHandler() {
				
				// Registration and generic errors are only logged.
				public void onRegister() {
					Log.i(TAG,"onRegister");
					System.out.printf("============Record Audio init Success !============");
				};
	
				public void onError(String errorInfo) {
					Log.i(TAG,"onError");
					System.out.printf("============ Audio  Error : ============" + errorInfo);
				};

				public void onAudioRecordSuccess(String filePath) {
					Log.i(TAG, " onAudioRecordSuccess ");
					GameApp.mView.gameThreadQueueEvent(new Runnable(){public void run(){
						 GameJNILib.onStopRecord(0);
						 RestoreVoice();
					}});
				};
	           
				// Failure reports -1 to onStopRecord, where success reports 0.
				public void onAudioRecordFailure(final String filePath , String errorInfo) {
					 System.out.println(TAG + " onAudioRecordingFailed recording to:" + filePath + errorInfo);
					 GameApp.mView.gameThreadQueueEvent(new Runnable(){public void run(){
						 GameJNILib.onStopRecord(-1);
						 RestoreVoice();
					 }});
				};

				public void onAudioPlaySuccess(final String filePath) {
					Log.d(TAG,"audioPlaybackFinished"+ filePath);
					GameApp.mView.gameThreadQueueEvent(new Runnable(){public void run(){
						GameJNILib.onFinishPlay(0,filePath);
						RestoreVoice();
					}});
				};
				
				public void onAudioPlayFailure(final String filePath, String errorInfo) {
					Log.d(TAG,"onAudioPlaybackFailed palying:" + filePath);
					GameApp.mView.gameThreadQueueEvent(new Runnable(){public void run(){
						GameJNILib.onFinishPlay(-1,filePath);
						RestoreVoice();
					}});
				};

				public void onAudioFileUploadSuccess(final String filePath, final String key) {
					Log.d(TAG, "onAudioFileUploadSuccess: " + key);
					// GetDownLoadUrl returns this value.
					uploadedUrl = key;
					GameApp.mView.gameThreadQueueEvent(new Runnable(){public void run(){
						 GameJNILib.onUploadAudio(0,key,filePath);
					}});
				};
				
				public void onAudioFileUploadFailure(final String filePath, String errorInfo) {
					Log.d(TAG, "onAudioFileUploadFailure with error: " + errorInfo);
					GameApp.mView.gameThreadQueueEvent(new Runnable(){public void run(){
						 // A failed upload reports an empty key and leaves uploadedUrl as it was.
						 GameJNILib.onUploadAudio(-1,"", filePath);
					}});
				};
				
	           // Notifies the game first. If this path is the one DownloadArcAudioFromUrlAndPlay
	           // marked, it then plays the clip and clears the mark, so a later download of the
	           // same name does not replay.
	           public void onAudioFileDownloadSuccess(String key, final String filePath) {
	        	    Log.d(TAG, "onAudioFileDownloadSuccess: " + filePath);
	        	    GameApp.mView.gameThreadQueueEvent(new Runnable(){public void run(){
						 GameJNILib.onOnlyDownloadAudio(0,filePath);
	        	    }});
	        	    // Compares full paths, so the directory and .amr suffix must equal those the
	        	    // download was started with.
	        	    if (filePath.equals(audioFileDirectory + "/" + playAfterDownload + ".amr")) {
	        	    	StartPlayingAudioRecording(playAfterDownload);
	        	    	playAfterDownload = "";
	        	    }
				};

				// Still reports success (0) when a file already exists at the path, for example
				// one left by an earlier download; otherwise it reports -1.
				public void onAudioFileDownloadFailure(String key, final String filePath, String errorInfo) {
	        	  Log.d(TAG, "onAudioMessageReceiveFailure  with error: " + errorInfo);
	        	  GameApp.mView.gameThreadQueueEvent(new Runnable(){public void run(){
	        		    File pFile = new File(filePath);
	        		    if(pFile.exists()){
	        		    	 GameJNILib.onOnlyDownloadAudio(0,filePath);
	        		    }else{
	        		    	 GameJNILib.onOnlyDownloadAudio(-1,filePath);
	        		    }
	        	  }});
	        	};	
			};
			TorsaNexCore.CreateInstance(GameApp.getApp(),handler);
	}
	
	
	/**
	 * Removes the directory named by audioFileDirectory as it stands; InitInfo calls this before
	 * assigning the new directory.
	 */
	public static void cleanAllAudioFiles(){
		Log.d(TAG,"cleanAllAudioFiles");
		UpdateEngineActivity.RemoveDir(audioFileDirectory);
	}
	
	/**
	 * Uses the assets output directory plus "/voice", or the app cache directory plus "/voice"
	 * when that is null.
	 */
	public static String getStoragePath(){
		String    tempStoragePath = "";
		String    tempChildPath = "";
		tempStoragePath = UpdateEngineActivity.getAssetsOutDir();
		if(tempStoragePath != null){
			tempChildPath = tempStoragePath + "/voice";
		}else{
			tempChildPath = GameApp.getApp().getCacheDir() + "/voice";
		}
		return tempChildPath;
	}
	
	/**
	 * Deletes the directory with its contents if present, recreates it and puts an empty "open"
	 * file in it; a failure to create that file is ignored.
	 */
	private static void cleanCacheData(String path){
		File dstFile = new File(path);
		if(dstFile.exists()){
			UpdateEngineActivity.RemoveDir(path);
		}
		dstFile.mkdirs();
		String  fpath = path + "/open";
		File openfile = new File(fpath);
		try{
			openfile.createNewFile();
		}catch(Throwable e){
		}
	}
	
}

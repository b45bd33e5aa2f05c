package com.daltevel.Interface;

/**
 * Receives every SDK outcome. TorsaNexCore passes onError text such as "setVolumeException:"
 * followed by the exception's toString(), not a numeric code.
 */
public interface TorsaNexEventHandler {
    //1.Register successfully
    public void onRegister();

    //2.Some error occur
    public void onError(String errorCode);

    //3.Record audio successfully
    public void onAudioRecordSuccess(String amrFilePath);

    //4.Record audio failure
    public void onAudioRecordFailure(String pcmFilePath, String errorInfo);

    //5.Play audio successfully
    public void onAudioPlaySuccess(String amrFilePath);

    //6.Play audio failure
    public void onAudioPlayFailure(String amrFilePath,String errorInfo);

    //7.Upload audio successfully
    public void onAudioFileUploadSuccess(String amrFilePath, String fileKey);

    //8.Upload audio failure
    public void onAudioFileUploadFailure(String amrFilePath, String errorInfo);

    //9.Download audio successfully
    public void onAudioFileDownloadSuccess(String fileKey, String LocalStoragePath);

    //10.Download audio failure
    public void onAudioFileDownloadFailure(String fileKey, String LocalStoragePath, String errorInfo);
}

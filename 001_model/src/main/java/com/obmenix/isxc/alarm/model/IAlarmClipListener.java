package com.obmenix.isxc.alarm.model;

/**
 * This interface provides callbacks for clip events.
 */
public interface IAlarmClipListener {
    /**
     * Called when we receive a new picture frame. Be careful about how much
     * processing is done in this callback as it will block the response
     * receiver thread.
     * 
     * @param timestamp The timestamp of the picture as epoch time.
     * @param picImage The picture data.
     */
    public void pictureReceived(long timestamp, byte[] picImage);
    
    /**
     * Called when we get the clip digital signature.
     * 
     * @param signature The digital signature of the clip.
     */
    public void signatureReceived(byte[] signature);
    
    /**
     * Called when we receive a new frame of audio. Be careful about how much
     * processing is done in this callback as it will block the response
     * receiver thread.
     * 
     * @param timestamp The timestamp of the audio frame as epoch time.
     * @param audioSample The audio sample.
     */
    public void audioReceived(long timestamp, byte[] audioSample);
    
    /**
     * Called when the clip stream is complete.
     */
    public void clipComplete();
}

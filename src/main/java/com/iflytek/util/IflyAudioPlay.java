/*
 * Plays 16 kHz mono 16-bit PCM through one shared AudioTrack by writing a whole byte array to it
 * from a worker thread. InitAudioPlay must run first to create the track. PlayData, PlayStream and
 * PlayFile each fill AudioData and bufferSize, set bRun and start a thread on run(). Stop clears
 * bRun, and the write loop checks it after each piece. When run() finishes it clears bRun, posts
 * PLAY_OVER and calls notify() on the instance, and StopAndWait and PlayFile wait on that before
 * replacing the data. Most of the state is static, so every instance shares it.
 */
package com.iflytek.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class IflyAudioPlay implements Runnable
{	
	/**
	 * Message code that run() posts to mHandler when a playback ends.
	 */
	public static final int PLAY_OVER = 1245958;
	private static final String TAG = "IflyAudioPlay";		
	public static String DIR_PCMFILE = null;	
		
	private static AudioTrack m_AudioTrack = null;		
	private static int mStreamType = AudioManager.STREAM_MUSIC;
	private static int mSampleRate = 16000;	
	private static int mBuffSize = 8000;	
	/**
	 * Size of each write: 160 16-bit mono samples, which is 10 ms at 16000 samples per second
	 * (32000 bytes per second).
	 */
	private static int m_OneSampleBytes = 320;
	private static byte AudioData[] = null;
	private static int bufferSize = 0;	
	/**
	 * Shared play flag: set before a play thread starts, cleared by Stop() or when run() ends.
	 */
	private static boolean bRun = false;	
	private static IflyAudioPlay m_Inst = null;			
    private Thread m_playThread;    
    private Activity m_homeActivity;    
    private IflyAudioPlayListener m_Listener = null;
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static IflyAudioPlay getInstance()
    {
    	if( m_Inst == null )
    	{
    		m_Inst = new IflyAudioPlay();    		 	
    	}

    	return m_Inst;
    }        
    
    public void setAudioPlalyListener( IflyAudioPlayListener listener )
    {
    	m_Listener = listener;
    }    
    
    public void Stop()
    {
    	// Only asks for a stop; run() notices it after its current 320-byte write.
    	bRun = false;    	
    }
    
    static public Handler mHandler = new Handler()
    {
         public void handleMessage( Message msg )
         {
             // Neither case takes any action; PLAY_OVER only marks the end of a playback.
             switch( msg.what )
             {
	             case PLAY_OVER:
	             {
	            	 break;
	             }
	             default:
	            	 break; 
             }
         }
    };

    public int InitAudioPlay( Activity homeActivity )
    {
		m_homeActivity = homeActivity;
    	int mChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;    							    	    			
		int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;					
		mBuffSize = AudioTrack.getMinBufferSize( mSampleRate, mChannelConfig, mAudioFormat );  //get buffer size
		Log.i(TAG, "InitAudioPlay::getMinBufferSize: "+mBuffSize);	
		// The AudioTrack gets four times the minimum buffer size the platform reports.
		mBuffSize *= 4;
																		
		m_AudioTrack = new AudioTrack( mStreamType, mSampleRate, mChannelConfig, mAudioFormat, mBuffSize, AudioTrack.MODE_STREAM );  //create AudioTrack								
																				
		if( m_AudioTrack != null )
		{			
			m_AudioTrack.setStereoVolume( (float)1.0, (float)1.0 );	  			
			Log.d(TAG,  "  AudioTrack create ok ");
			// Returns 0 when the track exists and -1 otherwise.
			return 0;						
		}
		else
		{
			Log.d(TAG,  "  AudioTrack create error ");
			return -1;
		}				
    }
    
    public void setVolume(float percent){
    	// Needs m_homeActivity, so InitAudioPlay must have run. With percent 0.5 and a maximum of
    	// 15, the volume is set to (int)7.5 = 7.
    	AudioManager audioManager = (AudioManager) m_homeActivity.getSystemService(Context.AUDIO_SERVICE);  
		int maxVolume = audioManager.getStreamMaxVolume(mStreamType);  
		audioManager.setStreamVolume(mStreamType, (int)(percent*maxVolume), AudioManager.FLAG_PLAY_SOUND);
    }
    
    // Stops the current playback and waits for run() to notify before AudioData is replaced.
    private synchronized void StopAndWait()
    {
    	// The flag is checked again after each wake-up. An interrupt ends the wait early.
    	while( IsRun() )
    	{
    		Stop();
    		try
    		{
    			wait();
    		}
    		catch (InterruptedException e)
    		{
    			e.printStackTrace();
    			break;
    		}
    	}
    }
    
    public void PlayData( byte[] content, int size )
    {
    	// AudioData must not be replaced while a running play thread still reads from it.
    	StopAndWait();
    	bRun = true;
    	// Only the first size bytes of content are played, so size may be smaller than
    	// content.length.
    	bufferSize = size;
    	AudioData = content;    	
    	
        m_playThread = new Thread(this);
        // 创建线程    
        m_playThread.start();
        Log.d(TAG, " ----------> PlayData ok");                          
    }

    public void PlayStream( InputStream fis )
    {
    	StopAndWait();
    	bRun = true;    
    	
    	try
        {
    		// Goes back to the stream's mark before reading. If the stream cannot reset, the
    		// exception is caught below.
    		fis.reset();    		
        	bufferSize = fis.available();                    		    		    		    		
    		AudioData = new byte[bufferSize];
    		fis.read( AudioData );
    		
            // 创建线程    
            new Thread(this).start();
            Log.d(TAG, " ----------> PlayStream ok");                    		    		    		    		    		    	    	
        }
        catch (Exception e)
        {                		
        	// On failure no thread is started, so the flag is cleared and IsRun() reports idle.
        	bRun = false;
        	e.printStackTrace();
        	Log.d(TAG, " ----------> PlayStream  Exception :" + e.toString() );            	
        }                                
    }    
    
    
    /**
     * Synchronized so that wait() can release this monitor until run() calls notify(). Returns -1
     * if the file is missing, and 0 otherwise, even when reading fails.
     */
    public synchronized int PlayFile( String strPath )
    {
    	File file = new File(strPath);    	    	    	    	    	    
    	
    	if( IsRun() )
    	{
    		Stop();
    		
    		try 
    		{
				wait();
			} 
    		catch (InterruptedException e) 
    		{
				e.printStackTrace();
			}
    	}
    	
        if (!file.exists())
        {
            return -1;
        }
        else
        {        	
	    	FileInputStream fis = null;                
	        try
	        {        	        
	        	fis = new FileInputStream( file );
	        	// The whole file is loaded into memory, with available() as its length.
	        	bufferSize = fis.available();                    		    		    		    		
	    		AudioData = new byte[bufferSize];
	    		fis.read( AudioData );    		
	    		fis.close();  
	    		fis = null;	        	    	        	  	    	
	    		
	            m_playThread = new Thread(this);            
    	    	bRun = true;
	            m_playThread.start();                        
	            Log.d(TAG, " ----------> PlayFile  start thread ok!");
	        }
	        catch (Exception e)	        
	        {                    
	        	Log.d(TAG, " ----------> PlayFile  start thread error!");
	        	if( fis != null )
	        	{
	        		try
	        		{
	        			fis.close();
	        		}
	        		catch (Exception ce)
	        		{
	        			ce.printStackTrace();
	        		}
	        	}
	        }
        } 
        
        return 0;  
    }   
    
    public boolean IsRun()
    {
    	return bRun;
    }
            
	public void run() 
	{   
		// If the track is already playing, this thread only logs and returns without writing.
		if( m_AudioTrack != null && m_AudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING )		
		{
			Log.d(TAG, " ----------> Play Thread is running");
		}
		else
		{		
			Log.d(TAG, " ----------> Play Thread start");
			int i=0;
			m_AudioTrack.play();//play the file  
			// Writes full 320-byte pieces. For bufferSize 1000 it writes at 0, 320 and 640, stops
			// at i = 960, and the write after the loop sends the last 40 bytes.
			for( i = 0; i < bufferSize-m_OneSampleBytes; i += m_OneSampleBytes )
			{ 		
				if( m_Listener != null )
				{
					// Reports the byte offset about to be written.
					m_Listener.onCurPlayPos( i );
				}
				
				m_AudioTrack.write(AudioData, i, m_OneSampleBytes);
			
				if( !bRun )
				{					
					// Setting i to bufferSize ends the loop early.
					i = bufferSize;
				}
			}
			
			m_AudioTrack.write(AudioData, i, bufferSize - i);			
			m_AudioTrack.stop();//stop playing  
		
			// The flag is cleared before notify(), so the waiting loop in StopAndWait sees IsRun()
			// false and returns.
			bRun = false;
			
			Message m = mHandler.obtainMessage( PLAY_OVER );                                       
	        mHandler.sendMessageDelayed( m, 0 );   			
			
			Log.d(TAG, " ----------> Play Thread over");		
			synchronized( this )
			{
				notify();
			}
		}		
	}      	
	
}

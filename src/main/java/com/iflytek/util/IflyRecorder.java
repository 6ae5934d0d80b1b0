/*
 * Records audio with a single AudioRecord and passes each block read to a listener from a worker
 * thread. initRecoder sizes the block to the minimum buffer size and creates the recorder only
 * once. startRecoder starts recording and the read thread; stopRecorder stops the recorder and
 * clears m_bRun. run() continues only while m_bRun is set and m_Thread still refers to the running
 * thread.
 */
package com.iflytek.util;

import android.media.AudioRecord;

public class IflyRecorder implements Runnable 
{	
	private static IflyRecorder m_Inst = null;
	
	private AudioRecord m_recorder = null;

    private byte[] 	m_Buf = null;
    private int 	m_Inbytes = 0;
    private volatile boolean m_bRun = false;
    private volatile Thread m_Thread = null;
    private IflyRecorderListener m_Listener = null;
    
    public static IflyRecorder getInstance()	
    {
    	if( m_Inst == null )
    	{
    		m_Inst = new IflyRecorder();
    		m_Inst.m_bRun = false;
    	}

    	return m_Inst;
    }        
    
    public int initRecoder( int sampleRate, int channelConfig, int audioFormat, int audioSource )
    {
    	//根据建立对象所需参数取得满足条件的最小bufferSize
        m_Inbytes = AudioRecord.getMinBufferSize( sampleRate, channelConfig, audioFormat );
        
        // -2 means the platform rejected the parameters.
        if( AudioRecord.ERROR_BAD_VALUE == m_Inbytes  )
        {
    		return -2;
        }    
        
        // -1 means a recorder already exists, and it is kept unchanged.
        if( m_recorder != null )
        {
        	return -1;
        }
        
        m_Buf = new byte[m_Inbytes];                    
        m_recorder = new AudioRecord( audioSource, sampleRate, channelConfig, audioFormat, m_Inbytes );  //create AudioRecord														
        
        return 0;    	        
    }
    
    public void startRecoder( IflyRecorderListener listener )
    {
    	m_Listener = listener;
    	
    	if( !m_bRun )
    	{
    		m_bRun = true;    		
    		m_recorder.startRecording();                    
    		// Each start gets its own array, so a new thread does not share a buffer with an
    		// earlier thread that may still be inside read().
    		m_Buf = new byte[m_Buf.length];
    		m_Thread = new Thread(this);
    		m_Thread.start();
    	}    	
    }
    
    public boolean isRun()
    {
    	return m_bRun;
    }
    
    public void stopRecorder()
    {
    	m_recorder.stop();
    	// The loop ends at its next check, after the current read() returns.
    	m_bRun = false;    	
    }
            
	public void run() 
	{   		    		
		int inReadBytes = 0;
		Thread self = Thread.currentThread();
		byte[] buf = m_Buf;
        
		while( m_bRun && m_Thread == self )
    	{
    		inReadBytes = m_recorder.read( buf, 0, m_Inbytes );    		
    		// read() blocks, so the thread is checked again before it calls the listener.
    		if( m_Thread != self )
    		{
    			break;
    		}
    		
    		// The same buffer is passed on every call and the next read overwrites it. inReadBytes
    		// may be a negative error code from read().
    		m_Listener.OnReceiveBytes( buf, inReadBytes );
    	}
	}    
}

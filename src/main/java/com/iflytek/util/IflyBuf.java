/*
 * Circular byte buffer over a fixed array: Push writes at end, the pops read from head, and both
 * wrap to 0 at m_bufSize. A buffer counts as full once end+1 would reach head. For example, with
 * size 4 and head 0, three pushes bring end to 3 and set full, so it holds one byte less than its
 * size.
 */
package com.iflytek.util;

public class IflyBuf										
{	
	private byte data[];											//缓冲区	
	private int end;											//标识数据结束的位置
	private int head;											//标识数据开始的位置
	private boolean full = false;								//标识当前缓冲区是否满 	
	/**
	 * Default capacity used by the no-argument constructor.
	 */
	private int m_bufSize = 2880000;

	public IflyBuf()
	{		
		data = new byte[m_bufSize];
		end  = 0;
		head = 0;
	}	
	
	public IflyBuf( int size )
	{		
		m_bufSize = size;		
		data = new byte[m_bufSize];
		end  = 0;
		head = 0;
	}	
	
	/**
	 * Allocates a new array, which discards everything in the buffer.
	 */
	public void SetBufSize( int size )
	{		
		m_bufSize = size;		
		data = new byte[m_bufSize];
		end  = 0;
		head = 0;
	}	
	
	public synchronized void ClearBuf( )
	{		
		end = 0;
		head = 0;
		full = false;
	}
	
	public int Size()	
	{		
		// Adding m_bufSize keeps the result non-negative after a wrap: with head 6, end 2 and size
		// 8 it gives (2-6+8)%8 = 4.
		return (end - head + m_bufSize) % m_bufSize;		
	}
	
			
	public synchronized int Push( byte bval )							//往缓冲区压数据
	{
		if( full == true )									//如果满的措置，则直接返回-1
		{
			return -1;
		}
		else
		{
			data[end++] = bval;
			
			if( end >= m_bufSize )		
			{
			    end = 0;
			}		
			
			if( (end + 1) % m_bufSize == head )					//缓冲区已满 				
			{
				full = true;
			}
		}
		
		return 0;
	}
	
	public int PushData( byte data[], int len )				//往缓冲区压n个数据
	{
		int i=0;
		
		// Stops at the first rejected byte, and the bytes pushed before it stay in the buffer.
		for( i=0; i<len; i++ )
		{
			int ret = Push( data[i] );
			
			if( ret == -1 )
			{
				return -1;
			}
		}
		
		return 0;		
	}	
	
	public synchronized byte[] PopDataArr( int length )					//从缓冲区提取n个数据
	{
		int i = 0;
		int pos = 0;
		byte buf[] = new byte[length];
	
		for( i=0; i<length; i++ )
		{		    		
    		buf[pos++] = data[head++];
    		
		    if( head >= m_bufSize )		
		    {
		    	head = 0;
		    }						
		}			
		
		// Any pop leaves at least one free slot, so full is cleared.
		full = false;
		
		return buf;		
	}
	
	public synchronized int PopDataArrOut( byte buf[], int length )					//从缓冲区提取n个数据
	{
		if( buf != null )
		{
			int i = 0;
			int pos = 0;
			
			for( i=0; i<length; i++ )
			{		    		
				buf[pos++] = data[head++];
			
				if( head >= m_bufSize )		
				{
					head = 0;
				}						
			}			
		
			full = false;	
		}
		else
		{			
			return -1;
		}
		
		return 0;	
	}
	
	/**
	 * Copies from start up to end, wrapping around the array, without moving head. Returns 0 when
	 * start equals end. buf must have room for every copied byte.
	 */
	public int GetSubData( byte buf[], int start, int end )				//获取n个数据，但不更改缓冲区状态
	{
		int pos = 0;
		int i   = start;			
		
		while( i != end )		
		{			
			buf[pos++] = data[i];
			i++;
			i %= m_bufSize;			
		}
		
		return pos;
	}			

	public int GetCurPos()
	{
		return head;		
	}
	
	public int GetBufSize()
	{
		return m_bufSize;		
	}
	
	public byte[] GetInBuf()
	{
		// Returns the internal array itself, so writes to it change the buffer.
		return data;
	}
}

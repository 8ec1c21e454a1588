/*
 * Reads big- or little-endian integers, four-byte strings and raw byte blocks one after another
 * from a FileChannel, starting at the channel's current position. Each typed read reuses a buffer
 * owned by this reader: it sets the byte order, clears the buffer, reads into it, flips it and
 * decodes. seek and getPosition move and report the same channel position that every read
 * advances, so the order of calls decides which bytes are read. I/O errors are printed and
 * swallowed rather than thrown.
 */
package com.valrador.camera3d.util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class BinaryFileReader {
	private FileChannel channel;
	
	/**
	 * readString decodes the whole four-byte backing array of this buffer.
	 */
	private ByteBuffer stringBuffer = ByteBuffer.allocate(4);
	private ByteBuffer shortBuffer = ByteBuffer.allocate(2);
	private ByteBuffer intBuffer = ByteBuffer.allocate(4);
	private ByteBuffer longBuffer = ByteBuffer.allocate(8);
	
	public BinaryFileReader(FileChannel in) {
		this.channel = in;
	}
	
	public short readShort() {
		return readShortWithOrder(false);
	}
	
	public short readShortWithOrder(boolean isLittleEndian) {
		shortBuffer.clear();
		// The order decides how the two bytes combine: 0x01 0x02 gives 258 in big-endian and 513
		// in little-endian.
		shortBuffer.order(isLittleEndian?ByteOrder.LITTLE_ENDIAN:ByteOrder.BIG_ENDIAN);
		
		try {
			channel.read(shortBuffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Flipping sets the limit to the bytes just read and rewinds to index 0, so getShort
		// decodes from the start of this read.
		shortBuffer.flip();
		return shortBuffer.getShort();
	}
	
	public int readInt() {
		return readIntWithOrder(false);
	}
	
	public int readIntWithOrder(boolean isLittleEndian) {
		
		// Setting the order before clear works the same as after it, because clear resets position
		// and limit but not the byte order.
		intBuffer.order(isLittleEndian?ByteOrder.LITTLE_ENDIAN:ByteOrder.BIG_ENDIAN);
		 
		intBuffer.clear();
		
		try {
			channel.read(intBuffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		intBuffer.flip();
		return intBuffer.getInt();
	}
	
	public long readLong() {
		return readLongWithOrder(false);
	}
	
	public long readLongWithOrder(boolean isLittleEndian) {
		longBuffer.order(isLittleEndian?ByteOrder.LITTLE_ENDIAN:ByteOrder.BIG_ENDIAN);

		longBuffer.clear();
		
		try {
			channel.read(longBuffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		longBuffer.flip();
		
		return longBuffer.getLong();
	}
	
	public String readString() {
		try {
			channel.read(stringBuffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		stringBuffer.flip();

		// The String is built from all four array bytes with the platform default charset, however
		// many bytes the read delivered.
		return new String(stringBuffer.array());
	}
	
	public long getPosition() {
		long position = 0;
		try {
			position = channel.position();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If position() throws, the caller gets 0.
		return position;
	}
	
	public long getSize() {
		long size = 0;
		try {
			size = channel.size();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		// If size() throws, the caller gets 0.
		return size;
	}
	
	public void seek(long position) {
		try {
			channel.position(position);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public byte[] readBytes(int size) {
		// A new buffer is allocated on each call, so the returned array is always size long; bytes
		// the read did not fill stay zero.
		ByteBuffer byteBuffer = ByteBuffer.allocate(size);
		try {
			channel.read(byteBuffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return byteBuffer.array();
	}
	
}

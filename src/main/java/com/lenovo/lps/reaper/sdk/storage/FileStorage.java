package com.lenovo.lps.reaper.sdk.storage;

import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileStorage {
	public RandomAccessFile file;

	public String path;

	public FileChannel channel;

	public boolean opened;

	/**
	 * Closes any earlier channel and file before reopening; failures to close are ignored.
	 */
	public void open() {
		try {
			if (channel != null) {
				try {
					channel.close();
					SystemClock.sleep(20L);
				} catch (IOException localIOException1) {
				}
			}
			if (file != null) {
				try {
					file.close();
					SystemClock.sleep(20L);
				} catch (IOException localIOException2) {
				}
			}
			// Mode "rw" creates the file if it does not exist.
			file = new RandomAccessFile(new File(this.path), "rw");
			channel = this.file.getChannel();
		} catch (IOException localIOException3) {
			Log.e("FileStorage", "Error to Close or Create DataFile. " +
					localIOException3.getMessage());
		}
		// Set whether or not the file was created above.
		this.opened = true;
	}

	public FileStorage(String paramString) {
		this.path = paramString;
	}

	public void flush() {
		try {
			// Forces both file content and metadata to the storage device.
			channel.force(true);
		} catch (IOException localIOException) {
			// The IOException reaches callers unchanged though it is not declared.
			throw sneakyThrow(localIOException);
		}
	}

	public void seek(Long paramLong) {
		try {
			channel.position(paramLong.longValue());
		} catch (IOException localIOException) {
			throw sneakyThrow(localIOException);
		}
	}

	public void read(ByteBuffer paramByteBuffer) {
		try {
			// Earlier buffer contents are discarded; after flip the buffer holds only the bytes
			// this single read returned.
			paramByteBuffer.clear();
			channel.read(paramByteBuffer);
			paramByteBuffer.flip();
		} catch (IOException localIOException) {
			throw sneakyThrow(localIOException);
		}
	}

	public int write(ByteBuffer paramByteBuffer) {
		try {
			// May write fewer bytes than remain in the buffer; the count is returned.
			int i = channel.write(paramByteBuffer);
			return i;
		} catch (IOException localIOException) {
			throw sneakyThrow(localIOException);
		}
	}

	// Rethrows a checked exception without declaring it on the caller.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

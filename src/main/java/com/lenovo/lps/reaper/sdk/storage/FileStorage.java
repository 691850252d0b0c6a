/*
 * Wraps a read-write RandomAccessFile at a fixed path and its FileChannel, exposing position,
 * read, write and force. open must run before the other methods, since they use channel directly.
 * A checked IOException from those methods escapes unchecked through sneakyThrow.
 */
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

	public void open() {
		try {
			// Any previous channel and file are closed first, each followed by a 20 ms pause, and
			// close failures are ignored.
			if (channel != null) {
				try {
					channel.close();
					SystemClock.sleep(20L);
				} catch (IOException ignored) {
				}
			}
			if (file != null) {
				try {
					file.close();
					SystemClock.sleep(20L);
				} catch (IOException ignored) {
				}
			}
			file = new RandomAccessFile(new File(this.path), "rw");
			channel = this.file.getChannel();
		} catch (IOException e) {
			Log.e("FileStorage", "Error to Close or Create DataFile. " +
					e.getMessage());
		}
		// Set even when creating the file failed and was only logged.
		this.opened = true;
	}

	public FileStorage(String path) {
		this.path = path;
	}

	public void flush() {
		try {
			channel.force(true);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public void seek(Long position) {
		try {
			channel.position(position.longValue());
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public void read(ByteBuffer buffer) {
		try {
			// The buffer is cleared before filling and flipped after, so it is ready to read from
			// 0; at end of file nothing is added and the limit becomes 0.
			buffer.clear();
			channel.read(buffer);
			buffer.flip();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public int write(ByteBuffer buffer) {
		try {
			return channel.write(buffer);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception without declaring it on the caller.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so the original exception propagates as is; the return type only
		// lets callers write throw.
		throw (T) thrown;
	}
}

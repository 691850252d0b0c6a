package com.lenovo.lps.reaper.sdk.storage;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.util.EventType;

import java.nio.ByteBuffer;

/**
 * Header for a file split into one ring region per event type, sized by ConfigManager's event
 * capacities and indexed by ordinal.
 */
final public class ReaperHeader {
	public static final char[] magic = "ReaperSDK".toCharArray();

	public long totalBytes;

	public int version;

	public long startTime;

	public long endTime;

	public long filePosition;

	public int[] writeOffsets;

	public int[] readOffsets;

	public int[] regionStarts;

	public int flags;

	public ByteBuffer buffer = ByteBuffer.allocate(4096);

	// Advances an offset within the event type's region, wrapping to the region start.
	public int nextOffset(EventType paramEventType, int paramInt) {
		int i = paramInt + 1;
		int j = paramEventType.ordinal();
		int[] arrayOfInt = ConfigManager.getInstance().getEventCapacities();
		if (i >= arrayOfInt[j] + this.regionStarts[j])
			return this.regionStarts[j];
		else
			return i;
	}

	public int readNext(EventType paramEventType) {
		int i = -1;
		int j = paramEventType.ordinal();
		boolean bool;
		// Equal read and write offsets mean the region is empty, and -1 is returned.
		if (writeOffsets[j] == readOffsets[j]) {
			bool = true;
		} else {
			bool = false;
		}
		if (!bool) {
			i = readOffsets[paramEventType.ordinal()];
			readOffsets[paramEventType.ordinal()] = nextOffset(
					paramEventType, readOffsets[paramEventType.ordinal()]);
		}
		return i;
	}

	public ReaperHeader() {
		reset();
	}

	/**
	 * Each type's read and write offsets start at its region start; capacities [100, 50, 20] give
	 * 0, 100, 150.
	 */
	public void reset() {
		this.totalBytes = 0L;
		int[] arrayOfInt = ConfigManager.getInstance().getEventCapacities();
		this.writeOffsets = new int[arrayOfInt.length];
		this.readOffsets = new int[arrayOfInt.length];
		this.writeOffsets[0] = 0;
		this.readOffsets[0] = 0;
		for (int i = 1; i < arrayOfInt.length; i++) {
			this.writeOffsets[i] = (arrayOfInt[(i - 1)] + this.writeOffsets[(i - 1)]);
			this.readOffsets[i] = this.writeOffsets[i];
		}
		// Region starts are computed once and kept across later resets.
		if (this.regionStarts == null) {
			this.regionStarts = new int[arrayOfInt.length];
			this.regionStarts[0] = 0;
			for (int j = 1; j < arrayOfInt.length; j++) {
				this.regionStarts[j] = (this.regionStarts[(j - 1)] + arrayOfInt[(j - 1)]);
			}
		}
	}

	// Layout: magic, format version 1, per-type offsets, then the scalar fields.
	public ByteBuffer serialize() {
		this.buffer.clear();
		for (char c : magic) {
			this.buffer.putChar(Character.valueOf(c).charValue());
		}
		// This 1 is the layout marker checked by load, separate from the version field.
		this.buffer.putInt(1);
		// Size is 62 + 8 per event type bytes; the 4096-byte buffer caps this at 504 types.
		for (int i = 0; i < ConfigManager.getInstance().getEventCapacities().length; i++) {
			this.buffer.putInt(this.writeOffsets[i]);
			this.buffer.putInt(this.readOffsets[i]);
		}
		this.buffer.putLong(this.totalBytes);
		this.buffer.putInt(this.version);
		this.buffer.putLong(this.startTime);
		this.buffer.putLong(this.endTime);
		this.buffer.putLong(this.filePosition);
		this.buffer.putInt(this.flags);
		// The same buffer is reused, so the next serialize overwrites what this returns.
		this.buffer.flip();
		return this.buffer;
	}

	public boolean load(ByteBuffer paramByteBuffer) {
		boolean bool = true;
		char[] arrayOfChar = new char[magic.length];
		for (int i = 0; i < magic.length; i++) {
			if (paramByteBuffer.hasRemaining()) {
				arrayOfChar[i] = Character.valueOf(paramByteBuffer.getChar())
						.charValue();
			}
		}
		String str = new String(arrayOfChar);
		if (!"ReaperSDK".equals(str)) {
			reset();
			bool = false;
		} else if (paramByteBuffer.getInt() == 1) {
			// Relies on the arrays reset() sized for the current capacity count; region starts
			// come from config, not the file.
			for (int j = 0; j < ConfigManager.getInstance().getEventCapacities().length; j++) {
				this.writeOffsets[j] = paramByteBuffer.getInt();
				this.readOffsets[j] = paramByteBuffer.getInt();
			}
			this.totalBytes = paramByteBuffer.getLong();
			this.version = paramByteBuffer.getInt();
			this.startTime = paramByteBuffer.getLong();
			this.endTime = paramByteBuffer.getLong();
			this.filePosition = paramByteBuffer.getLong();
			this.flags = paramByteBuffer.getInt();
		}
		return bool;
	}

	public void setFlags(int paramInt) {
		this.flags = paramInt;
	}

	public void setFilePosition(long paramLong) {
		this.filePosition = paramLong;
	}

	public int available(EventType paramEventType) {
		int i = paramEventType.ordinal();
		int[] arrayOfInt = ConfigManager.getInstance().getEventCapacities();
		// Wrapped case example: capacity 50, write 110, read 140 gives 50 + 110 - 140 = 20.
		if (this.writeOffsets[i] >= this.readOffsets[i])
			return this.writeOffsets[i] - this.readOffsets[i];
		else
			return arrayOfInt[i] + this.writeOffsets[i] - this.readOffsets[i];
	}

	public long getFilePosition() {
		return this.filePosition;
	}

	public void setVersion(int paramInt) {
		this.version = paramInt;
	}

	public void setStartTime(long paramLong) {
		this.startTime = paramLong;
	}

	public int getFlags() {
		return this.flags;
	}

	public int readOffset(EventType paramEventType) {
		return this.readOffsets[paramEventType.ordinal()];
	}

	public void setEndTime(long paramLong) {
		this.endTime = paramLong;
	}

	public int getVersion() {
		return this.version;
	}
}

/*
 * Holds read and write offsets for back-to-back ring regions, one per EventType ordinal, sized by
 * the capacities from ConfigManager, plus scalar metadata. reset lays out the regions, readNext
 * and nextOffset move a read cursor with wrap-around, and available counts unread slots. serialize
 * and load move this state to and from a 4096-byte buffer. The per-region offsets are stored
 * without a count, so both sides must see the same number of capacities.
 */
package com.lenovo.lps.reaper.sdk.storage;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.util.EventType;

import java.nio.ByteBuffer;

final public class ReaperHeader {
	/**
	 * Written as 2-byte chars, so the magic takes 18 bytes at the start.
	 */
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

	/**
	 * Reused by every serialize call, so a returned buffer is overwritten by the next one.
	 */
	public ByteBuffer buffer = ByteBuffer.allocate(4096);

	// Advances an offset within the event type's region, wrapping to the region start.
	public int nextOffset(EventType type, int offset) {
		int next = offset + 1;
		int index = type.ordinal();
		int[] capacities = ConfigManager.getInstance().getEventCapacities();
		// With capacities {100, 50}, region 1 starts at 100; offset 149 gives 150, which reaches
		// 150 and wraps back to 100.
		if (next >= capacities[index] + this.regionStarts[index])
			return this.regionStarts[index];
		else
			return next;
	}

	public int readNext(EventType type) {
		int offset = -1;
		int index = type.ordinal();
		boolean empty;
		// Equal offsets mean the region is empty; readNext then returns -1 and leaves the cursor
		// in place.
		if (writeOffsets[index] == readOffsets[index]) {
			empty = true;
		} else {
			empty = false;
		}
		if (!empty) {
			offset = readOffsets[type.ordinal()];
			readOffsets[type.ordinal()] = nextOffset(
					type, readOffsets[type.ordinal()]);
		}
		return offset;
	}

	public ReaperHeader() {
		reset();
	}

	public void reset() {
		this.totalBytes = 0L;
		int[] capacities = ConfigManager.getInstance().getEventCapacities();
		this.writeOffsets = new int[capacities.length];
		this.readOffsets = new int[capacities.length];
		this.writeOffsets[0] = 0;
		this.readOffsets[0] = 0;
		// With capacities {100, 50, 20}, each offset pair starts at its region start, giving {0,
		// 100, 150}.
		for (int i = 1; i < capacities.length; i++) {
			this.writeOffsets[i] = (capacities[(i - 1)] + this.writeOffsets[(i - 1)]);
			this.readOffsets[i] = this.writeOffsets[i];
		}
		// Region starts are computed only once, so later resets keep them even if the capacities
		// change.
		if (this.regionStarts == null) {
			this.regionStarts = new int[capacities.length];
			this.regionStarts[0] = 0;
			for (int j = 1; j < capacities.length; j++) {
				this.regionStarts[j] = (this.regionStarts[(j - 1)] + capacities[(j - 1)]);
			}
		}
	}

	// Layout: magic, format version 1, per-type offsets, then the scalar fields.
	public ByteBuffer serialize() {
		this.buffer.clear();
		for (char c : magic) {
			this.buffer.putChar(c);
		}
		// Format marker checked by load, separate from the version field.
		this.buffer.putInt(1);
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
		// With three regions the header is 18 + 4 + 24 + 8 + 4 + 8 + 8 + 8 + 4 = 86 bytes.
		this.buffer.flip();
		return this.buffer;
	}

	public boolean load(ByteBuffer source) {
		boolean loaded = true;
		char[] chars = new char[magic.length];
		for (int i = 0; i < magic.length; i++) {
			// If the source runs short, the remaining chars stay '\0', the magic check fails and
			// the header is reset.
			if (source.hasRemaining()) {
				chars[i] = source.getChar();
			}
		}
		String readMagic = new String(chars);
		if (!"ReaperSDK".equals(readMagic)) {
			reset();
			loaded = false;
		} else if (source.getInt() == 1) {
			for (int j = 0; j < ConfigManager.getInstance().getEventCapacities().length; j++) {
				this.writeOffsets[j] = source.getInt();
				this.readOffsets[j] = source.getInt();
			}
			this.totalBytes = source.getLong();
			this.version = source.getInt();
			this.startTime = source.getLong();
			this.endTime = source.getLong();
			this.filePosition = source.getLong();
			this.flags = source.getInt();
		}
		return loaded;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setFilePosition(long filePosition) {
		this.filePosition = filePosition;
	}

	public int available(EventType type) {
		int index = type.ordinal();
		int[] capacities = ConfigManager.getInstance().getEventCapacities();
		// If the write offset has wrapped behind the read offset, the capacity is added: with
		// capacity 100, write 10 and read 90, it returns 20.
		if (this.writeOffsets[index] >= this.readOffsets[index])
			return this.writeOffsets[index] - this.readOffsets[index];
		else
			return capacities[index] + this.writeOffsets[index] - this.readOffsets[index];
	}

	public long getFilePosition() {
		return this.filePosition;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public int getFlags() {
		return this.flags;
	}

	public int readOffset(EventType type) {
		return this.readOffsets[type.ordinal()];
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getVersion() {
		return this.version;
	}
}

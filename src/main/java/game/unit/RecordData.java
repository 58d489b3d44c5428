/*
 * Record of an id, position, state code, kind, label and an int payload. read and write use the
 * same field order through StreamUtil, and the payload is prefixed by its length.
 */
package game.unit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import ralrarex.android.util.StreamUtil;

public final class RecordData {
	public int id;
	public int xPos;
	public int yPos;
	public int stateCode;
	public int kind;
	public String label;
	public int[] payload;

	public RecordData() {
		id = -1;
		xPos = 0;
		yPos = 0;
		stateCode = -1;
		kind = -1;
		label = "";
	}

	public RecordData(int id2, int x, int y, int state, int kind2,
			String title, int[] extra) {
		id = id2;
		xPos = x;
		yPos = y;
		stateCode = state;
		kind = kind2;
		label = title;
		// The caller's array is copied, so later changes to it do not reach this record.
		payload = null;
		if (extra != null) {
			payload = new int[extra.length];
			System.arraycopy(extra, 0, payload, 0, payload.length);
		}
	}

	public final void read(InputStream is) {
		id = StreamUtil.readInt(is);
		xPos = StreamUtil.readInt(is);
		yPos = StreamUtil.readInt(is);
		stateCode = StreamUtil.readInt(is);
		kind = StreamUtil.readInt(is);
		label = StreamUtil.readString(is);
		// A null payload is written as length 0, so it reads back as an empty array, not null.
		payload = new int[StreamUtil.readInt(is)];
		for (int i = 0; i < payload.length; i++) {
			payload[i] = StreamUtil.readInt(is);
		}
	}

	public final void write(OutputStream os) throws IOException {
		StreamUtil.writeInt(os, id);
		StreamUtil.writeInt(os, xPos);
		StreamUtil.writeInt(os, yPos);
		StreamUtil.writeInt(os, stateCode);
		StreamUtil.writeInt(os, kind);
		// A null label is written as an empty string, so it reads back as "".
		StreamUtil.writeString(os, label == null ? "" : label);
		if (payload == null) {
			StreamUtil.writeInt(os, 0);
		} else {
			StreamUtil.writeInt(os, payload.length);
			for (int i = 0; i < payload.length; i++) {
				StreamUtil.writeInt(os, payload[i]);
			}
		}
	}
}

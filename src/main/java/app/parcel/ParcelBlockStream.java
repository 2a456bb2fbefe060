/*
 * Reads and writes a Parcel as a run of blocks, each starting with an int length and an int field
 * id. beginField writes those headers and fills in each length later, and seekToField reads them
 * to jump between blocks inside the window from startPosition to endPosition. While reading,
 * position marks the next block header to read and currentId holds the last id read. Child streams
 * share the three caches and cover a narrower window.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

public final class ParcelBlockStream extends BlockStream {

    public final Parcel parcel;
    public final int startPosition;
    public final int endPosition;
    public final String prefix;

    public int position;
    public final SparseIntArray blockStarts;
    public int openBlockId;
    public int currentId;

    public ParcelBlockStream(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<>(0),
                new ArrayMap<>(0), new ArrayMap<>(0));
    }

    public ParcelBlockStream(Parcel parcel, int startPosition, int endPosition,
                             String prefix, ArrayMap readCache, ArrayMap writeCache, ArrayMap classCache) {
        super(readCache, writeCache, classCache);
        this.blockStarts = new SparseIntArray();
        this.openBlockId = -1;
        this.currentId = -1;
        this.parcel = parcel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.position = startPosition;
        this.prefix = prefix;
    }

    @Override
    public ParcelBlockStream createChild() {
        Parcel parcel = this.parcel;
        int start = parcel.dataPosition();
        // The child ends at this stream's next unread block, or at this stream's own end if
        // nothing has been read yet.
        int end = this.position == this.startPosition ? this.endPosition : this.position;
        return new ParcelBlockStream(this.parcel, start, end, this.prefix + "  ", this.readCache,
                this.writeCache, this.classCache);
    }

    // Walks the length-prefixed blocks until the requested id is reached or passed.
    @Override
    public boolean seekToField(int target) {
        while (this.position < this.endPosition && this.currentId != target) {
            // Ids compare as decimal strings, not numbers: with currentId 9 and target 10, "9"
            // sorts after "10" and the search stops with false, while the starting id -1 sorts
            // before any non-negative target because '-' comes before every digit.
            if (String.valueOf(this.currentId).compareTo(String.valueOf(target)) > 0) {
                return false;
            }
            int position = this.position;
            Parcel parcel = this.parcel;
            parcel.setDataPosition(position);
            int size = parcel.readInt();
            this.currentId = parcel.readInt();
            // The stored length counts from the length int itself, so adding it lands on the next
            // block's header.
            this.position += size;
        }
        return this.currentId == target;
    }

    // Patches the length of the previous block, then writes a placeholder length and the new id.
    @Override
    public void beginField(int id) {
        if (this.openBlockId >= 0) {
            int keyPos = this.blockStarts.get(this.openBlockId);
            int dataPosition = this.parcel.dataPosition();
            this.parcel.setDataPosition(keyPos);
            // A block's length is written only when the next field begins, as the distance from
            // its length int to the current write position; a repeated id overwrites its recorded
            // start.
            this.parcel.writeInt(dataPosition - keyPos);
            this.parcel.setDataPosition(dataPosition);
        }

        this.openBlockId = id;
        this.blockStarts.put(id, this.parcel.dataPosition());
        this.parcel.writeInt(0);
        this.parcel.writeInt(id);
    }
}

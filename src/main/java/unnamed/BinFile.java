/*
 * Reads a packed resource whose header holds a base byte, an entry count and an offset table, and
 * serves entries either as decoded Image objects or as a stream positioned at the entry. Image
 * packs are buffered into data by readHeader and decoded on demand through a small
 * least-recently-used cache keyed by index and palette. openStream reopens the resource for direct
 * reads, and closeStream releases it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class BinFile
{
    private String fileName;
    private int entryCount = 0;
    private int imageCount = 0;
    public byte[] data;
    private int[] offsets;
    public Image image;
    private DataInputStream input;
    private int offsetBase = 0;
    private boolean preloaded = false;
    private boolean lazy = false;
    private short cacheSize = 0;
    private Image[] cachedImages;
    private short[] cacheKeys;
    private short[] cacheAges;
    private byte[] cachePalettes;

    /**
     * Image pack: buffers the first imageCount entries and keeps up to cacheSize decoded images;
     * the stream is closed once header and data are read.
     */
    public BinFile(final String fileName, final int imageCount, final int cacheSize) throws IOException {
        this.fileName = fileName;
        this.imageCount = imageCount;
        this.cacheSize = (short)cacheSize;
        this.input = new DataInputStream("".getClass().getResourceAsStream("/" + fileName));
        this.readHeader();
        this.closeStream();
    }

    /**
     * Both flags are ignored; because preloaded is set, readHeader sizes both the buffer and the
     * cache to entryCount-1, one slot per image.
     */
    public BinFile(final String fileName, final boolean preload, final boolean lazyLoad) throws IOException {
        this.preloaded = true;
        this.lazy = false;
        this.fileName = fileName;
        this.input = new DataInputStream("".getClass().getResourceAsStream("/" + fileName));
        this.readHeader();
        this.closeStream();
    }

    /**
     * Raw pack: readHeader reads no data here because imageCount is 0, so the whole body up to the
     * last offset is read afterwards, without the base subtraction that image packs get.
     */
    public BinFile(final String fileName) throws IOException {
        this.fileName = fileName;
        this.imageCount = 0;
        this.cacheSize = 0;
        this.input = new DataInputStream("".getClass().getResourceAsStream("/" + fileName));
        this.readHeader();
        this.data = new byte[this.offsets[this.entryCount - 1]];
        this.input.readFully(this.data);
        this.input.close();
    }

    public final int getOffset(final int index) {
        if (index >= 0 && index < this.entryCount) {
            return this.offsets[index];
        }
        return -1;
    }

    private void readHeader() throws IOException {
        // The header holds one unsigned base byte, then an unsigned short count stored plus the
        // base, then one int per entry stored plus base times its index. With base 2 and a stored
        // count of 7 there are 5 entries, and a stored third offset of 104 becomes 104 - 2*2 =
        // 100.
        this.offsetBase = this.input.readUnsignedByte();
        this.entryCount = this.input.readUnsignedShort() - this.offsetBase;
        this.offsets = new int[this.entryCount];
        if (this.preloaded) {
            this.imageCount = this.entryCount - 1;
            this.cacheSize =  (short) (this.entryCount - 1);
        }
        for (int i = 0; i < this.entryCount; ++i) {
            this.offsets[i] = this.input.readInt() - this.offsetBase * i;
        }
        if (this.imageCount <= 0) {
            return;
        }
        // offsets[imageCount] is the end of the last image, so the buffer holds exactly images 0
        // to imageCount-1; each stored byte is shifted back down by the base.
        this.data = new byte[this.offsets[this.imageCount]];
        this.input.readFully(this.data);
        for (int j = 0; j < this.data.length; ++j) {
            this.data[j] -= (byte)this.offsetBase;
        }

        if (this.cacheSize > 0) {
            this.cachedImages = new Image[this.cacheSize];
            this.cacheKeys = new short[this.cacheSize];
            this.cacheAges = new short[this.cacheSize];
            this.cachePalettes = new byte[this.cacheSize];
            this.clearCache();
        }
    }

    public final DataInputStream openStream(final int index) throws IOException {
        this.closeStream();
        this.input = new DataInputStream("".getClass().getResourceAsStream("/" + this.fileName));
        // The header takes 3 bytes plus 4 per entry, so with 5 entries the entry data starts after
        // 23 bytes; offsets count from that point.
        this.input.skipBytes((this.entryCount << 2) + 3 + this.offsets[index]);
        return this.input;
    }

    public final void closeStream() {
        try {
            if (this.input != null) {
                this.input.close();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.input = null;
    }

    public final void clearCache() {
        this.image = null;
        // Ages start as 0 to cacheSize-1, a permutation the cache keeps; key -1 marks an empty
        // slot and palette -1 the plain decode.
        for (short n = 0; n < this.cacheSize; ++n) {
            this.cacheKeys[n] = -1;
            this.cacheAges[n] = n;
            this.cachePalettes[n] = -1;
            this.cachedImages[n] = null;
        }
    }

    /**
     * The constructor has already buffered the whole pack, so there is nothing left to load.
     */
    public final void load() {
    }

    /**
     * Drops the decoded images but keeps the buffered bytes, so the object stays usable.
     */
    public final void release() {
        this.clearCache();
    }

    public final Image getImage(final int index, final byte palette) {
        if (this.preloaded && this.lazy) {
            return this.getCachedImage(index);
        }
        return this.loadImageCached(index, palette, 100);
    }

    public final Image getCachedImage(final int index) {
        if (this.preloaded && this.lazy) {
            if (this.cachedImages[index] == null) {
                this.cachedImages[index] = this.createRawImage(index, (byte)(-1), 100);
            }
            return this.image = this.cachedImages[index];
        }
        return this.loadImageCached(index, (byte)(-1), 100);
    }

    private Image loadImageCached(final int index, final byte palette, final int scale) {
        this.image = null;
        if (this.cacheSize > 0) {
            int cacheSlot = -1;
            int usedSlot = 0;
            for (int i = 0; i < this.cacheSize; ++i) {
                if (this.cacheKeys[i] == index && this.cachePalettes[i] == palette) {
                    cacheSlot = i;
                    break;
                }
            }
            if (cacheSlot == -1) {
                // the least recently used slot has age 0
                for (int i = 0; i < this.cacheSize; ++i) {
                    if (this.cacheAges[i] == 0) {
                        usedSlot = i;
                        break;
                    }
                }
                this.cachedImages[usedSlot] = this.createRawImage(index, palette, 100);
                this.cacheKeys[usedSlot] = (short)index;
                this.cachePalettes[usedSlot] = palette;
            }
            else {
                usedSlot = cacheSlot;
            }
            // The used slot gets age cacheSize and every age above its old age drops by one, so it
            // ends at cacheSize-1 and the ages stay a permutation. With ages 0,1,2 and slot 0
            // reused, 3,1,2 becomes 2,0,1, so slot 1 is evicted next.
            final short previousAge = this.cacheAges[usedSlot];
            this.cacheAges[usedSlot] = this.cacheSize;
            for (int i = 0; i < this.cacheSize; ++i) {
                if (this.cacheAges[i] > previousAge) {
                    --this.cacheAges[i];
                }
            }
            this.image = this.cachedImages[usedSlot];
        }
        else {
            // With no cache, each call decodes a fresh image.
            this.image = this.createRawImage(index, palette, 100);
        }
        return this.image;
    }

    private Image createRawImage(final int index, final byte palette, final int scale) {
        Image image = null;
        try {
            final int offset = this.offsets[index];
            // An entry's length is the gap to the next offset, so index must be below
            // entryCount-1; an empty entry yields null.
            final int length = this.offsets[index + 1] - this.offsets[index];
            if (length == 0) {
                return null;
            }
            decode: {
                if (palette >= 0) {
                    try {
                        final byte[] bytes = new byte[length];
                        System.arraycopy(this.data, offset, bytes, 0, length);
                        // Palette 100 gives a gray image. Other non-negative palettes index
                        // GameLogic.levelConfigs and pick a decoder by its kind; a kind outside 0
                        // to 2 leaves the image null.
                        if (palette == 100) {
                            image = TileLayer.createGrayImage(bytes);
                            break decode;
                        }
                        switch (GameLogic.levelConfigs[palette].kind) {
                            case 0: {
                                image = TileLayer.createColorSwapImage(bytes, 0, 0);
                                break;
                            }
                            case 1: {
                                image = TileLayer.createColorSwapImage(bytes, GameLogic.levelConfigs[palette].fromColor, GameLogic.levelConfigs[palette].toColor);
                                break;
                            }
                            case 2: {
                                image = TileLayer.createTintedImage(bytes, 0);
                                break;
                            }
                        }
                        break decode;
                    }
                    catch (Exception ex) {
                        // If decoding fails, the plain image is returned instead, fetched through
                        // the cache under palette -1.
                        return this.getCachedImage(index);
                    }
                }
                // Negative palettes decode the stored bytes directly as encoded image data.
                image = Image.createImage(this.data, offset, length);
            }
            if (scale != 100) {
                image = Image.createImage(image);
            }
        }
        catch (Exception ex2) {
        }
        // Failures caught above, such as an index outside the offset table, return null or the
        // image as far as it was built.
        return image;
    }
}

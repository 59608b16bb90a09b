// Stand-in for the PAG renderer's file (org.libpag.PAGFile, decoded natively in the real library):
// Load reads the PAG header (magic, version, uncompressed body) and the tag tree far enough to
// keep the main (last) vector composition's size, length in frames and frame rate. Data it can't
// read (no PAG header, encrypted or compressed, cut short, no composition) gives null.
package org.libpag;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PAGFile {

    private static final int TAG_END = 0;
    private static final int TAG_VECTOR_COMPOSITION = 2;
    private static final int TAG_COMPOSITION_ATTRIBUTES = 3;
    private static final int HEADER_LENGTH = 11;
    private static final int ENCRYPTED_VERSION = 3;

    int width;
    int height;
    long numFrames;
    float frameRate;

    private PAGFile() {
    }

    public static PAGFile Load(byte[] bytes) {
        if (bytes == null || bytes.length < HEADER_LENGTH || bytes[0] != 'P' || bytes[1] != 'A'
                || bytes[2] != 'G' || (bytes[3] & 0xFF) >= ENCRYPTED_VERSION || bytes[8] != 'U') {
            return null;
        }
        long bodyLength = ByteBuffer.wrap(bytes, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
        ByteBuffer body = ByteBuffer.wrap(bytes, 9, (int) Math.min(bodyLength, bytes.length - 9L))
                .slice().order(ByteOrder.LITTLE_ENDIAN);
        PAGFile file = new PAGFile();
        try {
            readTags(body, file);
        } catch (BufferUnderflowException e) {
            return null;
        }
        boolean valid = file.width > 0 && file.height > 0 && file.numFrames > 0 && file.frameRate > 0;
        return valid ? file : null;
    }

    /**
     * Reads tags up to the End tag; a composition block's tags are read in turn.
     */
    private static void readTags(ByteBuffer in, PAGFile file) {
        while (true) {
            int codeAndLength = in.getShort() & 0xFFFF;
            int code = codeAndLength >> 6;
            long length = codeAndLength & 63;
            if (length == 63) {
                length = in.getInt() & 0xFFFFFFFFL;
            }
            if (code == TAG_END) {
                return;
            }
            if (length > in.remaining()) {
                throw new BufferUnderflowException();
            }
            ByteBuffer tag = in.slice().order(ByteOrder.LITTLE_ENDIAN);
            tag.limit((int) length);
            in.position(in.position() + (int) length);
            if (code == TAG_VECTOR_COMPOSITION) {
                readEncoded(tag); // the composition's id
                readTags(tag, file);
            } else if (code == TAG_COMPOSITION_ATTRIBUTES) {
                file.width = readEncodedInt(tag);
                file.height = readEncodedInt(tag);
                file.numFrames = readEncoded(tag);
                file.frameRate = tag.getFloat();
            }
        }
    }

    /**
     * An unsigned number in 7-bit groups, lowest first, the high bit telling that more follow.
     */
    private static long readEncoded(ByteBuffer in) {
        long value = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            int b = in.get() & 0xFF;
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                break;
            }
        }
        return value;
    }

    /**
     * A signed number: the magnitude above the lowest bit, which is set for negatives.
     */
    private static int readEncodedInt(ByteBuffer in) {
        long data = readEncoded(in);
        int value = (int) (data >>> 1);
        return (data & 1) != 0 ? -value : value;
    }
}

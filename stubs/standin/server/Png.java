// Stands in for the game's server: the small generated PNG pictures it serves (question pictures, board previews, pack icons).
package standin.server;

import com.evdevio.fenlevex.protocol.board.Board;
import com.evdevio.fenlevex.protocol.board.Category;
import com.evdevio.fenlevex.protocol.board.Cell;
import com.evdevio.fenlevex.protocol.board.CellType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes 8-bit RGB PNG files from a pixel array.
 */
final class Png {

    private static final byte[] SIGNATURE = { (byte) 137, 80, 78, 71, 13, 10, 26, 10 };
    private static final int[] CATEGORY_COLOURS = { 0xe0529c, 0x2f7fd6, 0xf2c230, 0x8b5a2b, 0x3aa655, 0xf08a24 };

    private Png() {
    }

    /** A square of horizontal stripes, one per colour ("#rrggbb"), inside a dark frame. */
    static byte[] stripes(int size, List<String> colours) {
        int[] rgb = new int[size * size];
        for (int y = 0; y < size; y++) {
            int colour = Integer.parseInt(colours.get(y * colours.size() / size).substring(1), 16);
            for (int x = 0; x < size; x++) {
                boolean frame = x == 0 || y == 0 || x == size - 1 || y == size - 1;
                rgb[y * size + x] = frame ? 0x333333 : colour;
            }
        }
        return encode(size, size, rgb);
    }

    /** A picture of a board: each cell a block coloured by its type. */
    static byte[] board(Board board, int size) {
        int cell = Math.max(2, size / Math.max(board.getWidth(), board.getHeight()));
        int w = board.getWidth() * cell;
        int h = board.getHeight() * cell;
        int[] rgb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean edge = x % cell == 0 || y % cell == 0;
                rgb[y * w + x] = edge ? 0x555555 : colour(board.getCell(x / cell, y / cell));
            }
        }
        return encode(w, h, rgb);
    }

    private static int colour(Cell cell) {
        CellType type = cell.getType();
        if (type == CellType.START) {
            return 0x2e9e4f;
        } else if (type == CellType.GOAL) {
            return 0xe8b923;
        } else if (type == CellType.WALL) {
            Category category = cell.getCategory();
            return category.getCategoryId() < CATEGORY_COLOURS.length ? CATEGORY_COLOURS[category.getCategoryId()] : 0x404040;
        } else if (type == CellType.PLAIN) {
            return 0xeeeeee;
        }
        return 0x9ad0f5;
    }

    static byte[] encode(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(raw);
            for (int y = 0; y < h; y++) {
                deflater.write(0);
                for (int x = 0; x < w; x++) {
                    int c = rgb[y * w + x];
                    deflater.write(c >> 16 & 255);
                    deflater.write(c >> 8 & 255);
                    deflater.write(c & 255);
                }
            }
            deflater.close();
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, w);
            writeInt(header, h);
            header.write(new byte[] { 8, 2, 0, 0, 0 });
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(SIGNATURE);
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] name = type.getBytes("US-ASCII");
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16 & 255);
        out.write(value >>> 8 & 255);
        out.write(value & 255);
    }
}

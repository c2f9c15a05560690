import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Builds the game's packed resources from the text sources in data/.
 *
 * Run from the project root: java tools/MakeData.java
 *
 * Each directory data/NAME becomes the pack src/main/resources/NAME in BinFile's container layout
 * with base byte 0: u8 base, u16 offset count, that many s32 offsets (the last one is the payload
 * length), then the payload. Entry i is the file data/NAME/i.EXT; a missing index is an empty
 * entry. The extension says how the file becomes entry bytes:
 *   .txt    one TextBox record: the text as DataOutputStream.writeUTF writes it (u16 byte length,
 *           then modified UTF-8), '\r' removed and one trailing line break dropped. Rows or lines
 *           are separated by '\n'. TextBox.load reads exactly one such record from the start of
 *           the entry (the u16 length makes it self-delimiting). In a pack that has .txt entries,
 *           every missing index below the highest becomes an empty record (writeUTF of ""), since
 *           a zero-length entry would make load read the next entry's record instead.
 *   .png    the file's bytes.
 *   .bytes  numbers written out as text: u8, s8, u16, s16 or s32 set the width of the numbers
 *           after them, '#' starts a comment, numbers are decimal or 0x hex.
 * A file data/NAME/_blank holds lines "FIRST-LAST WIDTH HEIGHT": those entries become blank
 * (transparent) PNG images of that size.
 *
 * The text packs: txt_story entry N-1 is story script N ("NNNN text" lines: a 4-digit header,
 * one separator, the line), txt_tip entry N-1 is tip N (entry 15 is the help text), txt_context
 * entry N-1 is the text page set N, and txt_scene entry N is scene N: one command per line, a
 * GameController script method's name and its whole-number arguments separated by spaces (see
 * GameLogic.runCommand).
 */
public class MakeData {

    public static void main(String[] args) throws IOException {
        File[] dirs = new File("data").listFiles(File::isDirectory);
        for (File dir : dirs) {
            TreeMap<Integer, byte[]> entries = new TreeMap<>();
            boolean text = false;
            for (File f : dir.listFiles()) {
                String name = f.getName();
                if (name.equals("_blank")) {
                    readBlanks(f, entries);
                    continue;
                }
                int dot = name.indexOf('.');
                entries.put(Integer.parseInt(name.substring(0, dot)), encode(f, name.substring(dot + 1)));
                text |= name.endsWith(".txt");
            }
            if (text) {
                for (int i = 0; i < entries.lastKey(); i++) {
                    entries.putIfAbsent(i, new byte[2]);
                }
            }
            writePack(new File("src/main/resources", dir.getName()), entries);
        }
    }

    static byte[] encode(File f, String ext) throws IOException {
        switch (ext) {
            case "png":
                return Files.readAllBytes(f.toPath());
            case "txt": {
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("\r", "");
                if (text.endsWith("\n")) {
                    text = text.substring(0, text.length() - 1);
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                new DataOutputStream(bytes).writeUTF(text);
                return bytes.toByteArray();
            }
            case "bytes":
                return numbers(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            default:
                throw new IOException("unknown entry type " + f);
        }
    }

    static byte[] numbers(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String width = "u8";
        for (String line : text.split("\n")) {
            int hash = line.indexOf('#');
            if (hash >= 0) {
                line = line.substring(0, hash);
            }
            for (String token : line.trim().split("\\s+")) {
                if (token.isEmpty()) {
                    continue;
                }
                if (token.matches("[us](8|16|32)")) {
                    width = token;
                    continue;
                }
                long value = token.startsWith("0x") ? Long.parseLong(token.substring(2), 16) : Long.parseLong(token);
                switch (width) {
                    case "u8": case "s8": out.writeByte((int) value); break;
                    case "u16": case "s16": out.writeShort((int) value); break;
                    default: out.writeInt((int) value); break;
                }
            }
        }
        return bytes.toByteArray();
    }

    static void readBlanks(File f, TreeMap<Integer, byte[]> entries) throws IOException {
        for (String line : Files.readAllLines(f.toPath())) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length < 3) {
                continue;
            }
            String[] range = parts[0].split("-");
            int last = Integer.parseInt(range[range.length - 1]);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                    BufferedImage.TYPE_INT_ARGB), "png", png);
            for (int i = Integer.parseInt(range[0]); i <= last; i++) {
                entries.putIfAbsent(i, png.toByteArray());
            }
        }
    }

    static void writePack(File file, TreeMap<Integer, byte[]> entries) throws IOException {
        int count = entries.isEmpty() ? 0 : entries.lastKey() + 1;
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeByte(0);
        out.writeShort(count + 1);
        int offset = 0;
        for (int i = 0; i <= count; i++) {
            out.writeInt(offset);
            byte[] entry = entries.get(i);
            offset += entry == null ? 0 : entry.length;
        }
        for (byte[] entry : entries.values()) {
            out.write(entry);
        }
        out.close();
    }
}

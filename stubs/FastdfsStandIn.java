/*
 * Stand-in for a FastDFS tracker and storage server (no FastDFS server can be had here).
 * One port serves both: the tracker commands point the client back at this port.
 * Files and their metadata are kept in the folder given on the command line.
 * Run: java stubs/FastdfsStandIn.java <port> <folder>
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.CRC32;

public class FastdfsStandIn {

    static final String GROUP = "group1";
    static final byte RESP = 100, ENOENT = 2, EINVAL = 22;
    static int port;
    static Path root;

    public static void main(String[] args) throws IOException {
        port = Integer.parseInt(args[0]);
        root = Paths.get(args[1]).toAbsolutePath();
        Files.createDirectories(root);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            while (true) {
                Socket s = server.accept();
                new Thread(() -> serve(s)).start();
            }
        }
    }

    static void serve(Socket s) {
        try (s; DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
             OutputStream out = s.getOutputStream()) {
            while (true) {
                long len;
                try {
                    len = in.readLong();
                } catch (EOFException e) {
                    return;
                }
                byte cmd = in.readByte();
                in.readByte();
                if (cmd == 82) { // quit
                    return;
                }
                byte[] body = new byte[(int) len];
                in.readFully(body);
                byte status = 0;
                byte[] resp = new byte[0];
                try {
                    resp = handle(cmd, new DataInputStream(new ByteArrayInputStream(body)));
                } catch (NoSuchFileException e) {
                    status = ENOENT;
                } catch (Exception e) {
                    status = EINVAL;
                }
                ByteArrayOutputStream packet = new ByteArrayOutputStream();
                DataOutputStream dout = new DataOutputStream(packet);
                dout.writeLong(resp.length);
                dout.writeByte(RESP);
                dout.writeByte(status);
                dout.write(resp);
                out.write(packet.toByteArray()); // the client reads the header in one read
                out.flush();
            }
        } catch (IOException e) {
            // connection closed
        }
    }

    static byte[] handle(byte cmd, DataInputStream b) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream r = new DataOutputStream(bytes);
        switch (cmd) {
            case 101, 104 -> { // query store: group, ip, port, store path index
                r.write(fixed(GROUP, 16));
                r.write(fixed("127.0.0.1", 15));
                r.writeLong(port);
                r.writeByte(0);
            }
            case 102, 103 -> { // query fetch / update: group, ip, port
                r.write(fixed(GROUP, 16));
                r.write(fixed("127.0.0.1", 15));
                r.writeLong(port);
            }
            case 11, 23 -> { // upload (appender) file: store path index, size, ext, content
                b.readByte();
                long size = b.readLong();
                String ext = text(b, 6);
                String name = "M00/00/00/" + UUID.randomUUID().toString().replace("-", "") + (ext.isEmpty() ? "" : "." + ext);
                Path file = root.resolve(GROUP).resolve(name);
                Files.createDirectories(file.getParent());
                Files.write(file, b.readNBytes((int) size));
                r.write(fixed(GROUP, 16));
                r.write(name.getBytes(StandardCharsets.UTF_8));
            }
            case 24 -> { // append: name length, size, name, content
                int nameLen = (int) b.readLong();
                long size = b.readLong();
                Path file = existing(GROUP, text(b, nameLen));
                Files.write(file, b.readNBytes((int) size), StandardOpenOption.APPEND);
            }
            case 12 -> { // delete
                Path file = existing(b);
                Files.delete(file);
                Files.deleteIfExists(meta(file));
            }
            case 14 -> { // download: offset, count (0 = to the end), group, name
                long offset = b.readLong();
                long count = b.readLong();
                byte[] all = Files.readAllBytes(existing(b));
                int from = (int) Math.min(offset, all.length);
                int to = count == 0 ? all.length : (int) Math.min(all.length, offset + count);
                r.write(all, from, to - from);
            }
            case 13 -> { // set metadata: name length, meta length, flag (O overwrite, M merge), group, name, meta
                int nameLen = (int) b.readLong();
                int metaLen = (int) b.readLong();
                byte flag = b.readByte();
                String group = text(b, 16);
                Path file = existing(group, text(b, nameLen));
                Properties props = flag == 'M' ? readMeta(file) : new Properties();
                String packed = text(b, metaLen);
                for (String rec : packed.isEmpty() ? new String[0] : packed.split("\u0001")) {
                    String[] kv = rec.split("\u0002", 2);
                    props.setProperty(kv[0], kv.length > 1 ? kv[1] : "");
                }
                try (Writer w = Files.newBufferedWriter(meta(file))) {
                    props.store(w, null);
                }
            }
            case 15 -> { // get metadata
                Properties props = readMeta(existing(b));
                StringJoiner packed = new StringJoiner("\u0001");
                props.stringPropertyNames().forEach(k -> packed.add(k + "\u0002" + props.getProperty(k)));
                r.write(packed.toString().getBytes(StandardCharsets.UTF_8));
            }
            case 22 -> { // query file info: size, create time, crc32, source ip
                Path file = existing(b);
                byte[] all = Files.readAllBytes(file);
                CRC32 crc = new CRC32();
                crc.update(all);
                r.writeLong(all.length);
                r.writeLong(Files.getLastModifiedTime(file).toMillis() / 1000);
                r.writeLong(crc.getValue());
                r.write(fixed("127.0.0.1", 16));
            }
            case 111 -> { // active test
            }
            default -> throw new IOException("unsupported command " + cmd);
        }
        return bytes.toByteArray();
    }

    static Path existing(DataInputStream b) throws IOException {
        String group = text(b, 16);
        return existing(group, new String(b.readAllBytes(), StandardCharsets.UTF_8));
    }

    static Path existing(String group, String name) throws IOException {
        Path file = root.resolve(group).resolve(name).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            throw new NoSuchFileException(name);
        }
        return file;
    }

    static Path meta(Path file) {
        return file.resolveSibling(file.getFileName() + ".meta");
    }

    static Properties readMeta(Path file) throws IOException {
        Properties props = new Properties();
        if (Files.exists(meta(file))) {
            try (Reader rd = Files.newBufferedReader(meta(file))) {
                props.load(rd);
            }
        }
        return props;
    }

    static byte[] fixed(String s, int n) {
        return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), n);
    }

    static String text(DataInputStream b, int n) throws IOException {
        return new String(b.readNBytes(n), StandardCharsets.UTF_8).trim();
    }
}

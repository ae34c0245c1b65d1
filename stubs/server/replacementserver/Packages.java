package replacementserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds what the replacement server hands out from the specs in its data folder, one .properties
 * file per item: theme and emoji APKs (aapt), sound and sticker zips, dictionary files, GIF groups
 * and sticker tags with their images. Built files go to target/server/files.
 */
class Packages {
    static final String MARKET = "https://market.example";
    static final String RIFFSY = "http://api.riffsy.com";
    static final String FEELIGO = "http://api-tcl.feeligo.com";
    static final String[] MARKET_KINDS = {"theme", "emoji", "sound", "sticker", "dictionary"};
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    private static final String[] VOICES = {"voice_writer.ogg", "voice_delete.ogg", "voice_enter.ogg", "voice_space.ogg"};

    final File data;
    final File out;
    /** Files served, by host + path. */
    final Map<String, File> files = new HashMap<>();
    /** Market items by tp. */
    final Map<String, List<JSONObject>> lists = new HashMap<>();
    /** GIF groups and sticker tags: name to the URLs of their files; tag icons by name. */
    final Map<String, List<String>> gifs = new LinkedHashMap<>();
    final Map<String, List<String>> stickers = new LinkedHashMap<>();
    final Map<String, String> icons = new HashMap<>();
    final Map<String, String> languages = new HashMap<>();
    Properties update;

    Packages(File data, File out) {
        this.data = data;
        this.out = out;
    }

    void build() throws IOException, InterruptedException, JSONException {
        for (String tp : MARKET_KINDS) {
            List<JSONObject> items = new ArrayList<>();
            for (File spec : specs(tp)) {
                items.add(buildItem(tp, spec));
            }
            lists.put(tp, items);
        }
        for (File spec : specs("gif")) {
            gifs.put(load(spec).getProperty("name"), buildMedia("gif", spec, RIFFSY, "gif"));
        }
        for (File spec : specs("feeligo")) {
            Properties p = load(spec);
            stickers.put(p.getProperty("name"), buildMedia("feeligo", spec, FEELIGO, "png"));
            languages.put(p.getProperty("name"), p.getProperty("languagecode", ""));
        }
        for (File spec : specs("demo")) {
            Properties p = load(spec);
            files.put("dldir1.qq.com" + p.getProperty("path"), apk(spec, p, new File(out, "demo/" + base(spec) + ".apk")));
        }
        update = load(new File(data, "update.properties"));
    }

    private JSONObject buildItem(String tp, File spec) throws IOException, InterruptedException, JSONException {
        Properties p = load(spec);
        String name = base(spec);
        File dir = new File(out, tp);
        File file;
        if ("theme".equals(tp) || "emoji".equals(tp)) {
            file = apk(spec, p, new File(dir, name + ".apk"));
        } else if ("sound".equals(tp)) {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            for (String voice : VOICES) {
                entries.put(voice, ogg());
            }
            entries.put("preview.png", png(120, 80, p.getProperty("preview")));
            file = zip(new File(dir, name + ".zip"), entries);
        } else if ("sticker".equals(tp)) {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            entries.put(name + "/", new byte[0]);
            entries.put(name + "/head.png", png(48, 48, p.getProperty("head")));
            String[] colors = p.getProperty("stickers").split(" +");
            for (int i = 0; i < colors.length; i++) {
                entries.put(name + "/sticker_" + (i + 1) + ".png", png(96, 96, colors[i]));
            }
            file = zip(new File(dir, name + ".zip"), entries);
        } else {
            file = write(new File(dir, p.getProperty("resourceName")),
                    p.getProperty("words").replace(' ', '\n').getBytes(StandardCharsets.UTF_8));
        }
        JSONObject item = new JSONObject();
        for (String key : p.stringPropertyNames()) {
            if (!key.contains(".") && !Arrays.asList("preview", "head", "stickers", "words").contains(key)) {
                String value = p.getProperty(key);
                item.put(key, value.matches("-?\\d{1,9}") ? (Object) Integer.valueOf(value) : value);
            }
        }
        item.put("resourceUrl", serve(MARKET, tp + "/" + file.getName(), file));
        String color = p.getProperty("preview", "808080");
        item.put("showImg", serve(MARKET, tp + "/" + name + "-preview.png", write(new File(dir, name + "-preview.png"), png(240, 160, color))));
        item.put("carouselImg", serve(MARKET, tp + "/" + name + "-carousel.png", write(new File(dir, name + "-carousel.png"), png(480, 240, color))));
        item.put("detailsImg", serve(MARKET, tp + "/" + name + "-detail.png", write(new File(dir, name + "-detail.png"), png(240, 360, color))));
        return item;
    }

    /** An APK made by aapt: the spec's color./string./dimen. values, drawable. images, and preview.png. */
    private File apk(File spec, Properties p, File apk) throws IOException, InterruptedException {
        File src = new File(out.getParentFile(), "build/" + spec.getParentFile().getName() + "/" + base(spec));
        File drawables = new File(src, "res/drawable");
        drawables.mkdirs();
        new File(src, "assets").mkdirs();
        write(new File(src, "AndroidManifest.xml"), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + p.getProperty("packageName") + "\"/>\n").getBytes(StandardCharsets.UTF_8));
        StringBuilder values = new StringBuilder("<resources>\n");
        for (String key : p.stringPropertyNames()) {
            String[] kind = key.split("\\.", 2);
            if (kind[0].equals("drawable")) {
                write(new File(drawables, kind[1] + ".png"), png(48, 48, p.getProperty(key)));
            } else if (kind.length == 2) {
                String value = kind[0].equals("color") ? "#" + p.getProperty(key) : p.getProperty(key);
                values.append("  <").append(kind[0]).append(" name=\"").append(kind[1]).append("\">")
                        .append(value).append("</").append(kind[0]).append(">\n");
            }
        }
        write(new File(src, "res/values/values.xml"), values.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));
        write(new File(src, "assets/preview.png"), png(240, 160, p.getProperty("preview", "808080")));
        apk.getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-M", src + "/AndroidManifest.xml",
                "-S", src + "/res", "-A", src + "/assets", "-F", apk.getPath()));
        if (new File(FRAMEWORK).exists()) {
            cmd.addAll(Arrays.asList("-I", FRAMEWORK));
        }
        Process aapt = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String log = new String(readAll(aapt.getInputStream()), StandardCharsets.UTF_8);
        if (aapt.waitFor() != 0) {
            throw new IOException("aapt failed for " + spec + ": " + log);
        }
        return apk;
    }

    /** A GIF group or sticker tag: its icon and one image per colour in "media". */
    private List<String> buildMedia(String kind, File spec, String host, String format) throws IOException {
        Properties p = load(spec);
        String name = p.getProperty("name");
        File dir = new File(out, kind + "/" + base(spec));
        icons.put(name, serve(host, kind + "/" + base(spec) + "/icon.png", write(new File(dir, "icon.png"), png(64, 64, p.getProperty("image")))));
        List<String> urls = new ArrayList<>();
        String[] colors = p.getProperty("media").split(" +");
        for (int i = 0; i < colors.length; i++) {
            String file = (i + 1) + "." + format;
            urls.add(serve(host, kind + "/" + base(spec) + "/" + file, write(new File(dir, file), image(format, 120, 90, colors[i]))));
            if ("gif".equals(format)) {
                file = (i + 1) + ".mp4";
                serve(host, kind + "/" + base(spec) + "/" + file, write(new File(dir, file), mp4()));
            }
        }
        return urls;
    }

    private String serve(String host, String path, File file) {
        String url = host + "/files/" + path;
        files.put(url.substring(url.indexOf("//") + 2), file);
        return url;
    }

    private File[] specs(String kind) {
        File[] specs = new File(data, kind).listFiles((dir, name) -> name.endsWith(".properties"));
        if (specs == null) {
            return new File[0];
        }
        Arrays.sort(specs);
        return specs;
    }

    static Properties load(File spec) throws IOException {
        Properties p = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(spec), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        return p;
    }

    private static String base(File spec) {
        return spec.getName().replace(".properties", "");
    }

    private static File write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static File zip(File file, Map<String, byte[]> entries) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
        return file;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, len);
        }
        return bytes.toByteArray();
    }

    private static byte[] png(int w, int h, String color) throws IOException {
        return image("png", w, h, color);
    }

    /** A plain solid image. */
    private static byte[] image(String format, int w, int h, String color) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(color, 16);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, format, bytes);
        return bytes.toByteArray();
    }

    /** A silent Ogg Opus stream: its two header pages and no audio. */
    private static byte[] ogg() {
        ByteBuffer head = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN);
        head.put("OpusHead".getBytes(StandardCharsets.US_ASCII)).put((byte) 1).put((byte) 1)
                .putShort((short) 312).putInt(48000).putShort((short) 0).put((byte) 0);
        ByteBuffer tags = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN);
        tags.put("OpusTags".getBytes(StandardCharsets.US_ASCII)).putInt(6)
                .put("server".getBytes(StandardCharsets.US_ASCII)).putInt(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        oggPage(out, 2, 0, head.array());
        oggPage(out, 4, 1, tags.array());
        return out.toByteArray();
    }

    private static void oggPage(ByteArrayOutputStream out, int type, int sequence, byte[] packet) {
        ByteBuffer page = ByteBuffer.allocate(28 + packet.length).order(ByteOrder.LITTLE_ENDIAN);
        page.put("OggS".getBytes(StandardCharsets.US_ASCII)).put((byte) 0).put((byte) type).putLong(0)
                .putInt(1).putInt(sequence).putInt(0).put((byte) 1).put((byte) packet.length).put(packet);
        int crc = 0;
        for (byte b : page.array()) {
            crc ^= (b & 0xff) << 24;
            for (int i = 0; i < 8; i++) {
                crc = crc < 0 ? (crc << 1) ^ 0x04c11db7 : crc << 1;
            }
        }
        page.putInt(22, crc);
        out.write(page.array(), 0, page.capacity());
    }

    /** An MP4 file holding only its file-type box. */
    private static byte[] mp4() {
        return ByteBuffer.allocate(20).putInt(20).put("ftypisom".getBytes(StandardCharsets.US_ASCII))
                .putInt(0x200).put("isom".getBytes(StandardCharsets.US_ASCII)).array();
    }
}

package hu.lanroto.server;

import hu.lanroto.db.MyWordLearningDbFile;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyDataStoreFile;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The local stand-in server's sample module (not a real module): its word list file (.wl) is made
 * from a small text file of words by the app's own MyDataStoreFile writer, one store per segment in
 * the form MyWordLearningDbFile reads, each sorted as its lookups need, and zipped as
 * MyDownloadTask unzips it.
 */
final class SampleModule {

    /** The separators of the app's dictionary search (MySearchThread). */
    private static final String SEPARATORS = " ,.;/\\+%=|$#&@*\r\n\t \u00A0-\u2013\u00AD:?!'\"„”“…()[]<>{}»«¿`‘’‚‛′″‹›—\u037e\u0387";

    private SampleModule() {
    }

    /** The zip of the module file (e.g. A1.wl), its entry dated time: the moduledate of its module XML. */
    static byte[] zip(File wordFile, String code, String title, long time) throws Throwable {
        File dir = Files.createTempDirectory("lanroto-module").toFile();
        File wl = new File(dir, code + ".wl");
        write(wordFile, code, title, dir, wl);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            ZipEntry entry = new ZipEntry(wl.getName());
            entry.setTime(time);
            zos.putNextEntry(entry);
            zos.write(Files.readAllBytes(wl.toPath()));
            zos.closeEntry();
        }
        wl.delete();
        dir.delete();
        return bos.toByteArray();
    }

    private static void write(File wordFile, String code, String title, File dir, File wl) throws Throwable {
        List<Object[]> words = new ArrayList<>();
        List<Object[]> categories = new ArrayList<>();
        List<Object[]> details = new ArrayList<>();
        Object[] category = null;
        for (String line : Files.readAllLines(wordFile.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            } else if ("CATEGORY".equals(f[0])) {
                category = new Object[] {f[1], f[3], f[5], f[4], f[6], f[2], 0};
                categories.add(category);
            } else {
                String wordCode = String.valueOf(10001 + words.size());
                words.add(new Object[] {wordCode, null, null, f[0], null, f[1], "", f[2], f[3]});
                category[6] = (Integer) category[6] + 1;
                details.add(new Object[] {category[0], wordCode, category[6]});
            }
        }
        categories.sort(Comparator.comparing(c -> (String) c[0]));
        details.sort(Comparator.comparing((Object[] d) -> (String) d[0]).thenComparing(d -> (String) d[1]));
        List<Object[]> detailIndex = new ArrayList<>();
        for (Object[] d : details) {
            detailIndex.add(new Object[] {d[1], d[0]});
        }
        detailIndex.sort(Comparator.comparing(d -> (String) d[0]));

        List<String> segments = new ArrayList<>();
        Map<String, Object> tags = new TreeMap<>();
        tags.put("DICT_TYPE", code);
        tags.put("MODULE_NAME", title);
        tags.put("VERSION", "1.0");
        tags.put("LANGUAGE", "en");
        tags.put("LICENSE_TEXT", "The sample module of the local server, free to use.");
        segments.add(segment(dir, "ITEM", tags, new String[0], new ArrayList<>()));
        segments.add(segment(dir, "ENGLISHWORD", null, new String[] {"WORD_CODE", "AUDIO_FILENAME", "IMAGE_FILENAME",
                "US_WORD", "BR_WORD", "HU_WORD", "US_EXAMPLE", "BR_EXAMPLE", "HU_EXAMPLE"}, words));
        segments.add(segment(dir, "ENGLISHWORDINDEX", null, new String[] {"WORD", "WORD_ORIG", "TYPE", "WORDIDS", "LENGTHS"}, wordIndex(words)));
        segments.add(segment(dir, "ENGLISHCATEGORY", null, new String[] {"CATEGORY_CODE", "NAME", "DESCRIPTION", "NAME_EN",
                "DESCRIPTION_EN", "IS_FREE", "COUNT"}, categories));
        segments.add(segment(dir, "ENGLISHCATEGORYDETAIL", null, new String[] {"CATEGORY_CODE", "WORD_CODE", "ORDER_NUM"}, details));
        segments.add(segment(dir, "ENGLISHCATEGORYDETAILINDEX", null, new String[] {"WORD_CODE", "CATEGORY_CODE"}, detailIndex));
        try (OutputStream os = new FileOutputStream(wl)) {
            for (String segment : segments) {
                Files.copy(Paths.get(segment), os);
                new File(segment).delete();
            }
        }
    }

    /**
     * The search index: each word of the English and Hungarian words (types 2 and 3) and examples
     * (5 and 6), without accents, in order, with the rows of the words it is in and their lengths.
     */
    private static List<Object[]> wordIndex(List<Object[]> words) {
        Map<String, List<int[]>> index = new TreeMap<>();
        int[][] typeColumns = {{2, 3}, {3, 5}, {5, 7}, {6, 8}};
        for (int row = 0; row < words.size(); row++) {
            for (int[] typeColumn : typeColumns) {
                String text = ((String) words.get(row)[typeColumn[1]]).toLowerCase();
                for (Object token : MyUtil.tokenize(text, SEPARATORS)) {
                    String key = MyWordLearningDbFile.withoutAccents((String) token) + "\t" + token + "\t" + typeColumn[0];
                    index.computeIfAbsent(key, k -> new ArrayList<>()).add(new int[] {row, text.length()});
                }
            }
        }
        List<Object[]> rows = new ArrayList<>();
        for (Map.Entry<String, List<int[]>> entry : index.entrySet()) {
            String[] key = entry.getKey().split("\t");
            int[] ids = new int[entry.getValue().size()];
            short[] lengths = new short[ids.length];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = entry.getValue().get(i)[0];
                lengths[i] = (short) entry.getValue().get(i)[1];
            }
            rows.add(new Object[] {key[0], key[1], Integer.valueOf(key[2]), ids, lengths});
        }
        return rows;
    }

    /** One store written to its own file by MyDataStoreFile.merge, the columns typed by their first value. */
    private static String segment(File dir, String type, Map<String, Object> tags, String[] columns, List<Object[]> rows) throws Throwable {
        MyDataStore ds = new MyDataStore();
        for (int col = 0; col < columns.length; col++) {
            Class clazz = String.class;
            for (Object[] row : rows) {
                if (row[col] != null) {
                    clazz = row[col].getClass();
                    break;
                }
            }
            ds.addColumn(columns[col], clazz);
        }
        if (tags != null) {
            ds.tagHashMap.putAll(tags);
        }
        ds.tagHashMap.put("DATASTORE_TYPE", type);
        File temp = new File(dir, type + ".tmp");
        ds.dataStoreFile = new MyDataStoreFile(temp.getPath());
        ds.dataStoreFile.parentDataStore = ds;
        for (Object[] row : rows) {
            ds.addRow(new MyVector(row));
        }
        String segment = new File(dir, type + ".seg").getPath();
        ds.dataStoreFile.merge(segment);
        ds.dataStoreFile.close();
        return segment;
    }
}

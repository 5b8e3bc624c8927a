// Stand-in for the platform's print service: renders lines of text into a real PDF file (A4, one paragraph a line, a
// built-in Chinese font) and takes print tasks, recording each so a caller can read it back; no printer is driven.
package kd.bos.print.core.service;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.common.collect.Lists;

public final class PrintService {
    private static final int LINES_PER_PAGE = 45;
    private static final List<PrintJob> JOBS = new CopyOnWriteArrayList<>();

    private PrintService() {
    }

    /** A print task sent to a printer: the printer and the files of the task. */
    public static final class PrintJob {
        private final String printerId;
        private final PrtAttach attach;

        PrintJob(String printerId, PrtAttach attach) {
            this.printerId = printerId;
            this.attach = attach;
        }

        public String getPrinterId() {
            return printerId;
        }

        public PrtAttach getAttach() {
            return attach;
        }
    }

    public static void print(String printerId, PrtAttach attach) {
        JOBS.add(new PrintJob(printerId, attach));
    }

    public static List<PrintJob> getPrintJobs() {
        return Collections.unmodifiableList(JOBS);
    }

    /** A PDF with the lines, 45 to a page, in STSong-Light (UniGB-UCS2-H) so Chinese text shows. */
    public static byte[] renderPdf(List<String> lines) {
        List<List<String>> pages = Lists.partition(lines.isEmpty() ? Collections.singletonList("") : lines, LINES_PER_PAGE);
        List<String> objects = new ArrayList<>(8);
        int pageCount = pages.size();
        // 1 catalog, 2 pages, 3 font, then page/content pairs
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pageCount; i++) {
            kids.append(4 + i * 2).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pageCount + " >>");
        objects.add("<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H "
            + "/DescendantFonts [<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light "
            + "/CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> "
            + "/FontDescriptor << /Type /FontDescriptor /FontName /STSong-Light /Flags 6 "
            + "/FontBBox [-25 -254 1000 880] /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >> >>] >>");
        for (int i = 0; i < pageCount; i++) {
            StringBuilder stream = new StringBuilder();
            stream.append("BT /F1 11 Tf 14 TL 50 800 Td ");
            for (String line : pages.get(i)) {
                stream.append('<').append(toUtf16Hex(line)).append("> Tj T* ");
            }
            stream.append("ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> "
                + "/Contents " + (5 + i * 2) + " 0 R >>");
            objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>(objects.size());
        writeAscii(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            writeAscii(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder tail = new StringBuilder();
        tail.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (Integer offset : offsets) {
            tail.append(String.format("%010d 00000 n \n", offset));
        }
        tail.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
            .append(xref).append("\n%%EOF\n");
        writeAscii(out, tail.toString());
        return out.toByteArray();
    }

    private static String toUtf16Hex(String text) {
        StringBuilder hex = new StringBuilder(text.length() * 4);
        for (byte b : text.getBytes(StandardCharsets.UTF_16BE)) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
